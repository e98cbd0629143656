package bridetra.camerastylesony.cameraperfect;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The save folder (a folder, an absolute path or a SAF tree) and the media store.
 */
public class StorageUtils {
    private final Context context;
    private final SharedPreferences sp;
    // Media saved in this session, oldest first.
    final List<Media> saved = new ArrayList<>();

    public static class Media {
        public long id;
        public boolean video;
        /**
         * This is volatile because the scan callback in addMedia replaces it after the media has
         * been handed out.
         */
        public volatile Uri uri;
        public int orientation;
        /**
         * The date is in milliseconds both from DATE_TAKEN and from addMedia, so the two compare.
         */
        long date;
        File file;
        Uri document;
    }

    public StorageUtils(Context context) {
        this.context = context;
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static File getBaseFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public String getSaveLocation() {
        return sp.getString(PrefKeys.getSaveLocationPreferenceKey(), "CameraPerfect");
    }

    public String getSaveLocationSAF() {
        return sp.getString(PrefKeys.getSaveLocationSAFPreferenceKey(), "");
    }

    public boolean isUsingSAF() {
        return sp.getBoolean(PrefKeys.getUsingSAFPreferenceKey(), false);
    }

    /**
     * The save folder; with SAF, the tree's folder when it is on primary storage, else null.
     */
    public File getImageFolder() {
        if (isUsingSAF()) {
            return getFileFromDocumentUri(Uri.parse(getSaveLocationSAF()), true);
        }
        String location = getSaveLocation();
        // A leading "/" means an absolute path. Anything else, such as the default
        // "CameraPerfect", is a folder in the public Pictures folder.
        return location.startsWith("/") ? new File(location) : new File(getBaseFolder(), location);
    }

    /**
     * The last media saved in this session, or null.
     */
    Media getLastSaved() {
        return saved.isEmpty() ? null : saved.get(saved.size() - 1);
    }

    public Uri getLastMediaScanned() {
        Media media = getLastSaved();
        return media == null ? null : media.uri;
    }

    /**
     * The newest photo or video in the media store, else the last one saved in this session.
     */
    public Media getLatestMedia() {
        Media media = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        Media video = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        // The video wins only when it is strictly newer, so a tie keeps the photo. Either one
        // alone is taken.
        if (media == null || (video != null && video.date > media.date)) {
            media = video;
        }
        // If the media store gives nothing, for example without read permission, the last media of
        // this session is used.
        return media != null ? media : getLastSaved();
    }

    private Media query(Uri base, boolean video) {
        // The column names are shared by images and videos.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION};
        if (video) {
            // Videos are queried without the orientation column, so index 2 is read only for
            // images.
            columns = new String[]{columns[0], columns[1]};
        }
        Cursor cursor = null;
        try {
            // Rows come newest first, with ties broken by the highest id, so the first row is the
            // latest.
            cursor = context.getContentResolver().query(base, columns, null, null, columns[1] + " DESC, " + columns[0] + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                Media media = new Media();
                media.id = cursor.getLong(0);
                media.date = cursor.getLong(1);
                media.video = video;
                media.uri = ContentUris.withAppendedId(base, media.id);
                media.orientation = video ? 0 : cursor.getInt(2);
                return media;
            }
        } catch (Exception e) {
            // no provider, or no permission
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Nothing here waits for the gallery thumbnail.
     */
    public void onThumbnailLoaded() {
    }

    /**
     * The file of a primary external storage document or tree uri, else null.
     */
    public File getFileFromDocumentUri(Uri uri, boolean fromTree) {
        try {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String id = fromTree ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
                // An id such as "primary:DCIM" splits into the volume and the path below it. The
                // limit 2 keeps any later colon inside the path.
                String[] split = id.split(":", 2);
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    // Only the primary volume maps to the external storage directory; other
                    // volumes give null.
                    return new File(Environment.getExternalStorageDirectory(), split[1]);
                }
            }
        } catch (IllegalArgumentException e) {
            // not a document or tree uri
        }
        return null;
    }

    static String newName(String prefix) {
        // Locale.US keeps the digits ASCII. The resolution is one second, so two names in the same
        // second are equal.
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * A new file in the save folder named by the time, with _1, _2... when taken (burst).
     */
    File newFile(String prefix, String extension) {
        File folder = getImageFolder();
        folder.mkdirs();
        String name = newName(prefix);
        File file = new File(folder, name + extension);
        // Several shots in the same second give name, name_1, name_2 and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + extension);
        }
        return file;
    }

    /**
     * A new document in the stored SAF tree.
     */
    Uri newDocument(String mimeType, String name) throws IOException {
        Uri tree = Uri.parse(getSaveLocationSAF());
        // The tree uri itself is not a document, so the tree's root document is the parent for
        // createDocument.
        Uri parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        Uri document = DocumentsContract.createDocument(context.getContentResolver(), parent, mimeType, name);
        if (document == null) {
            throw new IOException("cannot create " + name);
        }
        return document;
    }

    /**
     * Remembers a saved file or document as the last media; the media scanner adds the file (for
     * a document, its file on primary storage) to the media store and hands back its uri.
     */
    Media addMedia(File file, Uri document, boolean video, int orientation) {
        final Media media = new Media();
        media.video = video;
        media.orientation = orientation;
        // A document has a file only on primary storage. Without a file, nothing is scanned and
        // the uri stays the document.
        media.file = document != null ? getFileFromDocumentUri(document, false) : file;
        media.document = document;
        media.date = System.currentTimeMillis();
        // Until the scan completes, the uri is the document or a file uri.
        media.uri = document != null ? document : Uri.fromFile(file);
        if (media.file != null) {
            MediaScannerConnection.scanFile(context, new String[]{media.file.getAbsolutePath()}, new String[]{video ? "video/mp4" : "image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // A failed scan passes a null uri, and the earlier uri is kept.
                            if (uri != null) {
                                media.uri = uri;
                                media.id = ContentUris.parseId(uri);
                            }
                        }
                    });
        }
        // The media is added at once, before the scan ends, so getLastSaved sees it immediately.
        saved.add(media);
        return media;
    }
}
