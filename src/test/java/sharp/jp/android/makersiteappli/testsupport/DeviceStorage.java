/*
 * Backs the app's shared-storage code with real files on the host. mount() resets the volume and
 * registers Documents and Media under the system authorities. Documents maps document ids to files
 * through file(), while Media creates a file for each inserted row. Every URI either provider
 * hands out goes through open(), which registers it with the shadow resolver, so a URI can be
 * opened only after a query, create or insert has returned it.
 */
package sharp.jp.android.makersiteappli.testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import sharp.jp.android.makersiteappli.models.Constants;

/**
 * Stands in for a device's shared storage under Robolectric: the external volume mounted with free space
 * and a Download folder, the documents provider ("com.android.externalstorage.documents") through which an
 * app reaches a folder the user picked in the system folder picker (the SAF tree), and the media provider's
 * audio table. Documents are files under the external storage directory named "primary:" plus their path
 * there, as on a device. Contents are opened as file streams registered with Robolectric's resolver for each
 * URI handed out (Robolectric cannot close a provider's ParcelFileDescriptor on JDK 17 without opening
 * java.io to it).
 */
public final class DeviceStorage {
    /**
     * Maps extensions to MIME types and is used both ways: type() maps a file's extension to its
     * type, and call() picks an extension for a created file's type. Any other extension reports
     * application/octet-stream.
     */
    private static final String[][] TYPES = {{"png", "image/png"}, {"jpg", "image/jpeg"}, {"mp3", "audio/mpeg"},
            {"zip", "application/zip"}, {"txt", "text/plain"}};

    private DeviceStorage() {
    }

    /**
     * Mounts an empty volume with free space and a Download folder, and registers both providers. The app
     * reads the volume's path once per process (models.Constants), as a device keeps it; Robolectric gives
     * each test a new one, so the volume stays at the path the app read.
     */
    public static void mount() {
        File root = new File(Constants.SDCARD_DEFAULT_FOLDER);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removes what an earlier test left there, since every test uses the same path.
        Documents.delete(root);
        new File(root, Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Gives the volume 1,048,576 blocks (1 << 20), with half of them, 524,288 (1 << 19), free
        // and available.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        for (Class<? extends ContentProvider> provider : new Class[] {Documents.class, Media.class}) {
            ProviderInfo info = new ProviderInfo();
            // Documents takes the external storage documents authority and Media the media store
            // authority, so resolver calls for those URIs reach them.
            info.authority = provider == Documents.class ? DocumentsContract.EXTERNAL_STORAGE_PROVIDER_AUTHORITY
                    : MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(provider).create(info);
        }
    }

    /** What the folder picker returns when the user picks the Download folder. */
    public static Uri downloadTree() {
        // The tree's document id is "primary:" plus the folder name, matching the ids file()
        // resolves.
        return DocumentsContract.buildTreeDocumentUri(DocumentsContract.EXTERNAL_STORAGE_PROVIDER_AUTHORITY,
                "primary:" + Environment.DIRECTORY_DOWNLOADS);
    }

    /** The file behind a document id ("primary:Download/a.png") or a path under the volume. */
    public static File file(String documentId) {
        // Strips only a leading "primary:", so "primary:Download/a.png" and "Download/a.png" give
        // the same file.
        return new File(Environment.getExternalStorageDirectory(), documentId.replaceFirst("^primary:", ""));
    }

