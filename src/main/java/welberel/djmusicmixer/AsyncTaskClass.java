/*
 * Turns the two tracks and the silence clip chosen in MainActivity into one mixed mp3 by handing
 * ffmpeg commands to AsyncTasks. The constructor prepares the folders and output names, builds the
 * concatenation command in fullCommand for repeated mixes, opens a progress dialog and calls
 * generateRingtone. MergeSilence or CreateFinalFile passes its command to ffmpeg with an
 * ExecuteFFMPEGBinary handler. That handler moves the dialog's bar from ffmpeg's status lines. In
 * onFinish it stops, starts the mix, or clears MainActivity's static selections and moves on to
 * FirstActivity. The fields repetition, repeated and failed are state shared by all these parts,
 * and the handler reads them to choose its next step.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import welberel.djmusicmixer.mylibffmpeg.ExecuteBinaryResponseHandler;
import welberel.djmusicmixer.mylibffmpeg.FFmpeg;

/**
 * Builds and runs the ffmpeg commands for one mix. Input paths come from the static fields of
 * MainActivity. When repetition is above 1, the first run concatenates copies into a file in
 * .MidFolder, and its onFinish starts a second run. That run mixes the concatenated file with the
 * other track into Merged/<fileName>.mp3. With repetition 1, the only run mixes the two original
 * tracks. Nothing is started unless ffmpeg is supported and silencePath is set. A failed run
 * ends the chain there: the mixer stays open with its selections and a toast tells of it.
 */
public class AsyncTaskClass {
    /**
     * Used for strings, toasts, reading metadata, media scanning and starting FirstActivity.
     */
    private Context context;
    /**
     * Scratch folder for the concatenated file. The constructor deletes the files that earlier
     * mixes left in it.
     */
    File midFolder;
    /**
     * Built on MainActivity.mainActivity in the constructor. Both tasks reuse it, and onFinish
     * dismisses it.
     */
    MaterialDialog progressDialog;
    /**
     * Stays null when ffmpeg is not supported. In that case no task is created, so the tasks use
     * it without a null check.
     */
    FFmpeg ffmpeg;
    /**
     * filePath is the finished mix in Merged. mergedSilencepath is the concatenation output, and
     * its name holds the current time in milliseconds, so each instance writes a new file.
     */
    private String mergedSilencepath, filePath;
    /**
     * Length in milliseconds of the track that is not repeated, read from its metadata.
     */
    int duration;
    /**
     * repeatM1 is true when the first track is the one repeated. repeated becomes true only after
     * a concatenation command is built. CreateFinalFile uses the pair to choose its inputs.
     */
    private boolean repeatM1, repeated = false;
    /**
     * Number of copies of the repeated track. onFinish lowers it to 1 once the concatenation is
     * done, so it also marks which stage is running.
     */
    private int repetition;
    /** Set by a failed run, so onFinish starts nothing more. */
    private boolean failed;
    /**
     * Arguments for the concatenation run. It stays empty when repetition is 1, because
     * CreateFinalFile builds its own array.
     */
    private ArrayList<String> fullCommand = new ArrayList<>();

