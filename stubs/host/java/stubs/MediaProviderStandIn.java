// Stand-in for Android's media provider (authority "media", MediaStore), which Robolectric does
// not have. It keeps the inserted rows in memory and stores each row's file at
// RELATIVE_PATH/DISPLAY_NAME on shared storage, as the real provider lays files out: on a device
// that is Environment.getExternalStorageDirectory()/RELATIVE_PATH/DISPLAY_NAME. Robolectric puts
// the public folders (Pictures, Movies, ...) elsewhere than getExternalStorageDirectory(), so the
// path's first folder is resolved with Environment.getExternalStoragePublicDirectory(), the same
// place FileNewUtil.createDir reports. A row with only a RELATIVE_PATH creates that folder.
// Deleting with a "column=?" selection removes the matching rows and their files. Register it
// with MediaProviderStandIn.register() before code that saves through MediaStore runs.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaProviderStandIn extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * Registers a new, empty provider under the authority "media" for the current test.
     */
    public static MediaProviderStandIn register() {
        return Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath != null) {
            dirOf(relativePath).mkdirs();
        }
        long id = nextId++;
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null || row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == null) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        File file = fileOf(row);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Deletes the rows whose column equals selectionArgs[0], for a selection "column=?", with
     * their files.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String column = selection.substring(0, selection.indexOf('=')).trim();
        int count = 0;
        Iterator<ContentValues> iterator = rows.values().iterator();
        while (iterator.hasNext()) {
            ContentValues row = iterator.next();
            if (selectionArgs[0].equals(row.getAsString(column))) {
                if (row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) != null) {
                    fileOf(row).delete();
                }
                iterator.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static File fileOf(ContentValues row) {
        return new File(dirOf(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    /**
     * "Pictures/App/images" -> getExternalStoragePublicDirectory("Pictures")/App/images
     */
    private static File dirOf(String relativePath) {
        int slash = relativePath.indexOf('/');
        String top = slash < 0 ? relativePath : relativePath.substring(0, slash);
        String rest = slash < 0 ? "" : relativePath.substring(slash + 1);
        return new File(Environment.getExternalStoragePublicDirectory(top), rest);
    }
}
