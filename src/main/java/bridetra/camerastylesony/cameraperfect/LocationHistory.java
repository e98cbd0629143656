package bridetra.camerastylesony.cameraperfect;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Save folder history, least recent first, kept in the default SharedPreferences as
 * prefBase + "_size" and one entry per index, prefBase + "_" + i. Empty names are not kept.
 */
public class LocationHistory {
    private final SharedPreferences sharedPreferences;
    private final String prefBase;
    private final List<String> folders = new ArrayList<>();

    /**
     * Loads the stored history; an empty history starts with the given folder.
     */
    public LocationHistory(MainActivity main, String prefBase, String folder) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(main);
        this.prefBase = prefBase;
        int size = this.sharedPreferences.getInt(prefBase + "_size", 0);
        for (int i = 0; i < size; i++) {
            // A missing entry reads as null and is kept as null.
            this.folders.add(this.sharedPreferences.getString(prefBase + "_" + i, null));
        }
        // With nothing stored, or a stored size of 0, the given folder becomes the only entry and
        // is saved at once.
        if (this.folders.isEmpty()) {
            updateFolderHistory(folder, true);
        }
    }

    public int size() {
        return this.folders.size();
    }

    /**
     * Index 0 is the least recent entry.
     */
    public String get(int index) {
        return this.folders.get(index);
    }

    /**
     * Adds the folder at the most recent end, or moves it there when it is already listed.
     */
    public void updateFolderHistory(String folder, boolean save) {
        if (folder != null && folder.length() > 0) {
            // Removing first keeps each folder listed once. remove uses equals, so names differing
            // only in case are separate entries.
            this.folders.remove(folder);
            this.folders.add(folder);
        }
        if (save) {
            save();
        }
    }

    /**
     * Leaves only the given folder, and saves.
     */
    public void clearFolderHistory(String keep) {
        // An empty or null keep leaves the history empty, and it is saved with size 0.
        this.folders.clear();
        updateFolderHistory(keep, true);
    }

    private void save() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        // Entries at indexes past the new size stay in the preferences, but the size key stops
        // them from being loaded.
        editor.putInt(this.prefBase + "_size", this.folders.size());
        for (int i = 0; i < this.folders.size(); i++) {
            editor.putString(this.prefBase + "_" + i, this.folders.get(i));
        }
        editor.apply();
    }
}
