package bridetra.camerastylesony.cameraperfect.cameracontroller;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Tells from the Camera2 service how many cameras there are and which allow the Camera2 API.
 */
public class CameraInfoCheck {
    private final CameraManager manager;
    /**
     * Stays empty when the list cannot be read, so the count is 0 and allowCamera2Support is false
     * for every index.
     */
    private String[] ids = new String[0];

    public CameraInfoCheck(Context context) {
        this.manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            this.ids = this.manager.getCameraIdList();
        } catch (Exception e) {
            // No camera service: no cameras.
        }
    }

    public int getNumberOfCameras() {
        return this.ids.length;
    }

    /**
     * True when camera i reports a hardware level better than LEGACY; false when unknown.
     */
    public boolean allowCamera2Support(int i) {
        // An index outside ids throws inside the try and so gives false.
        try {
            Integer level = this.manager.getCameraCharacteristics(this.ids[i])
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // A null level counts as unsupported, and any other level except LEGACY counts as
            // supported.
            return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (Exception e) {
            return false;
        }
    }
}
