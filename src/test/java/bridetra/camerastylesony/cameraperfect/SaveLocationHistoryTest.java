/*
 * Checks the save-location history that a long press on the gallery button lists. Choosing a
 * folder again moves it to the top with no duplicate, picking a row makes it the current location,
 * and the clear row leaves only the current folder in the stored history. openDialog() shows the
 * dialog and returns the latest alert, rows() reads the folder names from its list adapter, and
 * choose() clicks a row and drains the looper. The stored history is read back through a new
 * LocationHistory on the same preferences key, so the assertions see what was persisted and not
 * the dialog's copy.
 */
package bridetra.camerastylesony.cameraperfect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveLocationHistoryTest {
    private MainActivity activity;

    private AlertDialog openDialog() {
        activity.findViewById(R.id.gallery).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Skips the adapter's last two items, which are actions rather than folders. With three
     * folders listed, index 3 is the first of those two and opens a confirmation.
     */
    private static List<String> rows(AlertDialog dialog) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount() - 2; i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    private static void choose(AlertDialog dialog, int row) {
        shadowOf(dialog).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFolderChosenTwiceStandsOnceMostRecentFirstAndClearKeepsTheCurrent() {
        activity = StandInCameras.launch().get();
        activity.setSaveLocation("A");
        activity.setSaveLocation("B");
        activity.setSaveLocation("A");
        AlertDialog dialog = openDialog();
        assertEquals(Arrays.asList("A", "B", "CameraPerfect"), rows(dialog));

        choose(dialog, 1);
        assertEquals("B", activity.getStorageAccess().getSaveLocation());
        dialog = openDialog();
        assertEquals(Arrays.asList("B", "A", "CameraPerfect"), rows(dialog));
        // The stored order runs oldest first, the reverse of the dialog's: B, A, CameraPerfect on
        // screen is CameraPerfect, A, B in storage.
        LocationHistory stored = new LocationHistory(activity, "save_location_history", "X");
        assertEquals(Arrays.asList("CameraPerfect", "A", "B"), Arrays.asList(stored.get(0), stored.get(1), stored.get(2)));

        choose(dialog, 3);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the clear must keep only the current location, B.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stored = new LocationHistory(activity, "save_location_history", "X");
        assertEquals(1, stored.size());
        assertEquals("B", stored.get(0));
    }
}
