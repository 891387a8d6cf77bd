/*
 * A custom view that draws a grey full-circle track, then a blue arc that sweeps clockwise from
 * the top in proportion to a 0..100 progress, and finally the percentage text centred in the
 * circle.
 */
package yqy.yichip.ota3genbandupgrade.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The download ring: a circle that fills with the progress, the percentage written in its middle. */
public class KbWithWordsCircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint words = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public KbWithWordsCircleProgressBar(Context context) {
        this(context, null);
    }

    public KbWithWordsCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6 dp converted to pixels, for example 18 px at density 3. The text size
        // uses scaledDensity, so it follows the user's font scale.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0xFFDDDDDD);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFF3F7FBF);
        words.setTextAlign(Paint.Align.CENTER);
        words.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        words.setColor(0xFF333333);
    }

    public void setProgress(int progress) {
        // Progress is clamped to 0..100, so 150 shows 100% and -5 shows 0%. invalidate schedules a
        // redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centred on the arc path, so insetting by half the stroke keeps the whole
        // ring inside the view. Using the shorter side keeps the circle round in a non-square
        // view.
        float half = track.getStrokeWidth() / 2;
        float side = Math.min(getWidth(), getHeight());
        bounds.set(half, half, side - half, side - half);
        canvas.drawArc(bounds, 0, 360, false, track);
        // An angle of -90 degrees starts at twelve o'clock, and each percent adds 3.6 degrees, so
        // 25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, arc);
        // Raising the baseline by a third of the text size roughly centres the digits vertically
        // on the ring's middle.
        canvas.drawText(progress + "%", side / 2, side / 2 + words.getTextSize() / 3, words);
    }
}
