/*
 * Lets the user walk the file system from the save folder and pick a folder. The adapter, the
 * current folder and the dialog are shared state: showFolder replaces the rows and the title, row
 * clicks and the new-folder prompt both go through showFolder, and the positive button copies the
 * current folder into chosenFolder. showFolder sets the dialog's title, so the dialog is created
 * before the start folder is listed.
 */
package bridetra.camerastylesony.cameraperfect.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bridetra.camerastylesony.cameraperfect.MainActivity;
import bridetra.camerastylesony.cameraperfect.R;

/**
 * Browses folders from the current save folder: ".." goes up, a row goes into that folder.
 * "Use this folder" sets the chosen folder (an absolute path) and closes; cancel leaves it null.
 */
public class FolderChooserDialog extends DialogFragment {
    /**
     * The folder whose sub-folders are listed. It is null until the first showFolder, and every
     * button acts on it.
     */
    private File currentFolder;
    private String chosenFolder;
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is cast to MainActivity to reach its storage helper; that helper's image
        // folder is the starting point.
        File start = ((MainActivity) getActivity()).getStorageAccess().getImageFolder();
        this.adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(getActivity());
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is ".." whenever the current folder has a parent, so clicking it goes up;
                // any other row names a sub-folder of the current folder.
                String name = FolderChooserDialog.this.adapter.getItem(position);
                File current = FolderChooserDialog.this.currentFolder;
                // If the target cannot be listed, showFolder keeps the current folder, so the
                // click has no effect.
                showFolder("..".equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        this.dialog = new AlertDialog.Builder(getActivity())
                .setTitle(start.getAbsolutePath())
                .setView(list)
                .setPositiveButton("Use this folder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is stored as the button is pressed. The dialog then closes, and
                        // the caller reads it through getChosenFolder.
                        FolderChooserDialog.this.chosenFolder = FolderChooserDialog.this.currentFolder.getAbsolutePath();
                    }
                })
                .setNeutralButton("New folder", null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The neutral button is wired once shown, so that it does not close the dialog.
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The listener is set on the button after the dialog is shown. This replaces
                // AlertDialog's own handler, which would dismiss the dialog after a neutral click.
                FolderChooserDialog.this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askNewFolder();
                    }
                });
            }
        });
        // currentFolder is still null here, so the start folder is shown even if it cannot be
        // listed, and the buttons always have a folder.
        showFolder(start);
        return this.dialog;
    }

    /**
     * Lists the sub-folders of the folder, after ".." when it has a parent. A folder that cannot
     * be listed is not entered, unless nothing is shown yet.
     */
    private void showFolder(File folder) {
        // listFiles gives null when the path is not a readable directory.
        File[] files = folder.listFiles();
        // Once a folder is shown, an unreadable target leaves the list, title and current folder
        // as they are.
        if (files == null && this.currentFolder != null) {
            return;
        }
        this.currentFolder = folder;
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        // Sorting happens before ".." is added, so ".." stays first: [b, a] becomes ["..", a, b].
        Collections.sort(names);
        // A root folder has no parent, so it gets no ".." row.
        if (folder.getParentFile() != null) {
            names.add(0, "..");
        }
        this.adapter.clear();
        this.adapter.addAll(names);
        this.dialog.setTitle(folder.getAbsolutePath());
    }

    /**
     * Asks for a name, makes that folder in the current one and goes into it.
     */
    private void askNewFolder() {
        final EditText edit = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle("New folder")
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = edit.getText().toString().trim();
                        // A blank or all-space name does nothing; the prompt closes either way.
                        if (name.length() > 0) {
                            File folder = new File(FolderChooserDialog.this.currentFolder, name);
                            // mkdirs returns false when the folder already exists. isDirectory
                            // lets an existing folder be entered instead of being reported as a
                            // failure.
                            if (folder.mkdirs() || folder.isDirectory()) {
                                showFolder(folder);
                            } else {
                                Toast.makeText(getActivity(), "Cannot make folder " + name, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The folder chosen with "use this folder", or null.
     */
    public String getChosenFolder() {
        return this.chosenFolder;
    }
}
