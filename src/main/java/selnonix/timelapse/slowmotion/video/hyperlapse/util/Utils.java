/*
 * Helpers for showing durations as clock text and for turning a file or content Uri into a
 * filesystem path, asking the media store for its data column when the Uri does not carry the path
 * itself.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * A duration shown with a date pattern such as "mm:ss" or "HH:mm:ss"; 65000 ms with "mm:ss"
     * gives "01:05".
     */
    public static String getTimeFromMilliSeconds(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC keeps the formatter from adding the device's zone offset, so the duration counts
        // from zero; the HH field wraps, so 25 hours shows as 01.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * A time that ffmpeg's -ss and -t take: 10000 ms gives "00:00:10.000".
     */
    public static String formatTimeToCut(long millis) {
        return getTimeFromMilliSeconds(millis, "HH:mm:ss.SSS");
    }

    /**
     * The file path behind a file Uri, a media store Uri or a document picked from the media store,
     * Downloads or the external storage; null when there is none.
     */
    public static String getPathFromDocumentUri(Context context, Uri uri) {
        if (uri == null) return null;
        // A file Uri already holds the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Downloads may name a document "raw:<path>", the external storage "primary:<path in it>".
            String id = DocumentsContract.getDocumentId(uri);
            // "raw:" is 4 characters and "primary:" 8, so each substring starts right after its
            // prefix.
            if (id.startsWith("raw:")) return id.substring(4);
            if (id.startsWith("primary:")) return new File(Environment.getExternalStorageDirectory(), id.substring(8)).getPath();
            // Media documents are named "video:<id>".
            String[] split = id.split(":");
            // Any other id of exactly two parts is looked up as a video in the external media
            // store, whatever its prefix: "video:42" queries row 42.
            if (split.length == 2) {
                try {
                    Uri media = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
                    return queryData(context, media);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        // Any other content Uri is asked for its data column directly.
        return queryData(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor even on the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
