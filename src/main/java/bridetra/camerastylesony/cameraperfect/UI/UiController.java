/*
 * Drives MainActivity's camera screen. It places the bars and the preview by top margins, fills
 * the horizontal option panels with adapters, and reacts to orientation changes, key presses and
 * grid preference changes. The activity owns the views and the camera controller: views are looked
 * up by id on each use. This class keeps only the adapters, the icon rotation, whether the
 * exposure bars are open and the height it last placed for. initViews must run before the beauty
 * and filter listener setters, and each scene, ISO and white-balance setter needs its set...List
 * call first.
 */
package bridetra.camerastylesony.cameraperfect.UI;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seu.magicfilter.filter.helper.MagicFilterType;

import bridetra.camerastylesony.cameraperfect.MainActivity;
import bridetra.camerastylesony.cameraperfect.PrefKeys;
import bridetra.camerastylesony.cameraperfect.R;
import bridetra.camerastylesony.cameraperfect.ScreenUtils;
import bridetra.camerastylesony.cameraperfect.Sticker.StickerView;
import bridetra.camerastylesony.cameraperfect.ThemeColors;
import bridetra.camerastylesony.cameraperfect.UI.adapter.BeautyAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.FilterAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.IsoAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.SceneAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.StickerAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.StickerTypeAdapter;
import bridetra.camerastylesony.cameraperfect.UI.adapter.WhiteBalanceAdapter;
import bridetra.camerastylesony.cameraperfect.preview.CameraController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Lays out and runs the camera screen: preview placement, grid, option panels, exposure bars,
 * the focus/flash popup, keys and icons.
 */
