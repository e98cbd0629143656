/*
 * Draws one beauty level as its number centred in a circle. setBeautyLevel and setIsSelect store
 * their value and invalidate, and onDraw reads both on every frame. One paint is set up twice per
 * draw, first for the circle in the selected or normal colour, then white for the text.
 */
package bridetra.camerastylesony.cameraperfect.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import bridetra.camerastylesony.cameraperfect.ThemeColors;

/**
 * A beauty level: its number in a circle, filled when it is the selected level.
 */
public class BeautyLevelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;
    private boolean chosen;

    public BeautyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBeautyLevel(int level) {
        this.level = level;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        this.chosen = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is taken off so the ring stays inside the view: a 96x80 view at density
        // 2 has stroke 4, so the radius is min(48, 40) - 4 = 36.
        float radius = Math.min(cx, cy) - this.paint.getStrokeWidth();
        this.paint.setStyle(this.chosen ? Paint.Style.FILL : Paint.Style.STROKE);
        this.paint.setColor(this.chosen ? ThemeColors.selectedColor : ThemeColors.normalColor);
        canvas.drawCircle(cx, cy, radius, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.WHITE);
        // The text size equals the radius. Ascent is negative, so subtracting half of descent +
        // ascent moves the baseline down until the glyphs are centred on cy.
        this.paint.setTextSize(radius);
        canvas.drawText(String.valueOf(this.level), cx, cy - (this.paint.descent() + this.paint.ascent()) / 2, this.paint);
    }
}
