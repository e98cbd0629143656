/*
 * Drives MainActivity under Robolectric, on the cameras StandInCameras registers, through the
 * photo path: the shutter, the timer, bursts, touch capture, DRO and auto-stabilised saving, image
 * rotation and the rate prompt. Each test calls start() first. It launches the activity into the
 * shared activity field and drains the main looper. The other helpers press the shutter, list
 * saved files and read the gallery thumbnail. Saved photos are counted by listing the
 * CameraPerfect folder under StorageUtils.getBaseFolder(), so each count includes everything
 * written earlier in the same test. Native graphics mode makes JPEG encoding and pixel reads give
 * real values.
 */
package bridetra.camerastylesony.cameraperfect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import bridetra.camerastylesony.cameraperfect.UI.RatePromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureTest {
    private MainActivity activity;

    /**
     * Launches the activity and returns its default shared preferences, so a test can chain an
     * edit onto the settings after launch.
     */
    private SharedPreferences start() {
        activity = StandInCameras.launch().get();
        idle();
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Runs the paused main looper and then the delayed UI-thread tasks, so posted work such as
     * saving a photo and updating the thumbnail has finished before a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * listFiles returns null while the folder does not exist, which is the case before the first
     * save, so an empty array is returned and counts read 0.
     */
    private static File[] saved() {
        File[] files = new File(StorageUtils.getBaseFolder(), "CameraPerfect").listFiles();
        return files == null ? new File[0] : files;
    }

    private void press() {
        activity.findViewById(R.id.take_photo).performClick();
        idle();
    }

    /**
     * Reads the centre pixel of the gallery button's drawable; the cast assumes the drawable is a
     * BitmapDrawable.
     */
    private int galleryPixel() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.gallery)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void shutterSavesJpegShowsThumbnailThenSharesAndTrashes() {
        // Runs each AsyncTask body inline as soon as it is submitted, so loading the thumbnail
        // happens during idle() rather than on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // Every MediaStore thumbnail lookup now returns this red bitmap, so a red centre pixel
        // shows that the gallery holds a saved photo's thumbnail.
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
        start();
        assertNotEquals(Color.RED, galleryPixel());
        press();
        File[] files = saved();
        assertEquals(1, files.length);
        // The name must be IMG_, then eight digits, an underscore, six digits and .jpg.
        assertTrue(files[0].getName(), files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The saved path must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertEquals(Color.RED, galleryPixel());

        // Share is called with a null view and must start a chooser that wraps an ACTION_SEND
        // carrying the saved file's URI as its stream.
        activity.clickedShare(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Trash must delete the file, and after idle the gallery must no longer show the red
        // thumbnail.
        activity.clickedTrash(null);
        idle();
        assertFalse(files[0].exists());
        assertNotEquals(Color.RED, galleryPixel());
    }

    @Test
    public void timerBeepsEachSecondBeforeTheShotAndShutterCancelsIt() throws Exception {
        // Sets a 3-second timer before the first press.
        start().edit().putString(PrefKeys.getTimerPreferenceKey(), "3").apply();
        Field field = MainActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(activity));
        // The first press starts the timer, which is still running 1.5 s later. The second press
        // cancels it, and 5 more seconds pass with nothing saved.
        activity.clickedTakePhoto(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.getPreviewController().isTakingPhotoOrOnTimer());
        activity.clickedTakePhoto(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.getPreviewController().isTakingPhotoOrOnTimer());
        assertEquals(0, saved().length);
        // Forgets the beeps of the cancelled run, so the counts below see only the next one.
        pool.clearPlayed();

        activity.clickedTakePhoto(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // At 2.5 s into a fresh 3-second timer, the test expects two plain beeps and one high
        // beep, and still no file.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.beep).size());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.beep_hi).size());
        assertEquals(0, saved().length);
        // One more second passes the 3-second mark; idle() then lets the save finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals(1, saved().length);
    }

    @Test
    public void burstOfThreeSavesThreeFiles() {
        // With burst set to "3", a single shutter press must write three files.
        start().edit().putString(PrefKeys.getBurstModePreferenceKey(), "3").apply();
        press();
        assertEquals(3, saved().length);
    }

    @Test
    public void touchCaptureTakesAPhotoOnTapOnlyWhenSingle() {
        SharedPreferences sp = start();
        View preview = activity.getPreviewController().getView();
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP on the preview with the default touch-capture setting must not take a
        // photo; the same timestamp serves as both down time and event time.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0, saved().length);
        sp.edit().putString(PrefKeys.getTouchCapturePreferenceKey(), "single").apply();
        // After touch capture is set to "single", the identical tap saves exactly one photo.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(1, saved().length);
    }

    @Test
    public void droLiftsTheShadowsOfTheSavedPhotoWhichCarriesItsRotation() throws Exception {
        start().edit().putString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_dro").apply();
        // Saves a 64x48 JPEG of dark grey, with 40 in each channel, directly through CameraSetup
        // in DRO mode.
        assertTrue(activity.getCameraSetup().saveImage(StandInCameras.jpeg(64, 48, Color.rgb(40, 40, 40))));
        File file = saved()[0];
        // The centre pixel's red must end above 60, so DRO raised that dark value by more than 20.
        assertTrue(Color.red(BitmapFactory.decodeFile(file.getAbsolutePath()).getPixel(32, 24)) > 60);
        // The rotation is carried as an EXIF orientation tag of 90 degrees, not applied to the
        // pixels.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void autoStabiliseLevelsThePhotoAndCropsItToItsAspectWithoutBlackCorners() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before launch, so it is there when the activity looks
        // for sensors.
        shadowOf(sensors).addSensor(accelerometer);
        start().edit().putBoolean(PrefKeys.getAutoStabilisePreferenceKey(), true).apply();
        // The gravity of a device tilted 10 degrees.
        double tilt = Math.toRadians(10);
        // The vector is about (-1.70, 9.66, 0), since 9.81·sin10° ≈ 1.70 and 9.81·cos10° ≈ 9.66.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{(float) (-9.81 * Math.sin(tilt)), (float) (9.81 * Math.cos(tilt)), 0}).build());
        assertTrue(activity.getCameraSetup().saveImage(StandInCameras.jpeg(400, 300, Color.WHITE)));
        Bitmap saved = BitmapFactory.decodeFile(saved()[0].getAbsolutePath());
        // 328x246 is 0.82 of the 400x300 input, so the 4:3 aspect is kept. That matches the
        // largest 4:3 box inside the frame turned 10°: 300/(400·sin10° + 300·cos10°) ≈ 0.822.
        assertEquals(328, saved.getWidth());
        assertEquals(246, saved.getHeight());
        // Red above 200 at each of the four corners means white image content is there, not a dark
        // fill from the rotation.
        for (int[] corner : new int[][]{{0, 0}, {327, 0}, {0, 245}, {327, 245}}) {
            assertTrue(Color.red(saved.getPixel(corner[0], corner[1])) > 200);
        }
    }

    @Test
    public void imageRotationFollowsDeviceOrLockedOrientationAndFacing() {
        // The expected values fit this arithmetic. With "none", the back-facing cases equal the
        // second plus the third argument mod 360 (90+90=180, 270+90=0), and the front case equals
        // the third minus the second (270−90=180). With "portrait", each result equals the third
        // argument, as if the second were 0. With "landscape", both results are 0.
        assertEquals(180, CameraSetup.getImageRotation("none", 90, 90, false));
        assertEquals(180, CameraSetup.getImageRotation("none", 90, 270, true));
        assertEquals(0, CameraSetup.getImageRotation("none", 270, 90, false));
        assertEquals(90, CameraSetup.getImageRotation("portrait", 90, 90, false));
        assertEquals(270, CameraSetup.getImageRotation("portrait", 180, 270, true));
        assertEquals(0, CameraSetup.getImageRotation("landscape", 90, 90, false));
        assertEquals(0, CameraSetup.getImageRotation("landscape", 0, 270, true));
    }

    @Test
    public void ratePromptShowsAfterTwentyPressesAndRateOpensTheStore() {
        SharedPreferences sp = start();
        // Twenty presses are made back to back with no idle between them, and they must not bring
        // up any dialog.
        for (int i = 0; i < 20; i++) {
            activity.clickedTakePhoto(null);
        }
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // The 21st press must show a RatePromptDialog.
        activity.clickedTakePhoto(null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatePromptDialog && dialog.isShowing());
        // Clears the activities started by the earlier presses, so the next started activity read
        // is the one that Rate opens.
        shadowOf(activity).clearNextStartedActivities();
        find(dialog.getWindow().getDecorView(), "Rate").performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Rate also stores false under the show-rate-prompt key, which reads as true when absent.
        assertFalse(sp.getBoolean(PrefKeys.getShowRatePromptKey(), true));
    }

    /**
     * Depth-first search for a Button whose text equals the given text; it returns the first match
     * in child order, or null if there is none. contentEquals compares characters, so styled text
     * also matches.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
