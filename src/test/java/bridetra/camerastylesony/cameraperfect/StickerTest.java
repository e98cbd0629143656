package bridetra.camerastylesony.cameraperfect;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import bridetra.camerastylesony.cameraperfect.Sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private static StickerView placeSticker(MainActivity activity) {
        activity.clickedSticker(null);
        StandInCameras.click(activity, R.id.rv_sticker_type, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stickers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_sticker_type).getVisibility());
        StandInCameras.click(activity, R.id.rv_sticker, 1);
        return activity.findViewById(R.id.sticker_view);
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String photoMode(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
    }

    @Test
    public void choosingTypeAndStickerPlacesItAndBackShowsTypes() {
        MainActivity activity = StandInCameras.launch().get();
        StickerView view = placeSticker(activity);
        assertEquals(1, view.getBank().size());
        assertTrue(activity.hasStickers());
        activity.clickedStickerBack(null);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_stickers).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_sticker_type).getVisibility());
    }

    @Test
    public void stickerBlocksPhotoModeUntilDoubleTapRemovesIt() {
        MainActivity activity = StandInCameras.launch().get();
        StickerView view = placeSticker(activity);
        StandInCameras.click(activity, R.id.rv_function, 4);
        assertEquals(activity.getString(R.string.do_not_support_sticker_in_hdr), ShadowToast.getTextOfLatestToast());
        assertEquals("preference_photo_mode_std", photoMode(activity));

        StickerView.Sticker sticker = view.getBank().get(0);
        float x = sticker.x + 2, y = sticker.y + 2;
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 20, MotionEvent.ACTION_MOVE, x + 10, y + 5);
        touch(view, t + 40, MotionEvent.ACTION_UP, x + 10, y + 5);
        assertEquals(x + 8, sticker.x, 0.01);
        x += 10;
        y += 5;
        t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(view, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 200, MotionEvent.ACTION_UP, x, y);
        assertEquals(0, view.getBank().size());

        StandInCameras.click(activity, R.id.rv_function, 4);
        assertEquals("preference_photo_mode_dro", photoMode(activity));
        activity.clickedSticker(null);
        assertEquals(activity.getString(R.string.do_not_support_sticker_in_dro), ShadowToast.getTextOfLatestToast());
    }
}
