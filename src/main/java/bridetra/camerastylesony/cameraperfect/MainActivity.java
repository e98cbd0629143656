/*
 * Runs the camera's main screen. It wires a preview controller, a UI controller and a camera setup
 * object together, and routes buttons, keys, lock gestures and noise or speech triggers into them.
 * Settings live in the default SharedPreferences. The bottom function bar shows eleven labels, and
 * each click handler updates its label's position after writing a preference. Changes that affect
 * the camera go through refreshPreview, which either reapplies parameters or pauses and resumes
 * the preview. releaseWindowPreferences hands the window to settings or dialogs and must be paired
 * with applyWindowPreferences when they close; onResume starts sensors, audio, location and the
 * preview, and onPause releases the camera handle and stops them.
 */
package bridetra.camerastylesony.cameraperfect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.RenderScript;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import bridetra.camerastylesony.cameraperfect.Sticker.StickerView;
import bridetra.camerastylesony.cameraperfect.UI.FolderChooserDialog;
import bridetra.camerastylesony.cameraperfect.UI.MySeekBar;
import bridetra.camerastylesony.cameraperfect.UI.RatePromptDialog;
import bridetra.camerastylesony.cameraperfect.UI.UiController;
import bridetra.camerastylesony.cameraperfect.UI.adapter.BeautyAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.FilterAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.FunctionAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.IsoAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.SceneAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.WhiteBalanceAdapter;
import bridetra.camerastylesony.cameraperfect.cameracontroller.CameraInfoCheck;
import bridetra.camerastylesony.cameraperfect.cameracontroller.CameraParameters;
import bridetra.camerastylesony.cameraperfect.preview.CameraController;
import bridetra.camerastylesony.cameraperfect.preview.view.GLPreview;
import bridetra.camerastylesony.cameraperfect.settings.PreferenceFragment;

import com.hmango.A;
import com.hmango.AndroidSystemszss;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.seu.magicfilter.utils.MagicParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives microphone levels through onAudioLevel as the AudioListener callback. The methods named
 * clicked* take the clicked View, the signature of click handlers. Other classes reach the
 * controllers and the setup object through the getters near the end.
 */
public class MainActivity extends AppCompatActivity implements AudioListener.AudioListenerCallback {
    /**
     * Keyed by the resource id that loadIconBitmaps resolves, and read back by getPreloadedBitmap.
     * A Hashtable refuses null values, so put would throw on a null decode rather than store a
     * gap. onDestroy relies on every stored value being a bitmap it can recycle.
     */
    private final Map<Integer, Bitmap> bitmapCache = new Hashtable<>();//Preload the icons

    /**
     * Read from the launch intent's test_project extra in onCreate. When it is true,
     * clickedGallery still resolves the media URI but starts no activity.
     */
    public boolean testProject;//Is this a test project?
    /**
     * The square-cropped thumbnail currently shown on the gallery button, or null after
     * resetGalleryThumbnail has put the default icon back.
     */
    public volatile Bitmap galleryBitmap;
    public volatile boolean thumbnailLoading;
    public volatile boolean busyFlag;
    public volatile float focusValue;
    public volatile String pendingText;

    /**
     * Either sensor stays null when the device lacks it. onResume and onPause register and
     * unregister the two listeners further down against whatever was found.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private UiController uiController;
    private CameraController previewController;
    private CameraSetup cameraSetup;
    /**
     * The smallest jump between successive audio levels that counts as a swing in onAudioLevel. It
     * stays -1 until startAudioListener maps the sensitivity preference to a value between 50 and
     * 200.
     */
    private int noiseThreshold = -1;
    private CameraHelper cameraHelper;
    /**
     * Capability flags decided once in onCreate and handed to the settings screen by
     * openSettingsFragment. setupSeekBars can later clear video4kSupported through disableVideo4k.
     */
    private boolean camera2Supported;
    private boolean autoStabiliseSupported;
    private boolean video4kSupported;

    /**
     * Returns the defaultMessages queue, the one the function-bar handlers pass to showToast, so
     * callers can post toasts into the same slot.
     */
    public MessageQueue getLastMessage() {
        return defaultMessages;
    }

    /**
     * MessageQueue objects passed to previewController.showToast. lockMessages carries the locked
     * and unlocked notices and audioMessages the speech and noise notices, which keeps them apart
     * from defaultMessages.
     */
    private final MessageQueue primaryMessages = new MessageQueue();
    private final MessageQueue lockMessages = new MessageQueue();
    private final MessageQueue saveMessages = new MessageQueue();
    private final MessageQueue photoMessages = new MessageQueue();

    private final MessageQueue audioMessages = new MessageQueue();

    /**
     * True only inside refreshPreviewWith when a message was given. While it is set,
     * clickedSwitchVideo and setupSeekBars skip updateInfoText.
     */
    private boolean filterRefreshing = false;
    /**
     * Number of steps on the focus, ISO and exposure-time seek bars. Progress is read as a
     * fraction of this, e.g. progress 250 stands for 0.25 of the scaled range.
     */
    private final int seekbarResolution = 1000;
    private MessageQueue defaultMessages = new MessageQueue();
    /**
     * Set true by clickedConceal when ll_function is scaled to zero and hidden, and false by
     * clickedConcealCircle when the bar is expanded again. showOptionPanel reads it to decide how
     * far the shutter moves, and cycleRatio reads it to decide whether to collapse the bar.
     */
    private boolean functionBarShown = true;

    private LocationHistory saveLocationHistory;//Save path history
    private LocationHistory safLocationHistory;//SAF save path history
    /**
     * Holds the flag passed to openSafTreePicker. When it is false, onActivityResult reapplies
     * window preferences and clears the cover after the picker returns.
     */
    private boolean awaitingSafResult;
    /**
     * True from releaseWindowPreferences until applyWindowPreferences. While it is set, focus
     * changes and the delayed immersive hide leave the system UI alone, updateInfoText returns at
     * once and audio triggers take no photo.
     */
    private boolean manualWindowMode;
    private GestureDetector gestureDetector;
    /**
     * Set by enableLockerTouch and cleared by disableLockerTouch. While it is true, onBackPressed
     * only shows the locked notice.
     */
    private boolean screenLocked;
    private ValueAnimator galleryGlowAnimator;//Pulses the gallery button

    /**
     * True from showOptionPanel until hideModePanel. clickedConceal and clickedConcealCircle move
     * the shutter only while a panel is up.
     */
    private boolean panelOpen;
    /**
     * Non-null only while noise control runs. clickedAudioControl uses its presence to choose
     * between starting and stopping.
     */
    private AudioListener noiseDetector;
    private SpeechRecognizer speechRecognizer;//Speech recognition
    /**
     * Whether the speech recognizer is listening. startVoiceListening and stopVoiceListening flip
     * it together with the audio-control icon.
     */
    private boolean listeningActive;
    private FunctionAdapter functionAdapter;
    /**
     * Eleven labels in a fixed order, which must match the positions in setupFunctionBar's click
     * switch and the indexes passed to functionLabels.set elsewhere. For example, index 1 is the
     * flash value and index 8 the ratio key.
     */
    private List<String> functionLabels;
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to the id SoundPool returned for it, so playSound can be called with
     * the resource id.
     */
    private SparseIntArray soundIds;
    /**
     * The running fade of the filter name, kept so that the next showFilterName call can cancel it
     * first.
     */
    private ObjectAnimator filterAnimator;
    private TextToSpeech textToSpeech;
    /**
     * Set only by the TextToSpeech init callback, and only on success. speak does nothing until
     * then.
     */
    private boolean ttsReady;
    /**
     * Record that the filter, sticker or beauty panel was opened. cyclePhotoMode closes the panel
     * if any of the three is set, and hideModePanel clears all three.
     */
    private boolean filterPanelPending;
    private boolean stickerPanelPending;
    private boolean beautyPanelPending;

    private final boolean gyroMode = false;
    /**
     * The request codes of the request methods and of showRequestPermissionRationale.
     */
    private final int permissionRequestCamera = 0;
    private final int permissionRequestStorage = 1;
    private final int permissionRequestRecordAudio = 2;
    private final int permissionRequestLocation = 3;

    /**
     * Acts only on request codes 3001 and 3002, passing a granted first permission to
     * AndroidSystemszss.onPermissionGranted. Results for codes 0 to 3, which this class's own
     * requests use, reach the default branch and change nothing here. An empty result array, as
     * after a cancel, is skipped by the length check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AndroidSystemszss.onPermissionGranted(this);
                }
                break;
            }
            case 3002: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AndroidSystemszss.onPermissionGranted(this);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds everything the screen needs before the first resume, in this order: capability flags
     * from the memory class and the camera checks; the controllers; the save-location histories;
     * the sensors and listeners; first-run defaults; the launch intent's mode; preloaded icons;
     * text-to-speech; and the function bar. uiController.initViews runs before the
     * CameraController is made, and setupFunctionBar runs before initLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MagicParams.context = this;
        super.onCreate(savedInstanceState);
        AndroidSystemszss.init(this);
        A.f(this);
        setContentView(R.layout.activity_main);//Set the interface
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);//Initialize default parameters
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getBoolean gives false when the extra is absent, so a normal launch is not a test
            // project.
            testProject = getIntent().getExtras().getBoolean("test_project");
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Memory classes are in megabytes. A large heap of 128 or more turns on auto-stabilise. 4K
        // video needs a normal class of at least 128 or a large class of at least 512. For
        // example, classes of 96 and 256 give auto-stabilise but not 4K.
        int cLargeMemoryClass = activityManager.getLargeMemoryClass();
        if (cLargeMemoryClass >= 128) {
            autoStabiliseSupported = true;
        }
        if (activityManager.getMemoryClass() >= 128 || cLargeMemoryClass >= 512) {
            video4kSupported = true;
        }
        uiController = new UiController(this);//Define a ui controller
        cameraSetup = new CameraSetup(this, savedInstanceState);
        cameraHelper = new CameraHelper(this);
        // Must run before openSettingsFragment reads camera2Supported.
        checkCamera2Support();
        applyWindowPreferences();//Used to set up what the window should look like
        // The local history is seeded with the current save folder. A SAF history is made here
        // only when SAF is already in use; otherwise addSafSaveLocation creates it on first use.
        saveLocationHistory = new LocationHistory(this, "save_location_history", getStorageAccess().getSaveLocation());
        if (cameraSetup.getStorageUtils().isUsingSAF()) {
            safLocationHistory = new LocationHistory(this, "save_location_history_saf", getStorageAccess().getSaveLocationSAF());
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // A missing sensor leaves its field null.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        uiController.initViews();
        // The preview is placed in the R.id.preview container. Its camera manager supplies the
        // camera count used just below.
        previewController = new CameraController(cameraSetup, (ViewGroup) findViewById(R.id.preview));
        View switchCameraButton = findViewById(R.id.switch_camera);
        // The switch button is shown only when the device reports more than one camera.
        switchCameraButton.setVisibility(previewController.getCameraControllerManager().getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        View audioControlButton = findViewById(R.id.audio_control);
        // Audio control and pause start hidden. setupSpeechRecognizer shows the audio button again
        // when voice control is on and controls are not hidden.
        audioControlButton.setVisibility(View.GONE);
        final View pauseVideo = findViewById(R.id.pause_video);
        pauseVideo.setVisibility(View.INVISIBLE);//All hide the two buttons

        // Forwards the raw device orientation to the UI controller. The listener is enabled in
        // onResume and disabled in onPause.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                uiController.onOrientationChanged(orientation);
            }
        };

        // listen for gallery long clicks
        final View galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveLocationDialog();
                return true;
            }
        });
        // The detector receives touches only after enableLockerTouch attaches it to the locker
        // view.
        gestureDetector = new GestureDetector(this, new UnlockGestureListener());//Setting a lock screen
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the bars reappear while immersive mode is on, scheduleHideSystemUi hides
                // them again five seconds later.
                if (isImmersiveGuiEnabled() && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    scheduleHideSystemUi();//Hide the navigation bar when not in use
                }
            }
        });
        // A first launch is recognised by the first-time key being absent, whatever its value.
        // markFirstRunDone then writes the key, so the manufacturer defaults run once per
        // preference store.
        boolean isFirstLaunchEver = !sharedPreferences.contains(PrefKeys.getFirstTimePreferenceKey());
        if (isFirstLaunchEver) {
            applyManufacturerDefaults();
        }
        if (isFirstLaunchEver) {
            // mark done - so next time we don't run this again
            markFirstRunDone();
        }
        // Runs after the CameraController exists, because the front-camera tile action asks that
        // controller for the camera list.
        handleLaunchIntent(savedInstanceState);
        // Flash and focus icons are decoded now, so the UI can take them from bitmapCache through
        // getPreloadedBitmap.
        loadIconBitmaps(R.array.flash_icons);
        loadIconBitmaps(R.array.focus_mode_icons);
        ttsReady = false;
        // TextToSpeech is created on a separate thread. ttsReady stays false until the init
        // callback reports success, and speak checks both the object and the flag.
        new Thread(new Runnable() {//Start a new thread
            @Override
            public void run() {
                textToSpeech = new TextToSpeech(MainActivity.this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            ttsReady = true;
                        }
                    }
                });
            }
        }).start();
        setupFunctionBar();
        uiController.initLayout();
        postFilterUpdate();
    }

    /**
     * New user prompt.
     */
    private void showRatePrompt() {
        // The listener is attached after show(). onLater does nothing, so the prompt can return
        // once the shutter count and the two-day gap in clickedTakePhoto are met again. onRate
        // opens the store page and clears the show-prompt key, which ends the counting in
        // clickedTakePhoto.
        RatePromptDialog dialog = new RatePromptDialog(this);
        dialog.show();
        dialog.setListener(new RatePromptDialog.RatePromptListener() {
            @Override
            public void onLater() {
            }

            @Override
            public void onRate() {
                openStorePage();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(PrefKeys.getShowRatePromptKey(), false);
                editor.apply();
            }
        });
    }

    /**
     * Applies the selected filter once the preview view is laid out
     */
    private void postFilterUpdate() {
        // post queues the runnable on the view's message queue, so applyPreviewFilter runs after
        // onCreate has returned, not inside it.
        previewController.getView().post(new Runnable() {
            @Override
            public void run() {
                applyPreviewFilter();
            }
        });
    }

