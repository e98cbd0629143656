/*
 * Checks the function bar's cycling items: each click on an item in rv_function advances a stored
 * preference, swaps the item's icon and may show a toast naming the new value. launch seeds
 * preferences from key-value pairs before starting the activity, so a test can begin at a chosen
 * point of a cycle. click asserts preference, icon and toast after one click. Two further tests
 * cover a camera whose picture sizes fit no offered ratio, and a scan of app sources for every
 * view id they look up.
 */
package bridetra.camerastylesony.cameraperfect;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunctionBarTest {
    private MainActivity activity;
    /**
     * Default shared preferences of the launched activity, read after each click.
     */
    private SharedPreferences sp;

    /**
     * Arguments alternate key and value; an odd count throws on the last key.
     */
    private void launch(String... prefs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        // commit so the seeded values are written before the activity reads them.
        editor.commit();
        activity = StandInCameras.launch().get();
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private View item(int rvId, int position) {
        // Advances the main looper 500 ms so posted work from the last click runs before the item
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return StandInCameras.item(activity, rvId, position);
    }

    private static int icon(View item, int id) {
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int position, String key, String value, int iconId, String toast) {
        item(R.id.rv_function, position).performClick();
        assertEquals(value, sp.getString(key, null));
        // The item is looked up again after the click so its icon reflects the rebind.
        assertEquals(iconId, icon(item(R.id.rv_function, position), R.id.iv_function));
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void eachFunctionClickStoresItsValueChangesItsIconAndShowsItsText() {
        launch();
        String flash = PrefKeys.getFlashPreferenceKey(0);
        // Position 3 is skipped; it opens the scene panel instead of cycling a value.
        click(1, flash, "flash_auto", R.drawable.flash_auto, "Flash Auto");
        click(2, PrefKeys.getGridPreferenceKey(), "preference_grid_2x2", R.drawable.grid_2x2, "Grid 2x2");
        click(4, PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_dro", R.drawable.hdr_dro, activity.getString(R.string.dro));
        click(5, PrefKeys.getTimerPreferenceKey(), "3", R.drawable.timer_3s, "Timer 3s");
        click(6, PrefKeys.getTouchCapturePreferenceKey(), "single", R.drawable.touch_on, activity.getString(R.string.touch_a_screen_to_capture));
        click(7, PrefKeys.getBurstModePreferenceKey(), "2", R.drawable.burst_2x, activity.getString(R.string.burst_shooting) + " 2x");
        click(8, PrefKeys.getRatioPreferenceKey(), "preference_ratio_4x3", R.drawable.ratio_3x4, "Size 3:4");
        // A second click on touch capture turns it back to none; its toast is not checked.
        click(6, PrefKeys.getTouchCapturePreferenceKey(), "none", R.drawable.touch_off, null);
    }

    @Test
    public void cyclesWrapFromTheLastValueToTheFirst() {
        // Each item starts at the last value of its cycle, so one click must wrap to the first.
        launch(PrefKeys.getFlashPreferenceKey(0), "flash_on", PrefKeys.getGridPreferenceKey(), "preference_grid_3x3",
                PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_dro", PrefKeys.getTimerPreferenceKey(), "15",
                PrefKeys.getBurstModePreferenceKey(), "10");
        click(1, PrefKeys.getFlashPreferenceKey(0), "flash_off", R.drawable.flash_off, "Flash Off");
        click(2, PrefKeys.getGridPreferenceKey(), "preference_grid_none", R.drawable.grid_none, "Grid Off");
        click(4, PrefKeys.getPhotoModePreferenceKey(), "preference_photo_mode_std", R.drawable.hdr_off, activity.getString(R.string.normal));
        click(5, PrefKeys.getTimerPreferenceKey(), "0", R.drawable.timer_0s, "Timer Off");
        // Burst wraps from 10 to 1, shown as Off.
        click(7, PrefKeys.getBurstModePreferenceKey(), "1", R.drawable.burst_off, activity.getString(R.string.burst_shooting) + " Off");
    }

    @Test
    public void ratioClickKeepsTheRatioWhenTheCameraOffersNoSizeOfAnyRatio() {
        // Cameras are installed without launching so their sizes can be changed before the
        // activity opens camera 0.
        StandInCameras.install();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Both sizes are 3:2, which fits none of the offered ratios; for 4:3, 3000*3 = 9000 but
        // 2000*4 = 8000.
        parameters.set("picture-size-values", "3000x2000,1500x1000");
        camera.setParameters(parameters);
        // Released so the activity can open the camera itself.
        camera.release();
        activity = StandInCameras.start().get();
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        item(R.id.rv_function, 8).performClick();
        // With no matching size, the ratio item leaves the preference unset.
        assertNull(sp.getString(PrefKeys.getRatioPreferenceKey(), null));
    }

    @Test
    public void everyViewTheActivityLooksUpIsInItsLayout() throws Exception {
        launch();
        // Group 1 marks lookups on itemView, which search a list item rather than the activity
        // layout and are skipped below.
        Pattern lookup = Pattern.compile("(itemView\\.)?findViewById\\(R\\.id\\.(\\w+)\\)");
        String[] sources = {"MainActivity.java", "UI/UiController.java", "CameraSetup.java", "settings/PreferenceFragment.java"};
        int checked = 0;
        for (String source : sources) {
            // Paths are relative to the working directory, so this test must run from the module
            // folder.
            String text = new String(Files.readAllBytes(new File("src/main/java/bridetra/camerastylesony/cameraperfect/" + source).toPath()), "UTF-8");
            Matcher m = lookup.matcher(text);
            while (m.find()) {
                if (m.group(1) != null) {
                    continue;
                }
                String name = m.group(2);
                // getIdentifier returns 0 for an unknown name, so findViewById gives null and the
                // assertion message names the id.
                int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                assertNotNull(name, activity.findViewById(id));
                checked++;
            }
        }
        // Guards against a pattern or path change that would match almost nothing and pass
        // trivially.
        assertTrue(checked > 90);
    }
}
