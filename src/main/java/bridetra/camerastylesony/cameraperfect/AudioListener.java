package bridetra.camerastylesony.cameraperfect;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Reads the microphone on its own thread and hands the loudness of each read buffer to the
 * callback: the mean absolute amplitude scaled to 0..1000, where 1000 is full scale.
 */
public class AudioListener {
    private static final String TAG = "AudioListener";
    /**
     * The format is 8 kHz, mono, 16-bit, so each sample is one short and takes two bytes of
     * bufferSize.
     */
    private static final int SAMPLE_RATE = 8000;

    private final AudioListenerCallback cb;
    private AudioRecord recorder;
    private int bufferSize;
    private Thread thread;
    /**
     * Volatile so the reading thread sees release() clear it without a lock.
     */
    private volatile boolean running;

    public interface AudioListenerCallback {
        void onAudioLevel(int level);
    }

    public AudioListener(AudioListenerCallback cb) {
        this.cb = cb;
        try {
            this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for an unsupported format. The
            // recorder then stays null and isReady() is false.
            if (this.bufferSize > 0) {
                this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot create the recorder", e);
        }
    }

    /**
     * False when the recorder could not be set up.
     */
    public boolean isReady() {
        return this.recorder != null && this.recorder.getState() == AudioRecord.STATE_INITIALIZED;
    }

    /**
     * Starts recording and the reading thread, which stops and releases the recorder when it ends.
     */
    public void start() {
        try {
            this.recorder.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "cannot start recording", e);
            return;
        }
        this.running = true;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // bufferSize is in bytes, and each 16-bit sample takes two of them.
                short[] buffer = new short[AudioListener.this.bufferSize / 2];
                while (AudioListener.this.running) {
                    int read = AudioListener.this.recorder.read(buffer, 0, buffer.length);
                    // A negative count is an AudioRecord error code. It ends the loop, and the
                    // recorder is then stopped and freed.
                    if (read < 0) {
                        Log.e(TAG, "read failed: " + read);
                        break;
                    }
                    if (read > 0) {
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += Math.abs(buffer[i]);
                        }
                        // For example, 100 samples averaging 3277 give sum 327700, and 327700 *
                        // 1000 / (100 * 32768) = 100. Long arithmetic keeps sum * 1000 from
                        // overflowing an int.
                        AudioListener.this.cb.onAudioLevel((int) (sum * 1000 / (read * 32768L)));
                    }
                }
                // A started recorder is stopped and freed by this thread, not by release(), so no
                // read runs against a freed recorder.
                try {
                    AudioListener.this.recorder.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "cannot stop recording", e);
                }
                AudioListener.this.recorder.release();
            }
        }, TAG);
        this.thread.start();
    }

    /**
     * Stops the reading thread, waiting for it to free the recorder when wait is true. A listener
     * never started frees the recorder at once.
     */
    public void release(boolean wait) {
        this.running = false;
        // Never started, so no thread will free the recorder: it is freed here.
        if (this.thread == null) {
            if (this.recorder != null) {
                this.recorder.release();
            }
        } else if (wait) {
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }
}