    /**
     * Data initialization of the bottom function bar
     */
    private void setupFunctionBar() {
        // Derives each label from the saved preferences, builds the horizontal RecyclerView and
        // maps click positions to handlers. The order of the add calls fixes the index each
        // handler later rewrites with functionLabels.set.
        functionLabels = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String beauty = sp.getString(PrefKeys.getBeautyLevelKey(), "0");
        String flash = cameraSetup.getFlashPref();
        String grid = sp.getString(PrefKeys.getGridPreferenceKey(), "preference_grid_none");
        // Drops the 16-character prefix, e.g. preference_grid_3x3 becomes 3x3 and the default
        // becomes none.
        grid = grid.substring(16, grid.length());
        String ratio = sp.getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
        String photoMode = sp.getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
        // Drops the 22-character prefix, e.g. preference_photo_mode_hdr becomes hdr.
        photoMode = photoMode.substring(22, photoMode.length());
        String timer = sp.getString(PrefKeys.getTimerPreferenceKey(), "0");
        // Touch and burst labels get a prefix or suffix, e.g. touch_single and 3x. The ratio label
        // keeps the full preference value.
        String touch = "touch_" + sp.getString(PrefKeys.getTouchCapturePreferenceKey(), "none");
        String burst = sp.getString(PrefKeys.getBurstModePreferenceKey(), "1") + "x";
        String scn = sp.getString(PrefKeys.getSceneModePreferenceKey(), "auto");
        // Beauty, scene, ISO and white balance only show whether a non-default value is set. For
        // example, any saved ISO other than auto gives iso_selected.
        String beautyStatus = beauty.equals("0") ? "beauty" : "beauty_selected";
        String scnStatus = scn.equals("auto") ? "scene" : "scene_selected";
        String isoStatus = sp.getString(PrefKeys.getISOPreferenceKey(), "auto").equals("auto") ? "iso" : "iso_selected";
        String wbStatus = sp.getString(PrefKeys.getWhiteBalancePreferenceKey(), "auto").equals("auto") ? "white_balance" : "white_balance_selected";

        functionLabels.add(beautyStatus);
        functionLabels.add(flash);
        functionLabels.add(grid);
        functionLabels.add(scnStatus);
        functionLabels.add(photoMode);
        functionLabels.add(timer + "s");
        functionLabels.add(touch);
        functionLabels.add(burst);
        functionLabels.add(ratio);//画面比例：1:1 4:3 16:9

        functionLabels.add(isoStatus);
        functionLabels.add(wbStatus);

        RecyclerView rvFunction = (RecyclerView) findViewById(R.id.rv_function);
        final LinearLayoutManager functionLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        functionAdapter = new FunctionAdapter(this, functionLabels);

        rvFunction.setLayoutManager(functionLayoutManager);
        rvFunction.setAdapter(functionAdapter);

        functionAdapter.setOnItemClickListener(new FunctionAdapter.FunctionClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The position is the adapter index, which equals the label index filled above.
                switch (position) {
                    case 0:
                        onBeautyClicked();

                        break;

                    case 1:
                        cycleFlashMode();

                        break;

                    case 2:
                        cycleGridMode();

                        break;

                    case 3:
                        onSceneClicked();

                        break;

                    case 4:
                        cyclePhotoMode();

                        break;

                    case 5:
                        cycleTimer();

                        break;

                    case 6:
                        toggleTouchCapture();

                        break;

                    case 7:
                        cycleBurstMode();

                        break;

                    case 8:
                        cycleRatio();

                        break;

                    case 9:
                        onIsoClicked();

                        break;

                    case 10:
                        onWhiteBalanceClicked();

                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Opens the beauty panel in standard photo mode only; in HDR, DRO or bracketing mode it only
     * explains why beauty is unavailable. Choosing level 0 switches the GL filter off, and levels
     * 1 to 5 apply a beauty strength. Either choice saves the filter as Original, so a named
     * filter and a beauty level are never both kept.
     */
    private void onBeautyClicked() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String mode = sp.getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
        if (mode.equals("preference_photo_mode_std")) {
            final SharedPreferences.Editor editor = sp.edit();
            // The handler below casts this view to GLPreview, so this path relies on the preview
            // being one.
            final SurfaceView preview = (SurfaceView) getPreviewController().getView();

            uiController.setOnBeautyClickListener(new BeautyAdapter.BeautyClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int beautyProgress = -1;
                    // The adapter position is the level itself, 0 to 5, stored as a string.
                    String beauty = String.valueOf(position);

                    Analytics.logEvent(MainActivity.this, "main_click_beauty_para", beauty);

                    if (beauty.equals("0")) {
                        ((GLPreview) preview).setFilter(MagicFilterType.NONE);
                        functionLabels.set(0, "beauty");
                        previewController.showToast(defaultMessages, "Beauty Off");
                    } else {
                        functionLabels.set(0, "beauty_selected");
                        // Levels 1 to 5 map to progress 0 to 4 and then to strengths from 0.42
                        // upward in steps of 0.2. For example, level 3 gives progress 2 and
                        // strength 0.82. Any other level keeps the 0.42 default.
                        switch (beauty) {
                            case "1":
                                beautyProgress = 0;

                                break;

                            case "2":
                                beautyProgress = 1;

                                break;

                            case "3":
                                beautyProgress = 2;

                                break;

                            case "4":
                                beautyProgress = 3;

                                break;

                            case "5":
                                beautyProgress = 4;
                                break;

                        }

                        float beautyLevel = 0.42f;
                        switch (beautyProgress) {
                            case 0:
                                beautyLevel = 0.42f;
                                break;

                            case 1:
                                beautyLevel = 0.62f;
                                break;

                            case 2:
                                beautyLevel = 0.82f;
                                break;

                            case 3:
                                beautyLevel = 1.02f;
                                break;

                            case 4:
                                beautyLevel = 1.22f;
                                break;

                        }

                        ((GLPreview) preview).setBeauty(beautyLevel);

                        previewController.showToast(defaultMessages, "Beauty " + beauty);


                    }

                    // Beauty and named filters share the single GL filter slot, so picking a
                    // beauty level records the filter as Original. clickedFilter does the reverse
                    // and sets beauty back to 0.
                    editor.putString(PrefKeys.getFilterKey(), "Original");

                    functionAdapter.refresh();
                    editor.putString(PrefKeys.getBeautyLevelKey(), beauty);
                    editor.apply();

                    uiController.updateBeautyPanel();

                }
            });
            // Highlights entry 0 in the bar. hideModePanel clears the highlight by selecting -1.
            functionAdapter.setSelectedPosition(0);
            functionAdapter.refresh();
            showOptionPanel(R.id.rv_beauty);//Function bar

            uiController.updateBeautyPanel();
            beautyPanelPending = true;


        } else {
            // A mode other than the three listed shows no message.
            switch (mode) {
                case "preference_photo_mode_hdr":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_beauty_in_hdr));

                    break;

                case "preference_photo_mode_dro":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_beauty_in_dro));

                    break;

                case "preference_photo_mode_expo_bracketing":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_beauty_in_expo));

                    break;

            }
        }
    }

    /**
     * Steps the flash through off, auto and on, wrapping after on. The current value comes from
     * label 1, not from preferences. A label not in the list gives index -1 and steps to
     * flash_off. setFlashLabel keeps the label in step when the flash is chosen elsewhere.
     */
    private void cycleFlashMode() {
        List<String> list = new ArrayList<>();
        list.add("flash_off");
        list.add("flash_auto");
        list.add("flash_on");

        int mode = list.indexOf(functionLabels.get(1));
        if (mode == list.size() - 1) {
            mode = 0;
        } else {
            mode++;
        }

        functionLabels.set(1, list.get(mode));
        functionAdapter.refresh();
        // The controller is told the new value; changing the label alone does not change the
        // camera.
        previewController.updateFlash(list.get(mode));
        Analytics.logEvent(this, "main_click_" + list.get(mode));

        previewController.showToast(defaultMessages, CameraLabels.getLabel(list.get(mode)));
    }

    /**
     * Shows a flash chosen in the popup on the function bar, so that its next click steps on from it.
     */
    public void setFlashLabel(String value) {
        functionLabels.set(1, value);
        functionAdapter.refresh();
    }

    /**
     * Cycles none, 2x2 and 3x3 in the preferences and mirrors the short form into label 2. An
     * unknown saved value gives index -1 and moves to none.
     */
    private void cycleGridMode() {
        List<String> list = new ArrayList<>();
        list.add("preference_grid_none");
        list.add("preference_grid_2x2");
        list.add("preference_grid_3x3");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String grid = sp.getString(PrefKeys.getGridPreferenceKey(), "preference_grid_none");
        int index = list.indexOf(grid);
        if (index == list.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        SharedPreferences.Editor editor = sp.edit();
        grid = list.get(index);
        editor.putString(PrefKeys.getGridPreferenceKey(), grid);
        editor.apply();
        functionLabels.set(2, grid.substring(16, grid.length()));
        functionAdapter.refresh();
        Analytics.logEvent(this, "main_click_grid_" + grid.substring(16, grid.length()));

        // The toast reads Grid Off for none and, for example, Grid 3x3 otherwise.
        if (grid.equals("preference_grid_none")) {
            previewController.showToast(defaultMessages, "Grid Off");
        } else {
            previewController.showToast(defaultMessages, "Grid " + grid.substring(16, grid.length()));
        }
    }

    /**
     * Steps the aspect ratio among 4:3, 1:1 and full screen, skipping any ratio the camera has no
     * size for. In video the ratio selects a video quality, in photo a picture size, and the value
     * is written under the current camera id. The preview is rebuilt 400 ms later. Choosing full
     * screen while the bar is expanded also collapses it.
     */
    private void cycleRatio() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String ratio = sp.getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
        SharedPreferences.Editor editor = sp.edit();
        String current;

        // Video mode: ratios come from the video qualities
        if (previewController.isVideo()) {
            final List<String> list = new ArrayList<>();
            // The map has keys only for ratios with at least one matching quality, and the fixed
            // order 4x3, 1x1, fs sets the stepping order. For example, with no square quality and
            // fs saved, the list is [4x3, fs]; fs is last, so the step wraps to 4x3.
            final Map<String, String> result = getRatioResolutionStrings();
            if (result.containsKey("preference_ratio_4x3")) {
                list.add("preference_ratio_4x3");
            }
            if (result.containsKey("preference_ratio_1x1")) {
                list.add("preference_ratio_1x1");
            }
            if (result.containsKey("preference_ratio_fs")) {
                list.add("preference_ratio_fs");
            }

            // Stepping wraps from the last entry to the first. A ratio not in the list (-1) also
            // goes to the first. With no ratio offered, the click does nothing.
            if (list.isEmpty()) {
                return;
            }
            int index = list.indexOf(ratio);
            index = index == list.size() - 1 ? 0 : index + 1;
            current = list.get(index);
            editor.putString(PrefKeys.getRatioPreferenceKey(), current);
            editor.apply();

            functionLabels.set(8, current);
            functionAdapter.refresh();

            final Handler handler = new Handler();
            final Runnable restoreOptions = new Runnable() {
                @Override
                public void run() {
                    refreshPreview();
                    uiController.updatePreviewLayout();
                }
            };
            final String resolution = result.get(current);
            // The video quality key is per camera id, so each camera keeps its own choice.
            editor.putString(PrefKeys.getVideoQualityPreferenceKey(previewController.getCameraId()), resolution);
            editor.apply();
            handler.removeCallbacks(restoreOptions);
            // new Handler() binds to the calling thread's looper, here the UI thread, so the
            // refresh and relayout run there 400 ms after the click.
            handler.postDelayed(restoreOptions, 400);
        }

        // Photo mode: ratios come from the picture sizes
        else {
            // One picture size per ratio, chosen by getRatioPictureSizes according to the
            // resolution-level preference.
            final Map<String, CameraParameters.Size> pictureSizes = getRatioPictureSizes();

            final List<String> list = new ArrayList<>();

            if (pictureSizes.containsKey("preference_ratio_4x3")) {
                list.add("preference_ratio_4x3");
            }
            if (pictureSizes.containsKey("preference_ratio_1x1")) {
                list.add("preference_ratio_1x1");
            }
            if (pictureSizes.containsKey("preference_ratio_fs")) {
                list.add("preference_ratio_fs");
            }

            if (list.isEmpty()) {
                return;
            }
            int index = list.indexOf(ratio);
            index = index == list.size() - 1 ? 0 : index + 1;
            current = list.get(index);
            editor.putString(PrefKeys.getRatioPreferenceKey(), current);
            editor.apply();
            functionLabels.set(8, current);
            functionAdapter.refresh();
            // Drops the 17-character prefix, so selecting preference_ratio_1x1 logs
            // main_click_ratio_1x1.
            Analytics.logEvent(this, "main_click_ratio_" + current.substring(17, current.length()));

            if (current.equals("preference_ratio_4x3")) {
                previewController.showToast(defaultMessages, "Size 3:4");
            } else if (current.equals("preference_ratio_1x1")) {
                previewController.showToast(defaultMessages, "Size 1:1");
            } else {
                previewController.showToast(defaultMessages, "Full Screen");
            }

            final Handler handler = new Handler();

            final Runnable restoreOptions = new Runnable() {
                @Override
                public void run() {
                    refreshPreview();
                    uiController.updatePreviewLayout();
                }
            };
            final CameraParameters.Size new_size = pictureSizes.get(current);
            // Stored as width, a space, then height, e.g. 1920 1080. saveCurrentRatioSize and
            // updateRatioSetting write the same format.
            final String resolution = new_size.width + " " + new_size.height;
            editor.putString(PrefKeys.getResolutionPreferenceKey(previewController.getCameraId()), resolution);
            editor.apply();
            handler.removeCallbacks(restoreOptions);
            handler.postDelayed(restoreOptions, 400);
        }
        // When full screen is chosen while the bar is expanded (functionBarShown false), the bar
        // is collapsed 400 ms later with clickedConceal's scale animation, and the flag becomes
        // true. Unlike clickedConceal, the shutter is not moved here.
        if (current.equals("preference_ratio_fs") && !functionBarShown) {
            final Handler handler = new Handler();
            Runnable rangeRunnable = new Runnable() {
                @Override
                public void run() {
                    final View llFunction = findViewById(R.id.ll_function);
                    final View conceal_circle = findViewById(R.id.conceal_circle);

                    findViewById(R.id.conceal).setVisibility(View.INVISIBLE);
                    llFunction.setPivotX(llFunction.getWidth());

                    llFunction.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            llFunction.setVisibility(View.INVISIBLE);
                            conceal_circle.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).scaleX(0).setDuration(400).start();

                    functionBarShown = true;

                }
            };

            handler.removeCallbacks(rangeRunnable);
            handler.postDelayed(rangeRunnable, 400);
        }
    }

    /**
     * Steps the photo mode through the modes the device supports, but only while no sticker,
     * filter or beauty effect is active; otherwise it names the effect that blocks the change.
     * Standard comes first, followed by HDR, DRO and exposure bracketing where supported. Any
     * effect panel still marked open is closed before the switch.
     */
    private void cyclePhotoMode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String filter = sp.getString(PrefKeys.getFilterKey(), "Original");
        String beauty = sp.getString(PrefKeys.getBeautyLevelKey(), "0");
        // All three conditions must hold: no sticker in the view, the filter saved as Original,
        // and beauty saved as 0.
        if (!hasStickers() && filter.equals("Original") && beauty.equals("0")) {
            if (stickerPanelPending || filterPanelPending || beautyPanelPending) {
                hideModePanel();
            }


            List<String> modes = new ArrayList<>();
            modes.add("preference_photo_mode_std");
            if (supportsHdr()) {
                modes.add("preference_photo_mode_hdr");
            } else {
                // Without HDR support this toast appears on every press, although another mode may
                // still be chosen.
                previewController.showToast(defaultMessages, R.string.do_not_support_hdr);
            }
            // DRO depends only on the platform level, because supportsCamera2Api checks just the
            // SDK version.
            if (supportsCamera2Api()) {
                modes.add("preference_photo_mode_dro");
            }
            if (supportsExpoBracketing()) {
                modes.add("preference_photo_mode_expo_bracketing");
            }

            String photo_mode = sp.getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
            // Example: modes [std, dro] with hdr saved. hdr is not in the list, so index -1
            // becomes 0 and std is chosen.
            int index = modes.indexOf(photo_mode);
            index = (index == modes.size() - 1 ? 0 : index + 1);
            photo_mode = modes.get(index);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PrefKeys.getPhotoModePreferenceKey(), photo_mode);
            editor.apply();

            functionLabels.set(4, photo_mode.substring(22, photo_mode.length()));
            functionAdapter.refresh();
            Analytics.logEvent(this, "main_click_mode_" + photo_mode.substring(22, photo_mode.length()));

            if (photo_mode.equals("preference_photo_mode_std")) {
                previewController.showToast(defaultMessages, getResources().getString(R.string.normal));
            } else if (photo_mode.equals("preference_photo_mode_hdr")) {
                previewController.showToast(defaultMessages, getResources().getString(R.string.hdr));
            } else if (photo_mode.equals("preference_photo_mode_dro")) {
                previewController.showToast(defaultMessages, getResources().getString(R.string.dro));
            } else if (photo_mode.equals("preference_photo_mode_expo_bracketing")) {
                previewController.showToast(defaultMessages, getResources().getString(R.string.expo));
            }
            // The new mode reaches the camera through refreshPreview.
            refreshPreview();
        } else if (hasStickers() && !filter.equals("Original")) {
            previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_sticker_and_filter_in_hdr));
        } else if (hasStickers()) {
            previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_sticker_in_hdr));
        } else if (!filter.equals("Original")) {
            previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_filter_in_hdr));
        } else if (!beauty.equals("0")) {
            previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_beauty_in_hdr));
        }
    }

    /**
     * Cycles the countdown through 0, 3, 5, 10 and 15 seconds and wraps back to 0. An unknown
     * saved value steps to 0. The label reads, e.g., 5s.
     */
    private void cycleTimer() {
        List<String> list = new ArrayList<>();
        list.add("0");
        list.add("3");
        list.add("5");
        list.add("10");
        list.add("15");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String current = sp.getString(PrefKeys.getTimerPreferenceKey(), "0");
        SharedPreferences.Editor editor = sp.edit();
        int index = list.indexOf(current);
        if (index == list.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        current = list.get(index);
        editor.putString(PrefKeys.getTimerPreferenceKey(), current);
        editor.apply();
        functionLabels.set(5, current + "s");
        functionAdapter.refresh();
        Analytics.logEvent(this, "main_click_timer_" + current + "s");

        if (current.equals("0")) {
            previewController.showToast(defaultMessages, "Timer Off");
        } else {
            previewController.showToast(defaultMessages, "Timer " + current + "s");
        }
    }

    /**
     * Toggles tap-to-capture between none and single. Any saved value other than none turns it
     * off.
     */
    private void toggleTouchCapture() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String current = sp.getString(PrefKeys.getTouchCapturePreferenceKey(), "none");
        SharedPreferences.Editor editor = sp.edit();
        current = current.equals("none") ? "single" : "none";
        editor.putString(PrefKeys.getTouchCapturePreferenceKey(), current);
        editor.apply();

        functionLabels.set(6, "touch_" + current);
        functionAdapter.refresh();

        if (current.equals("single")) {
            Analytics.logEvent(this, "main_click_touch_on");
            previewController.showToast(defaultMessages, getResources().getString(R.string.touch_a_screen_to_capture));
        } else {
            Analytics.logEvent(this, "main_click_touch_off");
        }
    }

    /**
     * Cycles the burst count through 1, 2, 3, 4, 5 and 10, wrapping after 10. A count of 1 is
     * announced as off, and labels read, e.g., 3x.
     */
    private void cycleBurstMode() {
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("10");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String current = sp.getString(PrefKeys.getBurstModePreferenceKey(), "1");
        SharedPreferences.Editor editor = sp.edit();
        int index = list.indexOf(current);
        if (index == list.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        current = list.get(index);
        editor.putString(PrefKeys.getBurstModePreferenceKey(), current);
        editor.apply();

        functionLabels.set(7, current + "x");
        functionAdapter.refresh();
        if (current.equals("1")) {
            previewController.showToast(defaultMessages, getResources().getString(R.string.burst_shooting) + " Off");
        } else {
            previewController.showToast(defaultMessages, getResources().getString(R.string.burst_shooting) + " " + current + "x");
        }

        Analytics.logEvent(this, "main_click_burst_" + current + "x");
    }

    /**
     * Fills the scene panel with the camera's supported modes and installs a handler. The handler
     * saves the chosen mode, refreshes the preview and updates label 3. It resolves positions
     * against the list setSceneList returns, not against the raw camera list.
     */
    private void onSceneClicked() {
        Analytics.logEvent(this, "main_click_scn");

        final List<String> list = previewController.getSupportedSceneModes();
        final List<String> sceneList = uiController.setSceneList(list);

        uiController.setOnSceneClickListener(new SceneAdapter.SceneClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                String scene = sceneList.get(position);
                editor.putString(PrefKeys.getSceneModePreferenceKey(), scene);
                editor.apply();

                refreshPreview();
                uiController.updateScenePanel();

                if (scene.equals("auto")) {
                    functionLabels.set(3, "scene");
                } else {
                    functionLabels.set(3, "scene_selected");
                }
                functionAdapter.refresh();

                Analytics.logEvent(MainActivity.this, "scn_select_para" + scene);
                previewController.showToast(defaultMessages, CameraLabels.getLabel(scene));

            }

        });
        showOptionPanel(R.id.rv_scene);
        functionAdapter.setSelectedPosition(3);
        functionAdapter.refresh();
    }

    /**
     * Offers ISO choices and saves the one picked. With an ISO range, the list is auto, m, the
     * minimum, the standard steps strictly inside the range, then the maximum. Without one, it is
     * the camera's own list.
     */
    private void onIsoClicked() {
        Analytics.logEvent(this, "main_click_iso");

        List<String> isoChoices;
        if (previewController.supportsISORange()) {
            int lowestISO = previewController.getMinimumISO();
            int highestISO = previewController.getMaximumISO();
            isoChoices = new ArrayList<>();
            isoChoices.add("auto");
            isoChoices.add("m");
            // Example: a range of 64 to 1600 gives auto, m, 64, 100, 200, 400, 800, 1600. A step
            // equal to the minimum or maximum is not repeated, because both comparisons are
            // strict.
            int[] isoLevels = {50, 100, 200, 400, 800, 1600, 3200, 6400};
            isoChoices.add("" + lowestISO);

            for (int isoLevel : isoLevels) {
                if (isoLevel > lowestISO && isoLevel < highestISO) {
                    isoChoices.add("" + isoLevel);
                }
            }

            isoChoices.add("" + highestISO);
        } else {
            isoChoices = previewController.getSupportedISOs();
        }

        // Clicked positions later index into this returned list.
        final List<String> isoList = uiController.setIsoList(isoChoices);
        uiController.setIsoList(isoChoices);

        uiController.setOnIsoClickListener(new IsoAdapter.IsoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                String isoLevel = isoList.get(position);
                editor.putString(PrefKeys.getISOPreferenceKey(), "" + isoLevel);
                editor.apply();

                refreshPreview();
                uiController.updateIsoPanel();

                if (isoLevel.equals("auto")) {
                    functionLabels.set(9, "iso");
                } else {
                    functionLabels.set(9, "iso_selected");
                }
                functionAdapter.refresh();

                Analytics.logEvent(MainActivity.this, "iso_select_para", isoLevel);
                previewController.showToast(defaultMessages, "ISO:" + CameraLabels.getLabel(isoLevel));

            }
        });

        showOptionPanel(R.id.rv_iso);
        functionAdapter.setSelectedPosition(9);
        functionAdapter.refresh();
    }

    /**
     * Shows the supported white balances and saves the chosen one, setting label 10 the same way
     * the scene and ISO panels set theirs.
     */
    private void onWhiteBalanceClicked() {
        Analytics.logEvent(this, "main_click_wb");

        final List<String> balanceList = previewController.getSupportedWhiteBalances();
        final List<String> wbList = uiController.setWhiteBalanceList(balanceList);

        uiController.setOnWhiteBalanceClickListener(new WhiteBalanceAdapter.WhiteBalanceClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                String wb = wbList.get(position);
                editor.putString(PrefKeys.getWhiteBalancePreferenceKey(), wb);
                editor.apply();

                refreshPreview();
                uiController.updateWhiteBalancePanel();

                if (wb.equals("auto")) {
                    functionLabels.set(10, "white_balance");
                } else {
                    functionLabels.set(10, "white_balance_selected");
                }
                functionAdapter.refresh();

                Analytics.logEvent(MainActivity.this, "wb_select_para", wb);
                previewController.showToast(defaultMessages, CameraLabels.getLabel(wb));
            }
        });

        showOptionPanel(R.id.rv_white_balance);
        functionAdapter.setSelectedPosition(10);
        functionAdapter.refresh();
    }

    /**
     * Shows the requested option list, hides the other five, slides the hide_mode panel into
     * place, and lifts the shutter while shrinking it to two thirds over 400 ms. An id outside the
     * switch leaves the lists as they are but still opens the panel.
     */
    private void showOptionPanel(int id) {

        switch (id) {
            case R.id.rv_beauty:
                findViewById(R.id.rv_beauty).setVisibility(View.VISIBLE);

                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);

                break;

            case R.id.rv_scene:
                findViewById(R.id.rv_scene).setVisibility(View.VISIBLE);

                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);

                break;

            case R.id.rv_iso:
                findViewById(R.id.rv_iso).setVisibility(View.VISIBLE);

                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);

                break;

            case R.id.rv_white_balance:
                findViewById(R.id.rv_white_balance).setVisibility(View.VISIBLE);

                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);

                break;

            case R.id.rv_filter:
                findViewById(R.id.rv_filter).setVisibility(View.VISIBLE);

                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);

                break;

            case R.id.rv_sticker_type:
                findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);

                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);

                break;

            default:
                break;
        }

        // hideModePanel slides this down by its own height; translationY 0 brings it back into
        // view.
        final View hideMode = findViewById(R.id.hide_mode);
        hideMode.setVisibility(View.VISIBLE);

        hideMode.animate().translationY(0).setDuration(400).start();

        final View take_photo = findViewById(R.id.take_photo);
        int buttonHeight = take_photo.getHeight();

        final View rlFunction = findViewById(R.id.rl_function);
        View bottomBar = findViewById(R.id.bottom_bar);

        RelativeLayout.LayoutParams lpRlFunction = (RelativeLayout.LayoutParams) rlFunction.getLayoutParams();
        RelativeLayout.LayoutParams lpTakePhoto = (RelativeLayout.LayoutParams) take_photo.getLayoutParams();
        RelativeLayout.LayoutParams lpBottomBar = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();


        // The lift is the gap between the shutter's top margin and the top margin of the bar it
        // must clear, plus the shutter's height. For example, margins of 500 and 380 with a height
        // of 120 give -240. rl_function is the reference while the bar is expanded in photo mode;
        // the bottom bar is used otherwise.
        if (!functionBarShown && !previewController.isVideo()) {
            take_photo.animate().translationY(-((lpTakePhoto.topMargin - lpRlFunction.topMargin) + buttonHeight)).setDuration(400).start();
        } else {
            take_photo.animate().translationY(-((lpTakePhoto.topMargin - lpBottomBar.topMargin) + buttonHeight)).setDuration(400).start();
        }

        // All three calls go to the view's single ViewPropertyAnimator, so the scale runs together
        // with the translation.
        take_photo.animate().scaleX(2 / 3f).setDuration(400).start();
        take_photo.animate().scaleY(2 / 3f).setDuration(400).start();

        panelOpen = true;

    }

    /**
     * Sets device-specific defaults for Samsung and OnePlus devices.
     */
    public void applyManufacturerDefaults() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        //考虑兼容性问题
        boolean isSamsung = Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
        boolean isOnePlus = Build.MANUFACTURER.toLowerCase(Locale.US).contains("oneplus");

        // Matching is a substring test on the lower-cased build manufacturer. Only matching
        // devices get the key written; others keep the default from the preferences XML. onCreate
        // calls this on first launch.
        if (isSamsung || isOnePlus) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(PrefKeys.getDeviceDefaultsPreferenceKey(), true);
            editor.apply();
        }
    }

    /**
     * Validates launch intent received by the app.
     */
    private void handleLaunchIntent(Bundle savedInstanceState) {
        // Only a fresh start applies the intent; a recreated activity, with saved state, skips it.
        // Video actions select video, still-image and capture actions select photo, and the
        // front-camera tile picks the first front-facing camera id. Any other action changes
        // nothing.
        if (savedInstanceState == null) {
            String action = getIntent().getAction();

            if (MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
                cameraSetup.setVideoPref(true);
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ||
                    MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action) ||
                    MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action) ||
                    MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)) {
                cameraSetup.setVideoPref(false);
            } else if ("net.sourceforge.opencamera.TILE_CAMERA".equals(action)) {
                cameraSetup.setVideoPref(false);
            } else if ("net.sourceforge.opencamera.TILE_VIDEO".equals(action)) {
                cameraSetup.setVideoPref(true);
            } else if ("net.sourceforge.opencamera.TILE_FRONT_CAMERA".equals(action)) {
                for (int i = 0; i < previewController.getCameraControllerManager().getNumberOfCameras(); i++) {
                    if (previewController.getCameraControllerManager().isFrontFacing(i)) {
                        cameraSetup.setCameraIdPref(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets whether Camera 2 API is supported.
     */
    private void checkCamera2Support() {
        // camera2Supported ends true only on API 21 or later, with at least one camera, and when
        // every camera passes allowCamera2Support.
        this.camera2Supported = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraInfoCheck checker = new CameraInfoCheck(this);
            this.camera2Supported = true;

            if (checker.getNumberOfCameras() == 0) {
                this.camera2Supported = false;
            }
            // The loop condition stops at the first camera that fails.
            for (int i = 0; i < checker.getNumberOfCameras() && this.camera2Supported; i++) {
                if (!checker.allowCamera2Support(i)) {
                    this.camera2Supported = false;
                }
            }
        }
    }

    /**
     * Preloads the icons named in the given string array
     */
    private void loadIconBitmaps(int arrayId) {
        // Each array entry is turned into a resource id with getIdentifier, which returns 0 for a
        // name it cannot find. The decoded bitmap is cached under that id.
        for (String string : getResources().getStringArray(arrayId)) {
            int resId = getResources().getIdentifier(string, null, getApplicationContext().getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            bitmapCache.put(resId, bitmap);//缓存icon的图片加载结束
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // Releases the camera setup, then RenderScript contexts on API 23 and later, the cached
        // icon bitmaps and text-to-speech, all before the superclass call.
        if (cameraSetup != null) {
            cameraSetup.onDestroy();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
        }

        // 释放图片加载缓存
        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
            // A recycled bitmap can't be drawn again, so the cache is cleared straight afterwards.
            entry.getValue().recycle();
        }
        bitmapCache.clear();

        if (textToSpeech != null) {
            Log.d("MainActivity", "free textToSpeech");
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Records that the first launch has happened
     */
    private void markFirstRunDone() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PrefKeys.getFirstTimePreferenceKey(), true);
        editor.apply();
    }

    /**
     * State for onAudioLevel: the previous level, the time of the last upward swing (-1 when none
     * is pending), and the time of the last noise-triggered shot.
     */
    private int lastLevel = -1;
    private long lastSwingTime = -1;
    private long lastNoiseTime = -1;

    /**
     * Takes a photo in noise control mode when the value rises above and falls back below
     * the noise threshold within 1500 ms, at most once every 5 seconds.
     */
    @Override
    public void onAudioLevel(int level) {
        // Example with threshold 100: levels 200 then 350 differ by +150 and mark a swing, and a
        // following 220 within 1.5 s differs by -130 and rings. The first level after start only
        // seeds lastLevel. A large drop with no pending swing does nothing, and each large drop
        // after a swing clears it, whether it rang or not.
        boolean ringBell = false;

        if (lastLevel == -1) {
            lastLevel = level;
        } else {
            int difference = level - lastLevel;

            if (difference > noiseThreshold) {
                lastSwingTime = System.currentTimeMillis();
            } else if (difference < -noiseThreshold && lastSwingTime != -1) {
                if (System.currentTimeMillis() - lastSwingTime < 1500) {
                    ringBell = true;
                }
                lastSwingTime = -1;
            }
            lastLevel = level;

            if (ringBell) {
                long currentTime = System.currentTimeMillis();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                String voiceMode = sp.getString(PrefKeys.getAudioControlPreferenceKey(), "none");
                boolean noiseControl = voiceMode.equals("noise");

                // The audio-control preference is read at ring time, so leaving noise mode stops
                // the shots even while a listener still reports levels.
                if ((lastNoiseTime == -1 || currentTime - lastNoiseTime >= 5000) && noiseControl) {
                    lastNoiseTime = currentTime;
                    runShutterOnUi();
                }
            }
        }
    }

    /**
     * The capture is posted with runOnUiThread, so it runs on the UI thread whichever thread calls
     * this. No shot is taken while a popup is open, while the window is handed over, or while a
     * photo or timer is already running.
     */
    private void runShutterOnUi() {
        if (!isOverlayShowing() && !manualWindowMode && !previewController.isTakingPhotoOrOnTimer()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestCapture();
                }
            });
        }
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The UI controller gets the first chance at each key press; only keys it declines reach
        // the default handling.
        if (uiController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The UI controller sees every key release, but the return value comes from the
        // superclass.
        uiController.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each of these moves a seek bar through uiController.changeSeekbar by the given amount;
     * zoomIn and zoomOut use steps of +1 and -1.
     */
    public void zoomOut() {
        uiController.changeSeekbar(R.id.zoom_seekbar, -1);
    }

    public void zoomIn() {
        uiController.changeSeekbar(R.id.zoom_seekbar, 1);
    }

    public void adjustExposure(int change) {
        uiController.changeSeekbar(R.id.exposure_seekbar, change);
    }

    public void adjustIso(int change) {
        uiController.changeSeekbar(R.id.iso_seekbar, change);
    }

    public void adjustFocus(int change) {
        uiController.changeSeekbar(R.id.focus_seekbar, change);
    }

    /**
     * Sensor events go straight to the preview controller. Both listeners are registered in
     * onResume and removed in onPause.
     */
    private final SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            previewController.onAccelerometerSensorChanged(event);
        }
    };

    private final SensorEventListener magnetometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            previewController.onMagneticSensorChanged(event);
        }
    };

    private OrientationEventListener orientationListener;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);

        //Sensor management
        sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(magnetometerListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.enable();
        // Speech and location setup read the current preferences, so changes made while paused
        // take effect here.
        setupSpeechRecognizer();
        requestLocationIfNeeded();
        // The pool is rebuilt on every resume because onPause releases it. Both beeps are loaded
        // at once so playSound can find them by raw resource id.
        initSoundPool();
        loadSound(R.raw.beep);
        loadSound(R.raw.beep_hi);

        uiController.layoutUI();

        // The thumbnail is reloaded in the background, since new media may have appeared while
        // paused.
        loadGalleryThumbnail();

        previewController.onResume();

        com.a.a.b.b(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus reapplies the system UI mode, unless the window is handed over to
        // settings or a dialog.
        if (!this.manualWindowMode && hasFocus) {
            restoreSystemUi();
        }
    }

    @Override
    protected void onPause() {
        // The camera handle is released before the superclass pause. The steps after it stop
        // sensors, orientation events, noise and speech control, location updates, the sensor
        // helper and sounds, and only then pause the setup and the preview.
        releaseCameraHandle();
        super.onPause();

        uiController.onPause();

        sensorManager.unregisterListener(accelerometerListener);
        sensorManager.unregisterListener(magnetometerListener);
        orientationListener.disable();
        // This passes false, while stopAudioControl passes true; the flag is handed on to
        // AudioListener.release.
        stopAudioListener(false);
        releaseSpeechRecognizer();
        cameraSetup.getLocationSupplier().freeLocationListeners();
        cameraSetup.getSensorHelper().disable();
        releaseSoundPool();
        cameraSetup.onActivityPause();
        previewController.onPause();
        com.a.a.b.a(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The display orientation is recomputed before the superclass handles the change.
        previewController.setCameraDisplayOrientation();
        super.onConfigurationChanged(newConfig);
    }

    public void releaseCameraHandle() {
        cameraSetup.getCameraHandle().release();
    }

    /**
     * Shutter button callback; also shows the rate prompt after enough photos
     */
    public void clickedTakePhoto(View view) {
        // Takes the picture first, then counts presses for the rate prompt while the show-prompt
        // key is still true. At a count of 20 or more, the prompt shows if none has shown before
        // or the last was over 172800 seconds (two days) ago, and the count restarts. For example,
        // a count of 20 with the last prompt three days ago shows it and stores 1.
        Analytics.logEvent(this, "main_click_shutter");
        requestCapture();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isNewUser = sp.getBoolean(PrefKeys.getShowRatePromptKey(), true);

        if (isNewUser) {
            SharedPreferences.Editor editor = sp.edit();
            int totalTimes = sp.getInt(PrefKeys.getShutterCountKey(), 0);
            long previousSubmitTime = sp.getLong(PrefKeys.getLastRatePromptTimeKey(), 0);

            if (totalTimes >= 20 && (previousSubmitTime == 0 || (System.currentTimeMillis() - previousSubmitTime) / 1000 > 172800)) {
                showRatePrompt();
                editor.putLong(PrefKeys.getLastRatePromptTimeKey(), System.currentTimeMillis());
                totalTimes = 0;
            }
            editor.putInt(PrefKeys.getShutterCountKey(), totalTimes + 1);
            editor.apply();
        }

    }

    /**
     * Acts only during a recording; the icon is updated after the pause call.
     */
    public void clickedPauseVideo(View view) {
        if (previewController.isVideoRecording()) {
            previewController.pauseVideo();
            uiController.updatePauseVideoIcon();
        }
    }

    public void clickedHideMode(View view) {
        hideModePanel();//Click the back button to hide the panel
    }

    /**
     * In standard photo mode, opens the filter panel with a handler that applies the chosen GL
     * filter, saves its display name, and resets beauty to 0 and label 0 to beauty. In other modes
     * it only explains why filters are unavailable.
     */
    public void clickedFilter(View view) {
        Analytics.logEvent(this, "main_click_filter");

        String mode = PreferenceManager.getDefaultSharedPreferences(this).getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
        if (mode.equals("preference_photo_mode_std")) {
            uiController.setOnFilterClickListener(new FilterAdapter.FilterClickListener() {
                @Override
                public void onFilterSelected(MagicFilterType filter) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    View view = previewController.getView();
                    if (view instanceof GLPreview) {
                        ((GLPreview) view).setFilter(filter);
                    }
                    // The saved value is the resource string for the filter; applyPreviewFilter
                    // turns it back into a type through FilterIcons.getFilterType.
                    String currentFilter = getResources().getString(FilterIcons.getFilterName(filter));

                    editor.putString(PrefKeys.getFilterKey(), currentFilter);
                    // The mirror of onBeautyClicked: picking a filter clears beauty, just as
                    // picking beauty resets the filter to Original.
                    editor.putString(PrefKeys.getBeautyLevelKey(), "0");
                    functionLabels.set(0, "beauty");
                    functionAdapter.refresh();
                    editor.apply();

                    uiController.updateFilterPanel();
                    Analytics.logEvent(MainActivity.this, "filter_select_para", currentFilter);
                    showFilterName(currentFilter);
                }
            });

            uiController.updateFilterPanel();
            showOptionPanel(R.id.rv_filter);//Function bar
            filterPanelPending = true;
        } else {
            switch (mode) {
                case "preference_photo_mode_hdr":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_filter_in_hdr));

                    break;

                case "preference_photo_mode_dro":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_filter_in_dro));

                    break;

                case "preference_photo_mode_expo_bracketing":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_filter_in_expo));

                    break;

            }
        }
    }

    /**
     * Acts only when hasAudioControl says the current mode has something to drive. Voice mode
     * toggles the recognizer between listening and stopped, asking for US English. Noise mode
     * starts or stops the noise listener, depending on whether one exists.
     */
    public void clickedAudioControl(View view) {
        if (hasAudioControl()) {
            closeFloatingPanels();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String audio_control = sp.getString(PrefKeys.getAudioControlPreferenceKey(), "none");

            // support voice mode
            if (audio_control.equals("voice") && speechRecognizer != null) {
                if (listeningActive) {
                    speechRecognizer.stopListening();
                    stopVoiceListening();
                } else {
                    previewController.showToast(audioMessages, R.string.speech_recognizer_started);
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                    speechRecognizer.startListening(intent);
                    startVoiceListening();
                }
            } else if (audio_control.equals("noise")) {
                if (noiseDetector != null) {
                    stopAudioListener(false);
                } else {
                    previewController.showToast(audioMessages, R.string.audio_listener_started);
                    startAudioListener();
                }
            }
        }
    }

    private void startVoiceListening() {
        uiController.audioControlStarted();
        listeningActive = true;
    }

    private void stopVoiceListening() {
        uiController.audioControlStopped();
        listeningActive = false;
    }

    /**
     * Returns the id of the camera to switch to
     */
    public int nextCameraId() {
        // Returns the current id when switching is not possible. Otherwise it returns the next id,
        // wrapping round; for example, id 1 of 2 cameras gives (1 + 1) % 2 = 0.
        int nextCameraId = previewController.getCameraId();
        if (previewController.canSwitchCamera()) {
            int nCameras = previewController.getCameraControllerManager().getNumberOfCameras();
            nextCameraId = (nextCameraId + 1) % nCameras;
        }
        return nextCameraId;
    }

    /**
     * Logs the direction from whether the current id is 0 and disables the button while setCamera
     * runs. Then it reapplies the saved ratio against the new camera's sizes and updates the icon.
     */
    public void clickedSwitchCamera(View view) {
        closeFloatingPanels();

        if (previewController.canSwitchCamera()) {
            if (previewController.getCameraId() == 0) {
                Analytics.logEvent(this, "main_click_front_camera");
            } else {
                Analytics.logEvent(this, "main_click_rear_camera");
            }

            final int cameraId = nextCameraId();
            View switchCameraButton = findViewById(R.id.switch_camera);
            switchCameraButton.setEnabled(false);
            previewController.setCamera(cameraId);
            updateRatioSetting();
            switchCameraButton.setEnabled(true);
            uiController.setSwitchCameraIcon();
        }
    }

    /**
     * Switch between video and photo
     */
    public void clickedSwitchVideo(View view) {
        // Toggles between photo and video, then reconfigures for the new mode: button image and
        // text, sticker and function row visibility, the GL filter, the function-bar preferences
        // and the ratio. The button is disabled while the switch itself runs.
        closeFloatingPanels();
        ImageButton view_button = (ImageButton) findViewById(R.id.switch_video);
        TextView view_text = (TextView) findViewById(R.id.tv_switch);
        ImageButton sticker = (ImageButton) findViewById(R.id.sticker);
        view_button.setEnabled(false);
        previewController.switchVideo(false);
        view_button.setEnabled(true);
        RelativeLayout rlFunction = (RelativeLayout) findViewById(R.id.rl_function);
        uiController.setTakePhotoIcon();

        if (!this.filterRefreshing) {
            updateInfoText(true);
        }

        // The branches read the mode after the switch. Video hides the sticker button and the
        // function row, and photo shows them again.
        if (cameraSetup.isVideoPref()) {
            view_button.setImageResource(R.drawable.switch_picture);//Set the button display style
            view_text.setText(R.string.picture);
            sticker.setVisibility(View.INVISIBLE);
            rlFunction.setVisibility(View.INVISIBLE);
            Analytics.logEvent(this, "main_click_video_button");
        } else {
            view_button.setImageResource(R.drawable.switch_video);
            view_text.setText(R.string.video);
            sticker.setVisibility(View.VISIBLE);
            rlFunction.setVisibility(View.VISIBLE);
            Analytics.logEvent(this, "main_click_camera");
        }

        applyPreviewFilter();
        // Entering video resets every function-bar preference to its default, while returning to
        // photo resets only the ratio to full screen. updateRatioSetting then stores the ratio's
        // size for the current camera.
        resetFunctionBarState();
        updateRatioSetting();
    }

    public void clickedExposure(View view) {
        uiController.toggleExposureUI();
    }

    /**
     * Exponential scaling
     */
    private static double expScale(double input) {
        // Maps 0..1 onto 0..1 along an exponential curve with base 100: 0 gives 0, 1 gives 1, and
        // 0.5 gives (10 - 1) / 99 ≈ 0.091. Most of the bar's travel therefore covers the low end
        // of the range.
        return (Math.pow(100.0, input) - 1.0) / 99.0;
    }

    /**
     * Inverse of exponential scaling - needed so we can convert progress parameter to/from
     * a sensible exponential scaled value suitable for UI.
     *
     * @param input Value between 0 and 1.
     * @return If input is expScale(x), the function returns x.
     */
    private static double expScaleInverse(double input) {
        // Example: an input of 0.091 gives log(9 + 1) / log(100) = 0.5, which undoes expScale.
        return Math.log((99.0 * input) + 1.0) / Math.log(100.0);
    }

    /**
     * Places value on a bar of seekbarResolution steps using the inverse exponential curve,
     * rounding to the nearest step and clamping to 0..1000. For example, a range of 0 to 10 with
     * value 0.91 gives alpha 0.091, an inverse of 0.5 and progress 500.
     */
    private void setSeekBarExpProgress(SeekBar seekBar, double min_value, double max_value, double value) {
        // first convert min_value, max_value and value to the range [0, 1]
        seekBar.setMax(seekbarResolution);
        double alpha = (value - min_value) / (max_value - min_value);
        alpha = expScaleInverse(alpha);

        // now convert to the range [0, 1000]
        int new_progress = (int) (alpha * seekbarResolution + 0.5);
        if (new_progress < 0) {
            new_progress = 0;
        } else if (new_progress > seekbarResolution) {
            new_progress = seekbarResolution;
        }
        seekBar.setProgress(new_progress);
    }

    /**
     * Geometric interpolation: alpha 0 gives min, 1 gives max, and 0.5 gives the geometric mean.
     * For example, ISO 100 to 1600 at 0.5 gives 100 × √16 = 400. min must be positive, because the
     * log of max / min is taken.
     */
    private static double expScaleRange(double alpha, double min_value, double max_value) {
        return Math.exp(Math.log(max_value / min_value) * alpha) * min_value;
    }

    /**
     * Inverse of expScaleRange().
     */
    private static double logScaleRange(double result, double min_value, double max_value) {
        // Example: 400 within 100..1600 gives log(4) / log(16) = 0.5.
        double scale = Math.log(max_value / min_value);
        return Math.log(result / min_value) / scale;
    }

    /**
     * Works like setSeekBarExpProgress but on the logarithmic scale, so the bar position matches
     * expScaleRange in the listeners. For example, ISO 400 within 100..1600 sets progress 500;
     * values outside the range clamp to 0 or 1000.
     */
    public void setSeekBarLogProgress(SeekBar seekBar, double min_value, double max_value, double value) {
        // first convert min_value, max_value and value to the range [0, 1]
        seekBar.setMax(seekbarResolution);
        double alpha = logScaleRange(value, min_value, max_value);

        // now convert to the range [0, 1000]
        int new_progress = (int) (alpha * seekbarResolution + 0.5);
        if (new_progress < 0) {
            new_progress = 0;
        } else if (new_progress > seekbarResolution) {
            new_progress = seekbarResolution;
        }
        seekBar.setProgress(new_progress);
    }

    public void clickedExposureLock(View view) {
    }

    public void clickedSettings(View view) {
        Analytics.logEvent(this, "main_click_setting");
        openSettingsFragment();
    }

    public boolean isOverlayShowing() {
        return uiController.popupIsOpen();
    }

    public void closeFloatingPanels() {
        uiController.closePopup();
    }

    /**
     * Returns null for a resource id that loadIconBitmaps did not cache.
     */
    public Bitmap getPreloadedBitmap(int resource) {
        return bitmapCache.get(resource);
    }

    public void clickedPopupSettings(View view) {
        uiController.togglePopupSettings();
    }

    /**
     * Open the settings preferences interface
     */
    public void openSettingsFragment() {
        // Stops anything that would run under the settings screen, then packs the camera's
        // capabilities and current values into a Bundle for PreferenceFragment. The Bundle is
        // filled while the camera is still open; only then is the handle released and the window
        // handed over. The fragment goes on the back stack under the tag findSettingsFragment
        // looks up, and onBackPressed undoes the window change.
        closeFloatingPanels();          //Close the popover pane
        previewController.cancelTimer();
        previewController.stopVideo(false);
        stopAudioControl();                 //Turn off audio control
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", previewController.getCameraId());

        bundle.putInt("nCameras", previewController.getCameraControllerManager().getNumberOfCameras());//显示照相机信息
        bundle.putString("camera_api", previewController.getCameraAPI());
        bundle.putBoolean("using_android_l", previewController.usingCamera2API());
        bundle.putBoolean("supports_auto_stabilise", this.autoStabiliseSupported);
        bundle.putBoolean("supports_force_video_4k", this.video4kSupported);
        bundle.putBoolean("supports_camera2", this.camera2Supported);
        bundle.putBoolean("supports_face_detection", previewController.supportsFaceDetection());//判断是否支持面部识别
        bundle.putBoolean("supports_raw", previewController.supportsRaw());
        bundle.putBoolean("supports_hdr", supportsHdr());
        bundle.putBoolean("supports_expo_bracketing", supportsExpoBracketing());
        bundle.putInt("max_expo_bracketing_n_images", getMaxExpoBracketingImages());
        bundle.putBoolean("supports_exposure_compensation", previewController.supportsExposures());
        bundle.putBoolean("supports_iso_range", previewController.supportsISORange());
        bundle.putBoolean("supports_exposure_time", previewController.supportsExposureTime());
        bundle.putBoolean("supports_white_balance_temperature", previewController.supportsWhiteBalanceTemperature());

        bundle.putBoolean("supports_video_stabilization", previewController.supportsVideoStabilization());
        bundle.putBoolean("can_disable_shutter_sound", previewController.canDisableShutterSound());

        // putStringList leaves a key out when the camera returns no list.
        putStringList(bundle, "color_effects", previewController.getSupportedColorEffects());
        putStringList(bundle, "scene_modes", previewController.getSupportedSceneModes());
        putStringList(bundle, "white_balances", previewController.getSupportedWhiteBalances());
        putStringList(bundle, "isos", previewController.getSupportedISOs());

        bundle.putString("iso_key", previewController.getISOKey());
        // With no open camera parameters, the parameter string is left out of the Bundle.
        if (previewController.getCameraParameters() != null) {
            bundle.putString("parameters_string", previewController.getCameraParameters().getParametersString());
        }

        // Sizes travel as parallel width and height arrays, so index i of both arrays describes
        // one size.
        List<CameraParameters.Size> sizes = previewController.getSupportedPreviewSizes();
        if (sizes != null) {
            int[] widths = new int[sizes.size()];
            int[] heights = new int[sizes.size()];
            int i = 0;
            for (CameraParameters.Size size : sizes) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }
            bundle.putIntArray("preview_widths", widths);
            bundle.putIntArray("preview_heights", heights);
        }
        bundle.putInt("preview_width", previewController.getCurrentPreviewSize().width);
        bundle.putInt("preview_height", previewController.getCurrentPreviewSize().height);

        sizes = previewController.getSupportedPictureSizes();
        if (sizes != null) {
            int[] widths = new int[sizes.size()];
            int[] heights = new int[sizes.size()];
            int i = 0;
            for (CameraParameters.Size size : sizes) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }
            bundle.putIntArray("resolution_widths", widths);
            bundle.putIntArray("resolution_heights", heights);
        }

        if (previewController.getCurrentPictureSize() != null) {
            bundle.putInt("resolution_width", previewController.getCurrentPictureSize().width);
            bundle.putInt("resolution_height", previewController.getCurrentPictureSize().height);
        }

        List<String> video_quality = previewController.getVideoQualityHandler().getSupportedVideoQuality();
        if (video_quality != null && previewController.getCameraParameters() != null) {
            String[] video_quality_arr = new String[video_quality.size()];
            String[] video_quality_string_arr = new String[video_quality.size()];
            int i = 0;
            for (String str : video_quality) {
                video_quality_arr[i] = str;
                // Each quality is paired with its short profile description at the same index of a
                // second array.
                video_quality_string_arr[i] = previewController.getCamcorderProfileDescriptionShort(str);
                i++;
            }
            bundle.putStringArray("video_quality", video_quality_arr);
            bundle.putStringArray("video_quality_string", video_quality_string_arr);
        }
        if (previewController.getVideoQualityHandler().getCurrentVideoQuality() != null) {
            bundle.putString("current_video_quality", previewController.getVideoQualityHandler().getCurrentVideoQuality());
        }

        CamcorderProfile camcorder_profile_current = previewController.getCamcorderProfile();

        bundle.putInt("video_frame_width", camcorder_profile_current.videoFrameWidth);
        bundle.putInt("video_frame_height", camcorder_profile_current.videoFrameHeight);
        bundle.putInt("video_bit_rate", camcorder_profile_current.videoBitRate);
        bundle.putInt("video_frame_rate", camcorder_profile_current.videoFrameRate);

        sizes = previewController.getVideoQualityHandler().getSupportedVideoSizes();
        if (sizes != null) {
            int[] widths = new int[sizes.size()];
            int[] heights = new int[sizes.size()];
            int i = 0;
            for (CameraParameters.Size size : sizes) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }

            bundle.putIntArray("video_widths", widths);
            bundle.putIntArray("video_heights", heights);
        }

        putStringList(bundle, "flash_values", previewController.getSupportedFlashValues());

        putStringList(bundle, "focus_values", previewController.getSupportedFocusValues());
        // The camera handle is released before settings open (after the Bundle, which needs the open camera).
        releaseCameraHandle();

        // The Bundle is already complete here. releaseWindowPreferences drops the portrait lock
        // and screen flags while settings are shown.
        this.releaseWindowPreferences();

        // commitAllowingStateLoss lets the transaction go ahead even after instance state has been
        // saved.
        PreferenceFragment fragment = new PreferenceFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.prefs_container,
                fragment, "PREFERENCE_FRAGMENT").addToBackStack(null).commitAllowingStateLoss();

    }

    /**
     * 刷新预览
     */
    public void refreshPreview() {
        // Shorthand for a refresh that shows no message.
        refreshPreviewWith(null);
    }

    /**
     * Saves the picture size for the current ratio, then reapplies camera parameters in place.
     * When the scene mode or exposure-bracketing preference differs from what the open camera
     * uses, it pauses and resumes the preview instead. Layout, speech control and location are
     * refreshed in between. A non-null message marks the refresh with filterRefreshing, and a
     * non-empty one re-shows the controller's previous message afterwards.
     */
    public void refreshPreviewWith(String message) {
        saveCurrentRatioSize();
        String currentMessage = previewController.getCurrentMessage();
        // Each refresh moves the current save folder to the front of the local history.
        saveLocationHistory.updateFolderHistory(getStorageAccess().getSaveLocation(), true);
        boolean need_reopen = false;
        if (previewController.getCameraParameters() != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String saved_scene_mode = previewController.getCameraParameters().getSceneMode();
            String default_value = previewController.getCameraParameters().getDefaultSceneMode();

            // The camera's default scene stands in when no scene preference is stored, so an unset
            // preference matches a camera in its default mode.
            if (!sp.getString(PrefKeys.getSceneModePreferenceKey(), default_value).equals(saved_scene_mode)) {
                need_reopen = true;
            } else if (this.cameraSetup.isExpoBracketingAvailable()) {
                boolean using_expo = previewController.getCameraParameters().isExpoBracketing();
                if (this.cameraSetup.isExpoBracketingPref() != using_expo) {
                    need_reopen = true;
                }
            }
        }
        uiController.layoutUI();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String audio_control = sharedPreferences.getString(PrefKeys.getAudioControlPreferenceKey(), "none");

        // Mode none hides the button; other modes leave its visibility to setupSpeechRecognizer
        // and the UI controller.
        if (audio_control.equals("none")) {
            View audioControl = findViewById(R.id.audio_control);
            audioControl.setVisibility(View.GONE);
        }

        setupSpeechRecognizer();

        requestLocationIfNeeded();

        if (message != null) {
            filterRefreshing = true;
        }

        // With no open camera parameters, the full pause-and-resume path is taken as well.
        if (!need_reopen && previewController.getCameraParameters() != null) {
            previewController.setCameraDisplayOrientation();
            previewController.applyParameters();
            previewController.setupCamera(false);
        } else {
            previewController.onPause();
            previewController.onResume();
        }

        // Cleared unconditionally, so the flag is true only while the camera is being
        // reconfigured.
        filterRefreshing = false;

        if (message != null) {
            if (message.length() > 0 && currentMessage != null) {
                previewController.showMessage(currentMessage, true, false);
            }
        }
    }

    /**
     * Saves the picture size for the selected ratio
     */
    private void saveCurrentRatioSize() {
        // Writes the width and height chosen for the saved ratio under the current camera's
        // resolution key, e.g. 1440 1080. Nothing is written if no size matches that ratio.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String ratio = sp.getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
        SharedPreferences.Editor editor = sp.edit();
        CameraParameters.Size ratio_picture_size = getRatioPictureSizes().get(ratio);
        if (ratio_picture_size != null) {
            String resolution = ratio_picture_size.width + " " + ratio_picture_size.height;
            editor.putString(PrefKeys.getResolutionPreferenceKey(previewController.getCameraId()), resolution);
            editor.apply();
        }
    }

    /**
     * Finds the settings fragment
     */
    private PreferenceFragment findSettingsFragment() {
        return (PreferenceFragment) getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
    }

    /**
     * While the screen is locked, back only shows the locked notice. With settings open and a
     * single back-stack entry, the title bar, window preferences and preview are restored before
     * super pops the fragment. An open popup is closed, and that consumes the press.
     */
    @Override
    public void onBackPressed() {
        PreferenceFragment fragment = findSettingsFragment();
        if (screenLocked) {
            previewController.showToast(lockMessages, R.string.screen_is_locked);
        } else {
            if (fragment != null) {
                // settings fragment open
                if (getFragmentManager().getBackStackEntryCount() == 1) {
                    // Closing the last settings entry restores the main screen before super pops
                    // the fragment.
                    findViewById(R.id.title_bar).setVisibility(View.GONE);
                    applyWindowPreferences();
                    refreshPreview();
                } else {
                    // With deeper entries, the fragment handles the press first, and super then
                    // pops the stack.
                    fragment.handleBackPressed();
                }
            } else if (isOverlayShowing()) {
                closeFloatingPanels();
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Determine the immersive mode based on the settings
     */
    public boolean isImmersiveGuiEnabled() {
        // Immersive mode needs API 19 or later. The gui and everything settings both count; the
        // low-profile default does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String immersive = sp.getString(PrefKeys.getImmersiveModePreferenceKey(), "immersive_mode_low_profile");
            if (immersive.equals("immersive_mode_gui") || immersive.equals("immersive_mode_everything")) {
                return true;
            }
        }
        return false;
    }

    public boolean isImmersiveEverythingEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String immersive = sp.getString(PrefKeys.getImmersiveModePreferenceKey(), "immersive_mode_low_profile");
            if (immersive.equals("immersive_mode_everything")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pending hide task, kept so that a new schedule can cancel the previous one.
     */
    private Handler hideHandler = null;
    private Runnable hideRunnable = null;

    /**
     * Cancels any pending hide and schedules a new one, so the bars go away 5000 ms after the
     * latest trigger. When the time comes, the hide is skipped if the window was handed over, a
     * popup is open or immersive mode was turned off.
     */
    private void scheduleHideSystemUi() {
        if (hideHandler != null && hideRunnable != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
        hideHandler = new Handler();
        hideHandler.postDelayed(hideRunnable = new Runnable() {//Delay setting interface behavior
            @Override
            public void run() {
                if (!manualWindowMode && !isOverlayShowing() && isImmersiveGuiEnabled()) {
                    setImmersiveMode(true);
                }
            }
        }, 5000);
    }

    /**
     * Without immersive GUI mode, the flags are applied at once (low profile or visible); with it,
     * the bars are hidden after the 5 s delay.
     */
    public void restoreSystemUi() {
        if (!isImmersiveGuiEnabled()) {
            setImmersiveMode(true);
        } else {
            scheduleHideSystemUi();
        }
    }

    /**
     * Applies the system UI flags for the immersive mode setting, or clears them
     */
    void setImmersiveMode(boolean on) {
        // on chooses one of three states. Full immersive mode (fullscreen, hidden navigation)
        // applies to the gui and everything settings on API 19 or later. Low profile applies to
        // the low-profile setting, and plain visible to anything else. off makes the bars plainly
        // visible.
        if (on) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isImmersiveGuiEnabled()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getString(PrefKeys.getImmersiveModePreferenceKey(), "immersive_mode_low_profile").equals("immersive_mode_low_profile")) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    void onPreviewChanged(boolean changed) {
    }

    /**
     * Locks the screen to portrait and applies the keep-on and show-when-locked settings.
     */
    @SuppressWarnings("deprecation")
    public void applyWindowPreferences() {
        // Reapplies the screen settings after releaseWindowPreferences: the portrait lock,
        // keep-screen-on and show-when-locked (both default to true), and the system UI mode.
        // Clearing manualWindowMode at the end re-enables the checks that depend on it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Always portrait. releaseWindowPreferences releases this.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The keep-on and show-when-locked flags are added or cleared explicitly each time, so a
        // preference turned off in settings takes effect here.
        if (sharedPreferences.getBoolean(PrefKeys.getKeepDisplayOnPreferenceKey(), true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (sharedPreferences.getBoolean(PrefKeys.getShowWhenLockedPreferenceKey(), true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        onPreviewChanged(false);
        restoreSystemUi();

        manualWindowMode = false;
    }

    /**
     * Releases the orientation, window flags and brightness while another UI (settings, dialogs) is shown.
     * Call applyWindowPreferences() to reapply the settings afterwards.
     */
    @SuppressWarnings("deprecation")
    public void releaseWindowPreferences() {
        // Every flag that applyWindowPreferences sets is cleared here, along with the
        // screen-brightness override, so settings and dialogs run under the system defaults.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Default the brightness
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);

        setImmersiveMode(false);
        this.manualWindowMode = true;
    }

    /**
     * Makes the black cover over the UI transparent or opaque
     */
    public void setHideContainerTransparent(boolean transparent) {
        // The background is black either way; transparent only switches alpha between 0 and 1. The
        // folder and save-location dialogs make the cover opaque, and their exit paths make it
        // transparent again.
        ViewGroup hide = (ViewGroup) findViewById(R.id.hide_container);
        hide.setBackgroundColor(Color.BLACK);

        hide.setAlpha(transparent ? 0.0f : 1.0f);
    }

    /**
     * 重置图库缩略图
     */
    private void resetGalleryThumbnail() {
        // The padding is read before the image is swapped and restored afterwards, so the default
        // icon keeps the same inset.
        CircleImageView galleryImageButton = (CircleImageView) findViewById(R.id.gallery);
        int padding_bottom = galleryImageButton.getPaddingBottom();
        int padding_top = galleryImageButton.getPaddingTop();
        int padding_right = galleryImageButton.getPaddingRight();
        int padding_left = galleryImageButton.getPaddingLeft();

        galleryImageButton.setImageBitmap(null);

        galleryImageButton.setImageResource(R.drawable.gallery);
        galleryImageButton.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        galleryBitmap = null;
    }

    /**
     * Crops the thumbnail to a centred square before showing it and keeps the result in
     * galleryBitmap. For example, 300 wide by 400 high keeps rows 50 to 349, and 400 by 300 keeps
     * columns 50 to 349.
     */
    void setGalleryThumbnail(Bitmap thumbnail) {
        final CircleImageView galleryImageButton = (CircleImageView) findViewById(R.id.gallery);

        int height = thumbnail.getHeight();
        int width = thumbnail.getWidth();
        if (height > width) {
            //Crop the height
            thumbnail = Bitmap.createBitmap(thumbnail, 0, (height - width) / 2, width, width);
        } else {
            thumbnail = Bitmap.createBitmap(thumbnail, (width - height) / 2, 0, height, height);//Crop the width

        }
        galleryImageButton.setImageBitmap(thumbnail);
        galleryBitmap = thumbnail;
    }

    /**
     * Loads the thumbnail of the latest photo or video into the gallery button
     */
    public void loadGalleryThumbnail() {
        // Finds the newest photo or video off the UI thread, fetches its mini thumbnail from
        // MediaStore and rotates it to the stored orientation. onPostExecute then shows it, or the
        // default icon, on the UI thread. No thumbnail is fetched while the keyguard restricts
        // input, so the default icon shows on the lock screen.
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                StorageUtils.Media currentMedia = cameraSetup.getStorageUtils().getLatestMedia();//Get the latest media
                KeyguardManager keyguard_manager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                boolean is_locked = keyguard_manager != null && keyguard_manager.inKeyguardRestrictedInputMode();
                Bitmap thumbnail = null;

                if (currentMedia != null && getContentResolver() != null && !is_locked) {
                    try {
                        if (currentMedia.video) {
                            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
                                    currentMedia.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                        } else {
                            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                                    currentMedia.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                        }
                    } catch (NoClassDefFoundError exception) {
                        // A NoClassDefFoundError from the thumbnail call leaves thumbnail null,
                        // and the button falls back to the default icon.
                        exception.printStackTrace();
                        thumbnail = null;
                    }
                    if (thumbnail != null && currentMedia.orientation != 0) {//Rotate the thumbnail to its orientation
                        Matrix matrix = new Matrix();
                        // Rotation is about the thumbnail's centre by currentMedia.orientation
                        // degrees. Any failure while rotating keeps the unrotated thumbnail.
                        matrix.setRotate(currentMedia.orientation, (float) thumbnail.getWidth() * 0.5f, (float) thumbnail.getHeight() * 0.5f);
                        try {
                            Bitmap rotated_thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                                    thumbnail.getHeight(), matrix, true);
                            // careful, as rotated_thumbnail is sometimes not a copy!
                            if (rotated_thumbnail != thumbnail) {
                                thumbnail.recycle();
                                thumbnail = rotated_thumbnail;
                            }
                        } catch (Throwable exception) {
                        }
                    }
                }
                return thumbnail;
            }

            protected void showThumbnail(Bitmap thumbnail) {
                // The storage helper is told that loading finished, whether or not a thumbnail was
                // found.
                cameraSetup.getStorageUtils().onThumbnailLoaded();
                if (thumbnail != null) {
                    //Display an image
                    setGalleryThumbnail(thumbnail);
                } else {//Display the default image
                    resetGalleryThumbnail();
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showThumbnail(bitmap);
            }
        };
        task.execute();
    }

    /**
     * Starts or stops a repeating glow on the gallery button, posting the work to the UI thread.
     * The animator is built once and reused. It multiplies the icon by white whose alpha swings
     * from 200 to 63 over 500 ms and back, repeating without end.
     */
    void setGalleryPulsing(final boolean pulse) {
        runOnUiThread(new Runnable() {
            public void run() {
                final CircleImageView galleryButton = (CircleImageView) findViewById(R.id.gallery);

                if (pulse) {
                    if (galleryGlowAnimator == null) {
                        galleryGlowAnimator = ValueAnimator.ofInt(Color.argb(200, 255, 255, 255),
                                Color.argb(63, 255, 255, 255));
                        galleryGlowAnimator.setEvaluator(new ArgbEvaluator());
                        //Animation properties
                        galleryGlowAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        galleryGlowAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        galleryGlowAnimator.setDuration(500);
                        galleryGlowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator animation) {
                                galleryButton.setColorFilter((Integer) animation.getAnimatedValue(),
                                        PorterDuff.Mode.MULTIPLY);
                            }
                        });
                    }
                    galleryGlowAnimator.start();//启动动画
                } else {
                    if (galleryGlowAnimator != null) {
                        galleryGlowAnimator.cancel();
                    }
                }
                galleryButton.setColorFilter(null);
            }
        });
    }

    /**
     * Open photos or videos
     */
    public void clickedGallery(View view) {
        // Opens the most recent media in a viewer. The URI is the last scanned one, else the
        // latest media entry, and is kept only if it can be opened for reading; otherwise the
        // images collection is opened. The review action is tried first, then a plain view, and a
        // toast shows when no app handles either.
        Analytics.logEvent(this, "main_click_gallery");

        Uri uri = cameraSetup.getStorageUtils().getLastMediaScanned();

        if (uri == null) {
            StorageUtils.Media currentMedia = cameraSetup.getStorageUtils().getLatestMedia();
            if (currentMedia != null) {
                uri = currentMedia.uri;
            }
        }
        if (uri != null) {
            // check uri exists
            boolean ok = true;

            try {
                // Opening a read descriptor checks that the entry still exists and can be read;
                // the descriptor is closed straight away.
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    ok = false;
                } else {
                    pfd.close();
                }
            } catch (IOException exception) {
                ok = false;
            }

            if (!ok) {
                uri = null;
            }
        }

        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        if (!testProject) {
            try {
                // When no activity handles the review action, the catch falls back to a plain view
                // intent.
                Intent intent = new Intent("com.android.camera.action.REVIEW", uri);
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // fall back to VIEW when no app handles REVIEW
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    this.previewController.showToast((MessageQueue) null, R.string.no_gallery_app);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openSafTreePicker(boolean show_toast) {
        // Stores the flag so onActivityResult knows whether to restore the window. Request code 42
        // links the picker's result back to onActivityResult.
        this.awaitingSafResult = show_toast;
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 42);
    }

    /**
     * Creates the SAF history on first use, seeded with this URI, before moving the URI to the
     * front.
     */
    public void addSafSaveLocation(String filename) {
        if (safLocationHistory == null) {
            safLocationHistory = new LocationHistory(this, "save_location_history_saf", filename);
        }
        safLocationHistory.updateFolderHistory(filename, true); // this both adds and moves to the front
    }

    /**
     * Handles the folder picker (code 42). A chosen tree gets persistable read and write
     * permission, limited to the flags the result actually granted, and is saved as the SAF
     * location and added to its history. A cancel with no SAF folder on record turns SAF off and
     * says so.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 42) {
            if (resultCode == RESULT_OK && resultData != null) {
                Uri treeUri = resultData.getData();

                int takeFlags = resultData.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PrefKeys.getSaveLocationSAFPreferenceKey(), treeUri.toString());
                editor.apply();
                addSafSaveLocation(treeUri.toString());
            } else {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                if (sharedPreferences.getString(PrefKeys.getSaveLocationSAFPreferenceKey(), "").length() == 0) {
                    // no SAF folder chosen yet, so disable SAF
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(PrefKeys.getUsingSAFPreferenceKey(), false);
                    editor.apply();
                    this.previewController.showToast((MessageQueue) null, R.string.saf_cancelled);
                }
            }
            // The window settings and the cover are restored here only when the picker was opened
            // with false.
            if (!awaitingSafResult) {
                applyWindowPreferences();
                setHideContainerTransparent(true);
            }
        }
    }

    /**
     * A null folder is ignored, and an unchanged one writes nothing. After a change, the storage
     * helper's current location is moved to the front of the local history.
     */
    public void setSaveLocation(String save_folder) {
        if (save_folder != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (!cameraSetup.getStorageUtils().getSaveLocation().equals(save_folder)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PrefKeys.getSaveLocationPreferenceKey(), save_folder);
                editor.apply();

                saveLocationHistory.updateFolderHistory(getStorageAccess().getSaveLocation(), true);
            }
        }
    }

    /**
     * Returns from the sticker grid to the list of sticker types.
     */
    public void clickedStickerBack(View view) {
        findViewById(R.id.ll_stickers).setVisibility(View.GONE);
        findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);

    }

    /**
     * Makes the cover opaque and hands over the window before showing the folder chooser.
     * FolderDialog.onDismiss reverses both and saves the choice.
     */
    private void showFolderDialog() {
        setHideContainerTransparent(false);
        this.releaseWindowPreferences();

        FolderDialog fragment = new FolderDialog();
        fragment.show(getFragmentManager(), "FOLDER_FRAGMENT");
    }

    /**
     * Lets the user pick a save location from the history
     */
    private void showSaveLocationDialog() {
        // With at most one history entry there is nothing to choose from, so the SAF picker or the
        // folder dialog opens directly. Otherwise a list shows the history newest first, followed
        // by the clear-history and choose-another entries.
        if (this.cameraSetup.getStorageUtils().isUsingSAF()) {
            if (this.safLocationHistory == null || this.safLocationHistory.size() <= 1) {
                openSafTreePicker(false);
                return;
            }
        } else if (this.saveLocationHistory.size() <= 1) {
            // go straight to dialog if there is no history to choose from
            showFolderDialog();
            return;
        }

        LocationHistory history = null;
        if (this.cameraSetup.getStorageUtils().isUsingSAF()) {
            history = this.safLocationHistory;
        } else {
            history = this.saveLocationHistory;
        }
        this.setHideContainerTransparent(false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.choose_save_location);
        // Two slots beyond the history hold the clear and choose-another entries. For example, a
        // history of 3 fills items 0 to 2 with folders, newest first, item 3 with clear and item 4
        // with choose another.
        CharSequence[] items = new CharSequence[history.size() + 2];
        int index = 0;
        for (int i = 0; i < history.size(); i++) {
            // A SAF entry is shown as a file path when its document URI maps to one, and as the
            // URI text otherwise.
            String string = history.get(history.size() - 1 - i);
            if (this.cameraSetup.getStorageUtils().isUsingSAF()) {
                // SAF mode: show the file path if there is one
                File file = this.cameraSetup.getStorageUtils().getFileFromDocumentUri(Uri.parse(string), true);
                if (file != null) {
                    string = file.getAbsolutePath();
                }
            }
            items[index++] = string;
        }
        final int clear_index = index;
        items[index++] = getResources().getString(R.string.clear_folder_history);
        final int new_location_index = index;
        items[index++] = getResources().getString(R.string.choose_another_folder);
        final LocationHistory fhistory = history;
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                // Clearing asks for confirmation in a second dialog. Each of its answers, and a
                // cancel, reapplies window preferences and clears the cover.
                if (which == clear_index) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(R.string.clear_folder_history);
                    alert.setMessage(R.string.clear_folder_history_question);
                    alert.setPositiveButton(R.string.answer_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // delete
                                    if (MainActivity.this.cameraSetup.getStorageUtils().isUsingSAF()) {
                                        clearSafHistory();
                                    } else {
                                        clearLocalHistory();
                                    }
                                    // make sure options reset
                                    applyWindowPreferences();
                                    // make sure visible again
                                    MainActivity.this.setHideContainerTransparent(true);
                                }
                            }).setNegativeButton(R.string.answer_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // make sure options reset
                                    applyWindowPreferences();
                                    // make sure visible again
                                    MainActivity.this.setHideContainerTransparent(true);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                            // make sure options reset
                            applyWindowPreferences();
                            // make sure visible again
                            MainActivity.this.setHideContainerTransparent(true);
                        }
                    }).show();
                } else if (which == new_location_index) {
                    // Choose another opens the SAF picker or the folder dialog, depending on the
                    // storage mode.
                    if (MainActivity.this.cameraSetup.getStorageUtils().isUsingSAF()) {
                        openSafTreePicker(false);
                    } else {
                        showFolderDialog();
                    }
                } else {
                    // A chosen folder is written to the SAF or the local save-location key and
                    // moved to the front of that history.
                    if (which >= 0 && which < fhistory.size()) {
                        // array is indexed in order of most-recent first, but LocationHistory is stored in order of least-recent first
                        String save_folder = fhistory.get(fhistory.size() - 1 - which);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        if (MainActivity.this.cameraSetup.getStorageUtils().isUsingSAF()) {
                            editor.putString(PrefKeys.getSaveLocationSAFPreferenceKey(), save_folder);
                        } else {

                            editor.putString(PrefKeys.getSaveLocationPreferenceKey(), save_folder);
                        }
                        editor.apply();

                        fhistory.updateFolderHistory(save_folder, true);
                    }
                    // make sure options reset
                    applyWindowPreferences();
                    // make sure visible again
                    MainActivity.this.setHideContainerTransparent(true);
                }
            }
        });
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                // make sure options reset
                applyWindowPreferences();
                // make sure visible again
                MainActivity.this.setHideContainerTransparent(true);
            }
        });
        alertBuilder.show();
        // The window is handed over only after the dialog is shown. Every exit path of the dialog
        // reapplies the settings through applyWindowPreferences and makes the cover transparent
        // again.
        this.releaseWindowPreferences();
    }

    public void clearLocalHistory() {
        this.saveLocationHistory.clearFolderHistory(getStorageAccess().getSaveLocation());
    }

    public void clearSafHistory() {
        this.safLocationHistory.clearFolderHistory(getStorageAccess().getSaveLocationSAF());
    }

    /**
     * Copies the list into a String array under key. A null list leaves the key out of the Bundle.
     */
    private static void putStringList(Bundle bundle, String key, List<String> values) {
        if (values != null) {
            String[] values_arr = new String[values.size()];
            int i = 0;
            for (String str : values) {
                values_arr[i] = str;
                i++;
            }
            bundle.putStringArray(key, values_arr);
        }
    }

    public void clickedShare(View view) {
        cameraSetup.shareLastImage();
    }

    public void clickedTrash(View view) {
        cameraSetup.trashLastImage();
    }

    /**
     * Steps the camera colour effect through the supported list, wrapping after the last entry. An
     * unknown saved effect gives -1 and moves to the first. Without supported effects only a toast
     * is shown.
     */
    public void clickedSwitchFilter(View view) {
        final List<String> filter_entries_list = previewController.getSupportedColorEffects();
        if (filter_entries_list != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String saved_filter = sp.getString(PrefKeys.getColorEffectPreferenceKey(), "none");
            int current_index = filter_entries_list.indexOf(saved_filter);
            current_index = (current_index == filter_entries_list.size() - 1 ? 0 : current_index + 1);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PrefKeys.getColorEffectPreferenceKey(), filter_entries_list.get(current_index));
            editor.apply();
            refreshPreview();
            showFilterName(filter_entries_list.get(current_index));
        } else {
            Toast.makeText(this, R.string.do_not_support, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the name at full opacity, fades it out over 2 s and then hides it. none is displayed
     * as normal.
     */
    private void showFilterName(String filterName) {
        final TextView currentFilterName = (TextView) findViewById(R.id.current_filter);
        if (filterName.equals("none")) {
            filterName = "normal";
        }
        currentFilterName.setText(filterName);

        // Cancelling the running fade fires its end listener, which hides the view, so visibility
        // is set again after the cancel.
        if (this.filterAnimator != null) {
            filterAnimator.cancel();
        }

        currentFilterName.setVisibility(View.VISIBLE);

        this.filterAnimator = ObjectAnimator.ofFloat(currentFilterName, "alpha", 1.0F, 0.0F);
        this.filterAnimator.setDuration(2000);

        this.filterAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                currentFilterName.setVisibility(View.GONE);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.filterAnimator.start();
    }

    /**
     * Opens the sticker-type list in standard photo mode; other modes only explain why stickers
     * are unavailable. The click is logged either way.
     */
    public void clickedSticker(final View view) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String mode = sp.getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
        if (mode.equals("preference_photo_mode_std")) {
            showOptionPanel(R.id.rv_sticker_type);//Function bar

            stickerPanelPending = true;

        } else {
            switch (mode) {
                case "preference_photo_mode_hdr":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_sticker_in_hdr));

                    break;

                case "preference_photo_mode_dro":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_sticker_in_dro));

                    break;

                case "preference_photo_mode_expo_bracketing":
                    previewController.showToast(defaultMessages, getResources().getString(R.string.do_not_support_sticker_in_expo));

                    break;

            }
        }

        Analytics.logEvent(this, "main_click_stickers");
    }

    /**
     * Collapses ll_function towards its right edge by scaling X to 0 over 400 ms, then hides it
     * and shows conceal_circle. If an option panel is up, the shutter moves to sit above the
     * bottom bar instead of rl_function.
     */
    public void clickedConceal(View view) {
        final View llfunction = findViewById(R.id.ll_function);
        final View conceal_circle = findViewById(R.id.conceal_circle);

        findViewById(R.id.conceal).setVisibility(View.INVISIBLE);
        // A pivot at the full width keeps the right edge fixed while the bar shrinks.
        llfunction.setPivotX(llfunction.getWidth());
        llfunction.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llfunction.setVisibility(View.INVISIBLE);
                conceal_circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).scaleX(0).setDuration(400).start();

        functionBarShown = true;

        if (panelOpen) {
            View bottom_bar = findViewById(R.id.bottom_bar);
            View take_photo = findViewById(R.id.take_photo);

            RelativeLayout.LayoutParams lpBottomBar = (RelativeLayout.LayoutParams) bottom_bar.getLayoutParams();
            RelativeLayout.LayoutParams lpTakePhoto = (RelativeLayout.LayoutParams) take_photo.getLayoutParams();

            take_photo.animate().translationY(-((lpTakePhoto.topMargin - lpBottomBar.topMargin) + take_photo.getHeight())).setDuration(400).start();

        }
    }

    /**
     * Expands ll_function back to full width and, if a panel is open, lifts the shutter to clear
     * rl_function. On the first expansion, while the hint key is still true, the function list
     * also nudges forward and back once. The key is then set false, so the hint plays at most
     * once.
     */
    public void clickedConcealCircle(View view) {
        Analytics.logEvent(this, "main_click_function_button");
        final View llfunction = findViewById(R.id.ll_function);
        final View conceal_circle = findViewById(R.id.conceal_circle);
        final View conceal = findViewById(R.id.conceal);

        conceal_circle.setVisibility(View.INVISIBLE);
        llfunction.setVisibility(View.VISIBLE);
        llfunction.setPivotX(llfunction.getWidth());
        conceal.setVisibility(View.VISIBLE);
        // setListener(null) first drops the collapse listener that clickedConcealCircle's sibling
        // left on the shared view animator, before the new one is attached.
        llfunction.animate().setListener(null).scaleX(1).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                boolean showHint = sp.getBoolean(PrefKeys.getShowFunctionHintKey(), true);

                if (showHint) {
                    // scroll the function bar forward and back once as a hint
                    final RecyclerView rv = (RecyclerView) findViewById(R.id.rv_function);

                    AnimatorSet hintAnimator = new AnimatorSet();

                    // Each animator emits values rising from 0 to 40 over 300 ms and scrolls by
                    // each emitted value, forward in the first and backward in the second. The
                    // AnimatorSet runs them one after the other.
                    ValueAnimator backAndForwardValue = ValueAnimator.ofInt(40);
                    backAndForwardValue.setDuration(300);
                    backAndForwardValue.setInterpolator(new LinearInterpolator());
                    backAndForwardValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            rv.scrollBy(value, 0);
                        }
                    });

                    ValueAnimator fromAndBackValue = ValueAnimator.ofInt(40);
                    fromAndBackValue.setDuration(300);
                    fromAndBackValue.setInterpolator(new LinearInterpolator());
                    fromAndBackValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            rv.scrollBy(-value, 0);
                        }
                    });

                    hintAnimator.play(backAndForwardValue).before(fromAndBackValue);

                    hintAnimator.start();

                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(PrefKeys.getShowFunctionHintKey(), false);
                editor.apply();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        functionBarShown = false;

        if (panelOpen) {
            View rlFunction = findViewById(R.id.rl_function);
            View take_photo = findViewById(R.id.take_photo);

            RelativeLayout.LayoutParams lpRlFunction = (RelativeLayout.LayoutParams) rlFunction.getLayoutParams();
            RelativeLayout.LayoutParams lpTakePhoto = (RelativeLayout.LayoutParams) take_photo.getLayoutParams();

            take_photo.animate().translationY(-((lpTakePhoto.topMargin - lpRlFunction.topMargin) + take_photo.getHeight())).setDuration(400).start();

        }
    }

    /**
     * The public entry point for the shutter, noise and speech triggers; it only delegates to
     * performCapture.
     */
    public void requestCapture() {
        performCapture();
    }

    /**
     * Closes popups, lets the camera setup react if the sensor helper is active, then asks the
     * controller to take the picture.
     */
    void performCapture() {
        closeFloatingPanels();
        if (this.cameraSetup.getSensorHelper().isActive()) {
            this.cameraSetup.onCaptureWhileActive();
        }
        previewController.takePicturePressed();
    }

    /**
     * Passes touches on the locker view to the unlock gesture detector
     */
    void enableLockerTouch() {
        // Every touch on the locker view goes to the gesture detector. Its onDown returns true, so
        // the view keeps receiving the rest of the gesture until a fling unlocks.
        findViewById(R.id.locker).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View arg0, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        screenLocked = true;
    }

    /**
     * Stops listening for unlock gestures
     */
    void disableLockerTouch() {
        findViewById(R.id.locker).setOnTouchListener(null);
        screenLocked = false;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * The null checks let this run even if onCreate did not get as far as creating the
     * controllers.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (previewController != null) {
            previewController.onSaveInstanceState(state);
        }
        if (cameraSetup != null) {
            cameraSetup.onSaveInstanceState(state);
        }
    }

    /**
     * Sets up the zoom, focus, ISO, exposure time, white balance and exposure seekbars
     */
    void setupSeekBars() {
        // Sets up each camera seek bar from the current camera's limits and values. Listeners are
        // removed before setMax and setProgress and attached again afterwards, so the programmatic
        // changes do not call back into the camera. First, the 4K flag is cleared when Camera2 is
        // in use or when the camera already lists a video size of at least 3840x2160.
        if (this.isVideo4kEnabled() && previewController.usingCamera2API()) {
            disableVideo4k();
        }
        if (this.isVideo4kEnabled() && previewController.getVideoQualityHandler().getSupportedVideoSizes() != null) {
            for (CameraParameters.Size size : previewController.getVideoQualityHandler().getSupportedVideoSizes()) {
                if (size.width >= 3840 && size.height >= 2160) {
                    disableVideo4k();
                }
            }
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final SeekBar zoom_seek_bar = (SeekBar) findViewById(R.id.zoom_seekbar);
        if (previewController.supportsZoom()) {
            zoom_seek_bar.setOnSeekBarChangeListener(null);
            zoom_seek_bar.setMax(previewController.getMaxZoom());
            // Zoom progress is the camera's zoom index, from 0 to getMaxZoom, and the title shows
            // the controller's zoom ratio string.
            zoom_seek_bar.setProgress(previewController.getCameraParameters().getZoom());

            ((MySeekBar) zoom_seek_bar).setTitleText("x " + previewController.getZoomRatioString());

            ((MySeekBar) zoom_seek_bar).showTitle();
            zoom_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    previewController.zoomTo(progress);
                    previewController.setLastZoomTime(System.currentTimeMillis());
                    ((MySeekBar) zoom_seek_bar).setTitleText("x " + previewController.getZoomRatioString());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            zoom_seek_bar.setVisibility(View.GONE);
        }

        View takePhotoButton = findViewById(R.id.take_photo);
        if (sp.getBoolean(PrefKeys.getShowTakePhotoPreferenceKey(), true)) {
            if (!uiController.isHidingControls()) {
                takePhotoButton.setVisibility(View.VISIBLE);
            }
        } else {
            takePhotoButton.setVisibility(View.INVISIBLE);
        }

        final SeekBar focus_seek_bar = (SeekBar) findViewById(R.id.focus_seekbar);
        focus_seek_bar.setOnSeekBarChangeListener(null);
        {
            double current_focus_distance = previewController.getCameraParameters().getFocusDistance();

            // The focus bar spans 0 to the minimum focus distance on the exponential scale, and
            // onProgressChanged maps back with expScale. For example, a minimum of 10 with
            // progress 500 gives 10 × 0.091 ≈ 0.91.
            this.setSeekBarExpProgress(focus_seek_bar, 0.0, previewController.getMinimumFocusDistance(), current_focus_distance);
        }
        focus_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double new_focus_distance_fraction = (double) progress / seekbarResolution;
                float new_focus_distance = (float) (expScale(new_focus_distance_fraction) * previewController.getMinimumFocusDistance());

                previewController.setFocusDistance(new_focus_distance);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Visible only in focus_mode_manual2. INVISIBLE keeps the bar's space in the layout.
        focus_seek_bar.setVisibility(previewController.getCurrentFocusValue() != null && this.getPreviewController().getCurrentFocusValue().equals("focus_mode_manual2") ? View.VISIBLE : View.INVISIBLE);

        if (previewController.supportsISORange()) {
            final SeekBar iso_seek_bar = (SeekBar) findViewById(R.id.iso_seekbar);
            iso_seek_bar.setOnSeekBarChangeListener(null);

            // ISO uses the logarithmic mapping. For example, with 100..1600, progress 250 gives
            // about 100 × 16^0.25 = 200, and the int cast truncates the result.
            this.setSeekBarLogProgress(iso_seek_bar, previewController.getMinimumISO(), previewController.getMaximumISO(), previewController.getCameraParameters().getISO());
            iso_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    double new_iso_fraction = (double) progress / seekbarResolution;
                    int new_iso = (int) expScaleRange(new_iso_fraction, previewController.getMinimumISO(), previewController.getMaximumISO());
                    previewController.setISO(new_iso);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Exposure time is set up only when an ISO range exists. It uses the same logarithmic
            // mapping, in whatever units the controller reports.
            if (previewController.supportsExposureTime()) {
                final SeekBar exposure_time_seek_bar = (SeekBar) findViewById(R.id.exposure_time_seekbar);
                exposure_time_seek_bar.setOnSeekBarChangeListener(null);

                this.setSeekBarLogProgress(exposure_time_seek_bar, previewController.getMinimumExposureTime(), previewController.getMaximumExposureTime(), previewController.getCameraParameters().getExposureTime());
                exposure_time_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        double new_exposure_time_fraction = (double) progress / seekbarResolution;
                        long new_exposure_time = (long) expScaleRange(new_exposure_time_fraction, previewController.getMinimumExposureTime(), previewController.getMaximumExposureTime());
                        previewController.setExposureTime(new_exposure_time);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }

        if (previewController.getSupportedWhiteBalances() != null) {
            if (previewController.supportsWhiteBalanceTemperature()) {
                final SeekBar white_balance_seek_bar = (SeekBar) findViewById(R.id.white_balance_seekbar);
                white_balance_seek_bar.setOnSeekBarChangeListener(null);
                final int min_temperature = previewController.getMinimumWhiteBalanceTemperature();

                // The temperature is offset by the minimum so that progress starts at 0. For
                // example, a range of 2000 to 8000 gives a max of 6000, and a current 5500 sets
                // progress 3500.
                white_balance_seek_bar.setMax(previewController.getMaximumWhiteBalanceTemperature() - min_temperature);
                white_balance_seek_bar.setProgress(previewController.getCameraParameters().getWhiteBalanceTemperature() - min_temperature);
                white_balance_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int new_white_balance_temperature = min_temperature + progress;
                        previewController.setWhiteBalanceTemperature(new_white_balance_temperature);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }

        if (previewController.supportsExposures()) {
            //Exposure elements.
            final int min_exposure = previewController.getMinimumExposure();

            final SeekBar exposure_seek_bar = (SeekBar) findViewById(R.id.exposure_seekbar);
            exposure_seek_bar.setOnSeekBarChangeListener(null);
            // Exposure compensation is offset the same way. For example, a range of -12..12 gives
            // a max of 24, a current value of 0 sets progress 12, and progress 15 sends +3 to the
            // camera.
            exposure_seek_bar.setMax(previewController.getMaximumExposure() - min_exposure);
            exposure_seek_bar.setProgress(previewController.getCurrentExposure() - min_exposure);

            ((MySeekBar) exposure_seek_bar).setTitleText(previewController.getExposureCompensationString(previewController.getCurrentExposure()));

            ((MySeekBar) exposure_seek_bar).showTitle();

            exposure_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    previewController.setExposure(min_exposure + progress);
                    previewController.setLastExposureTime(System.currentTimeMillis());
                    ((MySeekBar) exposure_seek_bar).setTitleText(previewController.getExposureCompensationString(min_exposure + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The plus and minus buttons step exposure by one through adjustExposure.
            final ZoomControls exposure_seek_bar_zoom = (ZoomControls) findViewById(R.id.exposure_seekbar_zoom);
            exposure_seek_bar_zoom.setOnZoomInClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adjustExposure(1);
                }
            });
            exposure_seek_bar_zoom.setOnZoomOutClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adjustExposure(-1);
                }
            });
        }

        uiController.updateSeekbarsVisibility();
        uiController.setTakePhotoIcon();
        uiController.setSwitchCameraIcon();
        // The settings summary is skipped during a filter refresh.
        if (!this.filterRefreshing) {
            updateInfoText(false);
        }
    }

    public boolean isAutoStabiliseSupported() {
        return this.autoStabiliseSupported;
    }

    public boolean supportsCamera2Api() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * HDR needs API 21 or later, the large memory class that enables auto-stabilise, and
     * exposure-bracketing support.
     */
    public boolean supportsHdr() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.isAutoStabiliseSupported() && previewController.supportsExpoBracketing();
    }

    public boolean supportsExpoBracketing() {
        return previewController.supportsExpoBracketing();
    }

    private int getMaxExpoBracketingImages() {
        return previewController.maxExpoBracketingNImages();
    }


    public boolean isVideo4kEnabled() {
        return this.video4kSupported;
    }

    public boolean isCamera2Supported() {
        return this.camera2Supported;
    }

    /**
     * Cleared by setupSeekBars; nothing in this class sets it back.
     */
    private void disableVideo4k() {
        this.video4kSupported = false;
    }

    /**
     * Returns an estimate of the free space in the save folder.
     *
     * @return Free space in MB, or -1 if it can't be determined.
     */
    public long getFreeSpaceMb() {
        // Measures the save folder. When the folder is null or StatFs rejects it with
        // IllegalArgumentException, and the location is a relative non-SAF one, the base folder is
        // measured instead. For example, 4096-byte blocks with 262144 available give 1073741824
        // bytes, i.e. 1024 MB. Any other failure returns -1.
        long free_space;
        try {
            File folder = this.cameraSetup.getStorageUtils().getImageFolder();
            if (folder == null) {
                throw new IllegalArgumentException();
            }
            StatFs statFs = new StatFs(folder.getAbsolutePath());
            // cast to long to avoid overflow!
            long blocks = statFs.getAvailableBlocks();
            free_space = (statFs.getBlockSize() * blocks) / 1048576;
        } catch (IllegalArgumentException exception) {
            // this can happen if folder doesn't exist, or don't have read access
            try {
                // A save location starting with / is absolute, so there is no base folder to fall
                // back on.
                if (!this.cameraSetup.getStorageUtils().isUsingSAF() && !this.cameraSetup.getStorageUtils().getSaveLocation().startsWith("/")) {
                    // try the fallback
                    File folder = StorageUtils.getBaseFolder();
                    StatFs statFs = new StatFs(folder.getAbsolutePath());
                    // cast to long to avoid overflow!
                    long blocks = statFs.getAvailableBlocks();
                    return (statFs.getBlockSize() * blocks) / 1048576;
                }
            } catch (IllegalArgumentException fallbackException) {

            }
            free_space = -1;
        }
        return free_space;
    }

    public CameraController getPreviewController() {
        return previewController;
    }

    public UiController getUiController() {
        return uiController;
    }

    public CameraSetup getCameraSetup() {
        return cameraSetup;
    }

    public CameraHelper getCameraHelper() {
        return cameraHelper;
    }

    public StorageUtils getStorageAccess() {
        return this.cameraSetup.getStorageUtils();
    }

    /**
     * Builds the text describing the current camera settings
     */
    private void updateInfoText(boolean immediately) {
        // Builds a multi-line summary of non-default settings for photo or video mode.
        // showInfoAsToast turns false as soon as anything beyond the basic size line is added. The
        // method returns early when no camera is open or while the window is handed over.
        String infoText = "";
        boolean showInfoAsToast = true;

        CameraParameters parameters = previewController.getCameraParameters();
        if (parameters == null || this.manualWindowMode) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Video mode information
        if (previewController.isVideo()) {
            CamcorderProfile profile = previewController.getCamcorderProfile();

            String bitrate_string = "";
            // Bitrates of 10,000,000 and above show in Mbps, those from 10,000 in Kbps, and
            // smaller ones in bps, using integer division. For example, 12,500,000 gives 12Mbps
            // and 500,000 gives 500Kbps.
            if (profile.videoBitRate >= 10000000)
                bitrate_string = profile.videoBitRate / 1000000 + "Mbps";
            else if (profile.videoBitRate >= 10000)
                bitrate_string = profile.videoBitRate / 1000 + "Kbps";
            else
                bitrate_string = profile.videoBitRate + "bps";
            infoText = getResources().getString(R.string.video) + ": " + profile.videoFrameWidth + "x" + profile.videoFrameHeight + ", " + profile.videoFrameRate + "fps, " + bitrate_string;

            boolean record_audio = sharedPreferences.getBoolean(PrefKeys.getRecordAudioPreferenceKey(), true);
            if (!record_audio) {
                infoText += "\n" + getResources().getString(R.string.audio_disabled);
                showInfoAsToast = false;
            } else {
                showInfoAsToast = true;
            }
            String max_duration_value = sharedPreferences.getString(PrefKeys.getVideoMaxDurationPreferenceKey(), "0");
            // The stored value is looked up in the values array, and the entry text at the same
            // index is shown. A value not in the array adds nothing.
            if (max_duration_value.length() > 0 && !max_duration_value.equals("0")) {
                String[] entries_array = getResources().getStringArray(R.array.preference_video_max_duration_entries);
                String[] values_array = getResources().getStringArray(R.array.preference_video_max_duration_values);
                int index = Arrays.asList(values_array).indexOf(max_duration_value);
                if (index != -1) {
                    String entry = entries_array[index];
                    infoText += "\n" + getResources().getString(R.string.max_duration) + ": " + entry;
                    showInfoAsToast = false;
                }
            }
            long video_max_filesize = cameraSetup.getVideoMaxFileSizePref();
            if (video_max_filesize != 0) {
                // Converts bytes to whole megabytes, e.g. 104857600 gives 100.
                long max_filesize_MB = video_max_filesize / (1024 * 1024); // convert to MB
                infoText += "\n" + getResources().getString(R.string.max_filesize) + ": " + max_filesize_MB + getResources().getString(R.string.mb_abbreviation);
                showInfoAsToast = false;
            }
            boolean video_flash = sharedPreferences.getBoolean(PrefKeys.getVideoFlashPreferenceKey(), false);

            if (video_flash && previewController.supportsFlash()) {
                infoText += "\n" + getResources().getString(R.string.preference_video_flash);
                showInfoAsToast = false;
            }
        } else { // Picture Mode Information
            infoText = getResources().getString(R.string.photo);
            CameraParameters.Size current_size = previewController.getCurrentPictureSize();
            if (current_size != null)
                infoText += " " + current_size.width + "x" + current_size.height;

            if (previewController.supportsFocus() && previewController.getSupportedFocusValues().size() > 1) {
                String current_focus_value = previewController.getCurrentFocusValue();
                // Auto and continuous-picture focus are not mentioned; other modes show their
                // entry text when one is found.
                if (current_focus_value != null && !current_focus_value.equals("focus_mode_auto") && !current_focus_value.equals("focus_mode_continuous_picture")) {
                    String focusModeString = previewController.findFocusEntryForValue(current_focus_value);
                    if (focusModeString != null) {
                        infoText += "\n" + focusModeString;
                    }
                }
            }

            boolean auto_stabilise = sharedPreferences.getBoolean(PrefKeys.getAutoStabilisePreferenceKey(), false);

            if (auto_stabilise) {
                infoText += "\n" + getResources().getString(R.string.preference_auto_stabilise);
                showInfoAsToast = false;
            }

            // Photo mode display
            String photo_mode_string = null;
            CameraSetup.PhotoMode photo_mode = this.cameraSetup.getPhotoMode();
            if (photo_mode == CameraSetup.PhotoMode.DRO) {
                photo_mode_string = getResources().getString(R.string.photo_mode_dro);
            } else if (photo_mode == CameraSetup.PhotoMode.HDR) {
                photo_mode_string = getResources().getString(R.string.photo_mode_hdr);
            } else if (photo_mode == CameraSetup.PhotoMode.ExpoBracketing) {
                photo_mode_string = getResources().getString(R.string.photo_mode_expo_bracketing_full);
            }
            if (photo_mode_string != null) {
                infoText += "\n" + getResources().getString(R.string.photo_mode) + ": " + photo_mode_string;
                showInfoAsToast = false;
            }
        }
        if (this.cameraSetup.getFaceDetectionPref()) {
            infoText += "\n" + getResources().getString(R.string.preference_face_detection);
            showInfoAsToast = false;
        }

        // ISO
        String iso_value = sharedPreferences.getString(PrefKeys.getISOPreferenceKey(), parameters.getDefaultISO());

        // ISO is listed only when it differs from the camera's default, together with the exposure
        // time when that is supported.
        if (!iso_value.equals(parameters.getDefaultISO())) {
            infoText += "\nISO: " + iso_value;
            if (previewController.supportsExposureTime()) {
                long exposure_time_value = sharedPreferences.getLong(PrefKeys.getExposureTimePreferenceKey(), parameters.getDefaultExposureTime());
                infoText += " " + previewController.getExposureTimeString(exposure_time_value);
            }
            showInfoAsToast = false;
        }

        // Exposure compensation
        int current_exposure = parameters.getExposureCompensation();
        if (current_exposure != 0) {
            infoText += "\n" + previewController.getExposureInfoString(current_exposure);
            showInfoAsToast = false;
        }

        // Scene mode
        String scene_mode = parameters.getSceneMode();
        if (scene_mode != null && !scene_mode.equals(parameters.getDefaultSceneMode())) {
            infoText += "\n" + getResources().getString(R.string.scene_mode) + ": " + scene_mode;
            showInfoAsToast = false;
        }

        // White balance
        String white_balance = parameters.getWhiteBalance();
        if (white_balance != null && !white_balance.equals(parameters.getDefaultWhiteBalance())) {
            infoText += "\n" + getResources().getString(R.string.white_balance) + ": " + white_balance;
            if (white_balance.equals("manual") && previewController.supportsWhiteBalanceTemperature()) {
                infoText += " " + parameters.getWhiteBalanceTemperature();
            }
            showInfoAsToast = false;
        }

        // Colour effect
        String color_effect = parameters.getColorEffect();
        if (color_effect != null && !color_effect.equals(parameters.getDefaultColorEffect())) {
            infoText += "\n" + getResources().getString(R.string.color_effect) + ": " + color_effect;
            showInfoAsToast = false;
        }

        // Lock orientation display
        String lock_orientation = sharedPreferences.getString(PrefKeys.getLockOrientationPreferenceKey(), "none");
        if (!lock_orientation.equals("none")) {
            String[] entries_array = getResources().getStringArray(R.array.preference_lock_orientation_entries);
            String[] values_array = getResources().getStringArray(R.array.preference_lock_orientation_values);
            int index = Arrays.asList(values_array).indexOf(lock_orientation);
            if (index != -1) {
                String entry = entries_array[index];
                infoText += "\n" + entry;
                showInfoAsToast = false;
            }
        }

        // Timer countdown
        String timer = sharedPreferences.getString(PrefKeys.getTimerPreferenceKey(), "0");
        if (!timer.equals("0")) {
            String[] entries_array = getResources().getStringArray(R.array.preference_timer_entries);
            String[] values_array = getResources().getStringArray(R.array.preference_timer_values);
            int index = Arrays.asList(values_array).indexOf(timer);
            if (index != -1) {
                String entry = entries_array[index];
                infoText += "\n" + getResources().getString(R.string.preference_timer) + ": " + entry;
                showInfoAsToast = false;
            }
        }

        // Burst shooting
        String repeat = cameraSetup.getRepeatPref();
        if (!repeat.equals("1")) {
            String[] entries_array = getResources().getStringArray(R.array.preference_burst_mode_entries);
            String[] values_array = getResources().getStringArray(R.array.preference_burst_mode_values);
            int index = Arrays.asList(values_array).indexOf(repeat);
            if (index != -1) {
                String entry = entries_array[index];
                String burstText = infoText + "\n" + getResources().getString(R.string.preference_burst_mode) + ": " + entry;
                showInfoAsToast = false;
            }
        }
    }

    /**
     * Releases the listener if there is one, passing enabled on to release. The audio-control icon
     * is reset either way.
     */
    private void stopAudioListener(boolean enabled) {
        if (this.noiseDetector != null) {
            this.noiseDetector.release(enabled);
            this.noiseDetector = null;
        }
        uiController.audioControlStopped();
    }

    /**
     * Creates and starts the listener, then sets noiseThreshold from the sensitivity preference: 3
     * gives 50, 2 gives 75, 1 gives 125, -1 gives 150, -2 gives 200, and anything else 100. A
     * lower threshold lets a smaller jump count as a swing. If the listener is not ready, it is
     * released and a failure toast is shown.
     */
    private void startAudioListener() {
        this.noiseDetector = new AudioListener(this);

        if (this.noiseDetector.isReady()) {
            this.noiseDetector.start();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String sensitivity = sharedPreferences.getString(PrefKeys.getAudioNoiseSensitivityPreferenceKey(), "0");

            switch (sensitivity) {
                case "3":
                    noiseThreshold = 50;
                    break;

                case "2":
                    noiseThreshold = 75;
                    break;

                case "1":
                    noiseThreshold = 125;
                    break;

                case "-1":
                    noiseThreshold = 150;
                    break;

                case "-2":
                    noiseThreshold = 200;
                    break;

                default:
                    noiseThreshold = 100;
                    break;

            }
            uiController.audioControlStarted();
        } else {
            this.noiseDetector.release(true);
            this.noiseDetector = null;
            this.previewController.showToast((MessageQueue) null, R.string.audio_listener_failed);
        }
    }

    /**
     * Keeps the recognizer in step with the audio-control preference. It creates one in voice mode
     * if none exists and releases it in other modes. On creation, the audio button is shown unless
     * controls are hidden.
     */
    private void setupSpeechRecognizer() {
        boolean enableSpeech = PreferenceManager.getDefaultSharedPreferences(this).getString(PrefKeys.getAudioControlPreferenceKey(), "none").equals("voice");

        if (speechRecognizer == null && enableSpeech) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

            if (speechRecognizer != null) {
                // A fresh recognizer starts in the not-listening state.
                listeningActive = false;
                speechRecognizer.setRecognitionListener(new RecognitionListener() {
                    public void onBeginningOfSpeech() {
                    }

                    public void onBufferReceived(byte[] buffer) {
                    }

                    public void onEndOfSpeech() {
                        stopVoiceListening();
                    }

                    public void onError(int error) {
                        // A no-match error leaves the listening state and icon as they are; any
                        // other error ends listening.
                        if (error != SpeechRecognizer.ERROR_NO_MATCH) {
                            stopVoiceListening();
                        }
                    }

                    public void onEvent(int eventType, Bundle params) {
                    }

                    public void onPartialResults(Bundle partialResults) {
                    }

                    public void onReadyForSpeech(Bundle params) {
                    }

                    public void onResults(Bundle results) {
                        stopVoiceListening();

                        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        // Any recognised alternative containing cheese, in any letter case,
                        // triggers a photo. Otherwise the first alternative is echoed back with a
                        // question mark.
                        boolean foundCheese = false;
                        for (int i = 0; matches != null && i < matches.size(); i++) {
                            String text = matches.get(i);
                            if (text.toLowerCase(Locale.US).contains("cheese")) foundCheese = true;
                        }
                        if (foundCheese) {
                            runShutterOnUi();
                        } else if (matches != null && matches.size() > 0) {
                            String toast = matches.get(0) + "?";
                            previewController.showToast(audioMessages, toast);
                        }
                    }

                    public void onRmsChanged(float rmsdB) {
                    }
                });

                if (!uiController.isHidingControls()) {
                    findViewById(R.id.audio_control).setVisibility(View.VISIBLE);
                }
            }
        } else if (speechRecognizer != null && !enableSpeech) {
            releaseSpeechRecognizer();
        }
    }

    /**
     * Ends the listening state, hides the button and destroys the recognizer. It does nothing when
     * no recognizer exists.
     */
    private void releaseSpeechRecognizer() {
        if (speechRecognizer != null) {
            stopVoiceListening();
            findViewById(R.id.audio_control).setVisibility(View.GONE);
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Whether the audio control button has something to control
     */
    public boolean hasAudioControl() {
        // Voice mode counts only when a recognizer exists, and noise mode counts whenever it is
        // selected; any other mode does not count.
        boolean available = true;
        String audio_control = PreferenceManager.getDefaultSharedPreferences(this).getString(PrefKeys.getAudioControlPreferenceKey(), "none");
        if (audio_control.equals("voice")) {
            if (speechRecognizer == null) {
                available = false;
            }
        } else if (!audio_control.equals("noise")) {
            available = false;
        }
        return available;
    }

    /**
     * Releases noise control with true and stops any speech session. Unlike
     * releaseSpeechRecognizer, it keeps the recognizer itself.
     */
    public void stopAudioControl() {
        stopAudioListener(true);
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            stopVoiceListening();
        }
    }

    /**
     * Permission is requested when the location supplier reports that it could not start
     * listening.
     */
    private void requestLocationIfNeeded() {
        if (!cameraSetup.getLocationSupplier().setupLocationListener()) {
            requestLocationPermission();
        }
    }

    /**
     * Creates the pool once per resume, with a single stream on the system stream type. API 21 and
     * later use the builder with sonification attributes; older levels use the legacy constructor.
     */
    private void initSoundPool() {
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            }
            soundIds = new SparseIntArray();
        }
    }

    private void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundIds = null;
        }
    }

    /**
     * SoundPool loads asynchronously, so a play issued before loading finishes may give no sound.
     */
    private void loadSound(int soundId) {
        if (soundPool != null) {
            int id = soundPool.load(this, soundId, 1);
            soundIds.put(soundId, id);
        }
    }

    /**
     * Does nothing after releaseSoundPool, or for a resource that was never loaded.
     */
    void playSound(int soundId) {
        if (soundPool != null && soundIds.indexOfKey(soundId) >= 0) {
            int id = soundIds.get(soundId);
            soundPool.play(id, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken in favour of the new text.
     */
    void speak(String text) {
        if (textToSpeech != null && ttsReady) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Explains why a permission is needed, then requests it when the dialog is dismissed
     */
    @TargetApi(17)
    private void showRequestPermissionRationale(final int permissionCode) {
        // Runs only on API 23 or later. It shows an explanation dialog and requests the
        // permissions when the dialog is dismissed, by OK or otherwise, under the request code
        // passed in.
        boolean ok = true;
        int messageId = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            // The codes of the camera, storage, audio and location requests. Any other code does
            // nothing.
            if (permissionCode == permissionRequestCamera) {
                permissions = new String[]{"android.permission.CAMERA"};
                messageId = R.string.permission_rationale_camera;
            } else if (permissionCode == permissionRequestStorage) {
                permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                messageId = R.string.permission_rationale_storage;
            } else if (permissionCode == permissionRequestRecordAudio) {
                permissions = new String[]{"android.permission.RECORD_AUDIO"};
                messageId = R.string.permission_rationale_record_audio;
            } else if (permissionCode == permissionRequestLocation) {
                permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"};
                messageId = R.string.permission_rationale_location;
            } else {
                permissions = null;
                ok = false;
            }
            if (ok) {
                final String[] permissionsToRequest = permissions;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_rationale_title)
                        .setMessage(messageId)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(MainActivity.this, permissionsToRequest, permissionCode);
                            }
                        }).show();
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this and the other request methods do
     * nothing there.
     */
    void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                showRequestPermissionRationale(permissionRequestCamera);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, permissionRequestCamera);
            }
        }
    }

    void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showRequestPermissionRationale(permissionRequestStorage);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestStorage);
            }
        }
    }

    void requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                showRequestPermissionRationale(permissionRequestRecordAudio);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, permissionRequestRecordAudio);
            }
        }
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The rationale shows if either location permission calls for it. Both are requested
            // together.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"}, permissionRequestLocation);
            } else {
                showRequestPermissionRationale(permissionRequestLocation);
            }
        }
    }

    /**
     * Returns the size with the largest area, or null for an empty list
     */
    public CameraParameters.Size pickLargestSize(List<CameraParameters.Size> sizes) {
        // Ties keep the earlier size. For example, 1600x1200 and 2048x1536 give the latter.
        CameraParameters.Size best;
        // An empty list gives null, which getRatioPictureSizes turns into a missing key.
        if (sizes.size() == 0) {
            best = null;
        } else {
            best = sizes.get(0);
            for (int i = 1; i < sizes.size(); i++) {
                CameraParameters.Size size = sizes.get(i);
                if (size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * Returns the video quality with the largest width, or null for an empty list
     */
    public String pickWidestResolution(List<String> qualities) {
        // Compares only the width parsed from each quality's profile description, taking the text
        // before the first space and then the part before the first x. Ties keep the earlier
        // quality.
        String best;
        if (qualities.size() == 0) {
            best = null;
        } else {
            best = qualities.get(0);
            for (int i = 1; i < qualities.size(); i++) {
                String quality = qualities.get(i);
                String bestResolution = previewController.getCamcorderProfileDescription(best).split(" ")[0];
                String resolution = previewController.getCamcorderProfileDescription(quality).split(" ")[0];
                int bestWidth = Integer.valueOf(bestResolution.split("x")[0]);
                if (Integer.valueOf(resolution.split("x")[0]) > bestWidth) {
                    best = quality;
                }
            }
        }
        return best;
    }

    /**
     * Returns the size whose area is closest to the screen area for the given ratio
     */
    public CameraParameters.Size pickClosestSize(List<CameraParameters.Size> sizes, String ratio) {
        // Picks the size whose area is nearest a target built from the screen size: width × height
        // for full screen, height × 3/4 × height for 4:3, and height squared for 1:1. For example,
        // on a 1080x1920 screen full screen targets 2,073,600, so 1920x1080 matches exactly, and
        // 4:3 targets 1440 × 1920 = 2,764,800. Ties keep the earlier size.
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        int screenHeight = ScreenUtils.getScreenSize(this)[1];
        CameraParameters.Size best;
        if (sizes.size() == 0) {
            best = null;
        } else {
            best = sizes.get(0);
            for (int i = 1; i < sizes.size(); i++) {
                CameraParameters.Size size = sizes.get(i);
                int bestArea = best.height * best.width;
                int targetArea;
                switch (ratio) {
                    case "preference_ratio_fs":
                        targetArea = screenHeight * screenWidth;
                        break;
                    case "preference_ratio_4x3":
                        targetArea = screenHeight * 3 / 4 * screenHeight;
                        break;
                    case "preference_ratio_1x1":
                        targetArea = screenHeight * screenHeight;
                        break;
                    default:
                        targetArea = screenWidth * screenHeight;
                        break;
                }
                if (Math.abs(size.width * size.height - targetArea) < Math.abs(bestArea - targetArea)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * Stores the size for the selected ratio of the current camera and refreshes the preview
     */
    public void updateRatioSetting() {
        // Rewrites the size or video quality for the saved ratio under the current camera, and
        // refreshes only when one exists. The preview layout is updated either way.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (previewController.isVideo()) {
            String ratio = sp.getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
            SharedPreferences.Editor editor = sp.edit();
            String quality = getRatioResolutionStrings().get(ratio);
            if (quality != null) {
                editor.putString(PrefKeys.getVideoQualityPreferenceKey(previewController.getCameraId()), quality);
                editor.apply();
                refreshPreview();
            }
        } else {
            Map<String, CameraParameters.Size> pictureSizes = getRatioPictureSizes();
            String ratio = sp.getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
            SharedPreferences.Editor editor = sp.edit();
            CameraParameters.Size size = pictureSizes.get(ratio);
            if (size != null) {
                String resolution = size.width + " " + size.height;
                editor.putString(PrefKeys.getResolutionPreferenceKey(previewController.getCameraId()), resolution);
                editor.apply();
                refreshPreview();
            }
        }
        uiController.updatePreviewLayout();
    }

    public void setFunctionIconRotation(float rotation) {
        functionAdapter.setIconRotation(rotation);
        functionAdapter.refresh();
    }

    public boolean isFunctionBarShown() {
        return this.functionBarShown;
    }

    /**
     * Counts the stickers in the view's bank. Any sticker blocks photo-mode changes in
     * cyclePhotoMode.
     */
    public boolean hasStickers() {
        StickerView stickerView = (StickerView) findViewById(R.id.sticker_view);
        return stickerView.getBank().size() != 0;
    }

    /**
     * Resets the function-bar preferences after a mode switch and rebuilds all eleven labels from
     * them, as setupFunctionBar does. In video every bar setting returns to its default, including
     * flash for the current camera. In photo only the ratio returns to full screen.
     */
    private void resetFunctionBarState() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();

        if (cameraSetup.isVideoPref()) {
            editor.putString(PrefKeys.getBeautyLevelKey(), "0");
            editor.putString(PrefKeys.getFlashPreferenceKey(cameraSetup.getCameraIdPref()), "flash_off");
            editor.putString(PrefKeys.getGridPreferenceKey(), "preference_grid_none");
            editor.putString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
            editor.putString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
            editor.putString(PrefKeys.getTimerPreferenceKey(), "0");
            editor.putString(PrefKeys.getTouchCapturePreferenceKey(), "none");
            editor.putString(PrefKeys.getBurstModePreferenceKey(), "1");
            editor.putString(PrefKeys.getSceneModePreferenceKey(), "auto");
            editor.putString(PrefKeys.getISOPreferenceKey(), "auto");
            editor.putString(PrefKeys.getWhiteBalancePreferenceKey(), "auto");

        } else {
            editor.putString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
        }

        editor.apply();

        // These reads happen straight after apply, which updates the in-memory preferences at
        // once, so they see the values just written.
        String beauty = sp.getString(PrefKeys.getBeautyLevelKey(), "0");
        String flash = cameraSetup.getFlashPref();
        String grid = sp.getString(PrefKeys.getGridPreferenceKey(), "preference_grid_none");
        grid = grid.substring(16, grid.length());
        String ratio = sp.getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
        String photoMode = sp.getString(PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std");
        photoMode = photoMode.substring(22, photoMode.length());
        String timer = sp.getString(PrefKeys.getTimerPreferenceKey(), "0");
        String touch = "touch_" + sp.getString(PrefKeys.getTouchCapturePreferenceKey(), "none");
        String burst = sp.getString(PrefKeys.getBurstModePreferenceKey(), "1") + "x";
        String scn = sp.getString(PrefKeys.getSceneModePreferenceKey(), "auto");
        String beautyStatus = beauty.equals("0") ? "beauty" : "beauty_selected";
        String scnStatus = scn.equals("auto") ? "scene" : "scene_selected";
        String isoStatus = sp.getString(PrefKeys.getISOPreferenceKey(), "auto").equals("auto") ? "iso" : "iso_selected";
        String wbStatus = sp.getString(PrefKeys.getWhiteBalancePreferenceKey(), "auto").equals("auto") ? "white_balance" : "white_balance_selected";

        functionLabels.set(0, beautyStatus);
        functionLabels.set(1, flash);
        functionLabels.set(2, grid);
        functionLabels.set(3, scnStatus);
        functionLabels.set(4, photoMode);
        functionLabels.set(5, timer + "s");
        functionLabels.set(6, touch);
        functionLabels.set(7, burst);
        functionLabels.set(8, ratio);//画面比例：1:1 4:3 16:9
        functionLabels.set(9, isoStatus);
        functionLabels.set(10, wbStatus);

        functionAdapter.refresh();
    }


    /**
     * Close the bottom option panel.
     */
    public void hideModePanel() {
        // Reverses showOptionPanel. It slides hide_mode down by its height, restores the shutter's
        // position and size, and clears the selection and the three pending flags. ll_stickers is
        // hidden 400 ms later, after the slide has finished, by posting to that view.
        final View hideMode = findViewById(R.id.hide_mode);

        hideMode.animate().translationY(hideMode.getHeight()).setDuration(400).start();

        final View take_photo = findViewById(R.id.take_photo);
        take_photo.animate().translationY(0).setDuration(400).start();
        take_photo.animate().scaleX(1).setDuration(400).start();
        take_photo.animate().scaleY(1).setDuration(400).start();//让两个按钮回到原来的位置大小

        functionAdapter.setSelectedPosition(-1);
        functionAdapter.refresh();

        panelOpen = false;

        if (filterPanelPending) {
            filterPanelPending = false;
        }

        if (stickerPanelPending) {
            stickerPanelPending = false;
        }

        if (beautyPanelPending) {
            beautyPanelPending = false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    final View stickersList = findViewById(R.id.ll_stickers);
                    stickersList.post(new Runnable() {
                        @Override
                        public void run() {
                            stickersList.setVisibility(View.GONE);

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Applies the saved filter or beauty level to the preview; video mode uses no filter
     */
    public void applyPreviewFilter() {
        // In video no filter is shown or applied. In photo, beauty level 0 applies the saved named
        // filter, and levels 1 to 5 apply the same strengths as onBeautyClicked (5 gives 1.22).
        // Nothing is applied unless the preview is a GLPreview.
        if (cameraSetup.isVideoPref()) {
            findViewById(R.id.filter).setVisibility(View.INVISIBLE);
            ((GLPreview) previewController.getView()).setFilter(MagicFilterType.NONE);
        } else {
            findViewById(R.id.filter).setVisibility(View.VISIBLE);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String currentFilter = sp.getString(PrefKeys.getFilterKey(), "Original");
            String beauty = sp.getString(PrefKeys.getBeautyLevelKey(), "0");

            View surfaceView = previewController.getView();

            if (surfaceView instanceof GLPreview) {
                if (beauty.equals("0")) {
                    ((GLPreview) surfaceView).setFilter(FilterIcons.getFilterType(currentFilter));
                } else {
                    float beautyLevel = 0.42f;
                    int beautyProgress = -1;

                    switch (beauty) {
                        case "1":
                            beautyProgress = 0;

                            break;

                        case "2":
                            beautyProgress = 1;

                            break;

                        case "3":
                            beautyProgress = 2;

                            break;

                        case "4":
                            beautyProgress = 3;
                            break;

                        case "5":
                            beautyProgress = 4;

                            break;

                    }

                    switch (beautyProgress) {
                        case 0:
                            beautyLevel = 0.42f;
                            break;

                        case 1:
                            beautyLevel = 0.62f;
                            break;

                        case 2:
                            beautyLevel = 0.82f;
                            break;

                        case 3:
                            beautyLevel = 1.02f;
                            break;

                        case 4:
                            beautyLevel = 1.22f;
                            break;

                    }

                    ((GLPreview) surfaceView).setBeauty(beautyLevel);
                }

            }
        }
    }

    private void openStorePage() {
        openAppInStore(this, getPackageName());
    }

    /**
     * 尝试用google play手机自带的app商店启动应用
     */
    public static void openAppInStore(Context context, String packageName) {
        // Tries the store app first. If no activity accepts that, the same details page is opened
        // as a web address with no package restriction, and if that fails too, a toast says so.
        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");

        success = tryStartActivity(context, intent);
        if (!success) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage(null);
            success = tryStartActivity(context, intent);
            if (!success) {
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports whether an activity was found; other exceptions from startActivity propagate.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException exception) {
            return false;
        }
    }

    /**
     * Sorts the supported picture sizes into square, 4:3 and full-screen groups, picks one size
     * per group, and returns only the ratios that got a size. A size joins the first group it
     * fits; sizes matching none are dropped. The medium resolution level picks the size nearest
     * the screen area, and any other level picks the largest.
     */
    private Map<String, CameraParameters.Size> getRatioPictureSizes() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int mWidth = ScreenUtils.getScreenSize(this)[0];
        int mHeight = ScreenUtils.getScreenSize(this)[1];

        List<CameraParameters.Size> sizes = previewController.getSupportedPictureSizes();
        List<CameraParameters.Size> ratioList1x1 = new ArrayList<>();
        List<CameraParameters.Size> ratioList4x3 = new ArrayList<>();
        List<CameraParameters.Size> ratioList = new ArrayList<>();

        if (sizes != null) {
            for (CameraParameters.Size s : sizes) {
                // Square is tested first, then 4:3, then screen proportions or 16:9. For example,
                // 1440x1080 passes 1080 × 4 = 1440 × 3, and 1920x1080 passes 1080 × 16 = 1920 × 9
                // (on a 1080x1920 screen it also passes the screen test).
                if (s.height == s.width) {
                    Log.d("MainActivity", "1x1");
                    ratioList1x1.add(s);
                } else if (s.height * 4 == s.width * 3) {
                    Log.d("MainActivity", "4x3");
                    ratioList4x3.add(s);
                } else if ((s.height * mHeight == s.width * mWidth) || s.height * 16 == s.width * 9) {
                    Log.d("MainActivity", "16x9");
                    ratioList.add(s);
                }
            }
        }

        CameraParameters.Size best1x1 = null;
        CameraParameters.Size best4x3 = null;
        CameraParameters.Size best = null;

        if (sp.getString(PrefKeys.getResolutionLevelPreferenceKey(), "medium").equals("medium")) {
            best1x1 = pickClosestSize(ratioList1x1, "preference_ratio_1x1");
            best4x3 = pickClosestSize(ratioList4x3, "preference_ratio_4x3");
            best = pickClosestSize(ratioList, "preference_ratio_fs");
        } else {
            best1x1 = pickLargestSize(ratioList1x1);
            best4x3 = pickLargestSize(ratioList4x3);
            best = pickLargestSize(ratioList);
        }

        // Only ratios with a size are put in, so containsKey in cycleRatio tells which ratios to
        // offer.
        Map<String, CameraParameters.Size> ratios = new HashMap<>();
        if (best4x3 != null)
            ratios.put("preference_ratio_4x3", best4x3);
        if (best1x1 != null)
            ratios.put("preference_ratio_1x1", best1x1);
        if (best != null)
            ratios.put("preference_ratio_fs", best);
        return ratios;
    }

    /**
     * Video counterpart of getRatioPictureSizes. Maps each ratio key to one video quality string,
     * chosen by the width read from its profile description.
     */
    private Map<String, String> getRatioResolutionStrings() {
        int mWidth = ScreenUtils.getScreenSize(this)[0];
        int mHeight = ScreenUtils.getScreenSize(this)[1];

        List<String> sizes = previewController.getVideoQualityHandler().getSupportedVideoQuality();
        List<String> ratioList1x1 = new ArrayList<>();
        List<String> ratioList4x3 = new ArrayList<>();
        List<String> ratioList = new ArrayList<>();

        if (sizes != null) {
            for (String s : sizes) {
                // The text before the first space is split at x into width and height. width × 3 =
                // height × 4 marks 4:3, e.g. 640x480. Unlike the photo path, the widest quality
                // wins and there is no resolution-level choice.
                String resolution = previewController.getCamcorderProfileDescription(s);
                String size = resolution.split(" ")[0];
                int width = Integer.valueOf(size.split("x")[0]);
                int height = Integer.valueOf(size.split("x")[1]);
                Log.d("MainActivity", size);

                if (width == height) {
                    ratioList1x1.add(s);
                } else if (width * 3 == height * 4) {
                    ratioList4x3.add(s);
                } else if ((mHeight * height == mWidth * width) || width * 9 == height * 16) {
                    ratioList.add(s);
                }
            }
        }

        String best1x1 = pickWidestResolution(ratioList1x1);
        String best4x3 = pickWidestResolution(ratioList4x3);
        String best = pickWidestResolution(ratioList);

        Map<String, String> ratios = new HashMap<>();
        if (best4x3 != null) ratios.put("preference_ratio_4x3", best4x3);
        if (best1x1 != null) ratios.put("preference_ratio_1x1", best1x1);
        if (best != null) ratios.put("preference_ratio_fs", best);
        return ratios;
    }

    /**
     * Gesture handling for the lock overlay: any touch-down repeats the locked notice, and a long,
     * fast fling unlocks.
     */
    private class UnlockGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A long enough and fast enough swipe unlocks the screen
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                ViewConfiguration vc = ViewConfiguration.get(MainActivity.this);
                // 160 dp converted to pixels and rounded, e.g. density 2.0 gives 320 px. Distance
                // and velocity are compared squared, which avoids square roots.
                int mSlop = (int) ((160.0f * getResources().getDisplayMetrics().density) + 0.5f);//Minimum swipe distance
                int slop_velocity = vc.getScaledMinimumFlingVelocity();
                float diffx = e1.getX() - e2.getX();
                float diffy = e1.getY() - e2.getY();// Slip distance
                if (diffx * diffx + diffy * diffy > mSlop * mSlop
                        && velocityX * velocityX + velocityY * velocityY > slop_velocity * slop_velocity) {
                    previewController.showToast(lockMessages, R.string.unlocked);
                    disableLockerTouch();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }

        /**
         * Returning true claims the down event, so the later events of the gesture, including a
         * fling, reach this listener.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            previewController.showToast(lockMessages, R.string.screen_is_locked);
            return true;
        }

    }

    /**
     * A folder chooser that restores the main screen when it closes. It reapplies window settings,
     * clears the cover and saves the chosen folder before the superclass dismissal;
     * setSaveLocation ignores a null choice.
     */
    public static class FolderDialog extends FolderChooserDialog {
        @Override
        public void onDismiss(final DialogInterface dialog) {
            // The cast relies on the hosting activity being MainActivity.
            MainActivity main_activity = (MainActivity) getActivity();
            main_activity.applyWindowPreferences();
            main_activity.setHideContainerTransparent(true);
            main_activity.setSaveLocation(getChosenFolder());
            super.onDismiss(dialog);
        }
    }
}
