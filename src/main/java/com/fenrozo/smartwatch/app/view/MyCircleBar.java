/*
 * Draws a progress ring in a square view: a background track, a reached arc whose length is
 * progress over maxProgress of the sweep, a target label and the current number inside the ring,
 * plus an optional thumb and tick scale. The constructor must read attributes before building
 * dimensions and paints, since both use those values. onMeasure stores the diameter that all of
 * onDraw's geometry uses. Progress reaches onDraw through shared fields: showProgress lets
 * BarAnimation grow animatedSweep and displayedProgress frame by frame, while updateProgress sets
 * them at once.
 */
package com.fenrozo.smartwatch.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenrozo.smartwatch.app.R;

public class MyCircleBar extends View {

    private int reachedColor;
    private int unReachedColor;

    private int sweepAngle;
    private int startAngle;
    private int arcInset;
    private int scaleOffset;

    private Paint unReachedPaint;
    private Paint reachedPaint;
    private RectF arcRect;

    private int maxProgress;
    private int progress = 0;
    private int ringWidth;

    private int radius;
    private int diameter;
    private int centerX;
    private int centerY;
    private int centerColor;
    private int startColor;
    private int endColor;
    private int scaleColor;
    private int angleType;
    private int hintTextColor;
    private int showTextColor;
    /**
     * The number drawn in the centre; it stays 0 until an animation or updateProgress sets it,
     * even if a progress attribute was given.
     */
    private int displayedProgress;

    private boolean scaleEnabled;
    private boolean gradientOn;
    private SweepGradient gradient;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * The reached arc's sweep in degrees; onDraw treats 0 as unset and falls back to progress over
     * maxProgress.
     */
    private float animatedSweep;
    private String maxText;
    private RectF textBounds;
    private Paint hintPaint;
    private Paint valuePaint;
    private Paint scalePaint;
    private static final int DEFAULT_PADDING = 2;
    private static final int DEFAULT_SIZE = 200;

    private BarAnimation animation;
    private Paint knobPaint;

    private Bitmap thumbBitmap = null;

    public MyCircleBar(Context context) {
        this(context, null);
    }

