package bridetra.camerastylesony.cameraperfect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchReachesOnResumeWithTheBackCameraOpen() {
        ActivityController<MainActivity> controller = StandInCameras.launch();
        MainActivity activity = controller.get();
        assertTrue(activity.hasWindowFocus() || activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));
        assertNotNull(activity.getPreviewController().getCameraParameters());
        assertEquals(0, activity.getPreviewController().getCameraId());
    }
}
