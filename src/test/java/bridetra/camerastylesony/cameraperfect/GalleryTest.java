/*
 * Covers the gallery button. A click opens the newest saved photo for review, or else the image
 * collection. A long press picks where photos are saved, through a folder chooser dialog with a
 * history list, or through the system document tree picker when SAF is enabled. Helpers perform
 * the long press, drive the chooser's make-folder prompt and build tree URIs. The main looper is
 * idled after actions whose effects are posted, and started intents are read and answered through
 * the activity's shadow.
 */
package bridetra.camerastylesony.cameraperfect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses the gallery button and runs the posted work so a dialog or picker is ready.
     */
    private static void longPress(MainActivity activity) {
        activity.findViewById(R.id.gallery).performLongClick();
        idle();
    }

    private static ShadowAlertDialog latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Makes a folder in the shown folder chooser and uses it. */
    private static void makeAndUseFolder(MainActivity activity, String name) {
        // Commits pending fragment transactions so the chooser fragment can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FOLDER_FRAGMENT");
        AlertDialog chooser = (AlertDialog) fragment.getDialog();
        // The neutral button opens a name prompt, which becomes the latest alert dialog.
        chooser.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        // Positive on the prompt makes the folder; positive on the chooser then makes it the save
        // folder.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Uri tree(String path) {
        // Builds an external storage tree URI whose document id is primary: followed by the path,
        // encoded so the colon and slashes stay inside one path segment.
        return Uri.parse("content://com.android.externalstorage.documents/tree/" + Uri.encode("primary:" + path));
    }

    @Test
    public void galleryClickOpensNewestPhotoElseTheImageCollection() {
        MainActivity activity = StandInCameras.launch().get();
        activity.findViewById(R.id.gallery).performClick();
        // Before any photo exists, the gallery opens the external image collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
        activity.clickedTakePhoto(null);
        idle();
        Uri first = activity.getStorageAccess().getLastMediaScanned();
        activity.clickedTakePhoto(null);
        idle();
        Uri newest = activity.getStorageAccess().getLastMediaScanned();
        // Two photos in a row must get different URIs so the newest can be told apart.
        assertNotEquals(first, newest);
        activity.findViewById(R.id.gallery).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With a saved photo, the gallery asks to review that exact URI.
        assertEquals("com.android.camera.action.REVIEW", intent.getAction());
        assertEquals(newest, intent.getData());
        // With every photo deleted, the gallery is expected to fall back to the collection even
        // though a URI was scanned.
        for (File photo : activity.getStorageAccess().getImageFolder().listFiles()) {
            assertTrue(photo.delete());
        }
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void folderMadeInChooserBecomesSaveFolderForNextPhoto() {
        MainActivity activity = StandInCameras.launch().get();
        longPress(activity);
        makeAndUseFolder(activity, "Trips");
        // New folders are made under CameraPerfect in the base folder.
        File folder = new File(StorageUtils.getBaseFolder(), "CameraPerfect/Trips");
        assertEquals(folder.getAbsolutePath(), activity.getStorageAccess().getSaveLocation());
        activity.clickedTakePhoto(null);
        idle();
        assertEquals(1, folder.listFiles().length);
        // The parent holds only Trips, so the photo was not also saved beside it.
        assertEquals(1, folder.getParentFile().listFiles().length);
    }

    @Test
    public void anotherFolderRowOfTheHistoryListOpensTheChooser() {
        MainActivity activity = StandInCameras.launch().get();
        longPress(activity);
        makeAndUseFolder(activity, "A");
        String a = activity.getStorageAccess().getSaveLocation();
        longPress(activity);
        // The long press now shows the history list; its row 3 is expected to open the chooser
        // again.
        latestDialog().clickOnItem(3);
        idle();
        makeAndUseFolder(activity, "B");
        assertNotEquals(a, activity.getStorageAccess().getSaveLocation());
        // endsWith avoids depending on the absolute base path.
        assertTrue(activity.getStorageAccess().getSaveLocation().endsWith("/B"));
    }

    @Test
    public void withSafLongPressOpensTreePickerAndResultIsStored() {
        MainActivity activity = StandInCameras.launch().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply updates the in-memory preferences at once, so the next long press sees SAF
        // enabled.
        sp.edit().putBoolean(PrefKeys.getUsingSAFPreferenceKey(), true).apply();
        longPress(activity);
        // Answering the started picker with RESULT_CANCELED is expected to turn SAF off and show a
        // toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(activity.getStorageAccess().isUsingSAF());
        assertEquals(activity.getString(R.string.saf_cancelled), ShadowToast.getTextOfLatestToast());
        // SAF is enabled again because cancelling turned it off.
        sp.edit().putBoolean(PrefKeys.getUsingSAFPreferenceKey(), true).apply();
        for (String path : new String[]{"DCIM/A", "DCIM/B"}) {
            longPress(activity);
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree(path)));
            // Under SAF, the save location is the picked tree URI as a string.
            assertEquals(tree(path).toString(), activity.getStorageAccess().getSaveLocationSAF());
        }
        longPress(activity);
        ShadowAlertDialog list = latestDialog();
        File root = Environment.getExternalStorageDirectory();
        // The history list shows picked trees as file paths under the external storage root,
        // newest first.
        assertEquals(new File(root, "DCIM/B").getAbsolutePath(), list.getItems()[0]);
        assertEquals(new File(root, "DCIM/A").getAbsolutePath(), list.getItems()[1]);
        // Row 3 of this list is expected to start the tree picker again.
        list.clickOnItem(3);
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
