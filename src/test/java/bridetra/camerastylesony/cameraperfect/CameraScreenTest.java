/*
 * Exercises the camera screen's settings panels and controls: scene, ISO and white balance icon
 * panels, the beauty and filter lists, popup focus buttons, the exposure bar, volume keys and the
 * grid item. Tests open a panel through the function bar and click a list item found by
 * StandInCameras.item. They then check the stored preference, the camera parameter or preview
 * setting, and which item shows as selected. Selection is read either from a drawable resource
 * name ending in _slt or from the color an item draws.
 */
package bridetra.camerastylesony.cameraperfect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.seu.magicfilter.filter.helper.MagicFilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static bridetra.camerastylesony.cameraperfect.StandInCameras.item;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Returns the resource id the ImageView's drawable was created from, as recorded by its
     * shadow.
     */
    private static int icon(View itemView, int imageId) {
        return shadowOf(((ImageView) itemView.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static String pref(MainActivity a, String key) {
        return PreferenceManager.getDefaultSharedPreferences(a).getString(key, null);
    }

    /**
     * Walks every adapter position of the list, looks up each item's icon resource name, and keeps
     * those ending in _slt, the selected variants.
     */
    private static List<String> selectedIcons(MainActivity a, int rvId, int ivId) {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) a.findViewById(rvId)).getAdapter().getItemCount(); i++) {
            String name = a.getResources().getResourceEntryName(icon(item(a, rvId, i), ivId));
            if (name.endsWith("_slt")) {
                selected.add(name);
            }
        }
        return selected;
    }

    /**
     * A one-element array lets the anonymous Canvas hand back the color; the last circle drawn
     * wins, and 0 is returned if the view draws no circle.
     */
    private static int drawnColor(View view) {
        final int[] color = new int[1];
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                color[0] = paint.getColor();
            }
        });
        return color[0];
    }

    @Test
    public void iconPanelsListTheCameraValuesAndSetStoreAndHighlightOnlyTheClickedOne() {
        MainActivity a = StandInCameras.launch().get();
        // Each row holds: function bar position, panel list id, expected item count, preference
        // key, value of item 1, icon view id, selected icon name, camera parameter name.
        Object[][] panels = {
                {3, R.id.rv_scene, 5, PrefKeys.getSceneModePreferenceKey(), "night", R.id.iv_scene, "scn_night_slt", "scene-mode"},
                {9, R.id.rv_iso, 5, PrefKeys.getISOPreferenceKey(), "100", R.id.iv_iso, "iso_100_slt", "iso"},
                {10, R.id.rv_white_balance, 4, PrefKeys.getWhiteBalancePreferenceKey(), "daylight", R.id.iv_white_balance, "wb_daylight_slt", "whitebalance"}};
        for (Object[] p : panels) {
            item(a, R.id.rv_function, (Integer) p[0]).performClick();
            int rv = (Integer) p[1];
            assertEquals(View.VISIBLE, a.findViewById(rv).getVisibility());
            assertEquals(p[2], ((RecyclerView) a.findViewById(rv)).getAdapter().getItemCount());
            // Item 1 is clicked in every panel, so each row's expected value is the second entry
            // of that list.
            item(a, rv, 1).performClick();
            assertEquals(p[4], pref(a, (String) p[3]));
            // The same value must reach the camera parameter named in the row.
            assertEquals(p[4], Camera.open(0).getParameters().get((String) p[7]));
            // Exactly one icon may carry the selected variant after the click.
            assertEquals(Arrays.asList(p[6]), selectedIcons(a, rv, (Integer) p[5]));
        }
    }

    @Test
    public void beautyAndFilterPanelsStoreAndHighlightTheClickedOne() {
        MainActivity a = StandInCameras.launch().get();
        item(a, R.id.rv_function, 0).performClick();
        // Function bar position 0 opens the beauty panel with six levels.
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.rv_beauty)).getAdapter().getItemCount());
        item(a, R.id.rv_beauty, 3).performClick();
        assertEquals("3", pref(a, PrefKeys.getBeautyLevelKey()));
        // The clicked level draws its circle in the selected color while level 0 keeps the normal
        // color.
        assertEquals(ThemeColors.selectedColor, drawnColor(item(a, R.id.rv_beauty, 3).findViewById(R.id.level)));
        assertEquals(ThemeColors.normalColor, drawnColor(item(a, R.id.rv_beauty, 0).findViewById(R.id.level)));
        // Level 3 is expected to give a preview beauty value of 0.82, checked within 0.001.
        assertEquals(0.82f, a.getPreviewController().getView().getBeauty(), 0.001f);

        // Opens the filter list; the view argument is passed as null.
        a.clickedFilter(null);
        // One filter item per MagicFilterType value.
        assertEquals(MagicFilterType.values().length, ((RecyclerView) a.findViewById(R.id.rv_filter)).getAdapter().getItemCount());
        item(a, R.id.rv_filter, 1).performClick();
        assertEquals("Warm", pref(a, PrefKeys.getFilterKey()));
        // Choosing a filter is expected to reset the stored beauty level to 0.
        assertEquals("0", pref(a, PrefKeys.getBeautyLevelKey()));
        assertEquals(MagicFilterType.WARM, a.getPreviewController().getView().getFilter());
        // Filter selection shows as the border's background color rather than as an icon.
        assertEquals(ThemeColors.selectedColor, ((ColorDrawable) item(a, R.id.rv_filter, 1).findViewById(R.id.fl_filter_border).getBackground()).getColor());
        assertEquals(ThemeColors.normalColor, ((ColorDrawable) item(a, R.id.rv_filter, 0).findViewById(R.id.fl_filter_border).getBackground()).getColor());
    }

    @Test
    public void popupFocusButtonSetsTheFocusModeAndCloses() {
        MainActivity a = StandInCameras.launch().get();
        a.clickedPopupSettings(null);
        ViewGroup popup = a.findViewById(R.id.popup_container);
        assertTrue(a.isOverlayShowing());
        View macro = null;
        for (int i = 0; i < popup.getChildCount(); i++) {
            // The macro button is found by content description; if none matches, macro stays null
            // and the click below throws.
            if ("focus_mode_macro".equals(popup.getChildAt(i).getContentDescription())) {
                macro = popup.getChildAt(i);
            }
        }
        macro.performClick();
        // Expected to set both the controller's focus value and the camera's focus-mode parameter
        // to macro.
        assertEquals("focus_mode_macro", a.getPreviewController().getCurrentFocusValue());
        assertTrue(a.getPreviewController().getCameraParameters().getParametersString().contains("focus-mode=macro"));
        // Choosing a mode closes the popup and clears its buttons.
        assertFalse(a.isOverlayShowing());
        assertEquals(0, popup.getChildCount());
    }

    @Test
    public void exposureBarChangesTheExposureCompensation() {
        MainActivity a = StandInCameras.launch().get();
        a.clickedExposure(null);
        SeekBar bar = a.findViewById(R.id.exposure_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two steps up the bar is expected to give a compensation of 2.
        bar.setProgress(bar.getProgress() + 2);
        assertEquals(2, a.getPreviewController().getCameraParameters().getExposureCompensation());
        // adjustExposure adds steps to the current compensation: 2 + 1 = 3.
        a.adjustExposure(1);
        assertEquals(3, a.getPreviewController().getCameraParameters().getExposureCompensation());
        // A second call toggles the bar off.
        a.clickedExposure(null);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void volumeKeysTakeAPhotoOrZoomAsSetAndOtherKeysGoToTheSystem() {
        MainActivity a = StandInCameras.launch().get();
        // Photos are counted in this folder, which is expected to start empty.
        File folder = a.getCameraSetup().getStorageUtils().getImageFolder();
        // With the default volume-key setting, volume up takes a photo and the key is reported
        // handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, folder.listFiles().length);

        // commit makes the new setting readable before the next key press.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString(PrefKeys.getVolumeKeysPreferenceKey(), "volume_zoom").commit();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // In zoom mode the same key zooms in by one step and saves nothing.
        assertEquals(1, a.getPreviewController().getCameraParameters().getZoom());
        assertEquals(1, folder.listFiles().length);
        // Keys the activity does not handle return false so the system can act on them.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void gridItemCyclesToTheThreeByThreeLines() {
        MainActivity a = StandInCameras.launch().get();
        // Position 2 is the grid item; the first click shows the 2x2 lines.
        item(a, R.id.rv_function, 2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.grid_2x2).getVisibility());
        item(a, R.id.rv_function, 2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.grid_2x2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.grid_3x3).getVisibility());
        // The 3x3 grid must hold line views, not just be visible.
        assertTrue(((ViewGroup) a.findViewById(R.id.grid_3x3)).getChildCount() > 0);
    }
}