    public MyCircleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initDimensions();
        initPaints();
    }

    /**
     * Truncates to whole pixels, so 2 dp at density 1.5 gives 3.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Built once and reused. With null positions the colours are evenly spaced from three o'clock,
     * so the matrix rotates them to start at startAngle. Type 1 puts endColor 240 degrees past the
     * start; type 2 puts it 180 degrees away, opposite the start.
     */
    private SweepGradient getGradient() {
        if (gradient == null) {
            switch (angleType) {
                case 1:
                    gradient = new SweepGradient(centerX, centerY, new int[]{startColor,
                            centerColor, endColor, startColor}, null);
                    break;
                case 2:
                    gradient = new SweepGradient(centerX, centerY, new int[]{startColor,
                            centerColor, endColor, centerColor, startColor}, null);
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(startAngle, centerX, centerY);
            gradient.setLocalMatrix(matrix);
        }
        return gradient;
    }

    /**
     * Android angles run clockwise from three o'clock, so type 2 starts at twelve o'clock and type
     * 1 at lower left, ending at 45. The stroke is centred on arcRect's edge, so arcInset keeps it
     * inside the view, and scaleOffset is the ring's inner edge: ringWidth 40 px and 4 px padding
     * give 24 and 44.
     */
    private void initDimensions() {
        startAngle = (angleType == 2) ? 270 : 135;
        sweepAngle = (angleType == 2) ? 360 : 270;
        arcRect = new RectF();
        arcInset = (ringWidth >> 1) + dpToPx(DEFAULT_PADDING);
        scaleOffset = ringWidth + dpToPx(DEFAULT_PADDING);
        animation = new BarAnimation();
        textBounds = new RectF();
    }

    private void initPaints() {

        unReachedPaint = new Paint();
        unReachedPaint.setAntiAlias(true);
        unReachedPaint.setDither(true);
        unReachedPaint.setStrokeWidth(ringWidth);
        unReachedPaint.setColor(unReachedColor);
        unReachedPaint.setStyle(Paint.Style.STROKE);
        unReachedPaint.setStrokeCap(Paint.Cap.ROUND);

        reachedPaint = new Paint();
        reachedPaint.setAntiAlias(true);
        reachedPaint.setDither(true);
        reachedPaint.setStrokeWidth(ringWidth);
        reachedPaint.setStyle(Paint.Style.STROKE);
        reachedPaint.setStrokeCap(Paint.Cap.ROUND);

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setColor(hintTextColor);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(showTextColor);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setStyle(Paint.Style.FILL);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setDither(true);
        scalePaint.setColor(scaleColor);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setDither(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setStrokeWidth(1);

    }

    /**
     * Defaults are a full ring, 20 dp width and a maximum of 6000; maxText caches the maximum for
     * the target label.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MyCircleBar);

        angleType = array.getInt(R.styleable.MyCircleBar_circle_ring_angle_type, 2);
        ringWidth = (int) array.getDimension(R.styleable.MyCircleBar_circle_ring_width, dpToPx(20));
        unReachedColor = array.getColor(R.styleable.MyCircleBar_circle_ring_un_reached,
                Color.WHITE);
        reachedColor = array.getColor(R.styleable.MyCircleBar_circle_ring_reached, 0xffabed4d);
        progress = array.getInt(R.styleable.MyCircleBar_circle_show_progress, 0);
        maxProgress = array.getInt(R.styleable.MyCircleBar_circle_max_progress, 6000);
        maxText = maxProgress + "";
        gradientOn = array.getBoolean(R.styleable.MyCircleBar_circle_gradient_on, false);
        startColor = array.getColor(R.styleable.MyCircleBar_circle_start_color, Color.GREEN);
        centerColor = array.getColor(R.styleable.MyCircleBar_circle_center_color, Color.YELLOW);
        endColor = array.getColor(R.styleable.MyCircleBar_circle_end_color, Color.RED);
        hintTextColor = array.getColor(R.styleable.MyCircleBar_circle_hint_text_color, Color.WHITE);
        showTextColor = array.getColor(R.styleable.MyCircleBar_circle_show_text_color, Color.WHITE);
        scaleColor = array.getColor(R.styleable.MyCircleBar_circle_show_scale_color, Color.MAGENTA);
        scaleEnabled = array.getBoolean(R.styleable.MyCircleBar_circle_show_scale_on, false);
        array.recycle();
    }

    /**
     * EXACTLY uses the given size. AT_MOST is capped at DEFAULT_SIZE, which is raw pixels, not dp.
     * UNSPECIFIED gives DEFAULT_SIZE.
     */
    private int measureSize(int measureSpecMode, int measureSpecSize) {
        int result;
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY:
                result = measureSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(DEFAULT_SIZE, measureSpecSize);
                break;
            default:
                result = DEFAULT_SIZE;
        }
        return result;
    }

    public int getProgress() {
        return progress;
    }


    /**
     * Text sizes and positions are recomputed on every draw from the measured diameter.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 外环区域
        arcRect.left = arcInset;
        arcRect.top = arcInset;
        arcRect.right = diameter - arcInset;
        arcRect.bottom = diameter - arcInset;
        // Radius runs to the middle of the stroke: diameter 400 and arcInset 24 give 176.
        radius = (diameter >> 1) - arcInset;

        int HDiagonalLine = (int) Math.sqrt(Math.pow(diameter, 2) + Math.pow(diameter, 2));
        // The corner offset of the square inscribed in the ring: (282 - 176) * 0.707 truncates to
        // 74, so the text square spans 74 to 326.
        int insideSquare = (int) ((HDiagonalLine / 2 - radius) * Math.sin(Math.toRadians(45))); //内接正方形
        textBounds.left = insideSquare;
        textBounds.top = textBounds.left;
        textBounds.bottom = diameter - textBounds.left;
        textBounds.right = diameter - textBounds.left;

        // One fifth of 252 is 50, giving hint text size 30 and value text size 100.
        int textTop = (int) (textBounds.bottom - textBounds.top) / 5; //内接正方形高度分5行
        hintPaint.setTextSize(textTop / 2 + 5);
        Typeface hintFace = Typeface.DEFAULT_BOLD; //粗体
        hintPaint.setTypeface(hintFace);
        canvas.drawText("目标:" + maxText, diameter / 2, textTop * 5 + textBounds.top, hintPaint);

        valuePaint.setTextSize(textTop * 2);
        Typeface valueFace = Typeface.DEFAULT_BOLD;
        valuePaint.setTypeface(valueFace);
        // textTop / 2 is integer division: 25 * 5 + 20 + 74 = 219, above the label's baseline at
        // 324.
        canvas.drawText("" + displayedProgress, diameter / 2, textTop / 2 * 5.0F + 20.0F + textBounds.top, valuePaint);

        centerX = centerY = diameter >> 1;
        switch (angleType) {
            case 1:
                canvas.drawArc(arcRect, startAngle, sweepAngle, false, unReachedPaint);
                break;
            case 2:
                canvas.drawCircle(centerX, centerY, radius, unReachedPaint);
            default:
                break;
        }

        if (gradientOn) {
            reachedPaint.setShader(getGradient());
        } else {
            reachedPaint.setColor(reachedColor);
        }

        // Past the maximum the whole track is filled. Otherwise progress 3000 of 6000 on a
        // 270-degree track, with no animated value, gives 135 degrees.
        if (displayedProgress > maxProgress) {
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, reachedPaint);
        } else {
            canvas.drawArc(arcRect, startAngle, animatedSweep == 0 ? (float) progress/maxProgress*sweepAngle : animatedSweep, false, reachedPaint);
        }

        // The thumb sits at the arc's end: startAngle plus the drawn sweep, on the ring's radius
        // around the view centre.
        if (thumbBitmap != null && progress > 0) {
            float progressSweep = sweepAngle;
            if (displayedProgress <= maxProgress) {
                progressSweep = (animatedSweep == 0 ? (float) progress/maxProgress*sweepAngle : animatedSweep);
            }
            // On the full ring at half progress the angle is 270 + 180 = 450, whose cosine 0 and
            // sine 1 put the thumb straight below the centre.
            double sweepRadian = Math.toRadians(startAngle + progressSweep);
            float x = (float) (centerX + radius * Math.cos(sweepRadian));
            float y = (float) (centerY + radius * Math.sin(sweepRadian));

            canvas.drawCircle(x, y, 20, knobPaint);
            canvas.drawBitmap(thumbBitmap, x - (thumbBitmap.getWidth() / 2), y - (thumbBitmap.getHeight() / 2), knobPaint);
        }

        if (scaleEnabled) {
            // Long ticks take half the gap between the ring's inner edge and the text square: (74
            // - 44) / 2 = 15, with short ticks 7.
            int rulerLength = (int) (textBounds.top - scaleOffset) / 2;
            // 3.6 degrees per step on the full ring, 2.7 for type 1.
            float angleSteps = 1.0f * sweepAngle / 100;
            canvas.save();
            int scaleCount;
            // The first tick, drawn at the top, is rotated to 135 degrees for type 1 (the arc
            // start) and to the bottom for the full ring. Type 1 draws 101 ticks so both arc ends
            // get one; 100 on the full ring avoids doubling the first.
            switch (angleType) {
                case 2:
                    canvas.rotate(-180, centerX, centerY);
                    scaleCount = 100;
                    break;
                default:
                    canvas.rotate(-135, centerX, centerY);
                    scaleCount = 101;

            }
            canvas.translate(centerX, scaleOffset);
            for (int i = 0; i < scaleCount; i++) {
                if (i % 10 == 0) {
                    canvas.drawLine(0, 0, 0, rulerLength, scalePaint);
                } else {
                    canvas.drawLine(0, 0, 0, rulerLength / 2, scalePaint);
                }
                // The pivot is the view centre in translated coordinates, so each step walks the
                // tick around the ring; ticks 0, 10, 20 and so on are long.
                canvas.rotate(angleSteps, 0, centerY - scaleOffset);
            }
            canvas.restore();
        }

        canvas.setDrawFilter(drawFilter);


    }

    /**
     * The smaller of the two sizes wins so the view is square: width EXACTLY 500 and height
     * AT_MOST 800 give min(500, 200) = 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        int minSize = Math.min(measureSize(widthMeasureMode, widthMeasureSize),
                measureSize(heightMeasureMode, heightMeasureSize));
        diameter = minSize;
        setMeasuredDimension(minSize, minSize);
    }


    /**
     * Scales each axis on its own, so 100 by 50 to 40 by 40 uses factors 0.4 and 0.8; the result
     * is returned, not stored.
     */
    public Bitmap setImgSize(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高.
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Nothing is invalidated, so the new label shows on the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        maxText = this.maxProgress + "";
        maxText = this.maxProgress + "";
    }

    /**
     * BarAnimation then grows the arc and number from zero to progress over animatedTime
     * milliseconds with an ease-in-out curve.
     */
    public void showProgress(int progress, long animatedTime) {
        this.progress = progress;
        animation.setDuration(animatedTime);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animation);
    }

    /**
     * Applies without animation: 1500 of 6000 on the full ring gives 90 degrees.
     */
    public void updateProgress(int progress) {
        // Order matters: progress is stored first, so the arc and the number both show the new
        // value.
        this.progress = progress;
        this.animatedSweep = (float) this.progress / (float) this.maxProgress * (float) sweepAngle;
        this.displayedProgress = progress;
        invalidate();
    }

    /**
     * Animation class for MyCircleBar
     */
    public class BarAnimation extends Animation {

        public BarAnimation() {

        }

        /**
         * At 0.5, progress 3000 of 6000 on 270 degrees gives sweep 67.5 and number 1500. The last
         * frame uses exact values so the int cast cannot leave the number short, and
         * postInvalidate schedules the redraw that reads them.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                animatedSweep = progress / (float) maxProgress * sweepAngle * interpolatedTime;
                displayedProgress = (int) (progress * interpolatedTime);
            } else {
                animatedSweep = progress / (float) maxProgress * sweepAngle;
                displayedProgress = progress;
            }
            postInvalidate();
        }
    }

}
