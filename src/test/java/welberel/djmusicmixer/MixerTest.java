/*
 * Drives MainActivity, MusicFilesActivity and DelaytimeActivity through their views. It checks the
 * shared static choices on MainActivity and Const, the dialogs and toasts shown, and the length of
 * the files written. Saving runs the real ffmpeg binary on a worker thread, so those tests wait
 * through TestSupport until the mixer finishes or a toast appears. Lengths of tones and mixes are
 * compared within a few tenths of a second.
 */
package welberel.djmusicmixer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import welberel.djmusicmixer.mylibffmpeg.ExecuteBinaryResponseHandler;
import welberel.djmusicmixer.mylibffmpeg.FFmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberel.djmusicmixer.TestSupport.folder;
import static welberel.djmusicmixer.TestSupport.row;
import static welberel.djmusicmixer.TestSupport.seconds;
import static welberel.djmusicmixer.TestSupport.tone;

/**
 * The mixer: choosing the tracks and the delay, preview, save through ffmpeg, volume and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {

    @Before
    public void reset() {
        // The choices live in static fields that outlive one activity, so each test clears them
        // and resets both ticked positions to 0.
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.silencePath = null;
        MainActivity.music1FileName = MainActivity.music2FileName = MainActivity.delayfileName = null;
        Const.musicfilepos = Const.delaypos = 0;
    }

    private static MainActivity mixer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup copies the default silence clip, so silencePath is set only after setup; it is
        // then handed to TestSupport.registerRaw.
        TestSupport.registerRaw(MainActivity.silencePath);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        return TestSupport.row((RecyclerView) activity.findViewById(listId), position);
    }

    @Test
    public void bundledToneBecomesMusicOneAndNoneClearsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.music1Lay).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        MusicFilesActivity files = Robolectric.buildActivity(MusicFilesActivity.class, open).setup().get();
        // Eighteen rows: row 0 clears the choice and row 1 is the bundled Alone tone.
        assertEquals(18, ((RecyclerView) files.findViewById(R.id.musicListRV)).getAdapter().getItemCount());

        row(files, R.id.musicListRV, 1).performClick();
        // Choosing a bundled tone copies its raw resource to ".Ringtones/<resource id>.mp3" and
        // makes that music 1; the copy must be longer than a second.
        assertEquals(folder(".Ringtones/" + R.raw.alone + ".mp3"), MainActivity.music1Path);
        assertTrue(seconds(MainActivity.music1Path) > 1);
        assertTrue(files.isFinishing());
        // The mixer shows the new name only after it resumes.
        controller.pause().resume();
        assertEquals("Alone", text(controller.get(), R.id.music1));

        files = Robolectric.buildActivity(MusicFilesActivity.class).setup().get();
        // A fresh list marks the previous choice with the tick on row 1.
        assertEquals(View.VISIBLE, row(files, R.id.musicListRV, 1).findViewById(R.id.ticked).getVisibility());
        row(files, R.id.musicListRV, 0).performClick();
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.music1FileName);
    }

    @Test
    public void pickedFileBecomesMusicOne() throws Exception {
        String song = tone("picked", 1);
        MusicFilesActivity files = Robolectric.buildActivity(MusicFilesActivity.class).setup().get();
        // The floating button starts a GET_CONTENT pick limited to audio files.
        files.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());

        // The screen reads the pick's ringtone title, which the player makes from the file URI.
        Uri picked = Uri.fromFile(new File(song));
        // Gives the shadow player a 1000 ms entry with no preparation delay for this source, so
        // preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files, picked), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(files).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(song, MainActivity.music1Path);
        // The path is kept as the file Uri gives it, and the name is its last segment.
        assertEquals("picked.mp3", MainActivity.music1FileName);
        assertTrue(files.isFinishing());
    }

    @Test
    public void mixerStartsWithTwoSecondsAndADelayRowCopiesItsSilence() throws Exception {
        MainActivity mixer = mixer();
        // Setup has already chosen a two-second delay and copied its silence clip, measured at 2
        // seconds within 0.2.
        assertEquals("2 Seconds", text(mixer, R.id.delaytime));
        assertEquals(2.0, seconds(MainActivity.silencePath), 0.2);

        DelaytimeActivity delays = Robolectric.buildActivity(DelaytimeActivity.class).setup().get();
        assertEquals(7, ((RecyclerView) delays.findViewById(R.id.musicListRV)).getAdapter().getItemCount());
        row(delays, R.id.musicListRV, 2).performClick();
        // Row 2 of the seven delay rows is the ten-second clip, copied to ".Silence/<resource
        // id>.mp3"; its label becomes the delay name and the screen closes.
        assertEquals(folder(".Silence/" + R.raw.s10 + ".mp3"), MainActivity.silencePath);
        assertEquals(10.0, seconds(MainActivity.silencePath), 0.2);
        assertEquals("10 Seconds", MainActivity.delayfileName);
        assertTrue(delays.isFinishing());
    }

    @Test
    public void unwritableStorageLeavesNoDelaySoPlayAsksForOne() throws Exception {
        // A file where the app's folder goes: the silence clip cannot be copied.
        assertTrue(new File(folder("")).createNewFile());
        // With the folder blocked, setup ends with no delay and shows "None".
        MainActivity mixer = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("None", text(mixer, R.id.delaytime));
        MainActivity.music1Path = tone("one", 1);
        MainActivity.music2Path = tone("two", 1);
        // Both tracks are set, yet the missing silence alone brings the same alert as a missing
        // track.
        mixer.findViewById(R.id.play).performClick();
        assertEquals(mixer.getString(R.string.music_path_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void musicTwoListTakesAFileAndNoneClearsIt() throws Exception {
        String song = tone("second", 1);
        MainActivity mixer = mixer();
        mixer.findViewById(R.id.music2Lay).performClick();
        // The second-music list opens inside the mixer, in preReLay under the select_music2
        // heading, rather than on a new screen.
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.preReLay).getVisibility());
        assertEquals(mixer.getString(R.string.select_music2), text(mixer, R.id.headingMain));
        assertEquals(4, ((RecyclerView) mixer.findViewById(R.id.musiclistRecyclerView)).getAdapter().getItemCount());

        // Row 2 starts a file pick with request code 1; its result sets music 2, shows the file
        // name and hides the list.
        row(mixer, R.id.musiclistRecyclerView, 2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mixer).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(mixer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(song))));
        assertEquals(song, MainActivity.music2Path);
        assertEquals("second.mp3", text(mixer, R.id.music2));
        assertEquals(View.GONE, mixer.findViewById(R.id.preReLay).getVisibility());

        mixer.findViewById(R.id.music2Lay).performClick();
        // Row 0 clears music 2 and shows "None".
        row(mixer, R.id.musiclistRecyclerView, 0).performClick();
        assertNull(MainActivity.music2Path);
        assertEquals("None", text(mixer, R.id.music2));
    }

    @Test
    public void previewPlaysBothAndLoopsTheShorterTrackAfterTheSilence() throws Exception {
        MainActivity mixer = mixer();
        MainActivity.music1Path = tone("long", 5);
        MainActivity.music2Path = tone("short", 1);
        mixer.findViewById(R.id.play).performClick();
        assertTrue(mixer.music1MP.isPlaying());
        assertTrue(mixer.music2MP.isPlaying());

        // At 1.5 s the 1-second music 2 has ended and the 2-second silence is playing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(mixer.silenceMP.isPlaying());
        assertFalse(mixer.music2MP.isPlaying());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // At 3.5 s the silence that started at 1 s has ended and music 2 has started again.
        assertTrue(mixer.music2MP.isPlaying());
    }

    @Test
    public void playAndSaveWithAMissingTrackShowTheAlert() throws Exception {
        MainActivity mixer = mixer();
        MainActivity.music1Path = tone("only", 1);
        for (int button : new int[]{R.id.play, R.id.save}) {
            mixer.findViewById(button).performClick();
            assertEquals(mixer.getString(R.string.music_path_empty),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Clears the recorded alert so the Save check cannot pass on the one that Play showed.
            ShadowAlertDialog.reset();
        }
    }

    /** Presses Save, replaces the default name with that one and presses OK. */
    private static Dialog nameDialog(MainActivity mixer, String name) {
        mixer.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText editText = dialog.findViewById(R.id.editText);
        // The name field comes filled with a default starting with "Djmusic-", which the helper
        // replaces.
        assertTrue(editText.getText().toString().startsWith("Djmusic-"));
        editText.setText(name);
        dialog.findViewById(R.id.okay).performClick();
        return dialog;
    }

    /** Saves two tones of those lengths under that name and waits until the mixer has closed. */
    private static File save(int music1Seconds, int music2Seconds, String name) throws Exception {
        MainActivity mixer = mixer();
        MainActivity.music1Path = tone("one" + music1Seconds, music1Seconds);
        MainActivity.music2Path = tone("two" + music2Seconds, music2Seconds);
        nameDialog(mixer, name);
        // Saving runs off the main thread; the mix is done once the mixer finishes.
        TestSupport.awaitFinishing(mixer);
        // Mixes are written to Merged under the typed name plus ".mp3".
        return new File(folder("Merged/" + name + ".mp3"));
    }

    @Test
    public void saveMixesThroughFfmpegAndTheListShowsTheMix() throws Exception {
        File mix = save(3, 8, "My mix");

        // Music 1 is the shorter: 8000 / (3000 + 2000) + 1 = 2 copies of it, mixed until the
        // shorter input ends.
        assertEquals(6.0, seconds(mix.getPath()), 0.3);
        // A finished save clears music 1 and starts FirstActivity from the application context;
        // the list's first row is the new mix without extension.
        assertNull(MainActivity.music1Path);
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(FirstActivity.class, list).setup();
        assertEquals("My mix", FirstActivity.ringtones.get(0));
    }

    @Test
    public void longerMusicOneRepeatsMusicTwoWithTheSilenceBetween() throws Exception {
        File mix = save(8, 3, "second");

        // The repeated track goes to one file in ".MidFolder". 8000 / (3000 + 2000) + 1 = 2 copies
        // of the 3-second music 2, each followed by the 2-second silence, give 2 × 5 = 10 seconds.
        File[] middle = new File(folder(".MidFolder")).listFiles();
        assertEquals(1, middle.length);
        assertEquals(10.0, seconds(middle[0].getPath()), 0.3);
        // Mixing stops at the shorter input, the 8-second music 1.
        assertEquals(8.0, seconds(mix.getPath()), 0.3);
    }

    @Test
    public void tracksOfOneLengthAreMixedWithoutRepeating() throws Exception {
        // 3000 / (3000 + 2000) + 1 = 1 copy: the two tracks are mixed as they are.
        File mix = save(3, 3, "even");

        // The mix keeps the 3-second length of both tracks.
        assertEquals(3.0, seconds(mix.getPath()), 0.3);
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(FirstActivity.class, list).setup();
        assertEquals("even", FirstActivity.ringtones.get(0));
    }

    @Test
    public void aTakenNameKeepsTheMixerOpenWithTheErrorAndTheOldMix() throws Exception {
        // An empty file already holds the name, so ffmpeg's overwrite question meets the closed
        // input and the run fails.
        File old = new File(folder("Merged/taken.mp3"));
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        final MainActivity mixer = mixer();
        MainActivity.music1Path = tone("one", 3);
        MainActivity.music2Path = tone("two", 8);
        nameDialog(mixer, "taken");
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mixer.getString(R.string.error_mix).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On failure the latest dialog is no longer showing, the error toast is up and the mixer
        // stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mixer.isFinishing());
        // Still empty, so the old file was not replaced.
        assertEquals(0, old.length());
    }

    @Test
    public void blankNameKeepsTheDialogWithTheError() throws Exception {
        MainActivity mixer = mixer();
        MainActivity.music1Path = tone("one", 1);
        MainActivity.music2Path = tone("two", 1);
        // A name of only spaces is refused: the dialog stays open with error_name set on the
        // field.
        Dialog dialog = nameDialog(mixer, "  ");
        assertTrue(dialog.isShowing());
        EditText editText = dialog.findViewById(R.id.editText);
        assertEquals(mixer.getString(R.string.error_name), editText.getError().toString());
    }

    @Test
    public void volumeBarSetsTheMusicStreamVolume() throws Exception {
        MainActivity mixer = mixer();
        ((SeekBar) mixer.findViewById(R.id.volumeSB)).setProgress(3);
        AudioManager audio = (AudioManager) mixer.getSystemService(Context.AUDIO_SERVICE);
        // The bar's progress becomes the music stream volume as it is, 3 giving 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backClosesTheListFirstThenClearsEverySelection() throws Exception {
        MainActivity mixer = mixer();
        String one = tone("one", 1);
        MainActivity.music1Path = one;
        mixer.findViewById(R.id.music2Lay).performClick();
        // The first Back only closes the open second-music list; music 1 and the screen stay.
        mixer.onBackPressed();
        assertEquals(View.GONE, mixer.findViewById(R.id.preReLay).getVisibility());
        assertEquals(one, MainActivity.music1Path);
        assertFalse(mixer.isFinishing());

        // The second Back clears every selection, the silence too, resets the delay label to
        // "None" and finishes.
        mixer.onBackPressed();
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.silencePath);
        assertEquals("None", text(mixer, R.id.delaytime));
        assertTrue(mixer.isFinishing());
    }

    @Test
    public void ffmpegReportsSuccessOrFailureThenFinish() throws Exception {
        final List<String> events = new ArrayList<>();
        ExecuteBinaryResponseHandler handler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(String output) {
                events.add("success");
            }

            @Override
            public void onFailure(String output) {
                events.add("failure");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
        FFmpeg ffmpeg = FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        // isSupported runs "ffmpeg -version" on the machine running the test, so this needs ffmpeg
        // on its PATH.
        assertTrue(ffmpeg.isSupported());
        String out = folder("out.mp3");
        new File(out).getParentFile().mkdirs();
        // anullsrc from the lavfi input makes 0.2 s of silence without any input file.
        String[] good = {"-f", "lavfi", "-i", "anullsrc", "-t", "0.2", out};
        String[][] runs = {good, good, {"-i", folder("missing.mp3"), folder("x.mp3")}};
        // The second run of good fails because out now exists and ffmpeg's overwrite question
        // meets end of input; the third run fails on a missing input.
        String[] expected = {"[start, success, finish]", "[start, failure, finish]", "[start, failure, finish]"};
        for (int i = 0; i < runs.length; i++) {
            events.clear();
            ffmpeg.execute(runs[i], handler);
            // Callbacks are posted to the main looper from a worker thread, so the loop waits for
            // finish, which comes last, before comparing.
            TestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.contains("finish");
                }
            });
            // onProgress is not overridden, so only the four other events are recorded, in this
            // order.
            assertEquals(expected[i], events.toString());
        }
    }
}