    AsyncTaskClass(Context context, int repetition, boolean repeat, String fileName) {
        this.context = context;
        this.repetition = repetition;
        this.repeatM1 = repeat;
        // The Merged folder for finished mixes is created along with any missing parent folders.
        File sdCard = Environment.getExternalStorageDirectory();
        File folder = new File(sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        midFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists()) {
            midFolder.mkdirs();
        }

        // The scratch folder is emptied right after it is created, so old concatenations do not
        // pile up. Only its direct children are deleted.
        if (midFolder != null && midFolder.exists()) {
            deleteDirectory(midFolder);
        }
        filePath = sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" + fileName + ".mp3";
        mergedSilencepath = sdCard.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/" + "silenceMerged" + System.currentTimeMillis() + ".mp3";

        // When ffmpeg is not supported, only the toast is shown: ffmpeg stays null and nothing runs.
        if (FFmpeg.getInstance(context).isSupported()) {
            ffmpeg = FFmpeg.getInstance(context);
        } else {
            Toast.makeText(context, context.getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        // Everything below needs a working ffmpeg and a chosen silence clip. This holds even when
        // the first track is repeated and the clip is not part of the command. Without them, the
        // constructor only sets up folders and paths.
        if (ffmpeg != null && MainActivity.silencePath != null) {
            String filter_complex;
            ArrayList<String> inputs = new ArrayList<>();
            // The repeated stream starts the label list. With repeat, the first track alone is
            // input 0. Otherwise the second track and the silence clip are inputs 0 and 1, so each
            // copy is followed by a pause.
            if (repeat) {
                filter_complex = "[0:0]";
                inputs.add("-i");
                inputs.add(MainActivity.music1Path);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.music2Path));
                // METADATA_KEY_DURATION returns a string of milliseconds, which parseInt turns
                // into duration.
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try { retriever.release(); } catch (IOException ignored) { }
            } else {
                filter_complex = "[0:0][1:0]";
                inputs.add("-i");
                inputs.add(MainActivity.music2Path);
                inputs.add("-i");
                inputs.add(MainActivity.silencePath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.music1Path));
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try { retriever.release(); } catch (IOException ignored) { }
            }

            // The loop adds repetition minus 1 more copies. With repeat and repetition 3, it gives
            // music1 as three inputs and the filter [0:0][1:0][2:0]concat=n=3:v=0:a=1[out].
            // Without repeat and with repetition 2, it gives music2, silence, music2, silence and
            // [0:0][1:0][2:0][3:0]concat=n=4.
            if (repetition > 1) {
                // input index of the next music/silence pair when the second track repeats
                int inputIndex = 2;
                int count = 1;
                while (count < repetition) {
                    if (repeat) {
                        inputs.add("-i");
                        inputs.add(MainActivity.music1Path);
                        filter_complex = filter_complex + "[" + count + ":0]";
                    } else {
                        inputs.add("-i");
                        inputs.add(MainActivity.music2Path);
                        inputs.add("-i");
                        inputs.add(MainActivity.silencePath);
                        filter_complex = filter_complex + "[" + (inputIndex++) + ":0][" + (inputIndex++) + ":0]";
                    }
                    count++;
                }
                if (repeat) {
                    fullCommand.addAll(inputs);
                    fullCommand.add("-filter_complex");
                    // concat's n must equal the number of labels before it. With one stream per
                    // copy, that is repetition.
                    fullCommand.add(filter_complex + "concat=n=" + repetition + ":v=0:a=1" + "[out]");
                    fullCommand.add("-map");
                    fullCommand.add("[out]");
                    fullCommand.add(mergedSilencepath);

                    Log.d("ffmpegCommand", "" + fullCommand);
                    // Tells CreateFinalFile to mix mergedSilencepath in place of the original
                    // repeated track.
                    repeated = true;

                } else {
                    fullCommand.addAll(inputs);
                    fullCommand.add("-filter_complex");
                    // Each copy adds a track segment and a silence segment, hence repetition * 2.
                    fullCommand.add(filter_complex + "concat=n=" + (repetition * 2) + ":v=0:a=1" + "[out]");
                    fullCommand.add("-map");
                    fullCommand.add("[out]");
                    fullCommand.add(mergedSilencepath);

                    Log.d("ffmpegCommand", "" + fullCommand);
                    repeated = true;
                }
            }

            // The dialog has a bar from 0 to 100 that onProgress fills. The user cannot cancel it.
            progressDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                    .content("Generating Audio")
                    .progress(false, 100, false)
                    .cancelable(false)
                    .show();
            // Starts the first run only after fullCommand and the dialog exist, since both tasks
            // read them.
            generateRingtone();
        }
    }

    /**
     * Chooses the first stage: concatenation when there is more than one copy, otherwise the
     * direct mix.
     */
    private void generateRingtone() {
        if (repetition > 1) {
            new MergeSilence().execute("");
        } else {
            new CreateFinalFile().execute("");
        }

    }


    /**
     * Runs the concatenation command. The result comes back through ExecuteFFMPEGBinary and not
     * through the task's return value, so onPostExecute has nothing to do.
     */
    @SuppressLint("StaticFieldLeak")
    private class MergeSilence extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Generating Audio");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            ffmpeg.execute(fullCommand.toArray(new String[fullCommand.size()]), new ExecuteFFMPEGBinary());
            return "executed";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }

    /**
     * Runs the final two-input mix into filePath. It is either the first run or the one that
     * onFinish starts after the concatenation.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateFinalFile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Saving File");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String s1 = MainActivity.music1Path;
            String s2 = MainActivity.music2Path;
            // The concatenated file replaces whichever track was repeated. With no concatenation,
            // both original tracks are mixed.
            if (repeatM1 && repeated) {
                s1 = mergedSilencepath;
                s2 = MainActivity.music2Path;
            } else if (!repeatM1 && repeated) {
                s1 = MainActivity.music1Path;
                s2 = mergedSilencepath;
            }

            // duration=shortest makes the output end when the shorter input ends. volume=4 raises
            // the mixed level fourfold.
            ffmpeg.execute(new String[]{"-i", s1, "-i", s2, "-filter_complex", "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4", filePath}, new ExecuteFFMPEGBinary());
            return "executed";

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * One instance serves each run. All its callbacks work on the outer fields, so a failure flag
     * set here is seen by onFinish.
     */
    private class ExecuteFFMPEGBinary extends ExecuteBinaryResponseHandler {

        @Override
        public void onFailure(String s) {
            CDialog.hideLoading();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
            // onFinish checks this flag to close the dialog and stop instead of going on.
            failed = true;

        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);

        }

        /**
         * Takes the text between "time=" and " bitrate" in an ffmpeg status line and parses it as
         * a UTC time on 1970-01-01, which gives its length in milliseconds. For example,
         * time=00:00:15.00 gives 15000 ms and progress 50. A line missing either marker leaves the
         * bar as it was, and a parse error only prints the stack trace.
         */
        @Override
        public void onProgress(String s) {
            int p = 0;
            int startIndex = s.indexOf("time=");
            int endIndex = s.indexOf(" bitrate");
            if (startIndex != -1 && endIndex != -1) {
                String time = s.substring(startIndex + 5, endIndex);
                if (time != "") {
                    // the ffmpeg "time=" value is read as milliseconds since the epoch
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date reference = dateFormat.parse("1970-01-01 " + time);
                        long millis = (int) reference.getTime();
                        // Dividing by 300 maps 30 seconds of output to 100, the bar's maximum.
                        p = (int) millis / 300;
                        progressDialog.setProgress(p);
                        Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + p);

                    } catch (ParseException e) {
                        e.printStackTrace();

                    }
                }
            }
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");

        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            // Both runs share this handler. After a failed run, the dialog closes and the mixer
            // stays open. repetition above 1 means the concatenation has just ended, so the mix
            // starts next. Setting repetition to 1 sends the mix's own onFinish to the last branch.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.error_mix), Toast.LENGTH_LONG).show();
            } else if (repetition > 1) {
                new CreateFinalFile().execute("");
                repetition = 1;

            } else {
                // Clearing the static selections means the next mix starts with no choices carried
                // over.
                MainActivity.music1Path = null;
                MainActivity.music2Path = null;
                MainActivity.music1FileName = null;
                MainActivity.music2FileName = null;
                MainActivity.silencePath = null;
                MainActivity.delayfileName = null;
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                // Reports success to whatever started MainActivity, then closes it.
                MainActivity.mainActivity.setResult(Activity.RESULT_OK);
                MainActivity.mainActivity.finish();

                // The scanner is given the new mix, so media apps can list it.
                MakeSureFileWasCreatedThenMakeAvailable(new File(filePath));

                Intent i = new Intent(context, FirstActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        }
    }


    private class MediaScan implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, final Uri uri) {

        }
    }

    /**
     * A null MIME type lets the scanner judge the file type from its extension.
     */
    private void MakeSureFileWasCreatedThenMakeAvailable(File file) {
        MediaScannerConnection.scanFile(context,
                new String[]{file.toString()},
                null,
                new MediaScan());
    }

    /**
     * Deletes only the direct children of dir and leaves dir itself. A child folder is removed
     * only if it is already empty.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }


}
