/*
 * Covers stickers placed over the preview. One is placed by picking row 1 of the sticker-type list
 * and then row 1 of the sticker list. A placed sticker blocks the photo-mode change with the HDR
 * message, and once DRO mode is set the sticker button is refused with the DRO message. A drag
 * moves a sticker and a double tap removes it. A saved photo draws the sticker upright at the same
 * relative place, for the back and the front camera. touch() sends single-pointer events whose
 * down time equals their event time, and photoMode() reads the stored mode, defaulting to the
 * standard one.
 */
package bridetra.camerastylesony.cameraperfect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;


import bridetra.camerastylesony.cameraperfect.Sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private static StickerView placeSticker(MainActivity activity) {
        activity.clickedSticker(null);
        StandInCameras.click(activity, R.id.rv_sticker_type, 1);
        // Choosing a type hides the type list and shows the sticker list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stickers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_sticker_type).getVisibility());
        StandInCameras.click(activity, R.id.rv_sticker, 1);
        return activity.findViewById(R.id.sticker_view);
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain come from a pool and are recycled once dispatched.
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
        // With a sticker placed, function row 4 shows the HDR refusal toast, and the stored photo
        // mode stays standard.
        StandInCameras.click(activity, R.id.rv_function, 4);
        assertEquals(activity.getString(R.string.do_not_support_sticker_in_hdr), ShadowToast.getTextOfLatestToast());
        assertEquals("preference_photo_mode_std", photoMode(activity));

        StickerView.Sticker sticker = view.getBank().get(0);
        // Touches 2 px inside the sticker's top-left, so the touch starts on the sticker.
        float x = sticker.x + 2, y = sticker.y + 2;
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 20, MotionEvent.ACTION_MOVE, x + 10, y + 5);
        touch(view, t + 40, MotionEvent.ACTION_UP, x + 10, y + 5);
        // The finger moved 10 px in x, and x + 8 equals the original sticker.x + 10, so the
        // sticker moved the full 10 px.
        assertEquals(x + 8, sticker.x, 0.01);
        x += 10;
        y += 5;
        t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the new spot must count as a double tap and remove the sticker.
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(view, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 200, MotionEvent.ACTION_UP, x, y);
        assertEquals(0, view.getBank().size());

        // With no sticker left, the same row 4 sets DRO mode, and the sticker button is then
        // refused with the DRO toast.
        StandInCameras.click(activity, R.id.rv_function, 4);
        assertEquals("preference_photo_mode_dro", photoMode(activity));
        activity.clickedSticker(null);
        assertEquals(activity.getString(R.string.do_not_support_sticker_in_dro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoShowsTheStickerUprightWhereAndAsItSatOnThePreview() throws Exception {
        MainActivity activity = StandInCameras.launch().get();
        StandInCameras.click(activity, R.id.rv_function, 8);
        StickerView view = placeSticker(activity);
        StickerView.Sticker sticker = view.getBank().get(0);
        // A solid blue 64x64 bitmap placed 60% across and 20% down the view gives pixels that can
        // be found and measured in the saved photo.
        sticker.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        sticker.bitmap.eraseColor(Color.BLUE);
        sticker.x = view.getWidth() * 0.6f;
        sticker.y = view.getHeight() * 0.2f;
        // The first pass saves with the back camera and expects EXIF 90. The camera is then
        // switched, and the second pass with the front camera expects EXIF 270.
        for (int rotation : new int[]{90, 270}) {
            assertTrue(activity.getCameraSetup().saveImage(StandInCameras.jpeg(400, 300, Color.WHITE)));
            String path = activity.getCameraSetup().getStorageUtils().getLastSaved().file.getAbsolutePath();
            assertEquals(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_ROTATE_270,
                    new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap saved = BitmapFactory.decodeFile(path);
            // Rotating the decoded pixels by the EXIF angle gives the photo as it was seen on the
            // preview.
            Bitmap upright = Bitmap.createBitmap(saved, 0, 0, saved.getWidth(), saved.getHeight(), matrix, false);
            // The blue pixels' bounds, relative to the photo, against the sticker's in the view.
            float left = 1, top = 1, right = 0, bottom = 0;
            // The bounds start inverted, so the first matching pixel sets all four. Blue above 200
            // with red below 60 excludes the white background, whose red is 255.
            for (int x = 0; x < upright.getWidth(); x++) {
                for (int y = 0; y < upright.getHeight(); y++) {
                    if (Color.blue(upright.getPixel(x, y)) > 200 && Color.red(upright.getPixel(x, y)) < 60) {
                        left = Math.min(left, x / (float) upright.getWidth());
                        top = Math.min(top, y / (float) upright.getHeight());
                        right = Math.max(right, (x + 1) / (float) upright.getWidth());
                        bottom = Math.max(bottom, (y + 1) / (float) upright.getHeight());
                    }
                }
            }
            assertEquals(0.6f, left, 0.01);
            assertEquals(0.2f, top, 0.01);
            // The right and bottom edges add the sticker's 64 px as a fraction of the view's size,
            // so the sticker must scale with the photo relative to the view, within 0.01.
            assertEquals(0.6f + 64f / view.getWidth(), right, 0.01);
            assertEquals(0.2f + 64f / view.getHeight(), bottom, 0.01);
            activity.clickedSwitchCamera(activity.findViewById(R.id.switch_camera));
            // Robolectric's camera writes the display orientation over the front sensor's 270.
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            ShadowCamera.addCameraInfo(1, front);
        }
    }
}
