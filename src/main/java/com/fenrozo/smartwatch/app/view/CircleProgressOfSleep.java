/*
 * Draws a sleep summary ring: a background ring, a filled inner circle, a deep-sleep arc from the
 * start angle, a second sleep arc that continues from where the first ends, and an optional
 * percentage label in the centre. Setters and layout attributes fill shared fields, and every draw
 * reads them. The geometry is worked out again inside onDraw before any drawing. Progress values
 * are first turned into angle units out of totalAngle and then scaled by getEffectiveDegree into
 * real degrees. setProgress can animate the overall progress that the label shows, reporting each
 * step to an optional listener.
 */
package com.fenrozo.smartwatch.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenrozo.smartwatch.app.R;

import java.math.BigDecimal;

/**
 * Angles are kept in units where totalAngle (3600) is a full bar and turned into degrees only when
 * drawing; for example progress 25 of 100 is 900 units, and 900 * 360 / 3600 gives 90 degrees when
 * no angle is disabled.
 */
public class CircleProgressOfSleep extends View {

    /**
     * 画笔
     */
    private Paint paint;
    /**
     * Worked out inside the padding on every onDraw and zero before the first draw.
     */
    private int    centerX;
    private int    centerY;

    /**
     * 内圆颜色
     */
    private int neiYuanColor;
    /**
     * 大圆半径
     */
    private int ringRadius;
    /**
     * 大圆宽度
     */
    private int ringWidth;
    /**
     * 大圆颜色
     */
    private int ringColor;
    /**
     * 大圆进度条颜色
     */
    private int ringProgressColor;
    /**
     * 大圆进度条第二种颜色
     */
    private int ringProgressSecondColor;

    /**
     * 进度条起始角度,默认从正上方开始
     */
    private int     startAngle = -90;
    /**
     * 进度条包装角度,默认顺时针
     */
    private boolean clockwise  = true;
    /**
     * 当前进度
     */
    private int     progress   = 10;
    /**
     * 最大进度,默认100
     */
    private int     maxProgress = 100;
    /**
     * 总拆分角度
     */
    private final int totalAngle = 3600;
    /**
     * 当前角度
     */
    private int currentAngle = progress * totalAngle / maxProgress;
    /**
     * 未使用的角度
     */
    private int disableAngle = 0;

    /**
     * 进度条两端是否圆头,默认是
     */
    private boolean round = true;
    /**
     * 是否允许动画,默认是
     */
    private boolean useAnimation = true;
    /**
     * 动画时长
     */
    private int duration = 1000;
    /**
     * 当前百分比
     */
    private double progressPercent;
    /**
     * 是否显示小数,默认是
     */
    private boolean decimal = true;
    /**
     * 保留小数的位数:默认保留1位小数
     */
    private int     decimalPointLength = 1;
    /**
     * 是否显示圆圈中间的百分比文本
     */
    private boolean showPercentText = true;
    /**
     * 文本颜色
     */
    private int textColor;
    /**
     * 文本尺寸
     */
    private int textSize;

    private OnCircleProgressInter onCircleProgressInter;

    /**
     * Holds the latest progress animation so the next setProgress can cancel it; disable-angle
     * animations are not kept here.
     */
    private ValueAnimator progressAnimator;

    /**
     * Set by onDraw once ringRadius is found negative, so the radius keeps following the view
     * size; setRingRadius clears it.
     */
    private boolean autoRadius;

    /**
     * In units of maxProgress, drawn in the deep sleep colour starting at startAngle; 0 skips the
     * arc.
     */
    private int deepSleepProgress;//深睡进度

    /**
     * Drawn in the second sleep colour directly after the deep sleep arc; 0 skips it.
     */
    private int shadowSleepProgress;//浅睡进度

    /**
     * Without attributes only the paint is created, so the field defaults stay: progress 10,
     * radius 0, width 0, and zero colours and text size.
     */
    public CircleProgressOfSleep(Context context) {
        super(context);
        initAttributes(null);
    }

