package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hikvision.mirror.util.ProviderHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's settings provider (content://com.hikvision.provider), which can't run
 * here: a key/value table with the columns value1 (key) and value2 (value), held in memory. A query
 * takes the key as its selection and answers a cursor whose column 0 is the value, or null for an
 * absent key; insert adds a row; update changes the value of the key named in the values.
 */
public class DeviceSettingsProvider extends ContentProvider {

    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        if (!values.containsKey(selection)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{ProviderHelper.VALUE});
        cursor.addRow(new Object[]{values.get(selection)});
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues row) {
        String key = row.getAsString(ProviderHelper.KEY);
        values.put(key, row.getAsString(ProviderHelper.VALUE));
        return Uri.withAppendedPath(uri, key);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
        String key = row.getAsString(ProviderHelper.KEY);
        if (!values.containsKey(key)) {
            return 0;
        }
        values.put(key, row.getAsString(ProviderHelper.VALUE));
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return values.remove(selection) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
