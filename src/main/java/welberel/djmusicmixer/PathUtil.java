/*
 * Maps a picker Uri to a plain file path, or returns null when it can't. getPath tests the Uri in
 * a fixed order: file scheme, external-storage documents, media documents, then any other content
 * Uri. The last two both use getDataColumn, which asks the content resolver for the _data column.
 */
package welberel.djmusicmixer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri that the system picker returns into a file path that ffmpeg and MediaPlayer can
 * open.
 */
public class PathUtil {

    /**
     * Handles file: URIs, external-storage documents ("primary:Music/a.mp3"), media documents
     * ("audio:12") and other content URIs that have a _data column. Returns null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The limit 2 keeps any later colon inside the path part: "primary:Music/a.mp3" splits
            // into "primary" and "Music/a.mp3", giving "<external dir>/Music/a.mp3". The volume
            // part is not used.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Audio is the default table, so any type other than video or image, such as
            // "audio:12", is looked up among the audio rows by _id 12.
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex("_data");
            // Null when the query has no row or no _data column; the finally block closes the
            // cursor on every path out.
            return cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