    public CircleProgressOfSleep(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CircleProgressOfSleep(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * 转成Px
     *
     * @param context
     * @param dp
     * @return
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; at density 2.75, 17 dp gives
        // 46.75 + 0.5, which becomes 47.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 画背景
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);// 防止抖动
        paint.setColor(neiYuanColor);
        paint.setStyle(Paint.Style.FILL);
        // Radius reaches the inner edge of the ring stroke, so the fill covers the centre without
        // overlapping the stroke.
        canvas.drawCircle(centerX, centerY, ringRadius - ringWidth / 2, paint);
    }

    /**
     * @param canvas
     * @param startAngle 圆弧起始角度
     * @param strColor   圆弧颜色
     * @param progress   进度
     */
    private void drawArcSegment(Canvas canvas, int startAngle, int strColor, int progress) {
        // An empty segment returns before touching the paint.
        if (progress == 0)
            return;

        // Angle of this segment only; the field that setProgress animates from is left alone.
        int segmentAngle = progress * totalAngle / maxProgress;

        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);// 防止抖动
        paint.setColor(strColor);// 进度条颜色
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(ringWidth);// 线宽
        paint.setShader(null);

        RectF oval = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius); // 圆弧所在的方形区域
        if (round) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        // Scales units into the effective sweep; with disableAngle 60 and progress 50 of 100, 1800
        // * 300 / 3600 gives 150 degrees, kept to 2 decimals.
        float degree = (float) chuFa(segmentAngle * getEffectiveDegree(), this.totalAngle, 2);
        // Counterclockwise is drawn as a negative sweep from the same start angle.
        canvas.drawArc(oval, startAngle, clockwise ? degree : degree * -1, false, paint);  // 根据进度画圆弧
        // Resets the paint so the next draw step starts from defaults rather than this stroke
        // setup.
        paint.reset();
    }

    /**
     * 绘制完成百分比文本
     *
     * @param canvas
     */
    private void drawPercentText(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);// 防止抖动
        // Also stores the value that getProgressPercent returns, so that getter reflects the last
        // draw that showed text; for example progress 37 of 120 gives 3700 / 120, which rounds to
        // 30.8.
        progressPercent = chuFa(progress * 100, maxProgress, decimalPointLength);
        String percentText = progressPercent + "%";
        if (!decimal) {
            // The cast truncates, so 30.8 becomes "30%".
            percentText = (int) progressPercent + "%";
        }
        Rect rect = new Rect();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.getTextBounds(percentText, 0, percentText.length(), rect);
        float ascent = Math.abs(paint.getFontMetrics().ascent);
        // Centres the text by its measured width, and moves the baseline down by half the ascent
        // to roughly centre it vertically.
        canvas.drawText(percentText + "", centerX - (rect.width() / 2), centerY + ascent / 2, paint);
    }

    /**
     * 画环形背景
     *
     * @param canvas
     */
    private void drawRingBackground(Canvas canvas) {
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);// 防止抖动
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(ringWidth);// 线宽
        paint.setColor(ringColor);
        RectF oval = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius); // 确定绘制方形大小
        if (round) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        float degree = this.getEffectiveDegree();
        // Sweeps only the effective degree, so the disabled part of the circle is left undrawn.
        canvas.drawArc(oval, startAngle, clockwise ? degree : degree * -1, false, paint);
    }

    /**
     * 初始化自定义属性
     *
     * @param attrs
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            initPaint();
            return;
        }
        // Reads the CircleProgress attribute set; every read below falls back to its default when
        // the attribute is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgress);

        // 内圆颜色
        neiYuanColor = typedArray.getColor(R.styleable.CircleProgress_neiYuanColor, ContextCompat.getColor(getContext(), R.color.transparent));
        // 大圆半径
        ringRadius = (int) typedArray.getDimension(R.styleable.CircleProgress_ringRadius, -1);
        // 大圆宽度
        ringWidth = (int) typedArray.getDimension(R.styleable.CircleProgress_ringWidth, 30);
        // 大圆背景颜色
        ringColor = typedArray.getColor(R.styleable.CircleProgress_ringColor, ContextCompat.getColor(getContext(), R.color.white));
        // 大圆的进度条颜色
        ringProgressColor = typedArray.getColor(R.styleable.CircleProgress_ringProgressColor, ContextCompat.getColor(getContext(), R.color.theme_color));
        // 默认和第一个一样颜色
        ringProgressSecondColor = typedArray.getColor(R.styleable.CircleProgress_ringProgressSecondColor, ringProgressColor);
        // 进度条起始角度,默认从正上方开始-90度
        startAngle = typedArray.getInteger(R.styleable.CircleProgress_startAngle, -90);
        // 进度条包装角度,默认顺时针
        clockwise = typedArray.getBoolean(R.styleable.CircleProgress_isClockwise, true);
        // 当前进度,默认0
        progress = typedArray.getInteger(R.styleable.CircleProgress_progress, 0);
        // 最大进度,默认100
        maxProgress = typedArray.getInteger(R.styleable.CircleProgress_maxProgress, 100);
        // 当前角度
        currentAngle = progress * totalAngle / maxProgress;
        // 取消的角度
        disableAngle = typedArray.getInteger(R.styleable.CircleProgress_disableAngle, 0);
        // 进度条两端是否圆头,默认是
        round = typedArray.getBoolean(R.styleable.CircleProgress_isRound, true);
        // 是否允许动画,默认是
        useAnimation = typedArray.getBoolean(R.styleable.CircleProgress_useAnimation, true);
        // 动画时长
        duration = typedArray.getInteger(R.styleable.CircleProgress_duration, 1000);
        // 是否显示小数
        decimal = typedArray.getBoolean(R.styleable.CircleProgress_isDecimal, true);
        // 小数点保留位数
        decimalPointLength = typedArray.getInteger(R.styleable.CircleProgress_decimalPointLength, 1);
        // 是否显示百分比
        showPercentText = typedArray.getBoolean(R.styleable.CircleProgress_isShowPercentText, true);
        // 文本颜色
        textColor = typedArray.getColor(R.styleable.CircleProgress_myTextColor, ContextCompat.getColor(getContext(), R.color.black));
        // 文本大小,默认17dp
        textSize = (int) typedArray.getDimension(R.styleable.CircleProgress_myTextSize, dpToPx(getContext(), 17));

        // The array is recycled right after the last read, before the paint is built.
        typedArray.recycle();
        initPaint();
    }

    /**
     * 画笔进一步初始化
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);// 防止抖动
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        // Animates or not according to the current useAnimation setting.
        setProgress(progress, useAnimation);
    }

    /**
     * 刷新ui
     */
    private void invalidateView() {
        invalidate();
    }

    /**
     * 带动画的设置进度/进度动画
     */
    public void setProgress(int progress, boolean useAnimation) {
        // Read before cancelling, so a new animation starts from the angle last shown rather than
        // jumping.
        int oldAngle = currentAngle;
        if (progress > maxProgress) {
            this.progress = maxProgress;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
        // For example, progress 150 with max 100 is clamped to 100, which gives 3600 units.
        this.currentAngle = this.progress * totalAngle / maxProgress;
        if (progressAnimator != null) {
            // Cancelling stops two animations from writing currentAngle at once.
            progressAnimator.cancel();
        }
        // Final copies for the listener, since the fields change on every frame.
        final int targetAngle = this.currentAngle;
        final int targetProgress = this.progress;

        if (useAnimation) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(oldAngle, currentAngle);
            progressAnimator = valueAnimator;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    currentAngle = (int) valueAnimator.getAnimatedValue();
                    // progress is turned back from the animated angle with integer division, so
                    // listeners see every step in between; the target angle gives the exact value.
                    CircleProgressOfSleep.this.progress = currentAngle == targetAngle ? targetProgress : currentAngle * maxProgress / totalAngle;
                    invalidate();
                    notifyProgress(CircleProgressOfSleep.this.progress, maxProgress);
                }
            });
            // The label animates fast at first and slows toward the target over duration
            // milliseconds.
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        } else {
            // Without animation, one redraw and one notification carry the final value.
            invalidate();
            notifyProgress(this.progress, maxProgress);
        }
    }

    /**
     * 进度改变回调
     *
     * @param progress    当前进度
     * @param maxProgress 最大进度
     */
    private void notifyProgress(int progress, int maxProgress) {
        // No listener set means progress changes are silent.
        if (onCircleProgressInter != null) {
            onCircleProgressInter.progress(progress, maxProgress);
        }
    }

    /**
     * 两个double相除
     *
     * @param v1    数字1
     * @param v2    数字2
     * @param scale 结果保留小数位数
     * @return
     */
    public double chuFa(double v1, double v2, int scale) {
        BigDecimal decimal1;
        if (v2 == 0) {
            try {
                throw new Exception("分母不能为0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Builds from the decimal string so that, for example, 0.1 divides as 0.1 and not as its
        // binary approximation.
        decimal1 = new BigDecimal(Double.toString(v1));
        // Rounds half up to scale digits; chuFa(2, 3, 2) gives 0.67.
        return decimal1.divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public int getDecimalPointLength() {
        return decimalPointLength;
    }

    /**
     * 获取未显示的角度大小
     *
     * @return
     */
    public int getDisableAngle() {
        return disableAngle;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 获取环形进度总共显示的角度数
     *
     * @return
     */
    public int getEffectiveDegree() {
        // setDisableAngle keeps this between 0 and 360; the attribute value is used as read.
        return 360 - disableAngle;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getNeiYuanColor() {
        return neiYuanColor;
    }

    public OnCircleProgressInter getOnCircleProgressInter() {
        return onCircleProgressInter;
    }

    public int getProgress() {
        return progress;
    }

    public double getProgressPercent() {
        return progressPercent;
    }

    public int getRingColor() {
        return ringColor;
    }

    /**
     * 获取大圆的第一个颜色
     *
     * @return
     */
    public int getRingProgressColor() {
        return ringProgressColor;
    }

    /**
     * 获取大圆第二种滑过颜色
     *
     * @return
     */
    public int getRingProgressSecondColor() {
        return ringProgressSecondColor;
    }

    public int getRingRadius() {
        return ringRadius;
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public boolean isDecimal() {
        return decimal;
    }

    public boolean isRound() {
        return round;
    }

    public boolean isShowPercentText() {
        return showPercentText;
    }

    public boolean isUseAnimation() {
        return useAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shorter side inside the padding, so the ring fits both ways.
        int drawWidth = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());

        // Negative only when the layout attribute left the -1 default. The radius is then worked
        // out again on every draw, so it follows size changes. For example, 200 px wide with
        // ringWidth 30 gives 85. When built without attributes the radius stays 0.
        if (ringRadius < 0 || autoRadius) {
            autoRadius = true;
            // 求得直径减去画笔宽度，即大圆形的半径
            ringRadius = (drawWidth - ringWidth) / 2;
        }
        // The centre is taken inside the padding, as drawWidth is.
        centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2; // 获取圆心的x坐标
        centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2; // 获取圆心的y坐标


        // Order matters: the ring goes first, then the inner fill, then both arcs on top, then the
        // label last so it stays readable.
        drawRingBackground(canvas);
        drawBackground(canvas);

        // The first arc starts at startAngle.
        drawArcSegment(canvas, startAngle, getResources().getColor(R.color.deep_sleep_background), deepSleepProgress);
        // The second arc starts where the first ends, using the same scale and direction.
        float deepDegree = (float) chuFa(deepSleepProgress * totalAngle / maxProgress * getEffectiveDegree(), totalAngle, 2);
        // For deep 30 of 100, 1080 units times 360 over 3600 gives 108 degrees, so from -90 the
        // second arc starts at 18; the start is rounded because drawArcSegment takes whole
        // degrees.
        drawArcSegment(canvas, Math.round(startAngle + (clockwise ? deepDegree : deepDegree * -1)), getResources().getColor(R.color.somnolence_sleep_background), shadowSleepProgress);
        if (showPercentText)
            drawPercentText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When neither side is wrap_content, the size chosen by super stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // Requires layout params to be set; wrap_content sides get a fixed 200 pixels.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(200, 200);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(200, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, 200);
        }
    }

    public CircleProgressOfSleep setClockwise(boolean clockwise) {
        // Chaining setters like this store the value, request a redraw and return this.
        this.clockwise = clockwise;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setDecimal(boolean decimal) {
        this.decimal = decimal;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setDecimalPointLength(int decimalPointLength) {
        // Used as the BigDecimal scale for the label at the next draw.
        this.decimalPointLength = decimalPointLength;
        invalidateView();
        return this;
    }

    public void setDeepSleepProgress(int deepSleepProgress) {
        // Not clamped. It is read in units of maxProgress for the sweep and for where the second
        // arc starts.
        this.deepSleepProgress = deepSleepProgress;
        invalidate();
    }

    /**
     * 设置不作处理的角度大小
     * 例:如果设置60,则会排除60度的区域,使其无法显示颜色,没有角度变化
     *
     * @param disableAngle
     */
    public void setDisableAngle(int disableAngle) {
        // Kept so the animation starts from the angle currently shown.
        int oldDisableAngle = this.disableAngle;
        if (disableAngle > 360) {
            this.disableAngle = 360;
        } else if (disableAngle < 0) {
            this.disableAngle = 0;
        } else {
            this.disableAngle = disableAngle;
        }
        // This animation is not stored in progressAnimator, so setProgress does not cancel it.
        if (useAnimation) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(oldDisableAngle, this.disableAngle);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    CircleProgressOfSleep.this.disableAngle = (int) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        } else {
            invalidate();
        }
    }

    public CircleProgressOfSleep setDuration(int duration) {
        // Applies only to animations started after this call.
        this.duration = duration;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setMaxProgress(int maxProgress) {
        // progress and currentAngle keep their old values until the next setProgress, which clamps
        // against this new maximum.
        this.maxProgress = maxProgress;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setNeiYuanColor(@ColorInt int neiYuanColor) {
        this.neiYuanColor = neiYuanColor;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setOnCircleProgressInter(OnCircleProgressInter onCircleProgressInter) {
        // No redraw is needed; the listener is only read in notifyProgress.
        this.onCircleProgressInter = onCircleProgressInter;
        return this;
    }

    public CircleProgressOfSleep setRingColor(@ColorInt int ringColor) {
        this.ringColor = ringColor;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setRingProgressColor(@ColorInt int ringProgressColor) {
        this.ringProgressColor = ringProgressColor;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setRingProgressSecondColor(@ColorInt int ringProgressSecondColor) {
        this.ringProgressSecondColor = ringProgressSecondColor;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setRingRadius(int ringRadius) {
        this.ringRadius = ringRadius;
        // Clearing autoRadius keeps onDraw from overwriting the given radius.
        this.autoRadius = false;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setRound(boolean round) {
        this.round = round;
        invalidateView();
        return this;
    }

    public void setShadowSleepProgress(int shadowSleepProgress) {
        // Not clamped; the arc length uses the same units of maxProgress as the deep sleep arc.
        this.shadowSleepProgress = shadowSleepProgress;
        invalidate();
    }

    public CircleProgressOfSleep setShowPercentText(boolean showPercentText) {
        this.showPercentText = showPercentText;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setTextSize(int textSize) {
        this.textSize = textSize;
        invalidateView();
        return this;
    }

    public CircleProgressOfSleep setUseAnimation(boolean useAnimation) {
        // Only affects setProgress and setDisableAngle calls made afterwards.
        this.useAnimation = useAnimation;
        invalidateView();
        return this;
    }

    /**
     * Called on every animation frame with the progress turned back from the angle, and once for
     * an update without animation.
     */
    public interface OnCircleProgressInter {
        void progress(int progress, int maxProgress);
    }
}
