/*
 * Connects the activity to its camera settings and saved media. Settings come from the default
 * SharedPreferences under PrefKeys names, except the camera id and the photo/video choice, which
 * live in fields and survive recreation through the instance-state Bundle. saveImage works out a
 * photo's rotation from the preview controller and lets processImage re-encode it with shadows
 * lifted, stickers drawn or the level corrected. It then writes the photo to a file or SAF
 * document, adds EXIF orientation and GPS, and adds a media store entry. A recording needs
 * prepareVideoOutput before it and onVideoStopped after it, and those two share the open output
 * through fields.
 */
package bridetra.camerastylesony.cameraperfect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import androidx.core.content.ContextCompat;

import bridetra.camerastylesony.cameraperfect.Sticker.StickerView;
import bridetra.camerastylesony.cameraperfect.preview.CameraController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's side of the camera: the preferences it reads, saving photos and videos, location,
 * and the camera handle.
 */
public class CameraSetup {
    /**
     * Only getPhotoMode picks a value; HDR and ExpoBracketing need exposure bracketing support
     * from the preview controller, else the mode falls back to Standard.
     */
    public enum PhotoMode {Standard, DRO, HDR, ExpoBracketing}

    private final MainActivity main;
    private final SharedPreferences sp;
    private final StorageUtils storageUtils;
    private final CameraHandle cameraHandle;
    private final LocationSupplier locationSupplier = new LocationSupplier();
    private final SensorHelper sensorHelper = new SensorHelper();
    /**
     * The camera id and photo/video choice are not in SharedPreferences, only here and in the
     * Bundle, so a fresh start gives camera 0 in photo mode.
     */
    private int cameraId;
    private boolean video;
    // The video being recorded: its file and/or SAF document.
    private File videoFile;
    /**
     * Set only in SAF mode, while videoFile is set otherwise; both are null outside a prepared
     * recording.
     */
    private Uri videoDocument;
    /**
     * Stays open while the recorder writes through it; onVideoStopped closes it.
     */
    private ParcelFileDescriptor videoDescriptor;
    /**
     * Records whether onVideoStarted locked touch, so onVideoStopped unlocks only what it locked.
     */
    private boolean videoLocked;

    public CameraSetup(MainActivity main, Bundle savedInstanceState) {
        this.main = main;
        this.sp = PreferenceManager.getDefaultSharedPreferences(main);
        this.storageUtils = new StorageUtils(main);
        this.cameraHandle = new CameraHandle(main);
        if (savedInstanceState != null) {
            this.cameraId = savedInstanceState.getInt("cameraId", 0);
            this.video = savedInstanceState.getBoolean("isVideo", false);
        }
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt("cameraId", cameraId);
        state.putBoolean("isVideo", video);
    }

    public MainActivity getMainActivity() {
        return main;
    }

    public StorageUtils getStorageUtils() {
        return storageUtils;
    }

    public boolean isVideoPref() {
        return video;
    }

    public void setVideoPref(boolean video) {
        this.video = video;
    }

    public int getCameraIdPref() {
        return cameraId;
    }

