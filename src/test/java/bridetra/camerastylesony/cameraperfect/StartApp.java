/*
 * Prints the open camera's id and the camera count, the current preview and picture sizes, and the
 * private functionLabels field. It asserts nothing, so it fails only if the launch or one of these
 * reads throws.
 */
package bridetra.camerastylesony.cameraperfect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import bridetra.camerastylesony.cameraperfect.preview.CameraController;

/**
 * The start (README): launches MainActivity as the launcher does, on Robolectric's stand-in
 * cameras, and prints what the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = StandInCameras.launch().get();
        CameraController camera = activity.getPreviewController();
        System.out.println("open camera: " + camera.getCameraId() + " of " + camera.getCameraControllerManager().getNumberOfCameras());
        System.out.println("preview size: " + camera.getCurrentPreviewSize().width + "x" + camera.getCurrentPreviewSize().height);
        System.out.println("picture size: " + camera.getCurrentPictureSize().width + "x" + camera.getCurrentPictureSize().height);
        // Reads the private field by name through reflection, so renaming the field breaks this
        // only at run time.
        System.out.println("function bar: " + ReflectionHelpers.getField(activity, "functionLabels"));
    }
}
