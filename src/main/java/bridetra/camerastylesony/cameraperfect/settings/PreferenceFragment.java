package bridetra.camerastylesony.cameraperfect.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaronia.preferencelib.preferences.SummaryListPreference;

import java.util.Arrays;
import java.util.List;

import bridetra.camerastylesony.cameraperfect.MainActivity;
import bridetra.camerastylesony.cameraperfect.PrefKeys;
import bridetra.camerastylesony.cameraperfect.R;

/**
 * The settings screen. Loads R.xml.preferences and fills the camera-dependent lists from the
 * arguments that MainActivity.openSettingsFragment puts in, leaving out what the camera lacks.
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Bundle bundle = getArguments();
        // The fragment needs its arguments: without them bundle is null and this line throws.
        int cameraId = bundle.getInt("cameraId");
        int[] widths = bundle.getIntArray("resolution_widths");
        int[] heights = bundle.getIntArray("resolution_heights");
        String[] entries = null;
        String[] values = null;
        if (widths != null) {
            entries = new String[widths.length];
            values = new String[widths.length];
            // heights must be at least as long as widths. A 4000 by 3000 size gives the entry
            // "4000 x 3000" and the stored value "4000 3000".
            for (int i = 0; i < widths.length; i++) {
                entries[i] = widths[i] + " x " + heights[i];
                values[i] = widths[i] + " " + heights[i];
            }
        }
        // This is built in the same "W H" form as the values so it can match one. It is null when
        // no current size was passed, and then setupList falls back to the stored value or the
        // first one.
        String current = bundle.containsKey("resolution_width") ? bundle.getInt("resolution_width") + " " + bundle.getInt("resolution_height") : null;
        setupList("preference_resolution", PrefKeys.getResolutionPreferenceKey(cameraId), entries, values, current);
        setupList("preference_video_quality", PrefKeys.getVideoQualityPreferenceKey(cameraId),
                bundle.getStringArray("video_quality_string"), bundle.getStringArray("video_quality"), bundle.getString("current_video_quality"));
        if (!bundle.getBoolean("supports_face_detection")) {
            remove(PrefKeys.getFaceDetectionPreferenceKey());
        }
        if (!bundle.getBoolean("supports_auto_stabilise")) {
            remove(PrefKeys.getAutoStabilisePreferenceKey());
        }
        // Video flash is the torch.
        String[] flashValues = bundle.getStringArray("flash_values");
        // If there is no flash list, or the list has no torch, the video flash option is removed.
        if (flashValues == null || !Arrays.asList(flashValues).contains("flash_torch")) {
            remove(PrefKeys.getVideoFlashPreferenceKey());
        }
        // Returning true stores the switch as on before the picker has answered. onResume then
        // shows whatever the picker leaves stored.
        findPreference(PrefKeys.getUsingSAFPreferenceKey()).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue) {
                    ((MainActivity) getActivity()).openSafTreePicker(true);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SAF picker may have turned SAF off again: the switch shows the stored value.
        TwoStatePreference saf = (TwoStatePreference) findPreference(PrefKeys.getUsingSAFPreferenceKey());
        saf.setChecked(saf.getSharedPreferences().getBoolean(saf.getKey(), false));
    }

    /**
     * Gives the list found under its XML key the real key, entries and values, and selects the
     * stored value, else the camera's current one, else the first; without entries it is removed.
     */
    private void setupList(String xmlKey, String key, String[] entries, String[] values, String current) {
        // Lists the camera did not report are removed rather than shown empty. A values array that
        // is present must not be empty: with no match, values[0] would throw.
        if (values == null) {
            remove(xmlKey);
            return;
        }
        SummaryListPreference preference = (SummaryListPreference) findPreference(xmlKey);
        preference.entries = entries;
        preference.entryValues = values;
        // The key must be set before setValue, so the chosen value is saved under this camera's
        // key and not under the XML key.
        preference.setKey(key);
        List<String> list = Arrays.asList(values);
        String value = preference.getSharedPreferences().getString(key, current);
        preference.setValue(list.contains(value) ? value : list.contains(current) ? current : values[0]);
    }

    private void remove(String key) {
        // Every top-level item of the screen must be a PreferenceGroup or the cast fails.
        // Categories that do not hold the preference just leave it in place.
        Preference preference = findPreference(key);
        // The preferences sit in the screen's categories (Preference.getParent needs API 26).
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            ((PreferenceGroup) getPreferenceScreen().getPreference(i)).removePreference(preference);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Opaque, in the theme's background colour, so the camera screen does not show through.
        TypedValue background = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // This assumes colorBackground resolves to a colour, so data holds the ARGB value.
        view.setBackgroundColor(background.data);
        // The activity layout must contain title_bar, or this throws.
        getActivity().findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Nothing to close: the settings screen has no nested screens.
     */
    public void handleBackPressed() {
    }
}
