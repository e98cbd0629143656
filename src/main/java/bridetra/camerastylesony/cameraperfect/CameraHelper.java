package bridetra.camerastylesony.cameraperfect;

/**
 * Holds the activity it serves; MainActivity creates one and hands it out through
 * getCameraHelper().
 */
public class CameraHelper {
    private final MainActivity main;

    public CameraHelper(MainActivity main) {
        this.main = main;
    }
}