public class UiController {
    /**
     * Asset folder names under sticker/. The type panel is built from this same array, so a
     * click's position indexes it directly.
     */
    private static final String[] STICKER_TYPES = {"emoji", "eyes", "hearts", "noses", "shines", "stars", "tires", "others"};
    /**
     * Every option panel. Each one gets a horizontal LinearLayoutManager in initViews.
     */
    private static final int[] PANELS = {R.id.rv_beauty, R.id.rv_filter, R.id.rv_scene, R.id.rv_iso, R.id.rv_white_balance, R.id.rv_sticker_type, R.id.rv_sticker};
    /**
     * Entry i pairs with entry i of the support flags in updateSeekbarsVisibility; both exposure
     * bars depend on supportsExposures.
     */
    private static final int[] EXPOSURE_BARS = {R.id.exposure_seekbar, R.id.exposure_seekbar_zoom, R.id.iso_seekbar, R.id.exposure_time_seekbar, R.id.white_balance_seekbar};
    /**
     * The buttons turned to uiRotation in onOrientationChanged.
     */
    private static final int[] TURNING_BUTTONS = {R.id.take_photo, R.id.switch_camera, R.id.switch_video, R.id.gallery, R.id.sticker, R.id.filter, R.id.settings, R.id.popup};
    private final MainActivity main;
    private BeautyAdapter beautyAdapter;
    private FilterAdapter filterAdapter;
    private SceneAdapter sceneAdapter;
    private IsoAdapter isoAdapter;
    private WhiteBalanceAdapter whiteBalanceAdapter;
    /**
     * The icon rotation that undoes the device orientation.
     */
    private int uiRotation;
    /**
     * Set by toggleExposureUI and cleared by onPause. A bar shows only when this flag is set and
     * the camera supports that bar.
     */
    private boolean exposureShown;
    /**
     * The window height the bars were placed for (0: the window is not laid out yet).
     */
    private int placedHeight;
    /**
     * Held here because SharedPreferences keeps its listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener gridListener;

    public UiController(MainActivity main) {
        this.main = main;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this.main);
    }

    /**
     * Creates the panel lists and follows changes of the grid preference and of the screen size.
     */
    public void initViews() {
        // Each panel needs its layout manager before it can show an adapter.
        for (int id : PANELS) {
            ((RecyclerView) this.main.findViewById(id)).setLayoutManager(new LinearLayoutManager(this.main, LinearLayoutManager.HORIZONTAL, false));
        }
        // Six beauty levels labelled 0 to 5.
        this.beautyAdapter = new BeautyAdapter(new String[]{"0", "1", "2", "3", "4", "5"}, this.main);
        setPanel(R.id.rv_beauty, this.beautyAdapter);
        this.filterAdapter = new FilterAdapter(this.main, MagicFilterType.values());
        setPanel(R.id.rv_filter, this.filterAdapter);
        StickerTypeAdapter typeAdapter = new StickerTypeAdapter(this.main, STICKER_TYPES);
        typeAdapter.setListener(new StickerTypeAdapter.StickerTypeClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showStickers(STICKER_TYPES[position]);
            }
        });
        setPanel(R.id.rv_sticker_type, typeAdapter);
        // cycleGridMode only stores the grid
        this.gridListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                // The listener fires for every preference key, so only the grid key reapplies the
                // grid overlays.
                if (PrefKeys.getGridPreferenceKey().equals(key)) {
                    applyGrid();
                }
            }
        };
        prefs().registerOnSharedPreferenceChangeListener(this.gridListener);
        // Before the first layout the screen size stands in for the window's: place again when it changes
        ((View) this.main.findViewById(R.id.bottom_bar).getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // initLayout records the height it placed for, so once it has run with the real
                // height, equal heights stop triggering it. The call is posted rather than run
                // directly because initLayout changes layout params, which should not happen
                // inside the layout pass.
                if (b - t != placedHeight) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            initLayout();
                        }
                    });
                }
            }
        });
    }

    private void setPanel(int id, RecyclerView.Adapter adapter) {
        ((RecyclerView) this.main.findViewById(id)).setAdapter(adapter);
    }

    /**
     * Lists the sticker files of one type and shows them instead of the types.
     */
    private void showStickers(String type) {
        final List<String> paths = new ArrayList<>();
        try {
            // The entries are sorted so the panel order does not depend on the asset listing. If
            // listing fails, paths stays empty and an empty panel is shown.
            String[] files = this.main.getAssets().list("sticker/" + type);
            Arrays.sort(files);
            for (String file : files) {
                paths.add("sticker/" + type + "/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        StickerAdapter adapter = new StickerAdapter(this.main, paths);
        adapter.setListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The sticker is decoded from the asset at the clicked position on the calling
                    // thread. A null bitmap from an undecodable file is ignored by addSticker.
                    InputStream stream = main.getAssets().open(paths.get(position));
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    ((StickerView) main.findViewById(R.id.sticker_view)).addSticker(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // The sticker panel takes the place of the type panel: ll_stickers is shown and the type
        // list is removed from the layout.
        setPanel(R.id.rv_sticker, adapter);
        this.main.findViewById(R.id.ll_stickers).setVisibility(View.VISIBLE);
        this.main.findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
    }

    /**
     * Places the bottom bar at the bottom, the shutter in it and the function bar above it, by
     * their top margins (MainActivity's panel animations read them), then the preview.
     */
    public void initLayout() {
        View bar = this.main.findViewById(R.id.bottom_bar);
        // The parent has height 0 before its first layout. The screen height is used then: a 2400
        // px screen and a 300 px bar give barTop 2100.
        this.placedHeight = ((View) bar.getParent()).getHeight();
        int barTop = (this.placedHeight > 0 ? this.placedHeight : ScreenUtils.getScreenSize(this.main)[1]) - heightOf(bar);
        setTop(bar, barTop, 0, 0);
        View takePhoto = this.main.findViewById(R.id.take_photo);
        // Centres the shutter in the bar: with a 300 px bar and a 200 px shutter, its top is
        // barTop + 50.
        setTop(takePhoto, barTop + (heightOf(bar) - heightOf(takePhoto)) / 2, 0, 0);
        View function = this.main.findViewById(R.id.rl_function);
        // The function bar ends exactly where the bottom bar begins.
        setTop(function, barTop - heightOf(function), 0, 0);
        // This comes last because updatePreviewLayout reads the function bar's top margin set just
        // above.
        updatePreviewLayout();
    }

    private int heightOf(View view) {
        // A fixed height in the params is used as is. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // negative, so the view is measured unconstrained instead.
        int height = view.getLayoutParams().height;
        if (height < 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = view.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Puts the view at the top margin alone (no bottom rules); width 0 keeps its size.
     */
    private void setTop(View view, int top, int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Dropping the bottom alignment rules leaves the top margin as the only vertical position,
        // so the margin set here is not overridden.
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.removeRule(RelativeLayout.ABOVE);
        lp.topMargin = top;
        lp.bottomMargin = 0;
        if (width != 0) {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Sizes the preview (and the sticker view and grids over it) for the stored ratio: full screen,
     * or width x width*4/3 or width x width centred above the function bar.
     */
    public void updatePreviewLayout() {
        // "preference_ratio_fs" is also the default, so a missing setting gives a full-screen
        // preview.
        String ratio = prefs().getString(PrefKeys.getRatioPreferenceKey(), "preference_ratio_fs");
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int top = 0;
        if (!ratio.equals("preference_ratio_fs")) {
            View root = (View) this.main.findViewById(R.id.preview).getParent();
            // The screen width stands in before the root is laid out.
            width = root.getWidth() > 0 ? root.getWidth() : ScreenUtils.getScreenSize(this.main)[0];
            // With width 1080, "preference_ratio_1x1" gives 1080, and any other non-full-screen
            // value gives 1080 * 4 / 3 = 1440.
            height = ratio.equals("preference_ratio_1x1") ? width : width * 4 / 3;
            View function = this.main.findViewById(R.id.rl_function);
            // Centres the preview in the space above the function bar: a function bar top of 1800
            // and height 1440 give (1800 - 1440) / 2 = 180. A preview taller than that space gets
            // 0.
            top = Math.max(0, (((RelativeLayout.LayoutParams) function.getLayoutParams()).topMargin - height) / 2);
        }
        for (int id : new int[]{R.id.preview, R.id.sticker_view, R.id.grid_2x2, R.id.grid_3x3}) {
            // Full screen passes MATCH_PARENT (-1), which is not 0, so setTop also resets width
            // and height to match the parent.
            setTop(this.main.findViewById(id), top, width, height);
        }
    }

    /**
     * Places everything and shows the controls of photo or video mode, the grid and the icons.
     */
    public void layoutUI() {
        initLayout();
        // Video mode hides the function bar and the sticker button, and the switch button and its
        // label offer the other mode.
        boolean video = this.main.getCameraSetup().isVideoPref();
        this.main.findViewById(R.id.rl_function).setVisibility(video ? View.INVISIBLE : View.VISIBLE);
        this.main.findViewById(R.id.sticker).setVisibility(video ? View.INVISIBLE : View.VISIBLE);
        ((ImageButton) this.main.findViewById(R.id.switch_video)).setImageResource(video ? R.drawable.switch_picture : R.drawable.switch_video);
        ((TextView) this.main.findViewById(R.id.tv_switch)).setText(video ? R.string.picture : R.string.video);
        applyGrid();
        // The audio control button is shown only when the activity reports audio control.
        show(R.id.audio_control, this.main.hasAudioControl());
        // Audio control listens to the microphone: its permission is asked for when missing.
        if (!prefs().getString(PrefKeys.getAudioControlPreferenceKey(), "none").equals("none")
                && ContextCompat.checkSelfPermission(this.main, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            this.main.getCameraSetup().requestRecordAudioPermission();
        }
        setTakePhotoIcon();
        setSwitchCameraIcon();
    }

    private void applyGrid() {
        String grid = prefs().getString(PrefKeys.getGridPreferenceKey(), "preference_grid_none");
        show(R.id.grid_2x2, grid.equals("preference_grid_2x2"));
        show(R.id.grid_3x3, grid.equals("preference_grid_3x3"));
    }

    private void show(int id, boolean visible) {
        this.main.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the raw OrientationEventListener value to the camera and turns the icons to stay upright.
     */
    public void onOrientationChanged(int orientation) {
        CameraController controller = this.main.getPreviewController();
        controller.onOrientationChanged(orientation);
        // Counter-rotates the icons: a device orientation of 90 gives 270, and 0 gives 0 because %
        // 360 maps 360 back to 0.
        int rotation = (360 - controller.getDeviceOrientation()) % 360;
        // An unchanged rotation returns early, so the three panels are not rebound on every raw
        // orientation event.
        if (rotation == this.uiRotation) {
            return;
        }
        this.uiRotation = rotation;
        this.main.setFunctionIconRotation(this.uiRotation);
        // Adapters are null until their set...List call and are skipped here; each one takes
        // uiRotation when it is created.
        if (this.sceneAdapter != null) {
            this.sceneAdapter.setRotation(this.uiRotation);
            this.sceneAdapter.notifyDataSetChanged();
        }
        if (this.isoAdapter != null) {
            this.isoAdapter.setRotation(this.uiRotation);
            this.isoAdapter.notifyDataSetChanged();
        }
        if (this.whiteBalanceAdapter != null) {
            this.whiteBalanceAdapter.setRotation(this.uiRotation);
            this.whiteBalanceAdapter.notifyDataSetChanged();
        }
        for (int id : TURNING_BUTTONS) {
            this.main.findViewById(id).setRotation(this.uiRotation);
        }
    }

    /**
     * Adds to list the supported values that have icons, shows them in the panel, returns list.
     */
    private List<String> fillPanel(int id, RecyclerView.Adapter adapter, Map<String, Integer> icons, List<String> supported, List<String> list) {
        // A null supported list gives an empty panel. Values with no icon are dropped, so the
        // result is the subset the panel can show, in the camera's order.
        if (supported != null) {
            for (String value : supported) {
                if (icons.containsKey(value)) {
                    list.add(value);
                }
            }
        }
        setPanel(id, adapter);
        return list;
    }

    public List<String> setSceneList(List<String> supported) {
        List<String> list = new ArrayList<>();
        // A new adapter is built on each call. The filtered values go into the list passed to it,
        // and that list is returned to the caller.
        this.sceneAdapter = new SceneAdapter(this.main, list);
        this.sceneAdapter.setRotation(this.uiRotation);
        return fillPanel(R.id.rv_scene, this.sceneAdapter, this.sceneAdapter.getSceneIcons(), supported, list);
    }

    public void setOnSceneClickListener(SceneAdapter.SceneClickListener listener) {
        // Requires setSceneList first, since sceneAdapter is null until then.
        this.sceneAdapter.setListener(listener);
        this.sceneAdapter.notifyDataSetChanged();
    }

    public void updateScenePanel() {
        this.sceneAdapter.notifyDataSetChanged();
    }

    public List<String> setIsoList(List<String> supported) {
        List<String> list = new ArrayList<>();
        this.isoAdapter = new IsoAdapter(this.main, list);
        this.isoAdapter.setRotation(this.uiRotation);
        return fillPanel(R.id.rv_iso, this.isoAdapter, this.isoAdapter.getIsoIcons(), supported, list);
    }

    public void setOnIsoClickListener(IsoAdapter.IsoClickListener listener) {
        // Requires setIsoList first, since isoAdapter is null until then.
        this.isoAdapter.setListener(listener);
        this.isoAdapter.notifyDataSetChanged();
    }

    public void updateIsoPanel() {
        this.isoAdapter.notifyDataSetChanged();
    }

    public List<String> setWhiteBalanceList(List<String> supported) {
        List<String> list = new ArrayList<>();
        this.whiteBalanceAdapter = new WhiteBalanceAdapter(this.main, list);
        this.whiteBalanceAdapter.setRotation(this.uiRotation);
        return fillPanel(R.id.rv_white_balance, this.whiteBalanceAdapter, this.whiteBalanceAdapter.getWhiteBalanceIcons(), supported, list);
    }

    public void setOnWhiteBalanceClickListener(WhiteBalanceAdapter.WhiteBalanceClickListener listener) {
        // Requires setWhiteBalanceList first, since whiteBalanceAdapter is null until then.
        this.whiteBalanceAdapter.setListener(listener);
        this.whiteBalanceAdapter.notifyDataSetChanged();
    }

    public void updateWhiteBalancePanel() {
        this.whiteBalanceAdapter.notifyDataSetChanged();
    }

    public void setOnBeautyClickListener(BeautyAdapter.BeautyClickListener listener) {
        this.beautyAdapter.setListener(listener);
        this.beautyAdapter.notifyDataSetChanged();
    }

    public void updateBeautyPanel() {
        this.beautyAdapter.notifyDataSetChanged();
    }

    public void setOnFilterClickListener(FilterAdapter.FilterClickListener listener) {
        this.filterAdapter.setListener(listener);
        this.filterAdapter.notifyDataSetChanged();
    }

    public void updateFilterPanel() {
        this.filterAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the exposure controls that the camera supports.
     */
    public void toggleExposureUI() {
        this.exposureShown = !this.exposureShown;
        updateSeekbarsVisibility();
    }

    public void updateSeekbarsVisibility() {
        CameraController controller = this.main.getPreviewController();
        // The zoom bar follows zoom support only, not exposureShown.
        show(R.id.zoom_seekbar, controller.supportsZoom());
        boolean[] supported = {controller.supportsExposures(), controller.supportsExposures(), controller.supportsISORange(),
                controller.supportsExposureTime(), controller.supportsWhiteBalanceTemperature()};
        for (int i = 0; i < EXPOSURE_BARS.length; i++) {
            show(EXPOSURE_BARS[i], this.exposureShown && supported[i]);
        }
    }

    /**
     * Moves a seek bar, shown or not, by delta; its listener applies the value.
     */
    public void changeSeekbar(int viewId, int delta) {
        SeekBar seekBar = this.main.findViewById(viewId);
        // Clamps to [0, max]: progress 95 of max 100 with delta 10 ends at 100. setProgress calls
        // the bar's change listener, which applies the value to the camera.
        seekBar.setProgress(Math.max(0, Math.min(seekBar.getMax(), seekBar.getProgress() + delta)));
    }

    /**
     * Opens the popup with the camera's focus and flash modes, or closes it.
     */
    public void togglePopupSettings() {
        // A second call closes the popup. closePopup also removes the buttons, so each opening
        // rebuilds them from the camera's current values.
        if (popupIsOpen()) {
            closePopup();
            return;
        }
        CameraController controller = this.main.getPreviewController();
        ViewGroup popup = this.main.findViewById(R.id.popup_container);
        // Focus buttons come first, then flash buttons, in the same container. A camera that
        // reports no values for either adds no buttons for it.
        addPopupButtons(popup, controller.getSupportedFocusValues(), controller.getCurrentFocusValue(), true);
        addPopupButtons(popup, controller.getSupportedFlashValues(), controller.getCurrentFlashValue(), false);
        popup.setVisibility(View.VISIBLE);
    }

    private void addPopupButtons(ViewGroup popup, List<String> values, String current, final boolean focus) {
        if (values == null) {
            return;
        }
        int size = (int) (48 * this.main.getResources().getDisplayMetrics().density);
        for (final String value : values) {
            // The values are drawable names: flash_off, focus_mode_auto, ...
            int resId = this.main.getResources().getIdentifier("drawable/" + value, null, this.main.getPackageName());
            ImageButton button = new ImageButton(this.main);
            button.setImageBitmap(this.main.getPreloadedBitmap(resId));
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setContentDescription(value);
            // Only the button equal to the camera's current value gets the amber background.
            button.setBackgroundColor(value.equals(current) ? ThemeColors.selectedColor : ThemeColors.normalColor);
            // Uses the icon rotation from when the popup opens; later orientation changes do not
            // turn these buttons.
            button.setRotation(this.uiRotation);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focus) {
                        main.getPreviewController().updateFocus(value);
                    } else {
                        main.getPreviewController().updateFlash(value);
                        // A flash choice also updates the flash label in the activity.
                        main.setFlashLabel(value);
                    }
                    closePopup();
                }
            });
            popup.addView(button, new ViewGroup.LayoutParams(size, size));
        }
    }

    public boolean popupIsOpen() {
        return this.main.findViewById(R.id.popup_container).getVisibility() == View.VISIBLE;
    }

    public void closePopup() {
        ViewGroup popup = this.main.findViewById(R.id.popup_container);
        popup.removeAllViews();
        popup.setVisibility(View.GONE);
    }

    /**
     * The camera key takes a photo; the volume keys do what the volume-keys setting says.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count is 0 only on the first down event of a held key. Capture therefore runs
        // once per press, while zoom and exposure repeat as the key is held.
        boolean first = event.getRepeatCount() == 0;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            String action = prefs().getString(PrefKeys.getVolumeKeysPreferenceKey(), "volume_take_photo");
            // Any value other than zoom or exposure, including the default, captures.
            if (action.equals("volume_zoom")) {
                if (up) {
                    this.main.zoomIn();
                } else {
                    this.main.zoomOut();
                }
            } else if (action.equals("volume_exposure")) {
                this.main.adjustExposure(up ? 1 : -1);
            } else if (first) {
                this.main.requestCapture();
            }
            // Volume keys are consumed in every mode, so the system volume does not change.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (first) {
                this.main.requestCapture();
            }
            return true;
        }
        // Other keys are left to the caller.
        return false;
    }

    /**
     * The keys act on key down; nothing is left to do here.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
    }

    public void setTakePhotoIcon() {
        // Recording takes precedence over the mode, so the shutter shows the recording icon even
        // though the mode is already video.
        int icon = this.main.getPreviewController().isVideoRecording() ? R.drawable.take_video_recording
                : this.main.getCameraSetup().isVideoPref() ? R.drawable.take_video : R.drawable.take_photo;
        ((ImageButton) this.main.findViewById(R.id.take_photo)).setImageResource(icon);
        updatePauseVideoIcon();
    }

    /**
     * The switch button shows the camera it switches to.
     */
    public void setSwitchCameraIcon() {
        boolean front = this.main.getPreviewController().isFrontFacing();
        ((ImageButton) this.main.findViewById(R.id.switch_camera)).setImageResource(front ? R.drawable.switch_camera_back : R.drawable.switch_camera_front);
    }

    /**
     * The pause button shows only while recording, as pause or resume.
     */
    public void updatePauseVideoIcon() {
        CameraController controller = this.main.getPreviewController();
        ImageButton button = this.main.findViewById(R.id.pause_video);
        button.setImageResource(controller.isVideoRecordingPaused() ? R.drawable.resume_video : R.drawable.pause_video);
        // INVISIBLE keeps the button's space in the layout, so nothing shifts when recording
        // starts or stops.
        button.setVisibility(controller.isVideoRecording() ? View.VISIBLE : View.INVISIBLE);
    }

    public void audioControlStarted() {
        ((ImageButton) this.main.findViewById(R.id.audio_control)).setImageResource(R.drawable.audio_control_listening);
    }

    public void audioControlStopped() {
        ((ImageButton) this.main.findViewById(R.id.audio_control)).setImageResource(R.drawable.audio_control);
    }

    /**
     * Nothing hides the controls, so this is always false.
     */
    public boolean isHidingControls() {
        return false;
    }

    public void onPause() {
        // The exposure bars are hidden and their flag is cleared, so they start closed on resume;
        // the zoom bar is left as it is.
        closePopup();
        this.exposureShown = false;
        for (int id : EXPOSURE_BARS) {
            show(id, false);
        }
    }
}
