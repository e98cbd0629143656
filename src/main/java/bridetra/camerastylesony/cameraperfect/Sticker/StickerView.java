package bridetra.camerastylesony.cameraperfect.Sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed over the preview: a sticker is dragged to move it and double tapped to
 * remove it. Touches that miss every sticker go on to the views below.
 */
public class StickerView extends View {
    private final List<Sticker> bank = new ArrayList<>();
    private final GestureDetector detector;
    private Sticker picked;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int index = find(e.getX(), e.getY());
                if (index >= 0) {
                    removeSticker(index);
                }
                // Clearing picked makes the rest of this gesture move nothing.
                picked = null;
                return true;
            }
        });
    }

    public List<Sticker> getBank() {
        return this.bank;
    }

    /**
     * Places the bitmap in the centre of the view.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Sticker sticker = new Sticker();
        sticker.bitmap = bitmap;
        // The sticker is centred by its own size: a 200 px bitmap in a 1080 px wide view gets x
        // 440.
        sticker.x = (getWidth() - bitmap.getWidth()) / 2f;
        sticker.y = (getHeight() - bitmap.getHeight()) / 2f;
        this.bank.add(sticker);
        invalidate();
    }

    private void removeSticker(int index) {
        this.bank.remove(index);
        invalidate();
    }

    /**
     * The index of the topmost sticker under the point, or -1.
     */
    private int find(float x, float y) {
        // The search runs from the end because later stickers are drawn over earlier ones, so the
        // topmost one wins.
        for (int i = this.bank.size() - 1; i >= 0; i--) {
            Sticker s = this.bank.get(i);
            // The edges count as inside.
            if (x >= s.x && y >= s.y && x <= s.x + s.bitmap.getWidth() && y <= s.y + s.bitmap.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down picks the sticker. The rest of the gesture moves that sticker even if the
        // finger leaves it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int index = find(event.getX(), event.getY());
            this.picked = index < 0 ? null : this.bank.get(index);
        }
        if (this.picked == null) {
            // Returning false on the down passes the touch to the views below, and this view then
            // gets no more of that gesture.
            return false;
        }
        // A double tap may remove the sticker and clear picked, so picked is checked again below.
        this.detector.onTouchEvent(event);
        if (this.picked != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            this.picked.x += event.getX() - this.lastX;
            this.picked.y += event.getY() - this.lastY;
            invalidate();
        }
        // The position is stored on every event, the down included, so the first move adds only
        // the distance since the down.
        this.lastX = event.getX();
        this.lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas, getWidth(), getHeight());
    }

    /**
     * Draws the stickers scaled from this view's size to width x height (scale 1 while the view
     * has no size).
     */
    public void drawStickers(Canvas canvas, int width, int height) {
        // A 540 px wide view drawn at 1080 px gives sx 2, which doubles positions and sizes.
        float sx = getWidth() > 0 ? (float) width / getWidth() : 1;
        float sy = getHeight() > 0 ? (float) height / getHeight() : 1;
        for (Sticker s : this.bank) {
            canvas.drawBitmap(s.bitmap, null, new RectF(s.x * sx, s.y * sy, (s.x + s.bitmap.getWidth()) * sx, (s.y + s.bitmap.getHeight()) * sy), null);
        }
    }

    /**
     * A placed sticker: its bitmap and its top left corner in view pixels.
     */
    public static class Sticker {
        public Bitmap bitmap;
        public float x, y;
    }
}
