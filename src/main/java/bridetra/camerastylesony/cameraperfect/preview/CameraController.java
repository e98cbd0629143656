/*
 * Runs the old android.hardware.Camera API behind a GLPreview that it adds to the given container,
 * and reads every setting through CameraSetup. onResume opens the stored camera. setupCamera then
 * picks picture and preview sizes, calls applyParameters to push scene, ISO, white balance,
 * effect, flash, focus, exposure and zoom into the shared params object, and restarts the preview;
 * closeCamera undoes this. takePicturePressed either records video with a MediaRecorder or takes a
 * timed, optionally repeated, JPEG capture whose data goes to CameraSetup. params outlives the
 * open camera, so the query methods still answer after closing. Orientation and accelerometer
 * callbacks feed the video rotation and the level angle.
 */
package bridetra.camerastylesony.cameraperfect.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import bridetra.camerastylesony.cameraperfect.CameraSetup;
import bridetra.camerastylesony.cameraperfect.MainActivity;
import bridetra.camerastylesony.cameraperfect.MessageQueue;
import bridetra.camerastylesony.cameraperfect.R;
import bridetra.camerastylesony.cameraperfect.cameracontroller.CameraParameters;
import bridetra.camerastylesony.cameraperfect.preview.view.GLPreview;

/**
 * Drives the camera (android.hardware.Camera) and its preview view: opening and closing, sizes
 * and parameters from the stored settings, photos with timer and burst, and video recording.
 * The Camera2-only controls report unsupported.
 */
public class CameraController {
    /**
     * Parallel to QUALITY_NAMES and ordered best first. getSupportedVideoQuality keeps this order,
     * so its first entry is the best quality the camera offers.
     */
    private static final int[] QUALITIES = {CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF};
    private static final String[] QUALITY_NAMES = {"2160p", "1080p", "720p", "480p", "CIF", "QVGA", "QCIF"};
    // Camera parameters listing ISO values, and the key each one's value is set under.
    private static final String[] ISO_VALUE_KEYS = {"iso-values", "iso-mode-values", "iso-speed-values"};
    /**
     * Index i pairs with ISO_VALUE_KEYS[i]. isoIndex picks the first listing key present, so a
     * camera that reports "iso-speed-values" has its ISO set under "iso-speed".
     */
    private static final String[] ISO_KEYS = {"iso", "iso", "iso-speed"};

    private final CameraSetup cameraSetup;
    private final MainActivity main;
    private final GLPreview preview;
    /**
     * Timer ticks and the stops triggered by recorder limits are posted here, on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraControllerManager manager = new CameraControllerManager();
    private final VideoQualityHandler videoQualityHandler = new VideoQualityHandler();
    /**
     * Null while closed. Most setters check it before calling commit.
     */
    private Camera camera;
    // The last camera's parameters; kept after closing so the settings can still list them.
    private Camera.Parameters params;
    /**
     * Clamped to 0..count-1 whenever it is taken from the preference, so -1 selects camera 0.
     */
    private int cameraId;
    /**
     * When the surface is missing, onResume skips binding the display and surfaceCreated binds it
     * later.
     */
    private boolean hasSurface;
    /**
     * Focus value in app form, such as focus_mode_auto. It stays null until applyParameters picks
     * one from the supported list.
     */
    private String focusValue;
    /**
     * The requested compensation and zoom are kept across camera changes and clamped to the new
     * camera's range in applyParameters.
     */
    private int exposure;
    private int zoom;
    private boolean takingPhoto;
    /**
     * Photos still to take in the running burst; decremented after each saved JPEG.
     */
    private int burstLeft;
    /**
     * Non-null exactly while the self-timer counts down. A shutter press while it is set cancels
     * the countdown.
     */
    private Runnable timerTask;
    /**
     * Non-null exactly while recording. setupCamera leaves sizes and parameters alone while it is
     * set, and canSwitchCamera refuses.
     */
    private MediaRecorder recorder;
    private boolean videoPaused;
    private String currentMessage;
    /**
     * Device angle rounded to 0, 90, 180 or 270. Used for the video rotation and the level angle.
     */
    private int deviceOrientation;
    /**
     * Copy of the last accelerometer values; null until the first event arrives.
     */
    private float[] gravity;

