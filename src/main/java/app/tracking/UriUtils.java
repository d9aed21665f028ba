/*
 * Resolves a Uri to a readable file path in up to three steps, stopping at the first that works:
 * the file scheme, the MediaStore data column when that file can be read, then a copy into the
 * app's cache directory. A null Uri, a failed copy or an unopenable stream gives null.
 */
package app.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Turns a picked Uri into a file path: a file Uri gives its path, a content Uri the MediaStore
 * _data column, and otherwise its content is copied to a file in the cache directory. Null when
 * nothing can be read.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any failure of the query is caught, leaving path null and sending the call to the copy.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index != -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // no _data column: fall back to a copy
        }
        // A path found in the column but not readable also falls through to the copy.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // Name order: display name, then the last path segment, then a fixed fallback.
        String name = AppUtils.getDisplayName(context, uri);
        if (name == null) {
            name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment();
        }
        // getName keeps only the last part of the name, so a name with slashes stays inside the
        // cache directory; the millisecond prefix keeps copies of the same name apart. Example:
        // name a/b.jpg at time 123 ms gives 123_b.jpg.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            FileUtils.copyInputStreamToFile(in, file);
        } catch (Exception e) {
            // Removes a partial copy, so a failed read leaves no truncated file behind.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