    public void setCameraIdPref(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getFlashPref() {
        // Keyed by the current camera id, so each camera keeps its own flash value; an unset key
        // gives flash_off.
        return sp.getString(PrefKeys.getFlashPreferenceKey(cameraId), "flash_off");
    }

    public void setFlashPref(String value) {
        sp.edit().putString(PrefKeys.getFlashPreferenceKey(cameraId), value).apply();
    }

    public String getRepeatPref() {
        return sp.getString(PrefKeys.getBurstModePreferenceKey(), "1");
    }

    private long getLong(String key) {
        // Numbers are stored as decimal strings; a missing key gives 0, and text that is not a
        // whole number throws NumberFormatException.
        return Long.parseLong(sp.getString(key, "0"));
    }

    public long getTimerPref() {
        // Seconds to milliseconds: a stored "5" gives 5000.
        return getLong(PrefKeys.getTimerPreferenceKey()) * 1000;
    }

    public int getVideoMaxDurationPref() {
        // The cast applies to the parsed value, so the product is worked out in int: "30" gives
        // 30000 milliseconds.
        return (int) getLong(PrefKeys.getVideoMaxDurationPreferenceKey()) * 1000;
    }

    public long getVideoMaxFileSizePref() {
        return getLong(PrefKeys.getVideoMaxFileSizePreferenceKey());
    }

    public boolean getRecordAudioPref() {
        return sp.getBoolean(PrefKeys.getRecordAudioPreferenceKey(), true);
    }

    public boolean getVideoFlashPref() {
        return sp.getBoolean(PrefKeys.getVideoFlashPreferenceKey(), false);
    }

    public boolean getFaceDetectionPref() {
        return sp.getBoolean(PrefKeys.getFaceDetectionPreferenceKey(), false);
    }

    public boolean getTouchCapturePref() {
        // Only "single" gives true; the default "none" and any other value give false.
        return sp.getString(PrefKeys.getTouchCapturePreferenceKey(), "none").equals("single");
    }

    public String getSceneModePref() {
        return sp.getString(PrefKeys.getSceneModePreferenceKey(), "auto");
    }

    public String getISOPref() {
        return sp.getString(PrefKeys.getISOPreferenceKey(), "auto");
    }

    public String getWhiteBalancePref() {
        return sp.getString(PrefKeys.getWhiteBalancePreferenceKey(), "auto");
    }

    public String getColorEffectPref() {
        return sp.getString(PrefKeys.getColorEffectPreferenceKey(), "none");
    }

    public String getResolutionPref(int cameraId) {
        // Takes a camera id argument rather than the current one; null when nothing was stored for
        // that camera.
        return sp.getString(PrefKeys.getResolutionPreferenceKey(cameraId), null);
    }

    public String getVideoQualityPref(int cameraId) {
        return sp.getString(PrefKeys.getVideoQualityPreferenceKey(cameraId), null);
    }

    public PhotoMode getPhotoMode() {
        String mode = sp.getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
        // DRO needs no support check, unlike the two bracketing modes: "preference_photo_mode_hdr"
        // on a controller without bracketing gives Standard, as does any unknown string.
        if (mode.equals("preference_photo_mode_dro")) {
            return PhotoMode.DRO;
        } else if (mode.equals("preference_photo_mode_hdr") && isExpoBracketingAvailable()) {
            return PhotoMode.HDR;
        } else if (mode.equals("preference_photo_mode_expo_bracketing") && isExpoBracketingAvailable()) {
            return PhotoMode.ExpoBracketing;
        }
        return PhotoMode.Standard;
    }

    public boolean isExpoBracketingAvailable() {
        return main.getPreviewController().supportsExpoBracketing();
    }

    public boolean isExpoBracketingPref() {
        PhotoMode mode = getPhotoMode();
        return mode == PhotoMode.HDR || mode == PhotoMode.ExpoBracketing;
    }

    public CameraHandle getCameraHandle() {
        return cameraHandle;
    }

    public LocationSupplier getLocationSupplier() {
        return locationSupplier;
    }

    public SensorHelper getSensorHelper() {
        return sensorHelper;
    }

    public void onCaptureWhileActive() {
        sensorHelper.disable();
    }

    public void onActivityPause() {
        // Location updates stop on pause and on destroy alike; they resume only when
        // setupLocationListener is called again.
        locationSupplier.freeLocationListeners();
    }

    public void onDestroy() {
        locationSupplier.freeLocationListeners();
    }

    public void requestCameraPermission() {
        // This and the next five methods forward to the activity, which owns permissions, seek
        // bars, sounds and speech.
        main.requestCameraPermission();
    }

    public void requestRecordAudioPermission() {
        main.requestRecordAudioPermission();
    }

    public void requestStoragePermission() {
        main.requestStoragePermission();
    }

    public void onCameraOpened() {
        main.setupSeekBars();
    }

    public void playSound(int rawId) {
        main.playSound(rawId);
    }

    public void speak(String text) {
        main.speak(text);
    }

    /**
     * The clockwise rotation of a photo: locked portrait counts as device orientation 0, locked
     * landscape as 270 (the device turned anticlockwise, as a landscape screen is).
     */
    public static int getImageRotation(String lockOrientation, int deviceOrientation, int sensorOrientation, boolean frontFacing) {
        if (lockOrientation.equals("portrait")) {
            deviceOrientation = 0;
        } else if (lockOrientation.equals("landscape")) {
            deviceOrientation = 270;
        }
        // Back camera: sensor 90, device 90 gives (90 + 90) % 360 = 180. Front camera subtracts:
        // sensor 270, device 90 gives (270 - 90 + 360) % 360 = 180, the added 360 keeping it
        // non-negative. Locked landscape on a back sensor of 90 gives 0.
        return frontFacing ? (sensorOrientation - deviceOrientation + 360) % 360 : (sensorOrientation + deviceOrientation) % 360;
    }

    private static boolean isJpeg(byte[] data) {
        // Checks the JPEG start-of-image marker FF D8; & 0xff turns each signed byte into 0..255
        // first, and data of two bytes or fewer is never JPEG.
        return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    /**
     * Lifts the shadows (DRO): a gamma curve that brightens dark values most.
     */
    static void liftShadows(Bitmap bitmap) {
        // A table, so pow runs once per level instead of once per pixel; gamma 0.7 keeps 0 and 255
        // fixed and maps 64 to round(255 * 0.251^0.7) = 97.
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = (int) Math.round(255 * Math.pow(i / 255.0, 0.7));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads the whole bitmap into one int array of width * height entries, then writes it back
        // in one call.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), curve[Color.red(c)], curve[Color.green(c)], curve[Color.blue(c)]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * DRO, stickers and auto-stabilise, when any applies and the data decodes; else the data as it is.
     */
    private byte[] processImage(byte[] data, CameraController controller, int rotation) {
        boolean dro = getPhotoMode() == PhotoMode.DRO;
        // Needs both the preference and a level angle from the controller.
        boolean level = sp.getBoolean(PrefKeys.getAutoStabilisePreferenceKey(), false) && controller.hasLevelAngle();
        // Stickers come from the activity's sticker view; an empty bank means none are drawn.
        StickerView stickerView = (StickerView) main.findViewById(R.id.sticker_view);
        boolean stickers = stickerView.getBank().size() > 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so liftShadows and the sticker canvas can draw into the decoded bitmap.
        options.inMutable = true;
        // Decodes only when some step applies and the bytes start like a JPEG; otherwise, or when
        // decoding yields null, the caller gets its bytes back unchanged.
        Bitmap bitmap = (dro || level || stickers) && isJpeg(data) ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : null;
        if (bitmap == null) {
            return data;
        }
        // Shadows are lifted before stickers are drawn, so sticker colours are not brightened.
        if (dro) {
            liftShadows(bitmap);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (stickers) {
            // The sticker view is upright: the canvas is turned into the frame of the photo shown
            // upright by its EXIF rotation.
            boolean turned = rotation % 180 != 0;
            int uprightWidth = turned ? height : width;
            int uprightHeight = turned ? width : height;
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(width / 2f, height / 2f);
            canvas.rotate(-rotation);
            canvas.translate(-uprightWidth / 2f, -uprightHeight / 2f);
            stickerView.drawStickers(canvas, uprightWidth, uprightHeight);
        }
        // Stickers are drawn before this step, so they turn and crop with the photo.
        if (level) {
            Matrix matrix = new Matrix();
            // Turns by the opposite of the level angle; createBitmap with a rotating matrix
            // returns a bitmap large enough for the whole turned image.
            matrix.setRotate((float) -controller.getLevelAngle());
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // Crops to the largest centred rectangle of the photo's aspect inside the turned photo.
            double angle = Math.toRadians(controller.getLevelAngle());
            double cos = Math.abs(Math.cos(angle));
            double sin = Math.abs(Math.sin(angle));
            // Trace: 4000x3000 at 10 degrees, cos 0.985, sin 0.174, gives 4000 / 4460 = 0.897 and
            // 3000 / 3649 = 0.822, so scale 0.822 and a 3288x2466 crop; 0 degrees gives scale 1.
            double scale = Math.min(width / (width * cos + height * sin), height / (width * sin + height * cos));
            int cropWidth = (int) (width * scale);
            int cropHeight = (int) (height * scale);
            bitmap = Bitmap.createBitmap(rotated, (rotated.getWidth() - cropWidth) / 2, (rotated.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 90; Bitmap.compress writes no EXIF, so saveImage adds
        // orientation and GPS afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Saves a photo to the save folder or SAF tree, adds it to the media store and shows its
     * thumbnail. Runs on the calling thread.
     */
    public boolean saveImage(byte[] jpeg) {
        // The pulse is turned off in the finally below, whether saving succeeds or throws.
        main.setGalleryPulsing(true);
        try {
            CameraController controller = main.getPreviewController();
            int rotation = getImageRotation(sp.getString(PrefKeys.getLockOrientationPreferenceKey(), "none"),
                    controller.getDeviceOrientation(), controller.getCameraOrientation(), controller.isFrontFacing());
            byte[] data = processImage(jpeg, controller, rotation);
            File file = null;
            Uri document = null;
            OutputStream out;
            // Either file or document is set by this branch, and both are passed on to writeExif
            // and addMedia.
            if (storageUtils.isUsingSAF()) {
                document = storageUtils.newDocument("image/jpeg", StorageUtils.newName("IMG_") + ".jpg");
                out = main.getContentResolver().openOutputStream(document);
            } else {
                file = storageUtils.newFile("IMG_", ".jpg");
                out = new FileOutputStream(file);
            }
            // The stream is closed even when write fails; the exception then reaches the outer
            // catch.
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Bytes that do not start like a JPEG are saved without EXIF tags.
            if (isJpeg(data)) {
                writeExif(file, document, rotation);
            }
            storageUtils.addMedia(file, document, false, rotation);
            main.loadGalleryThumbnail();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            main.setGalleryPulsing(false);
        }
    }

    private void writeExif(File file, Uri document, int rotation) {
        ParcelFileDescriptor descriptor = null;
        try {
            ExifInterface exif;
            if (document != null) {
                // Opened read-write because ExifInterface reads the tags from the descriptor and
                // saveAttributes writes them back.
                descriptor = main.getContentResolver().openFileDescriptor(document, "rw");
                exif = new ExifInterface(descriptor.getFileDescriptor());
            } else {
                exif = new ExifInterface(file.getAbsolutePath());
            }
            // EXIF orientation values for 0, 90, 180 and 270 degrees.
            int[] values = {ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
                    ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};
            // rotation / 90 picks the EXIF value: 270 gives index 3, ORIENTATION_ROTATE_270.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(values[rotation / 90]));
            // The supplier's last fix, which may be older than the photo.
            Location location = locationSupplier.location;
            if (location != null && sp.getBoolean(PrefKeys.getLocationPreferenceKey(), false)) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(location.getLatitude()));
                // toRational drops the sign, so the hemisphere goes into the reference tags.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            }
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(descriptor);
        }
    }

    /**
     * An EXIF GPS coordinate: degrees, minutes and seconds as rationals.
     */
    private static String toRational(double value) {
        // Trace: -33.8688 becomes 33.8688, so 33 degrees; 0.8688 * 60 = 52.128 gives 52 minutes;
        // 0.128 * 60000 = 7680, so 7.68 seconds as 7680/1000.
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        return degrees + "/1," + minutes + "/1," + Math.round((value - minutes) * 60000) + "/1000";
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the last saved photo or video through a chooser.
     */
    public void shareLastImage() {
        StorageUtils.Media media = storageUtils.getLastSaved();
        if (media == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(media.video ? "video/mp4" : "image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, media.uri);
        // Lets the chosen app read the content uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        main.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Deletes the last saved photo or video and its media store row.
     */
    public void trashLastImage() {
        StorageUtils.Media media = storageUtils.getLastSaved();
        if (media == null) {
            return;
        }
        // Dropped from the saved list first, then the file or document, then the media store row
        // by its uri; a failed row delete is only logged.
        storageUtils.saved.remove(media);
        delete(media.file, media.document);
        try {
            main.getContentResolver().delete(media.uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.loadGalleryThumbnail();
    }

    private void delete(File file, Uri document) {
        try {
            // A document wins over a file when both are given; any exception is logged, not
            // thrown.
            if (document != null) {
                DocumentsContract.deleteDocument(main.getContentResolver(), document);
            } else if (file != null) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the recorder's output to a new .mp4 in the save folder or SAF tree.
     */
    public void prepareVideoOutput(MediaRecorder recorder) throws IOException {
        if (storageUtils.isUsingSAF()) {
            videoDocument = storageUtils.newDocument("video/mp4", StorageUtils.newName("VID_") + ".mp4");
            // The descriptor must stay open while the recorder writes, so it goes into a field
            // that onVideoStopped closes.
            videoDescriptor = main.getContentResolver().openFileDescriptor(videoDocument, "rw");
            recorder.setOutputFile(videoDescriptor.getFileDescriptor());
        } else {
            videoFile = storageUtils.newFile("VID_", ".mp4");
            // Reserves the name, so a second video in the same second gets the next one.
            videoFile.createNewFile();
            recorder.setOutputFile(videoFile.getAbsolutePath());
        }
    }

    public void onVideoStarted() {
        // Touch is locked only when the lock-video preference is on, and the flag records it for
        // onVideoStopped.
        if (sp.getBoolean(PrefKeys.getLockVideoPreferenceKey(), false)) {
            main.enableLockerTouch();
            videoLocked = true;
        }
    }

    /**
     * Unlocks the screen; adds the video to the media store, or deletes it when not saved.
     */
    public void onVideoStopped(boolean saved) {
        if (videoLocked) {
            main.disableLockerTouch();
            videoLocked = false;
        }
        close(videoDescriptor);
        videoDescriptor = null;
        // No prepared output means there is nothing to add or delete.
        if (videoFile == null && videoDocument == null) {
            return;
        }
        if (saved) {
            storageUtils.addMedia(videoFile, videoDocument, true, 0);
            main.loadGalleryThumbnail();
        } else {
            delete(videoFile, videoDocument);
        }
        // Cleared so the next recording starts from null and a repeated stop returns at the check
        // above.
        videoFile = null;
        videoDocument = null;
    }

    /**
     * Releases the open camera; refreshPreview reopens it.
     */
    public static class CameraHandle {
        private final MainActivity main;

        CameraHandle(MainActivity main) {
            this.main = main;
        }

        public void release() {
            main.getPreviewController().closeCamera();
        }
    }

    /**
     * Listens for location while the location preference is on and permitted.
     */
    public class LocationSupplier {
        /**
         * Package-private so writeExif can read the latest fix; it stays set after listening
         * stops.
         */
        Location location;
        private boolean listening;
        /**
         * One listener instance, so removeUpdates removes exactly what was registered.
         */
        private final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationSupplier.this.location = location;
            }
        };

        private boolean granted(String permission) {
            return ContextCompat.checkSelfPermission(main, permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Returns false when location is wanted but not permitted.
         */
        public boolean setupLocationListener() {
            // With the preference off, any listening stops and true is returned, since nothing is
            // missing.
            if (!sp.getBoolean(PrefKeys.getLocationPreferenceKey(), false)) {
                freeLocationListeners();
                return true;
            }
            if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return false;
            }
            if (!listening) {
                LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
                // Network first, then GPS; both can feed the same listener, so location holds
                // whichever fix arrived last.
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    if (manager.getAllProviders().contains(provider)) {
                        try {
                            // Updates at most every 1000 ms with no minimum distance; a provider's
                            // last known fix seeds location only while it is still null.
                            manager.requestLocationUpdates(provider, 1000, 0, listener);
                            listening = true;
                            if (location == null) {
                                location = manager.getLastKnownLocation(provider);
                            }
                        } catch (SecurityException e) {
                            // coarse permission only: no GPS
                        }
                    }
                }
            }
            return true;
        }

        public void freeLocationListeners() {
            // Only unregisters when registered; resetting the flag lets setupLocationListener
            // register again.
            if (listening) {
                ((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
                listening = false;
            }
        }
    }

    /**
     * The gyro capture helper; nothing enables it (MainActivity's gyroMode is false).
     */
    public static class SensorHelper {
        public boolean isActive() {
            return false;
        }

        public void disable() {
        }
    }
}
