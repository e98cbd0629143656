package bridetra.camerastylesony.cameraperfect;

import android.Manifest;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import bridetra.camerastylesony.cameraperfect.preview.CameraController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    /**
     * Null until launchInVideo runs; a fresh activity is built for each test.
     */
    private MainActivity activity;
    private CameraController camera;

    /**
     * A null view is passed because the click handlers are called directly. Idling afterwards runs
     * the posted mode-switch work before the test asserts anything.
     */
    private void launchInVideo() {
        activity = StandInCameras.launch().get();
        camera = activity.getPreviewController();
        activity.clickedSwitchVideo(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In video mode the first press starts a recording and the next press stops it, as the tests
     * check through isVideoRecording.
     */
    private void shutter() {
        activity.clickedTakePhoto(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id that Robolectric records for the button's drawable, so the test can
     * compare it with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the camera's private recorder field by reflection, so renaming that field breaks these
     * tests. The field is read fresh on each call because the last test shows it is cleared after
     * a stop.
     */
    private ShadowMediaRecorder recorder() {
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(camera, "recorder"));
    }

    /**
     * Callers use commit, which is synchronous, so the values are stored before the activity reads
     * them.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    @Test
    public void shutterTwiceInVideoModeSavesAnMp4ToTheSaveFolderAsLastMedia() {
        launchInVideo();
        assertTrue(camera.isVideo());
        assertEquals(R.drawable.take_video, icon(R.id.take_photo));
        shutter();
        assertTrue(camera.isVideoRecording());
        assertEquals(R.drawable.take_video_recording, icon(R.id.take_photo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_video).getVisibility());
        assertFalse(activity.isScreenLocked());
        // The output path is taken while the recording runs, before the second press stops it.
        File file = new File(recorder().getOutputPath());
        shutter();
        assertFalse(camera.isVideoRecording());
        assertEquals(R.drawable.take_video, icon(R.id.take_photo));
        assertTrue(file.getName().endsWith(".mp4") && file.exists());
        StorageUtils storage = activity.getCameraSetup().getStorageUtils();
        assertEquals(storage.getImageFolder(), file.getParentFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(Uri.fromFile(file), storage.getLastMediaScanned());
        assertTrue(storage.getLatestMedia().video);
        // Switching back to photo mode restores the photo shutter icon.
        activity.clickedSwitchVideo(null);
        assertFalse(camera.isVideo());
        assertEquals(R.drawable.take_photo, icon(R.id.take_photo));
    }

    @Test
    public void pauseButtonPausesAndResumesTheRecording() {
        launchInVideo();
        // Pausing before any recording has started leaves the recording unpaused.
        activity.clickedPauseVideo(null);
        assertFalse(camera.isVideoRecordingPaused());
        shutter();
        activity.clickedPauseVideo(null);
        assertTrue(camera.isVideoRecordingPaused());
        assertEquals(R.drawable.resume_video, icon(R.id.pause_video));
        activity.clickedPauseVideo(null);
        assertFalse(camera.isVideoRecordingPaused());
        assertEquals(R.drawable.pause_video, icon(R.id.pause_video));
        shutter();
        // After a stop the pause button is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pause_video).getVisibility());
    }

    @Test
    public void ratio4x3InVideoModeStoresThe640x480Quality() {
        launchInVideo();
        // Advances the looper clock by 500 ms so that delayed tasks posted during launch run
        // before the function list is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Item 8 of the function list is the entry that the assertions below expect to store the
        // 4:3 ratio.
        StandInCameras.click(activity, R.id.rv_function, 8);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("preference_ratio_4x3", sp.getString(PrefKeys.getRatioPreferenceKey(), null));
        assertEquals("4", sp.getString(PrefKeys.getVideoQualityPreferenceKey(0), null));
        assertEquals(640, camera.getCamcorderProfile().videoFrameWidth);
        assertEquals(640, camera.getCurrentPreviewSize().width);
        assertEquals(480, camera.getCurrentPreviewSize().height);
    }

    @Test
    public void recordingLocksTheScreenUntilALongFastSwipe() {
        // Stored before launch so the activity sees the lock setting when recording starts.
        prefs().putBoolean(PrefKeys.getLockVideoPreferenceKey(), true).commit();
        launchInVideo();
        shutter();
        assertTrue(activity.isScreenLocked());
        // While locked, back does not finish the activity and only shows the locked toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.screen_is_locked), ShadowToast.getTextOfLatestToast());
        View locker = activity.findViewById(R.id.locker);
        long t = SystemClock.uptimeMillis();
        // The first swipe moves from y 50 to 80, 30 px in 20 ms, and the screen stays locked. The
        // second moves from 50 to 600, 550 px in 20 ms, and unlocks it.
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 80, 0));
        assertTrue(activity.isScreenLocked());
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 100, 50, 0));
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 600, 0));
        assertFalse(activity.isScreenLocked());
        assertEquals(activity.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());
        // Unlocking does not stop the recording.
        assertTrue(camera.isVideoRecording());
        // Stop, then start again: the new recording locks the screen again, and the stop after it
        // unlocks it.
        shutter();
        shutter();
        assertTrue(activity.isScreenLocked());
        shutter();
        assertFalse(activity.isScreenLocked());
    }

    @Test
    public void recorderTakesAudioOnlyWhenOnAndAllowedAndLimitsFromSettings() {
        // The limits are stored as strings. The test expects a duration of "30" to reach the
        // recorder as 30000, and the size to pass through unchanged.
        prefs().putString(PrefKeys.getVideoMaxDurationPreferenceKey(), "30")
                .putString(PrefKeys.getVideoMaxFileSizePreferenceKey(), "1000000").commit();
        launchInVideo();
        shutter();
        assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());
        assertEquals(30000, recorder().getMaxDuration());
        assertEquals(1000000, recorder().getMaxFileSize());
        // Each recording is stopped before the next preference change, so the following start
        // reads the new value.
        shutter();
        prefs().putBoolean(PrefKeys.getRecordAudioPreferenceKey(), false).commit();
        shutter();
        // With audio off, the audio source stays 0 rather than MIC, while the video source is
        // still the camera.
        assertEquals(0, recorder().getAudioSource());
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder().getVideoSource());
        shutter();
        prefs().putBoolean(PrefKeys.getRecordAudioPreferenceKey(), true).commit();
        // With audio on but the permission denied, the recording proceeds without audio and the
        // activity requests RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shutter();
        assertEquals(0, recorder().getAudioSource());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shutter();
        // After the final stop the camera's recorder field is null.
        assertNull(ReflectionHelpers.getField(camera, "recorder"));
    }
}
