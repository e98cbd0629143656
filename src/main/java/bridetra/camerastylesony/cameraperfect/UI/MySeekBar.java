/*
 * A SeekBar that, after showTitle, draws its title text along the top edge, level with the thumb.
 * setTitleText and showTitle each invalidate so the next onDraw shows the change. In this class
 * nothing clears titleShown, so once shown the title keeps being drawn.
 */
package bridetra.camerastylesony.cameraperfect.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that can show a title (e.g. "x 1.5", "+0.7") above its thumb.
 */
public class MySeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText;
    private boolean titleShown;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTitleText(String text) {
        this.titleText = text;
        invalidate();
    }

    public void showTitle() {
        this.titleShown = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.titleShown && this.titleText != null) {
            // The thumb centre, kept far enough from the edges for the whole text
            int left = getPaddingLeft();
            // The x is the progress fraction along the padded track. Width 300, padding 20 on each
            // side, progress 50 of max 100 gives 20 + 260 * 0.5 = 150. Math.max(1, max) avoids
            // dividing by zero when max is 0.
            float x = left + (getWidth() - left - getPaddingRight()) * (float) getProgress() / Math.max(1, getMax());
            float half = this.paint.measureText(this.titleText) / 2;
            // Clamped to [half, width - half] so that a title near either end is not cut off.
            x = Math.max(half, Math.min(getWidth() - half, x));
            // A baseline at -ascent puts the top of the text on the view's top edge.
            canvas.drawText(this.titleText, x, -this.paint.ascent(), this.paint);
        }
    }
}
