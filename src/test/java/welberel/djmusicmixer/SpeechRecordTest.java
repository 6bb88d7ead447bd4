/*
 * Checks the two music 2 sources reached from the mixer's list: the text-to-speech screen (row 1)
 * and the audio recorder (row 3), each of which should set MainActivity.music2Path. Each test
 * starts from a freshly set-up MainActivity, opens a row, builds the activity that row started
 * from its intent, and clicks its views. Speech tests make a real speech file with espeak-ng and
 * script the shadow engine's synthesis result. Echo and recording tests register file durations
 * with the media shadows so the shadow player can play the files.
 */
package welberel.djmusicmixer;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberel.djmusicmixer.TestSupport.folder;
import static welberel.djmusicmixer.TestSupport.seconds;

/**
 * Music 2 from text to speech, with and without echo, and from a recording.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecordTest {
    /**
     * The helper sets this system property before the shadow engine runs so the espeak-ng file is
     * left in place. It lasts for the whole JVM, so tearDown clears it after every test.
     */
    private static final String SUPPRESS_WRITE = "robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression";
    private MainActivity mixer;

    @Before
    public void setUp() throws Exception {
        // These statics outlive an activity, so a path left by an earlier test could satisfy a
        // later music2Path assertion; the chained assignment clears both.
        MainActivity.music2Path = MainActivity.music2FileName = null;
        // setup() drives the activity through to resumed, so its views are laid out and clickable.
        mixer = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(SUPPRESS_WRITE);
    }

    /** Opens a row of the music 2 list and returns what it started. */
    private ShadowActivity.IntentForResult musicTwoRow(int position) {
        mixer.findViewById(R.id.music2Lay).performClick();
        // TestSupport.row lays the list out at a fixed size first, so the view holder for this
        // position exists before it is clicked.
        TestSupport.row((RecyclerView) mixer.findViewById(R.id.musiclistRecyclerView), position).performClick();
        // The mixer starts both the speech screen and the recorder for a result, which is why this
        // reads the for-result queue.
        return shadowOf(mixer).getNextStartedActivityForResult();
    }

    /** The speech screen, with real speech audio where the engine writes, as Robolectric's engine writes text. */
    private TextToSpeechActivity speechScreen(String text) throws Exception {
        Intent open = musicTwoRow(1).intent;
        // Guards that row 1 still leads to the speech screen before the test relies on its fields.
        assertEquals(TextToSpeechActivity.class.getName(), open.getComponent().getClassName());
        TextToSpeechActivity speech = Robolectric.buildActivity(TextToSpeechActivity.class, open).setup().get();
        // espeak-ng does not create folders, so the directory under external storage must exist
        // first.
        new File(folder(".TextToSpeech")).mkdirs();
        // espeak-ng -w writes WAV data despite the .mp3 name, and it always speaks "mix this"
        // whatever text the test later types.
        TestSupport.run("espeak-ng", "-w", folder(".TextToSpeech/SpeechAudio.mp3"), "mix this");
        System.setProperty(SUPPRESS_WRITE, "true");
        // Every later synthesizeToFile on this engine reports SUCCESS; a test can replace this, as
        // the failed-synthesis test does with ERROR.
        shadowOf(speech.textToSpeech).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        ((EditText) speech.findViewById(R.id.speech_text)).setText(text);
        return speech;
    }

    @Test
    public void speakPlaysTheEchoAndNextMakesItMusicTwo() throws Exception {
        final TextToSpeechActivity speech = speechScreen("mix this");
        String echo = folder(".TextToSpeech/EchoTextToSpeech.mp3");
        // The echo file is made in the background after Speak, so its 1000 ms duration is
        // registered up front for the shadow player to prepare it.
        TestSupport.register(echo, 1000);
        speech.findViewById(R.id.speakbtn).performClick();
        // Playback starts only after the background echo step ends, so the main looper is run
        // until the player reports playing, for at most a minute.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return speech.mediaPlayer.isPlaying();
            }
        });
        // Speak alone must not leave the screen; only Next does.
        assertFalse(speech.isFinishing());

        speech.findViewById(R.id.nextTV).performClick();
        // With echo on, Next also finishes asynchronously, so the looper is run until the activity
        // is finishing.
        TestSupport.awaitFinishing(speech);
        assertEquals(echo, MainActivity.music2Path);
        // ffprobe reads the real file, so this checks that the echo step wrote audio and not only
        // that the path was registered.
        assertTrue(seconds(echo) > 0.5);
    }

    @Test
    public void withoutEchoNextGivesThePlainSpeechAndSpeakSpeaks() throws Exception {
        TextToSpeechActivity speech = speechScreen("plain words");
        SwitchCompat echo = speech.findViewById(R.id.echoswitch);
        // Echo is on by default; turning it off hides its parameters and routes both buttons to
        // the plain speech path.
        echo.setChecked(false);
        assertEquals(View.GONE, speech.findViewById(R.id.echoParams).getVisibility());
        speech.findViewById(R.id.speakbtn).performClick();
        // Without echo, Speak hands the typed text straight to the engine, and the shadow keeps
        // the last spoken text.
        assertEquals("plain words", shadowOf(speech.textToSpeech).getLastSpokenText());

        speech.findViewById(R.id.nextTV).performClick();
        // Without echo, Next finishes at once, so no wait is needed.
        assertTrue(speech.isFinishing());
        assertEquals(folder(".TextToSpeech/SpeechAudio.mp3"), MainActivity.music2Path);
        // Checking the switch again must show the parameters again, even on a finishing screen.
        echo.setChecked(true);
        assertEquals(View.VISIBLE, speech.findViewById(R.id.echoParams).getVisibility());
    }

    @Test
    public void failedSynthesisHidesTheLoadingAndStays() throws Exception {
        TextToSpeechActivity speech = speechScreen("mix this");
        // This overrides the SUCCESS set by the helper, so Next's synthesis now fails.
        shadowOf(speech.textToSpeech).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        speech.findViewById(R.id.nextTV).performClick();
        // The latest dialog is the loading one shown by Next; a failure must dismiss it and keep
        // the user on the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(speech.isFinishing());
    }

    @Test
    public void emptyTextShowsTheError() throws Exception {
        // A lone space must count as empty text, so the input is checked after trimming.
        TextToSpeechActivity speech = speechScreen(" ");
        speech.findViewById(R.id.nextTV).performClick();
        assertEquals(speech.getString(R.string.error_text), ((EditText) speech.findViewById(R.id.speech_text)).getError().toString());
        assertFalse(speech.isFinishing());
    }

    @Test
    public void pickedEchoValueShowsAndFeedsTheFilterUntilBack() throws Exception {
        // Built without the mixer's intent, since only the echo settings are under test here.
        ActivityController<TextToSpeechActivity> controller = Robolectric.buildActivity(TextToSpeechActivity.class).setup();
        TextToSpeechActivity speech = controller.get();
        speech.findViewById(R.id.ingain_rel).performClick();
        Intent open = shadowOf(speech).getNextStartedActivity();
        // The extra "pp" tells EchoParamActivity which parameter to list; 1 is the input gain.
        assertEquals(1, open.getIntExtra("pp", 0));
        EchoParamActivity values = Robolectric.buildActivity(EchoParamActivity.class, open).setup().get();
        // Row 2 holds "0.3"; picking it stores it in the static Const.inGain and closes the list.
        TestSupport.row((RecyclerView) values.findViewById(R.id.recyclerView), 2).performClick();
        assertEquals("0.3", Const.inGain);
        assertTrue(values.isFinishing());

        // The screen reads Const again only on resume, so the pause and resume stand in for
        // returning from the list.
        controller.pause().resume();
        assertEquals("0.3", ((TextView) speech.findViewById(R.id.ingain_tv)).getText().toString());
        // ffmpeg's aecho filter takes in_gain:out_gain:delays:decays, so the picked 0.3 replaces
        // the input gain while 0.6, 110 and 0.5 stay as they were.
        assertEquals("aecho=0.3:0.6:110:0.5", speech.echostring);
        MainActivity.music2Path = "chosen";
        // Back resets the input gain to its 0.6 default and clears the music 2 choice that was set
        // just before.
        speech.onBackPressed();
        assertEquals("0.6", Const.inGain);
        assertEquals(null, MainActivity.music2Path);
    }

    private static View recorderButton(Activity recorder, int index) {
        ViewGroup content = recorder.findViewById(android.R.id.content);
        // The recorder's only content child is its column of views: index 0 is the status text, 1
        // is Record and 2 is Done.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void finishedRecordingBecomesMusicTwoAndIsPlayed() throws Exception {
        // This fake microphone fills each read with a repeating 0..63 ramp and sleeps as long as
        // real capture would take at 48000 Hz with 4 bytes per frame (16-bit stereo). For example,
        // 4096 bytes sleeps 4096*1000/192000, which is 21 ms after integer division.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 64);
                }
                try {
                    Thread.sleep(size * 1000L / (48000 * 4));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowActivity.IntentForResult record = musicTwoRow(3);
        // The mixer asks the recorder for request code 0, and the result handler matches on it.
        assertEquals(0, record.requestCode);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, record.intent).setup().get();
        recorderButton(recorder, 1).performClick();
        // This lets the writer thread take in about half a second of fake audio before Done stops
        // it.
        Thread.sleep(500);
        recorderButton(recorder, 2).performClick();
        // Done gives RESULT_OK only when the file grew past its 44-byte header.
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());

        String path = folder(".Recordings/RecordedAudio.mp3");
        // ffprobe reads the WAV header the recorder wrote, despite the .mp3 name.
        assertTrue(seconds(path) > 0.2);
        TestSupport.register(path, 500);
        // The result is delivered by hand, because Robolectric does not pass a finished activity's
        // result back to its caller.
        shadowOf(mixer).receiveResult(record.intent, Activity.RESULT_OK, null);
        assertEquals(path, MainActivity.music2Path);
        // A successful recording sets music 2 and then opens a player for it.
        Intent played = shadowOf(mixer).getNextStartedActivity();
        RecordedAudioActivity recorded = Robolectric.buildActivity(RecordedAudioActivity.class, played).setup().get();
        assertEquals("RecordedAudio.mp3", ((TextView) recorded.findViewById(R.id.recordedName)).getText().toString());
        assertTrue(recorded.mediaPlayer.isPlaying());
        recorded.findViewById(R.id.back).performClick();
        assertTrue(recorded.isFinishing());
    }

    @Test
    public void cancelledRecordingShowsTheToast() {
        ShadowActivity.IntentForResult record = musicTwoRow(3);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, record.intent).setup().get();
        // Back before any recording must report RESULT_CANCELED, and the mixer answers that with a
        // toast.
        recorder.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        shadowOf(mixer).receiveResult(record.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
    }
}
