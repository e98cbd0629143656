/*
 * Opens the settings screen from the settings button and checks its preferences. Each expected key
 * must be present, a list choice must go through the change listener into shared preferences and
 * the summary, list entries must come from the registered camera parameters and profiles with
 * unsupported ones left out, and switches must store their value and take effect on back. tap()
 * finds a preference's row by walking the fragment's ListView adapter, lays the list out at a
 * fixed 480x800 so a row view exists, and clicks it. choose() then clicks a row of the list dialog
 * that the tap opened. The controller field is kept so a test can pause and resume the activity
 * around an activity result.
 */
package bridetra.camerastylesony.cameraperfect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaronia.preferencelib.preferences.SummaryListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bridetra.camerastylesony.cameraperfect.settings.PreferenceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * executePendingTransactions adds the fragment at once, so findFragmentByTag can find it
     * before this returns.
     */
    private PreferenceFragment open() {
        controller = StandInCameras.launch();
        activity = controller.get();
        activity.findViewById(R.id.settings).performClick();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
    }

    /** Taps the row of the preference under key in the settings list. */
    private void tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        // Matches by identity against the Preference object, counting every adapter item, category
        // rows included, to get the row's adapter position.
        while (adapter.getItem(position) != fragment.findPreference(key)) {
            position++;
        }
        // Selecting the row and laying the list out makes its view a child, whose index is the
        // position minus the first visible position.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row, then the row of its list dialog at index. */
    private void choose(PreferenceFragment fragment, String key, int index) {
        tap(fragment, key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        ListView rows = (ListView) dialog.findViewById(android.R.id.list);
        // Clicks by position with no row view; the position doubles as the id.
        rows.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void settingsButtonShowsEveryPreferenceAndAListChoiceIsStoredAndSummarised() {
        PreferenceFragment fragment = open();
        // The title bar is visible while settings are open; it must be hidden again after back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        for (String key : new String[]{PrefKeys.getResolutionPreferenceKey(0), PrefKeys.getResolutionLevelPreferenceKey(),
                PrefKeys.getTimerPreferenceKey(), PrefKeys.getBurstModePreferenceKey(), PrefKeys.getFaceDetectionPreferenceKey(),
                PrefKeys.getLockOrientationPreferenceKey(), PrefKeys.getLocationPreferenceKey(), PrefKeys.getVideoQualityPreferenceKey(0),
                PrefKeys.getRecordAudioPreferenceKey(), PrefKeys.getVideoMaxDurationPreferenceKey(), PrefKeys.getVideoMaxFileSizePreferenceKey(),
                PrefKeys.getVideoFlashPreferenceKey(), PrefKeys.getLockVideoPreferenceKey(), PrefKeys.getShowTakePhotoPreferenceKey(),
                PrefKeys.getAudioControlPreferenceKey(), PrefKeys.getAudioNoiseSensitivityPreferenceKey(), PrefKeys.getVolumeKeysPreferenceKey(),
                PrefKeys.getKeepDisplayOnPreferenceKey(), PrefKeys.getShowWhenLockedPreferenceKey(), PrefKeys.getImmersiveModePreferenceKey(),
                PrefKeys.getSaveLocationPreferenceKey(), PrefKeys.getUsingSAFPreferenceKey()}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        SummaryListPreference timer = (SummaryListPreference) fragment.findPreference(PrefKeys.getTimerPreferenceKey());
        // Before any choice, the timer summary reads "Off".
        assertEquals("Off", timer.getSummary().toString());
        final List<Object> asked = new ArrayList<>();
        timer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returns add's result, which is true, so the change is accepted while each
                // proposed value is recorded.
                return asked.add(newValue);
            }
        });
        tap(fragment, PrefKeys.getTimerPreferenceKey());
        // Cancelling the timer dialog must not propose any value.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.isEmpty());
        // Row 2 of the timer list must store "5" and change the summary to "5 seconds".
        choose(fragment, PrefKeys.getTimerPreferenceKey(), 2);
        assertEquals(Arrays.<Object>asList("5"), asked);
        assertEquals("5", prefs().getString(PrefKeys.getTimerPreferenceKey(), null));
        assertEquals("5 seconds", timer.getSummary().toString());
    }

    @Test
    public void entriesComeFromTheCameraAndUnsupportedOnesAreLeftOut() {
        PreferenceFragment fragment = open();
        SummaryListPreference resolution = (SummaryListPreference) fragment.findPreference(PrefKeys.getResolutionPreferenceKey(0));
        // The values keep the order of the picture-size-values registered in StandInCameras, with
        // "4000x3000" stored as "4000 3000"; row 3 is therefore "1080 1080", summarised as "1080 x
        // 1080".
        assertEquals(Arrays.asList("4000 3000", "1920 1080", "1280 720", "1080 1080", "640 480"), strings(resolution.entryValues));
        choose(fragment, PrefKeys.getResolutionPreferenceKey(0), 3);
        assertEquals("1080 1080", prefs().getString(PrefKeys.getResolutionPreferenceKey(0), null));
        assertEquals("1080 x 1080", resolution.getSummary().toString());
        SummaryListPreference quality = (SummaryListPreference) fragment.findPreference(PrefKeys.getVideoQualityPreferenceKey(0));
        List<String> qualities = strings(quality.entryValues);
        // A 720P profile is registered and a 2160P one is not, so only the first may appear among
        // the quality values.
        assertTrue(qualities.contains(String.valueOf(CamcorderProfile.QUALITY_720P)));
        assertFalse(qualities.contains(String.valueOf(CamcorderProfile.QUALITY_2160P)));
        assertEquals(quality.entryValues.length, quality.entries.length);

        // A second fragment whose arguments carry only camera id 1 and a single flash value must
        // lack the resolution, video quality, face detection, auto-stabilise and video flash
        // preferences.
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", 1);
        bundle.putStringArray("flash_values", new String[]{"flash_off"});
        PreferenceFragment bare = new PreferenceFragment();
        bare.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().add(R.id.prefs_container, bare).commitNow();
        for (String key : new String[]{PrefKeys.getResolutionPreferenceKey(1), "preference_resolution", PrefKeys.getVideoQualityPreferenceKey(1),
                "preference_video_quality", PrefKeys.getFaceDetectionPreferenceKey(), PrefKeys.getAutoStabilisePreferenceKey(),
                PrefKeys.getVideoFlashPreferenceKey()}) {
            assertNull(key, bare.findPreference(key));
        }
    }

    @Test
    public void switchesStoreTheirValueAndBackAppliesThem() {
        PreferenceFragment fragment = open();
        tap(fragment, PrefKeys.getKeepDisplayOnPreferenceKey());
        // The tap must store false for keep-display-on; the default passed to the read is true, so
        // a missing key would fail.
        assertFalse(prefs().getBoolean(PrefKeys.getKeepDisplayOnPreferenceKey(), true));
        // Chooses row 1 of resolution level; after back, the picture width is expected to be 1920.
        choose(fragment, PrefKeys.getResolutionLevelPreferenceKey(), 1);
        tap(fragment, PrefKeys.getUsingSAFPreferenceKey());
        // Switching on SAF stores true and starts a document-tree picker.
        assertTrue(prefs().getBoolean(PrefKeys.getUsingSAFPreferenceKey(), false));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Returning RESULT_CANCELED between pause and resume must turn the SAF switch back off.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertFalse(((TwoStatePreference) fragment.findPreference(PrefKeys.getUsingSAFPreferenceKey())).isChecked());

        // Robolectric's Activity.onBackPressed only finishes, so the fragment's pop is not checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the title bar is gone, FLAG_KEEP_SCREEN_ON is cleared from the window flags,
        // and the current picture is 1920 wide.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(1920, activity.getPreviewController().getCurrentPictureSize().width);
    }

    /**
     * Turns CharSequence arrays such as entries and entryValues into a list of strings, so they
     * compare equal to plain string lists.
     */
    private static List<String> strings(CharSequence[] values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i].toString();
        }
        return Arrays.asList(out);
    }
}
