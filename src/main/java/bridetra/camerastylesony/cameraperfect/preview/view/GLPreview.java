package bridetra.camerastylesony.cameraperfect.preview.view;

import android.content.Context;
import android.view.SurfaceView;

import com.seu.magicfilter.filter.helper.MagicFilterType;

/**
 * The camera preview. It keeps the chosen filter and beauty level for the renderer, which is a
 * stand-in here, so the preview shows the plain camera image.
 */
public class GLPreview extends SurfaceView {
    /**
     * The filter starts at NONE and the beauty at 0, so a preview where nothing has been chosen
     * reports no filter and no beauty.
     */
    private MagicFilterType filter = MagicFilterType.NONE;
    private float beauty;

    public GLPreview(Context context) {
        super(context);
    }

    /**
     * This only stores the value and nothing here redraws, so callers read it back through
     * getFilter.
     */
    public void setFilter(MagicFilterType filter) {
        this.filter = filter;
    }

    public MagicFilterType getFilter() {
        return this.filter;
    }

    public void setBeauty(float beauty) {
        this.beauty = beauty;
    }

    public float getBeauty() {
        return this.beauty;
    }
}
