/*
 * Checks how the activity opens and configures the camera through CameraController. It covers
 * which id and facing it starts with, and that picture and preview sizes match the stored aspect
 * ratio. It also checks that switching cameras reopens and restarts preview, that effect, flash
 * and zoom controls reach the camera parameters, and that rotation changes display orientation.
 * Parameters are read back by opening the same id again, and the live Camera is pulled out of the
 * controller by reflection so its shadow can report preview and orientation.
 */
package bridetra.camerastylesony.cameraperfect;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;


import bridetra.camerastylesony.cameraperfect.preview.CameraController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    /**
     * Reads the parameters of camera id by opening it again; assertions compare these to what the
     * activity set.
     */
    private static Camera.Parameters cameraParams(int id) {
        return Camera.open(id).getParameters();
    }

    private static ShadowCamera openCamera(MainActivity activity) {
        // Depends on CameraController keeping its Camera in a field named camera; renaming that
        // field breaks every test using this helper.
        return shadowOf((Camera) ReflectionHelpers.getField(activity.getPreviewController(), "camera"));
    }

    private static String stored(MainActivity activity, String key) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    @Test
    public void startOpensBackCameraAtStoredRatioAndRatioItemPicksMatchingSizes() {
        MainActivity activity = StandInCameras.launch().get();
        CameraController controller = activity.getPreviewController();
        assertEquals(0, controller.getCameraId());
        assertFalse(controller.isFrontFacing());
        assertTrue(openCamera(activity).isPreviewing());
        String[] ratios = {"preference_ratio_4x3", "preference_ratio_1x1", "preference_ratio_fs"};
        int[][] aspects = {{4, 3}, {1, 1}, {16, 9}};
        // Pass -1 checks the ratio chosen at launch without clicking; each later pass clicks the
        // ratio item once.
        for (int i = -1; i < ratios.length; i++) {
            if (i >= 0) {
                // Function bar position 8 is the ratio item; successive clicks step 4x3, then 1x1,
                // then fs.
                StandInCameras.click(activity, R.id.rv_function, 8);
                assertEquals(ratios[i], stored(activity, PrefKeys.getRatioPreferenceKey()));
            }
            // At launch the expected aspect is 16:9, the same as fs.
            int[] aspect = aspects[i < 0 ? 2 : i];
            Camera.Size picture = cameraParams(0).getPictureSize();
            Camera.Size preview = cameraParams(0).getPreviewSize();
            // The resolution preference for camera 0 is stored as width and height joined by a
            // space.
            assertEquals(picture.width + " " + picture.height, stored(activity, PrefKeys.getResolutionPreferenceKey(0)));
            // Cross-multiplied to avoid division: a 1600x1200 picture at 4:3 gives 1600*3 = 4800 =
            // 1200*4.
            assertEquals(picture.width * aspect[1], picture.height * aspect[0]);
            assertEquals(preview.width * aspect[1], preview.height * aspect[0]);
        }
    }

    @Test
    public void switchCameraOpensFrontThenBack() {
        MainActivity activity = StandInCameras.launch().get();
        CameraController controller = activity.getPreviewController();
        View button = activity.findViewById(R.id.switch_camera);
        activity.clickedSwitchCamera(button);
        // One click moves to camera 1, which is front-facing, and stores it as the camera id
        // preference.
        assertEquals(1, controller.getCameraId());
        assertTrue(controller.isFrontFacing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(openCamera(activity).isPreviewing());
        assertEquals(1, activity.getCameraSetup().getCameraIdPref());
        Camera.Size picture = cameraParams(1).getPictureSize();
        // The front camera's picture must be 16:9, for example 1920x1080 gives 1920*9 = 17280 =
        // 1080*16.
        assertEquals(picture.width * 9, picture.height * 16);
        activity.clickedSwitchCamera(button);
        // A second click returns to the back camera with preview running.
        assertEquals(0, controller.getCameraId());
        assertFalse(controller.isFrontFacing());
        assertTrue(openCamera(activity).isPreviewing());
    }

    @Test
    public void choosingEffectFlashAndZoomSetsTheCameraParameter() {
        MainActivity activity = StandInCameras.launch().get();
        activity.clickedSwitchFilter(activity.findViewById(R.id.color_effect));
        // The filter switch button is expected to set the color effect to mono.
        assertEquals("mono", cameraParams(0).getColorEffect());

        StandInCameras.click(activity, R.id.rv_function, 1);
        assertEquals("auto", cameraParams(0).getFlashMode());
        activity.clickedPopupSettings(activity.findViewById(R.id.popup));
        ViewGroup popup = activity.findViewById(R.id.popup_container);
        for (int i = 0; i < popup.getChildCount(); i++) {
            // contentEquals compares against the CharSequence content description whatever its
            // concrete class.
            if ("flash_torch".contentEquals(popup.getChildAt(i).getContentDescription())) {
                popup.getChildAt(i).performClick();
            }
        }
        // The popup's torch button sets torch directly, outside the function bar's own cycle.
        assertEquals("torch", cameraParams(0).getFlashMode());
        // The function bar steps on from the popup's torch, not from its own last flash.
        StandInCameras.click(activity, R.id.rv_function, 1);
        assertEquals("off", cameraParams(0).getFlashMode());

        ((SeekBar) activity.findViewById(R.id.zoom_seekbar)).setProgress(3);
        assertEquals(3, cameraParams(0).getZoom());
        // Seek bar progress is passed as the zoom index, and the controller formats the matching
        // ratio as text.
        assertEquals("2.5", activity.getPreviewController().getZoomRatioString());
    }

    @Test
    public void rotatingTheDeviceChangesTheDisplayOrientation() {
        ActivityController<MainActivity> controller = StandInCameras.launch();
        // Portrait at rotation zero is expected to give display orientation 90 for the back
        // camera.
        assertEquals(90, openCamera(controller.get()).getDisplayOrientation());
        shadowOf(controller.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Copies the current configuration so the app's own configuration object is not altered
        // before the change is delivered.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // After turning to landscape at ROTATION_90, the orientation becomes 0.
        assertEquals(0, openCamera(controller.get()).getDisplayOrientation());
    }
}
