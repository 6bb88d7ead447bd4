package welberel.djmusicmixer;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Values shared by the screens: the ticked rows of the tone and delay lists, and the aecho
 * parameters that EchoParamActivity edits and TextToSpeechActivity reads.
 */
public class Const {
    public static int musicfilepos = 0;
    public static int delaypos = 0;
    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delays = "110";
    public static String decays = "0.5";

    /**
     * Drops the last ".ext" of a file name, for example "mix.one.mp3" gives "mix.one". A name
     * without a dot is returned as it is.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Tells the media store about a file that was deleted: scanning its path, now missing, makes
     * the store drop its entry.
     */
    public static void deleteFile(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