    public CameraController(CameraSetup cameraSetup, ViewGroup previewContainer) {
        this.cameraSetup = cameraSetup;
        this.main = cameraSetup.getMainActivity();
        this.preview = new GLPreview(main);
        previewContainer.addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The camera can only be bound to the surface once it exists. surfaceCreated rebinds an
        // open camera and restarts its preview, except while recording, when the camera is
        // unlocked for the recorder.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                hasSurface = true;
                if (camera != null && recorder == null) {
                    camera.stopPreview();
                    setPreviewDisplay();
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                hasSurface = false;
            }
        });
        // Touch capture: a tap on the preview takes a photo.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && CameraController.this.cameraSetup.getTouchCapturePref()) {
                    takePicturePressed();
                }
                // Returning true consumes every touch, so the preview receives the whole gesture.
                return true;
            }
        });
        // Set here so queries made before onResume refer to the stored camera.
        this.cameraId = clampId(cameraSetup.getCameraIdPref());
    }

    /**
     * Number of cameras and their facing.
     */
    public class CameraControllerManager {
        public int getNumberOfCameras() {
            return Camera.getNumberOfCameras();
        }

        public boolean isFrontFacing(int id) {
            return info(id).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    /**
     * The video qualities of the current camera, as strings of CamcorderProfile.QUALITY_* values.
     */
    public class VideoQualityHandler {
        /**
         * The qualities the camera has profiles for, best first; null when none.
         */
        public List<String> getSupportedVideoQuality() {
            List<String> list = new ArrayList<>();
            // With no cameras cameraId is 0 and this check fails, so the result is null.
            if (cameraId < Camera.getNumberOfCameras()) {
                for (int q : QUALITIES) {
                    if (CamcorderProfile.hasProfile(cameraId, q)) {
                        // The constant's integer value is stored as text, because the quality
                        // preference is compared as a string.
                        list.add(String.valueOf(q));
                    }
                }
            }
            // Null instead of an empty list; getCurrentVideoQuality reads null as no quality
            // supported.
            return list.isEmpty() ? null : list;
        }

        /**
         * The stored quality for this camera when supported, else the best one.
         */
        public String getCurrentVideoQuality() {
            List<String> list = getSupportedVideoQuality();
            String stored = cameraSetup.getVideoQualityPref(cameraId);
            // A stored quality missing from the list, or none stored, gives list.get(0), the best
            // quality offered.
            return list == null ? null : list.contains(stored) ? stored : list.get(0);
        }

        public List<CameraParameters.Size> getSupportedVideoSizes() {
            if (params == null) {
                return null;
            }
            List<Camera.Size> sizes = params.getSupportedVideoSizes();
            // When a camera reports no separate video sizes, its preview sizes are listed instead.
            return convert(sizes != null ? sizes : params.getSupportedPreviewSizes());
        }
    }

    public CameraControllerManager getCameraControllerManager() {
        return manager;
    }

    public VideoQualityHandler getVideoQualityHandler() {
        return videoQualityHandler;
    }

    public GLPreview getView() {
        return preview;
    }

    public int getCameraId() {
        return cameraId;
    }

    private int clampId(int id) {
        // min caps the id at the last camera and max lifts negative ids to 0. With 0 cameras the
        // result is still 0.
        return Math.max(0, Math.min(id, Camera.getNumberOfCameras() - 1));
    }

    private static Camera.CameraInfo info(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(main, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Lifecycle

    /**
     * Opens the stored camera and starts its preview; asks for the camera permission when missing.
     */
    public void onResume() {
        // A repeated resume keeps the camera that is already running.
        if (camera != null) {
            return;
        }
        if (!granted(Manifest.permission.CAMERA)) {
            cameraSetup.requestCameraPermission();
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        // Read again because setCamera stores a new id before calling here.
        cameraId = clampId(cameraSetup.getCameraIdPref());
        try {
            // Camera.open throws when the camera cannot be opened. That case, like a null result,
            // ends in the toast below.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast(null, "Failed to open the camera");
            return;
        }
        // params is fetched once per open and then edited in place; commit pushes it back to the
        // camera.
        params = camera.getParameters();
        if (hasSurface) {
            setPreviewDisplay();
        }
        setupCamera(false);
        cameraSetup.onCameraOpened();
        // No size stored yet (first start): the stored ratio's size is stored and applied.
        if (!isVideo() && cameraSetup.getResolutionPref(cameraId) == null) {
            main.updateRatioSetting();
        }
    }

    public void onPause() {
        closeCamera();
    }

    public void onSaveInstanceState(Bundle state) {
        // CameraSetup saves the camera id and mode.
    }

    /**
     * Stops recording and the timer, and releases the open camera.
     */
    public void closeCamera() {
        // The recording is stopped before the camera is released, because the recorder is using
        // the camera.
        stopVideo(false);
        cancelTimer();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset so the next open can shoot again even if a capture was in flight.
        takingPhoto = false;
    }

    private void setPreviewDisplay() {
        try {
            // Errors are only logged, so a failed bind does not stop the camera from opening.
            camera.setPreviewDisplay(preview.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPreview() {
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // Face detection when set and supported; takePicture stops it, so each photo starts it again.
    private void startFaceDetection() {
        try {
            // Stopped first because startFaceDetection throws when detection is already running.
            camera.stopFaceDetection();
            if (cameraSetup.getFaceDetectionPref() && supportsFaceDetection()) {
                camera.startFaceDetection();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens camera id instead of the current one and stores it.
     */
    public void setCamera(int id) {
        // The same id with an open camera needs nothing. The same id with a closed camera reopens
        // it.
        if (id == cameraId && camera != null) {
            return;
        }
        closeCamera();
        // The raw id is stored, and onResume clamps the stored value again.
        cameraSetup.setCameraIdPref(id);
        cameraId = clampId(id);
        onResume();
    }

    public boolean canSwitchCamera() {
        return Camera.getNumberOfCameras() > 1 && recorder == null;
    }

    public boolean isFrontFacing() {
        return cameraId < Camera.getNumberOfCameras() && manager.isFrontFacing(cameraId);
    }

    /**
     * Sensor orientation of the current camera in degrees.
     */
    public int getCameraOrientation() {
        return cameraId < Camera.getNumberOfCameras() ? info(cameraId).orientation : 0;
    }

    public boolean canDisableShutterSound() {
        return cameraId < Camera.getNumberOfCameras() && info(cameraId).canDisableShutterSound;
    }

    // Setup

    /**
     * Sets the picture and preview sizes and the stored parameters, then restarts the preview;
     * takes a photo afterwards when takePhoto is set.
     */
    public void setupCamera(boolean takePhoto) {
        if (camera == null) {
            return;
        }
        // While recording the camera is unlocked for the recorder, so sizes and parameters are
        // left alone. Only the photo request below still runs.
        if (recorder == null) {
            camera.stopPreview();
            setCameraDisplayOrientation();
            // Uses the size stored as "width height", else the one with the largest area. For
            // example, with 4000x3000 and 1920x1080 offered and nothing stored, 4000x3000 wins.
            List<Camera.Size> pictures = params.getSupportedPictureSizes();
            Camera.Size picture = null;
            if (pictures != null && !pictures.isEmpty()) {
                String stored = cameraSetup.getResolutionPref(cameraId);
                Camera.Size largest = pictures.get(0);
                for (Camera.Size s : pictures) {
                    if ((s.width + " " + s.height).equals(stored)) {
                        picture = s;
                    }
                    if (s.width * s.height > largest.width * largest.height) {
                        largest = s;
                    }
                }
                picture = picture != null ? picture : largest;
                params.setPictureSize(picture.width, picture.height);
            }
            // Video: the preview of the profile's size, photo: of the picture's aspect.
            CamcorderProfile profile = isVideo() ? getCamcorderProfile() : null;
            List<Camera.Size> previews = params.getSupportedPreviewSizes();
            // In photo mode with no picture sizes, the preview size stays as it was. This also
            // keeps a null picture from being read below.
            if (previews != null && !previews.isEmpty() && (picture != null || profile != null)) {
                // Video mode takes the profile's exact size when the camera offers it. Photo mode
                // matches only the picture's aspect.
                Camera.Size size = profile != null ? pickSize(previews, profile.videoFrameWidth, profile.videoFrameHeight, true)
                        : pickSize(previews, picture.width, picture.height, false);
                params.setPreviewSize(size.width, size.height);
            }
            // Tells the driver whether the preview is for recording.
            params.setRecordingHint(isVideo());
            applyParameters();
            startPreview();
            startFaceDetection();
        }
        if (takePhoto) {
            takePicturePressed();
        }
    }

    /**
     * The exact size when asked and offered, else the largest of the same aspect, else the
     * closest aspect.
     */
    private static Camera.Size pickSize(List<Camera.Size> sizes, int width, int height, boolean exact) {
        Camera.Size best = null;
        double bestDiff = 0;
        for (Camera.Size s : sizes) {
            if (exact && s.width == width && s.height == height) {
                return s;
            }
            // Cross-multiplying tests for equal aspect without rounding: 1440x1080 against
            // 4000x3000 gives 1440*3000 == 1080*4000, so diff is 0. Otherwise the ratio gap
            // counts, so 1920x1080 against 4:3 gives about 1.778 - 1.333 = 0.444.
            double diff = s.width * height == s.height * width ? 0 : Math.abs((double) s.width / s.height - (double) width / height);
            // Ties on the gap go to the larger area, so among several 4:3 previews the biggest
            // wins. An empty list returns null.
            if (best == null || diff < bestDiff || diff == bestDiff && s.width * s.height > best.width * best.height) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Applies the stored scene, ISO, white balance, colour effect, flash, focus, exposure
     * compensation and zoom to the open camera.
     */
    public void applyParameters() {
        if (camera == null) {
            return;
        }
        // A value is set only when the camera lists it. An unsupported preference leaves the
        // camera's current value.
        String value = cameraSetup.getSceneModePref();
        if (has(params.getSupportedSceneModes(), value)) {
            params.setSceneMode(value);
        }
        value = cameraSetup.getISOPref();
        if (has(getSupportedISOs(), value)) {
            // The old API has no ISO setter, so the raw key that matches the camera's values list
            // is used.
            params.set(getISOKey(), value);
        }
        value = cameraSetup.getWhiteBalancePref();
        if (has(params.getSupportedWhiteBalance(), value)) {
            params.setWhiteBalance(value);
        }
        value = cameraSetup.getColorEffectPref();
        if (has(params.getSupportedColorEffects(), value)) {
            params.setColorEffect(value);
        }
        setFlashMode();
        List<String> focusValues = getSupportedFocusValues();
        if (focusValues != null) {
            // A focus value this camera lacks, or none yet, is replaced and kept in focusValue.
            // The choice is continuous video or continuous picture depending on the mode, else
            // auto, else the first value listed.
            if (!focusValues.contains(focusValue)) {
                String preferred = isVideo() ? "focus_mode_continuous_video" : "focus_mode_continuous_picture";
                focusValue = focusValues.contains(preferred) ? preferred : focusValues.contains("focus_mode_auto") ? "focus_mode_auto" : focusValues.get(0);
            }
            // focus_mode_locked exists only in the app, added by appValues beside auto, and is
            // sent as "auto". Other values lose the prefix and '_' becomes '-', so
            // focus_mode_continuous_picture becomes continuous-picture.
            params.setFocusMode(focusValue.equals("focus_mode_locked") ? "auto" : cameraValue(focusValue, "focus_mode_"));
        }
        if (supportsExposures()) {
            // Kept inside the camera's range: with -12..12, a stored 20 becomes 12.
            exposure = Math.max(getMinimumExposure(), Math.min(exposure, getMaximumExposure()));
            params.setExposureCompensation(exposure);
        }
        if (supportsZoom()) {
            // Only the upper bound is needed here, because zoomTo never stores a value below 0.
            zoom = Math.min(zoom, getMaxZoom());
            params.setZoom(zoom);
        }
        commit();
    }

    private void commit() {
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // When the camera rejects the values it keeps its old ones. params is reloaded to
            // match them, and the requested changes are dropped.
            params = camera.getParameters();
        }
    }

    private static boolean has(List<String> list, String value) {
        return list != null && list.contains(value);
    }

    /**
     * Display orientation from the sensor orientation and the display rotation, mirrored for the
     * front camera.
     */
    public void setCameraDisplayOrientation() {
        if (camera == null) {
            return;
        }
        // getRotation returns 0..3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = main.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Front camera with sensor 270 at rotation 90: (270+90)%360 = 0, then (360-0)%360 = 0.
        // Back camera with sensor 90 at rotation 90: (90-90+360)%360 = 0.
        int result = isFrontFacing() ? (360 - (getCameraOrientation() + degrees) % 360) % 360
                : (getCameraOrientation() - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    public CameraParameters getCameraParameters() {
        // Builds a new wrapper on every call. Returns null while the camera is closed, even though
        // params is kept.
        return camera == null ? null : new CameraParameters(params, getISOKey());
    }

    // Supported values

    private static List<CameraParameters.Size> convert(List<Camera.Size> sizes) {
        // Empty lists become null, so callers only need to test for null.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        List<CameraParameters.Size> list = new ArrayList<>();
        for (Camera.Size s : sizes) {
            list.add(new CameraParameters.Size(s.width, s.height));
        }
        return list;
    }

    /**
     * Camera values as the app's values: prefix + value with '-' as '_'; null when none.
     */
    private static List<String> appValues(List<String> values, String prefix) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String v : values) {
            // The camera's "continuous-picture" becomes focus_mode_continuous_picture. After
            // "auto" the app-only focus_mode_locked is added.
            list.add(prefix + v.replace('-', '_'));
            if (prefix.equals("focus_mode_") && v.equals("auto")) {
                list.add("focus_mode_locked");
            }
        }
        return list;
    }

    private static String cameraValue(String appValue, String prefix) {
        // The reverse of appValues: flash_red_eye becomes red-eye. appValue must start with
        // prefix.
        return appValue.substring(prefix.length()).replace('_', '-');
    }

    private static List<String> copy(List<String> list) {
        // Returns a new list, or null for an empty one.
        return list == null || list.isEmpty() ? null : new ArrayList<>(list);
    }

    public List<CameraParameters.Size> getSupportedPreviewSizes() {
        return params == null ? null : convert(params.getSupportedPreviewSizes());
    }

    public List<CameraParameters.Size> getSupportedPictureSizes() {
        return params == null ? null : convert(params.getSupportedPictureSizes());
    }

    /**
     * The preview size set; 0x0 before any camera was opened.
     */
    public CameraParameters.Size getCurrentPreviewSize() {
        Camera.Size s = params == null ? null : params.getPreviewSize();
        return s == null ? new CameraParameters.Size(0, 0) : new CameraParameters.Size(s.width, s.height);
    }

    public CameraParameters.Size getCurrentPictureSize() {
        Camera.Size s = params == null ? null : params.getPictureSize();
        // Unlike the preview size, this returns null before any camera was opened.
        return s == null ? null : new CameraParameters.Size(s.width, s.height);
    }

    public List<String> getSupportedSceneModes() {
        return params == null ? null : copy(params.getSupportedSceneModes());
    }

    public List<String> getSupportedWhiteBalances() {
        return params == null ? null : copy(params.getSupportedWhiteBalance());
    }

    public List<String> getSupportedColorEffects() {
        return params == null ? null : copy(params.getSupportedColorEffects());
    }

    private int isoIndex() {
        // Because params is tested in the loop condition, the result is -1 before any camera was
        // opened.
        for (int i = 0; params != null && i < ISO_VALUE_KEYS.length; i++) {
            if (params.get(ISO_VALUE_KEYS[i]) != null) {
                return i;
            }
        }
        return -1;
    }

    public List<String> getSupportedISOs() {
        int i = isoIndex();
        // The camera lists its values as one comma-separated string, so "auto,100,200" gives three
        // entries.
        return i < 0 ? null : copy(Arrays.asList(params.get(ISO_VALUE_KEYS[i]).split(",")));
    }

    public String getISOKey() {
        int i = isoIndex();
        // Falls back to "iso" when no ISO values are listed, so getCameraParameters always has a
        // key.
        return i < 0 ? "iso" : ISO_KEYS[i];
    }

    public List<String> getSupportedFlashValues() {
        return params == null ? null : appValues(params.getSupportedFlashModes(), "flash_");
    }

    public List<String> getSupportedFocusValues() {
        return params == null ? null : appValues(params.getSupportedFocusModes(), "focus_mode_");
    }

    public boolean supportsFlash() {
        return getSupportedFlashValues() != null;
    }

    public boolean supportsFocus() {
        return getSupportedFocusValues() != null;
    }

    public boolean supportsFaceDetection() {
        return params != null && params.getMaxNumDetectedFaces() > 0;
    }

    public boolean supportsVideoStabilization() {
        return params != null && params.isVideoStabilizationSupported();
    }

    // Flash and focus

    /**
     * Stores the flash value (flash_off, flash_auto, ...) for this camera and applies it.
     */
    public void updateFlash(String value) {
        cameraSetup.setFlashPref(value);
        if (camera != null) {
            setFlashMode();
            commit();
        }
    }

    // The stored flash, or the torch while recording with video flash on.
    private void setFlashMode() {
        String value = recorder != null && cameraSetup.getVideoFlashPref() ? "flash_torch" : cameraSetup.getFlashPref();
        // An unsupported value, such as the torch on a camera that lacks it, leaves the flash mode
        // as it was.
        if (has(getSupportedFlashValues(), value)) {
            params.setFlashMode(cameraValue(value, "flash_"));
        }
    }

    public String getCurrentFlashValue() {
        String mode = params == null ? null : params.getFlashMode();
        // Turns the camera's form back into the app's: red-eye becomes flash_red_eye.
        return mode == null ? null : "flash_" + mode.replace('-', '_');
    }

    public void updateFocus(String focusValue) {
        // Goes through the full applyParameters, where an unsupported value is replaced by the
        // default choice.
        this.focusValue = focusValue;
        applyParameters();
    }

    public String getCurrentFocusValue() {
        return focusValue;
    }

    /**
     * A label for a focus value, e.g. "Macro" for focus_mode_macro.
     */
    public String findFocusEntryForValue(String value) {
        // focus_mode_continuous_picture gives "Continuous picture": the prefix is cut, '_' becomes
        // a space, and the first letter is upper-cased with US rules.
        String name = value.substring("focus_mode_".length()).replace('_', ' ');
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }

    // Zoom and exposure compensation

    public boolean supportsZoom() {
        return params != null && params.isZoomSupported();
    }

    public int getMaxZoom() {
        return params == null ? 0 : params.getMaxZoom();
    }

    public void zoomTo(int value) {
        // Clamped to 0..max even while closed, so the next applyParameters starts from a valid
        // index.
        zoom = Math.max(0, Math.min(value, getMaxZoom()));
        if (camera != null && supportsZoom()) {
            params.setZoom(zoom);
            commit();
        }
    }

    /**
     * The current zoom ratio, e.g. "1.5".
     */
    public String getZoomRatioString() {
        List<Integer> ratios = params == null ? null : params.getZoomRatios();
        int index = params == null ? 0 : params.getZoom();
        // Ratios are in hundredths, so 150 shows as "1.5". A missing list or an index past its end
        // shows "1.0".
        float ratio = ratios != null && index < ratios.size() ? ratios.get(index) / 100f : 1f;
        return String.format(Locale.US, "%.1f", ratio);
    }

    public void setLastZoomTime(long time) {
        // Nothing here waits on the last zoom.
    }

    public boolean supportsExposures() {
        // A camera without compensation reports 0 for both bounds.
        return getMinimumExposure() != 0 || getMaximumExposure() != 0;
    }

    public int getMinimumExposure() {
        return params == null ? 0 : params.getMinExposureCompensation();
    }

    public int getMaximumExposure() {
        return params == null ? 0 : params.getMaxExposureCompensation();
    }

    public int getCurrentExposure() {
        return params == null ? 0 : params.getExposureCompensation();
    }

    public void setExposure(int value) {
        exposure = value;
        if (camera != null && supportsExposures()) {
            // With no open camera the raw value is kept and clamped later in applyParameters.
            exposure = Math.max(getMinimumExposure(), Math.min(value, getMaximumExposure()));
            params.setExposureCompensation(exposure);
            commit();
        }
    }

    public void setLastExposureTime(long time) {
        // Nothing here waits on the last exposure change.
    }

    /**
     * The compensation in EV, e.g. "+0.7", "-1.3" or "0".
     */
    public String getExposureCompensationString(int value) {
        // value counts steps: 2 steps of 0.333 give "+0.7". With no params the step is 0, so the
        // text is "0".
        float ev = value * (params == null ? 0 : params.getExposureCompensationStep());
        return ev == 0 ? "0" : String.format(Locale.US, "%+.1f", ev);
    }

    public String getExposureInfoString(int value) {
        return "Exposure " + getExposureCompensationString(value);
    }

    // Camera2-only controls: not available on this API.

    public String getCameraAPI() {
        return "Camera";
    }

    public boolean usingCamera2API() {
        return false;
    }

    public boolean supportsISORange() {
        return false;
    }

    public int getMinimumISO() {
        return 0;
    }

    public int getMaximumISO() {
        return 0;
    }

    public void setISO(int iso) {
    }

    public boolean supportsExposureTime() {
        return false;
    }

    public long getMinimumExposureTime() {
        return 0;
    }

    public long getMaximumExposureTime() {
        return 0;
    }

    public void setExposureTime(long exposureTime) {
    }

    /**
     * An exposure time in nanoseconds as "1/30s" or, from a second on, "1.5s".
     */
    public String getExposureTimeString(long exposureTime) {
        // 33333333 ns gives 1e9/33333333, rounded to "1/30s". 1500000000 ns gives "1.5s". max(1,
        // ...) keeps 0 from dividing by zero.
        return exposureTime >= 1000000000L ? String.format(Locale.US, "%.1fs", exposureTime / 1e9)
                : "1/" + Math.round(1e9 / Math.max(1, exposureTime)) + "s";
    }

    public boolean supportsWhiteBalanceTemperature() {
        return false;
    }

    public int getMinimumWhiteBalanceTemperature() {
        return 0;
    }

    public int getMaximumWhiteBalanceTemperature() {
        return 0;
    }

    public void setWhiteBalanceTemperature(int temperature) {
    }

    public float getMinimumFocusDistance() {
        return 0f;
    }

    public void setFocusDistance(float distance) {
    }

    public boolean supportsExpoBracketing() {
        return false;
    }

    public int maxExpoBracketingNImages() {
        return 0;
    }

    public boolean supportsRaw() {
        return false;
    }

    // Photos

    /**
     * The shutter: starts or stops recording in video mode; in photo mode cancels a running
     * timer, or starts the timer or takes the photo(s).
     */
    public void takePicturePressed() {
        if (isVideo()) {
            if (recorder != null) {
                stopVideo(false);
            } else {
                startVideo();
            }
        } else if (timerTask != null) {
            cancelTimer();
        } else if (camera != null && !takingPhoto) {
            // Rounds the timer up to whole seconds: 1500 ms gives 2, 1 ms gives 1, and 0 gives 0,
            // which shoots at once.
            final int seconds = (int) ((cameraSetup.getTimerPref() + 999) / 1000);
            if (seconds <= 0) {
                takePhoto();
                return;
            }
            // Each second a beep (a high one for the last) and the seconds left spoken.
            timerTask = new Runnable() {
                // With 3 seconds, runs beep for 3 and 2, then a high beep for 1. The fourth run,
                // three seconds after the first, finds left at 0 and takes the photo.
                private int left = seconds;

                @Override
                public void run() {
                    if (left == 0) {
                        // Cleared before the photo so that isTakingPhotoOrOnTimer moves over to
                        // takingPhoto and a shutter press no longer cancels.
                        timerTask = null;
                        takePhoto();
                        return;
                    }
                    cameraSetup.playSound(left == 1 ? R.raw.beep_hi : R.raw.beep);
                    cameraSetup.speak("" + left);
                    left--;
                    handler.postDelayed(this, 1000);
                }
            };
            // The first tick runs at once, so the first beep comes without delay.
            timerTask.run();
        }
    }

    private void takePhoto() {
        try {
            // Unparsable text gives a single photo. A value of 0 or less also takes one, since
            // takeNext shoots before counting down and stops once the count is no longer positive.
            burstLeft = Integer.parseInt(cameraSetup.getRepeatPref());
        } catch (NumberFormatException e) {
            burstLeft = 1;
        }
        takeNext();
    }

    // Takes one photo of the burst; each JPEG is saved, then the preview restarts for the next.
    private void takeNext() {
        if (camera == null) {
            takingPhoto = false;
            return;
        }
        takingPhoto = true;
        try {
            // Only the JPEG callback is passed; there is no shutter or raw callback.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    cameraSetup.saveImage(data);
                    burstLeft--;
                    // The camera may have been closed while the capture ran. The preview is then
                    // not restarted, and the next takeNext stops at its own null check.
                    if (camera != null) {
                        startPreview();
                        startFaceDetection();
                    }
                    if (burstLeft > 0) {
                        takeNext();
                    } else {
                        takingPhoto = false;
                    }
                }
            });
        } catch (RuntimeException e) {
            takingPhoto = false;
            showToast(null, "Failed to take the photo");
        }
    }

    public boolean isTakingPhotoOrOnTimer() {
        return takingPhoto || timerTask != null;
    }

    public void cancelTimer() {
        if (timerTask != null) {
            // Removing the posted next tick ends the countdown, and no photo is taken.
            handler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }

    // Video

    public boolean isVideo() {
        return cameraSetup.isVideoPref();
    }

    /**
     * Switches between photo and video mode and sets the camera up for the new mode.
     */
    public void switchVideo(boolean duringStartup) {
        // Recording stops before the mode flips, because setupCamera changes nothing while a
        // recorder exists.
        stopVideo(false);
        cameraSetup.setVideoPref(!isVideo());
        setupCamera(false);
    }

    public boolean isVideoRecording() {
        return recorder != null;
    }

    public boolean isVideoRecordingPaused() {
        return videoPaused;
    }

    public CamcorderProfile getCamcorderProfile() {
        String quality = videoQualityHandler.getCurrentVideoQuality();
        CamcorderProfile profile = quality == null ? null : profile(Integer.parseInt(quality));
        // Falls back to QUALITY_HIGH when no quality is listed or its profile cannot be read. The
        // result is null if that fails too.
        return profile != null ? profile : profile(CamcorderProfile.QUALITY_HIGH);
    }

    private CamcorderProfile profile(int quality) {
        try {
            // Errors from CamcorderProfile are treated like a missing profile.
            return CamcorderProfile.hasProfile(cameraId, quality) ? CamcorderProfile.get(cameraId, quality) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * "WIDTHxHEIGHT name", e.g. "1920x1080 1080p".
     */
    public String getCamcorderProfileDescription(String quality) {
        CamcorderProfile p = profile(Integer.parseInt(quality));
        return (p == null ? "0x0" : p.videoFrameWidth + "x" + p.videoFrameHeight) + " " + getCamcorderProfileDescriptionShort(quality);
    }

    public String getCamcorderProfileDescriptionShort(String quality) {
        int q = Integer.parseInt(quality);
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i] == q) {
                return QUALITY_NAMES[i];
            }
        }
        // Unknown qualities are shown as their numeric text.
        return quality;
    }

    // Rotation of the recorded video, as the device is held.
    private int videoRotation() {
        // Back camera, sensor 90, device at 270: (90+270)%360 = 0. Front camera, sensor 270,
        // device at 90: (270-90+360)%360 = 180.
        return isFrontFacing() ? (getCameraOrientation() - deviceOrientation + 360) % 360
                : (getCameraOrientation() + deviceOrientation) % 360;
    }

    private void startVideo() {
        CamcorderProfile profile = getCamcorderProfile();
        if (camera == null || profile == null) {
            return;
        }
        boolean audio = cameraSetup.getRecordAudioPref();
        // Without the audio permission, recording still starts without sound while the permission
        // is requested.
        if (audio && !granted(Manifest.permission.RECORD_AUDIO)) {
            cameraSetup.requestRecordAudioPermission();
            audio = false;
        }
        MediaRecorder r = new MediaRecorder();
        try {
            // The camera is unlocked so the recorder can use it. reconnect takes it back after a
            // failure or a stop.
            camera.unlock();
            r.setCamera(camera);
            // The audio source must come before setProfile, which also sets audio encoding. That
            // is why the silent path sets the video fields one by one instead.
            if (audio) {
                r.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (audio) {
                r.setProfile(profile);
            } else {
                r.setOutputFormat(profile.fileFormat);
                r.setVideoFrameRate(profile.videoFrameRate);
                r.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                r.setVideoEncodingBitRate(profile.videoBitRate);
                r.setVideoEncoder(profile.videoCodec);
            }
            r.setMaxDuration(cameraSetup.getVideoMaxDurationPref());
            r.setMaxFileSize(cameraSetup.getVideoMaxFileSizePref());
            // The rotation is fixed for the whole file when recording starts.
            r.setOrientationHint(videoRotation());
            r.setPreviewDisplay(preview.getHolder().getSurface());
            r.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        // Posted so that stopVideo runs on the main handler instead of inside the
                        // recorder's callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopVideo(false);
                            }
                        });
                    }
                }
            });
            cameraSetup.prepareVideoOutput(r);
            r.prepare();
            r.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is freed, the camera is taken back, and CameraSetup is
            // told nothing was saved. recorder stays null.
            r.reset();
            r.release();
            reconnect();
            cameraSetup.onVideoStopped(false);
            showToast(null, "Failed to record video");
            return;
        }
        // Set only after start succeeds, so a non-null recorder always means a running or paused
        // recording.
        recorder = r;
        videoPaused = false;
        if (cameraSetup.getVideoFlashPref()) {
            // With recorder now set, setFlashMode chooses the torch.
            setFlashMode();
            commit();
        }
        cameraSetup.onVideoStarted();
        main.getUiController().setTakePhotoIcon();
    }

    private void reconnect() {
        try {
            camera.reconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses or resumes the recording.
     */
    public void pauseVideo() {
        if (recorder != null) {
            try {
                if (videoPaused) {
                    recorder.resume();
                } else {
                    recorder.pause();
                }
                // Flipped only after the call succeeds, so a failure leaves the flag unchanged.
                videoPaused = !videoPaused;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the recording (the file is kept when it holds data) and turns the torch off.
     */
    public void stopVideo(boolean fromRestart) {
        if (recorder == null) {
            return;
        }
        MediaRecorder r = recorder;
        // Cleared first so that setFlashMode below drops the torch and a second call returns at
        // once.
        recorder = null;
        videoPaused = false;
        boolean saved = true;
        try {
            r.stop();
        } catch (RuntimeException e) {
            // Stopped before any data came: no valid file.
            saved = false;
        }
        r.reset();
        r.release();
        if (camera != null) {
            // The camera is taken back from the recorder before the flash mode and parameters are
            // set again.
            reconnect();
            setFlashMode();
            commit();
        }
        cameraSetup.onVideoStopped(saved);
        main.getUiController().setTakePhotoIcon();
    }

    // Messages

    public void showToast(MessageQueue queue, int resId) {
        showToast(queue, main.getResources().getString(resId));
    }

    /**
     * A short toast; one shown through the same queue replaces the queue's last one.
     */
    public void showToast(MessageQueue queue, String text) {
        currentMessage = text;
        Toast toast = Toast.makeText(main, text, Toast.LENGTH_SHORT);
        if (queue != null) {
            queue.show(toast);
        } else {
            toast.show();
        }
    }

    /**
     * Remembers the message and, when show is set, shows it as a toast (a long one when
     * longDuration is set).
     */
    public void showMessage(String message, boolean show, boolean longDuration) {
        currentMessage = message;
        if (show) {
            Toast.makeText(main, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public String getCurrentMessage() {
        return currentMessage;
    }

    // Orientation and sensors

    /**
     * Takes a raw OrientationEventListener value and keeps it rounded to 0, 90, 180 or 270.
     */
    public void onOrientationChanged(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives 395/90*90
            // = 360, which %360 makes 0.
            deviceOrientation = (orientation + 45) / 90 * 90 % 360;
        }
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    public void onAccelerometerSensorChanged(SensorEvent event) {
        // Copied because the event's array may be reused for later events.
        gravity = event.values.clone();
    }

    public void onMagneticSensorChanged(SensorEvent event) {
        // The level angle needs only gravity.
    }

    public boolean hasLevelAngle() {
        return gravity != null;
    }

    /**
     * The device's tilt from level in degrees (-180..180), relative to its orientation; only
     * when hasLevelAngle().
     */
    public double getLevelAngle() {
        // atan2(-x, y) is 0 when the device stands upright in portrait. Subtracting
        // deviceOrientation makes the angle relative to how the device is held.
        double angle = Math.toDegrees(Math.atan2(-gravity[0], gravity[1])) - deviceOrientation;
        // Wraps the angle into -180..180: 10 - 270 = -260 becomes 100.
        while (angle < -180) {
            angle += 360;
        }
        while (angle > 180) {
            angle -= 360;
        }
        return angle;
    }
}
