package bridetra.camerastylesony.cameraperfect;

/**
 * MainActivity creates one and hands it out through getCameraHelper(); nothing else uses it.
 */
public class CameraHelper {
    /**
     * The argument is not kept, and the object holds no state.
     */
    public CameraHelper(MainActivity main) {
    }
}
