/*
 * Drives the shutter-by-sound feature end to end under Robolectric. A test stores the audio mode
 * preference, launches the activity through StandInCameras, clicks the audio button and checks its
 * icon. It then feeds sound or speech and watches getLastMediaScanned to see whether a photo was
 * saved. For noise, the test thread hands levels one at a time through a SynchronousQueue to the
 * recorder's read callback on the listener's thread, then idles the main looper so posted results
 * run. The After hook tears down whichever activity a test launched.
 */
package bridetra.camerastylesony.cameraperfect;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioControlTest {
    /**
     * Zero-capacity handoff: a level only counts once the listener's read has taken it, which
     * paces the test thread to the listener's reads.
     */
    private final SynchronousQueue<Integer> levels = new SynchronousQueue<Integer>();
    /**
     * Kept so stop can tear down the activity; stays null if a test never launched one.
     */
    private ActivityController<MainActivity> controller;

    /** The microphone stand-in cannot be set up: getMinBufferSize reports an error. */
    @Implements(AudioRecord.class)
    public static class BrokenRecorder {
        /**
         * Replaces the native buffer-size query so the recorder reports ERROR_BAD_VALUE, which the
         * test expects to make listening fail.
         */
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    private MainActivity launch(String mode) {
        // commit rather than apply, so the mode is written before the activity reads its
        // preferences at launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PrefKeys.getAudioControlPreferenceKey(), mode).commit();
        controller = StandInCameras.launch();
        // Both modes are expected to show the audio button; with it hidden, later clicks would
        // test nothing.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.audio_control).getVisibility());
        return controller.get();
    }

    @After
    public void stop() {
        if (controller != null) {
            // Pausing, stopping and destroying lets the activity release the camera and any
            // listener before the next test.
            controller.pause().stop().destroy();
        }
    }

    // Each level is one buffer read by the listener's thread; put returns once the thread took it.
    private void feed(int... values) throws InterruptedException {
        for (int v : values) {
            // offer waits up to two seconds for the listener's read to take the value; false means
            // the listener never read, so the test fails here instead of hanging.
            assertTrue(levels.offer(v, 2, TimeUnit.SECONDS));
        }
        // Runs whatever the listener posted to the main thread, such as taking a photo, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int listenIcon(MainActivity activity) {
        // Reports which drawable resource the button shows, so tests can tell idle from listening.
        return shadowOf(((ImageButton) activity.findViewById(R.id.audio_control)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void noiseRiseAndFallWithinOneAndAHalfSecondsTakesAPhoto() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Waits 20 ms for a level; with none, it reports zero samples read so the
                    // listener keeps looping instead of blocking forever.
                    Integer level = levels.poll(20, TimeUnit.MILLISECONDS);
                    if (level == null) {
                        return 0;
                    }
                    // Maps a level on a 0..1000 scale to a full buffer of that sample: 990 gives
                    // 990*32768/1000 = 32440, near the short maximum, and 0 gives silence.
                    Arrays.fill(buffer, offset, offset + size, (short) (level * 32768 / 1000));
                    return size;
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        });
        MainActivity activity = launch("noise");
        activity.findViewById(R.id.audio_control).performClick();
        assertEquals(R.drawable.audio_control_listening, listenIcon(activity));
        feed(0, 990, 990);
        // Sleeps past 1.5 seconds so the coming fall lands too late to pair with the rise just
        // fed.
        Thread.sleep(1600);
        feed(0, 0);
        // The slow rise and fall must not take a photo.
        assertNull(activity.getStorageAccess().getLastMediaScanned());
        // A quick rise and fall within the window is expected to save a photo.
        feed(990, 0, 0);
        assertNotNull(activity.getStorageAccess().getLastMediaScanned());

        // A second click stops listening and restores the idle icon.
        activity.findViewById(R.id.audio_control).performClick();
        assertEquals(R.drawable.audio_control, listenIcon(activity));
    }

    @Test
    @Config(shadows = BrokenRecorder.class)
    public void noiseListenerThatCannotStartShowsAFailureAndTheMissingPermissionIsAskedFor() {
        MainActivity activity = launch("noise");
        activity.findViewById(R.id.audio_control).performClick();
        assertEquals(activity.getString(R.string.audio_listener_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.audio_control, listenIcon(activity));
        // Before the permission is denied, no permission request is expected.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Once RECORD_AUDIO is denied, refreshing the preview is expected to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.refreshPreview();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void voiceCheeseTakesAPhotoAndOtherWordsDoNot() {
        MainActivity activity = launch("voice");
        activity.findViewById(R.id.audio_control).performClick();
        assertEquals(R.drawable.audio_control_listening, listenIcon(activity));
        // The activity's recognizer is the shadow's latest instance; a recorded recognizer intent
        // shows listening started.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull(recognizer.getLastRecognizerIntent());
        // Results are delivered directly, then the main looper is idled so any posted photo work
        // runs.
        recognizer.triggerOnResults(results("hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getStorageAccess().getLastMediaScanned());
        // CHEESE in capitals inside a longer phrase still counts, so the match ignores case and
        // surrounding words.
        recognizer.triggerOnResults(results("say CHEESE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getStorageAccess().getLastMediaScanned());
        // After a photo, voice listening ends and the icon returns to idle.
        assertEquals(R.drawable.audio_control, listenIcon(activity));
    }

    /**
     * Builds a recognition result holding one candidate string under RESULTS_RECOGNITION.
     */
    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
        return bundle;
    }
}
