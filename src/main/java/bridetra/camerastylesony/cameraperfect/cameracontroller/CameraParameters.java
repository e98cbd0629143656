package bridetra.camerastylesony.cameraperfect.cameracontroller;

import android.hardware.Camera;

/**
 * The open camera's current values, read from its Camera.Parameters. Values the old camera API
 * does not have (expo bracketing, exposure time, white-balance temperature, focus distance) are
 * their defaults.
 */
public class CameraParameters {
    /**
     * A picture, preview or video size in pixels.
     */
    public static class Size {
        public int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final Camera.Parameters parameters;
    private final String isoKey;

    /**
     * isoKey is the parameter the ISO is read under, which the caller picks for the device.
     */
    public CameraParameters(Camera.Parameters parameters, String isoKey) {
        this.parameters = parameters;
        this.isoKey = isoKey;
    }

    public String getParametersString() {
        return parameters.flatten();
    }

    public String getSceneMode() {
        String mode = parameters.getSceneMode();
        // A camera that reports no scene mode reads as "auto".
        return mode != null ? mode : getDefaultSceneMode();
    }

    public String getDefaultSceneMode() {
        return "auto";
    }

    public boolean isExpoBracketing() {
        return false;
    }

    /**
     * The numeric ISO set, 0 for "auto" or none.
     */
    public int getISO() {
        String iso = parameters.get(isoKey);
        try {
            // Non-digits are stripped, so "ISO800" gives 800. A value with no digits, such as
            // "auto", fails to parse and gives 0.
            return iso == null ? 0 : Integer.parseInt(iso.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getDefaultISO() {
        return "auto";
    }

    public long getExposureTime() {
        return getDefaultExposureTime();
    }

    /**
     * 1/30 s in nanoseconds.
     */
    public long getDefaultExposureTime() {
        // 1000000000 / 30 = 33333333 ns, because integer division drops the fraction.
        return 1000000000L / 30;
    }

    public int getExposureCompensation() {
        return parameters.getExposureCompensation();
    }

    public String getWhiteBalance() {
        return parameters.getWhiteBalance();
    }

    public String getDefaultWhiteBalance() {
        return "auto";
    }

    public int getWhiteBalanceTemperature() {
        return 0;
    }

    public String getColorEffect() {
        return parameters.getColorEffect();
    }

    public String getDefaultColorEffect() {
        return "none";
    }

    public int getZoom() {
        return parameters.getZoom();
    }

    public float getFocusDistance() {
        return 0f;
    }
}