    private static String type(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        // Takes the text after the last dot, lower-cased, so "A.PNG" is image/png; a name without
        // a dot uses the whole name, so "README" matches nothing and is application/octet-stream.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (String[] type : TYPES) {
            if (type[0].equals(extension)) {
                return type[1];
            }
        }
        return "application/octet-stream";
    }

    /** Lets the resolver open the URI as the file. */
    private static Uri open(Uri uri, File file) {
        ShadowContentResolver resolver = Shadow.extract(RuntimeEnvironment.getApplication().getContentResolver());
        // Each supplier opens a new stream on every request, so a URI can be read or written many
        // times; FileOutputStream truncates the file each time it is opened for writing.
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a missing file is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The documents provider of the external volume. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // The columns are the caller's projection; values for columns outside it are dropped
            // by the row builder.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Works for plain document URIs as well as tree-based ones, including child listings.
            String id = DocumentsContract.getDocumentId(uri);
            File file = file(id);
            // A children URI lists one row per entry in the folder, each child id being the parent
            // id plus "/" plus the name (for example "primary:Download" becomes
            // "primary:Download/a.png"), and makes each child's document URI under the same tree
            // openable at once.
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file.listFiles();
                // listFiles is null for a missing folder or a plain file, which gives an empty
                // cursor.
                for (int i = 0; children != null && i < children.length; i++) {
                    String childId = id + "/" + children[i].getName();
                    row(cursor, childId, children[i]);
                    open(DocumentsContract.buildDocumentUriUsingTree(uri, childId), children[i]);
                }
            } else if (file.exists()) {
                row(cursor, id, file);
                open(uri, file);
            }
            return cursor;
        }

        private static void row(MatrixCursor cursor, String id, File file) {
            // Every row is writable and deletable; only folders add FLAG_DIR_SUPPORTS_CREATE.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, type(file)).add(Document.COLUMN_SIZE, file.length())
                    .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                            | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        }

        /**
         * Creates and deletes documents. As on a device, an empty name becomes "(invalid)", a file without
         * an extension gets the one of its type, and a taken name gets " (1)", " (2)", ... before the extension.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Both methods take their target from EXTRA_URI: the parent folder for create, the
            // document itself for delete.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String id = DocumentsContract.getDocumentId(uri);
            Bundle out = new Bundle();
            if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                String mimeType = extras.getString(Document.COLUMN_MIME_TYPE);
                String extension = "";
                if (name == null || name.isEmpty()) {
                    name = "(invalid)";
                } else if (name.lastIndexOf('.') > 0) {
                    extension = name.substring(name.lastIndexOf('.'));
                    name = name.substring(0, name.lastIndexOf('.'));
                }
                for (String[] type : TYPES) {
                    // Only fills an empty extension, so "photo" with image/png becomes
                    // "photo.png"; an extension given in the name is kept even if it differs from
                    // the type.
                    if (type[1].equals(mimeType) && extension.isEmpty()) {
                        extension = "." + type[0];
                    }
                }
                File created = new File(file(id), name + extension);
                // The counter restarts at 1 for each create; for example, with "a.png" and "a
                // (1).png" present, the new file is "a (2).png".
                for (int n = 1; created.exists(); n++) {
                    created = new File(file(id), name + " (" + n + ")" + extension);
                }
                try {
                    // Folders are made with mkdirs and files with createNewFile; false from either
                    // becomes an error.
                    if (Document.MIME_TYPE_DIR.equals(mimeType) ? !created.mkdirs() : !created.createNewFile()) {
                        throw new IOException("cannot create " + created);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                // Uses the created file's final name, so the returned id includes any " (n)"
                // suffix.
                String createdId = id + "/" + created.getName();
                out.putParcelable(DocumentsContract.EXTRA_URI,
                        open(DocumentsContract.buildDocumentUriUsingTree(uri, createdId), created));
            } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                // Deletion is recursive, so deleting a folder also removes its contents.
                delete(file(id));
            }
            return out;
        }

        private static void delete(File file) {
            // Children go first because File.delete fails on a folder that is not empty; the
            // results of delete are ignored.
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                delete(children[i]);
            }
            file.delete();
        }

        @Override
        public String getType(Uri uri) {
            // Derived from the file, so a directory reports the directory type only while it
            // exists.
            return type(file(DocumentsContract.getDocumentId(uri)));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Documents change only through call(); insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The media provider's audio table: an inserted entry gets a file at its relative path (kept with a
     * trailing "/", as the provider stores it) under the volume; queries list every entry.
     */
    public static class Media extends ContentProvider {
        /**
         * Rows in insertion order; a row's _ID is its position plus one, and the same number ends
         * its URI.
         */
        private final List<ContentValues> mRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the caller's values, so later changes to them do not alter the row.
            ContentValues row = new ContentValues(values);
            String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            // No relative path means "Music/", and a path without a trailing slash gets one, so
            // "Music/app" becomes "Music/app/".
            folder = folder == null ? Environment.DIRECTORY_MUSIC + "/" : folder.endsWith("/") ? folder : folder + "/";
            File file = file(folder + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Only the folder is made; the file itself appears when a stream is first written
            // through the returned URI.
            file.getParentFile().mkdirs();
            // For example, the third insert gets _ID 3 and a URI ending in /3.
            row.put(MediaStore.MediaColumns._ID, mRows.size() + 1);
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            mRows.add(row);
            // The returned URI is registered through open(), so the caller can write the file
            // through it.
            return open(ContentUris.withAppendedId(uri, mRows.size()), file);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection and sort order are ignored, so every caller sees every row in insertion
            // order; a column a row lacks comes back as null.
            for (ContentValues row : mRows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(column, row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Maps the id back to the row by position; an id outside 1 to the number of rows
            // throws IndexOutOfBoundsException, and a row inserted without a MIME type gives null.
            return mRows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Rows are never removed or changed, so ids always stay equal to positions.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
