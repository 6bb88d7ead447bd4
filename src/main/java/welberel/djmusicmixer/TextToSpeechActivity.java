/*
 * Turns typed text into speech at a user-set rate and pitch, either playing it or saving it as an
 * audio file for MainActivity, with an optional echo applied through ffmpeg. Speak with echo off
 * calls speak() directly. Next, and Speak with echo on, go through saveProcess, which synthesizes
 * SpeechAudio.mp3. Its onDone then either hands that file over and closes, or starts AddEcho to
 * run the aecho filter into EchoTextToSpeech.mp3. ExecuteFFMPEGBinary.onFinish then plays the
 * result when letItSpeak is set, or closes. The flags letItSpeak and addEcho, echostring built
 * from Const, and the static MainActivity.music2Path/music2FileName are shared by these callbacks.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import welberel.djmusicmixer.mylibffmpeg.ExecuteBinaryResponseHandler;
import welberel.djmusicmixer.mylibffmpeg.FFmpeg;

public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout back;
    TextView next;
    EditText speechText;
    SeekBar speechRateSB, pitchSB;

    TextToSpeech textToSpeech;
    /**
     * Static, so the last chosen values survive into the next instance; 1 is the engine's normal
     * rate and pitch, and each seek bar holds the value times ten.
     */
    static public float pitch = 1, speechRate = 1;

    RelativeLayout ingain_rel, outgain_rel, delay_rel, decay_rel;
    TextView ingain_tv, outgain_tv, delay_tv, decay_tv;
    Button speak_btn;
    MediaPlayer mediaPlayer;
    /**
     * speechPath is the echoed output path, assigned in AddEcho.onPreExecute; speech holds the
     * text last sent to the engine.
     */
    String speech, speechPath;

    FFmpeg ffmpeg;
    /**
     * Mirrors the echo switch, starting true to match echoswitch.setChecked(true) in onCreate.
     */
    boolean addEcho = true;
    SwitchCompat echoswitch;
    /**
     * ffmpeg audio filter argument; with the defaults restored on back it reads
     * "aecho=0.6:0.6:110:0.5". It is rebuilt in onResume, so it follows Const rather than this
     * initial value.
     */
    String echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
    File speechFile;
    LinearLayout echoParams;
    /**
     * True when Speak started synthesis, so the echoed file is played and the activity stays open;
     * false when Next started it, so the activity closes once the file is ready.
     */
    boolean letItSpeak = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tts);

        findViews();

        Log.d("ffmpegTesting", "" + echostring);

        // Engine setup is asynchronous; UK English is set only when onInit reports a status other
        // than ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d("ttsStatus", "" + status);
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        // Range 0–20 in tenths gives rates 0.0–2.0; the static speechRate of 1 starts the bar at
        // progress 10, and progress 15 would give 1.5.
        speechRateSB.setMax(20);

        speechRateSB.setProgress((int) (speechRate * 10));
        speechRateSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechRate = (float) progress / 10;
                textToSpeech.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pitchSB.setMax(20);

        // Same tenths scale as the rate bar: progress 8 sets pitch 0.8, and the bar starts from
        // the static pitch left by an earlier visit.
        pitchSB.setProgress((int) (pitch * 10));
        pitchSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pitch = (float) progress / 10;
                textToSpeech.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Any playback is stopped and reset before the choice changes, and the echo parameter rows
        // are hidden while echo is off.
        echoswitch.setChecked(true);
        echoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                addEcho = isChecked;
                if (addEcho) {
                    echoParams.setVisibility(View.VISIBLE);
                } else {
                    echoParams.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds views and listeners, creates the player, and keeps ffmpeg null when the device is
     * unsupported, which is why every echo branch also tests ffmpeg != null.
     */
    private void findViews() {
        back = findViewById(R.id.back);
        next = findViewById(R.id.nextTV);

        speechText = findViewById(R.id.speech_text);

        speechRateSB = findViewById(R.id.speechRateSB);
        pitchSB = findViewById(R.id.pitchSB);

        speak_btn = findViewById(R.id.speakbtn);

        ingain_rel = findViewById(R.id.ingain_rel);
        ingain_tv = findViewById(R.id.ingain_tv);
        outgain_rel = findViewById(R.id.outgain_rel);
        outgain_tv = findViewById(R.id.outgain_tv);
        delay_rel = findViewById(R.id.delay_rel);
        delay_tv = findViewById(R.id.delay_tv);
        decay_rel = findViewById(R.id.decay_rel);
        decay_tv = findViewById(R.id.decay_tv);

        echoswitch = findViewById(R.id.echoswitch);
        echoParams = findViewById(R.id.echoParams);

        mediaPlayer = new MediaPlayer();

        if (FFmpeg.getInstance(this).isSupported()) {
            ffmpeg = FFmpeg.getInstance(this);
        } else {
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        speak_btn.setOnClickListener(this);

        ingain_rel.setOnClickListener(this);
        outgain_rel.setOnClickListener(this);
        delay_rel.setOnClickListener(this);
        decay_rel.setOnClickListener(this);

        // Labels show the current Const echo values, which are strings.
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
    }

    /**
     * Validates the text, makes sure the output folder exists, and synthesizes to a fixed file;
     * what happens next is decided in the progress listener, not here.
     */
    private void saveProcess() {
        if (speechText.getText().toString().trim().isEmpty()) {
            speechText.setError(getString(R.string.error_text));
        } else {
            speech = speechText.getText().toString();

            File sdCard = Environment.getExternalStorageDirectory();
            String appName = getResources().getString(R.string.app_name);

            // Same folder as path below, built twice: <external storage>/<app_name>/.TextToSpeech,
            // hidden by its leading dot.
            File dir = new File(sdCard, "/" + appName + "/.TextToSpeech");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech";
            speechFile = new File(path + "/", "SpeechAudio.mp3");

            // The loading dialog is hidden in onDone when no echo is applied, by the ffmpeg
            // handler, or in onError when synthesis fails.
            CDialog.showLoading(TextToSpeechActivity.this);
            // Set before synthesizeToFile so this utterance's callbacks reach it; each call
            // replaces the previous listener.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d("speechTest", "started");
                }

                @Override
                public void onDone(String utteranceId) {
                    // Without ffmpeg the echo cannot be made, so the plain speech is used.
                    if (addEcho && ffmpeg != null) {
                        Log.d("speechTest", "elseee");
                        new AddEcho().execute();
                        // AsyncTask.execute runs onPreExecute on the calling thread before
                        // returning, so speechPath is already set here; this happens for Speak as
                        // well as Next.
                        MainActivity.music2Path = speechPath;
                        MainActivity.music2FileName = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);
                    } else if (!letItSpeak) {
                        Log.d("speechTest", "ifff");
                        MainActivity.music2Path = speechFile.getAbsolutePath();
                        MainActivity.music2FileName = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);
                        CDialog.hideLoading();
                        textToSpeech.shutdown();
                        finish();
                    }
                    Log.d("speechTest", "done");
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d("speechTest", "error");
                    CDialog.hideLoading();
                }
            });

            // The fixed file name means each synthesis overwrites the previous SpeechAudio.mp3.
            textToSpeech.synthesizeToFile(speech, null, speechFile, "utteranceId");
        }
    }

    /**
     * Refreshes labels and echostring from Const, so values changed while another screen was in
     * front show here and reach the next ffmpeg run.
     */
    @Override
    protected void onResume() {
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        mediaPlayer.stop();
        super.onResume();
    }

    /**
     * Restores default echo values in the shared Const, releases the engine and player, and clears
     * music2 so nothing is handed back to MainActivity.
     */
    @Override
    public void onBackPressed() {
        Const.inGain = "0.6";
        Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        textToSpeech.stop();
        textToSpeech.shutdown();
        mediaPlayer.stop();
        mediaPlayer.release();
        MainActivity.music2Path = null;
        MainActivity.music2FileName = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Same reset and release as onBackPressed.
                Const.inGain = "0.6";
                Const.outGain = "0.6";
                Const.delays = "110";
                Const.decays = "0.5";
                echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
                textToSpeech.stop();
                textToSpeech.shutdown();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                MainActivity.music2Path = null;
                MainActivity.music2FileName = null;
                finish();
                break;
            // Next stops any speech, checks the text, stops playback and clears letItSpeak so the
            // finished file closes the activity instead of being played.
            case R.id.nextTV:
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    letItSpeak = false;
                    saveProcess();
                }
                break;
            // Each of the four parameter rows opens EchoParamActivity with "pp" set to 1, 2, 3 or
            // 4, in the order in-gain, out-gain, delay, decay.
            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent i = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                i.putExtra("pp", 1);
                startActivity(i);
                break;
            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent i2 = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                i2.putExtra("pp", 2);
                startActivity(i2);
                break;
            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent i3 = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                i3.putExtra("pp", 3);
                startActivity(i3);
                break;
            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent i4 = new Intent(TextToSpeechActivity.this, EchoParamActivity.class);
                i4.putExtra("pp", 4);
                startActivity(i4);
                break;
            case R.id.speakbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                // Set before the text check, so the flag is already true for whichever path runs
                // below.
                letItSpeak = true;
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    // The echo can only be applied to a file, so with echo on the speech is
                    // synthesized and filtered first. Without echo, or without ffmpeg to make
                    // it, the speech is spoken directly.
                    if (addEcho && ffmpeg != null) {
                        saveProcess();
                    } else {
                        speech = speechText.getText().toString();
                        textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }
                break;
        }
    }

    /**
     * Runs ffmpeg on the synthesized file; the outcome reaches ExecuteFFMPEGBinary rather than
     * being returned from this task, and onPostExecute does nothing beyond the base call.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddEcho extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", "" + echostring);
            speechPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech/EchoTextToSpeech.mp3";

            // The command carries no -y overwrite flag, so a leftover echoed file from an earlier
            // run is deleted first.
            if (checkPathAvailability(speechPath)) {
                new File(speechPath).delete();
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Apply the echo filter and raise the volume of the synthesized speech
            String[] command = new String[]{
                    "-i", speechFile.getAbsolutePath(),
                    "-map", "0",
                    "-c:v", "copy",
                    "-af", echostring + ",volume=6.5",
                    speechPath
            };
            // -map 0 keeps every input stream, -c:v copy passes any video stream through
            // unchanged, and the filter chain applies the echo and then multiplies the volume by
            // 6.5.
            ffmpeg.execute(command, new ExecuteFFMPEGBinary());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Every callback logs; only onFailure and onFinish change state, with onFailure clearing
     * music2 and onFinish choosing between playing and closing.
     */
    private class ExecuteFFMPEGBinary extends ExecuteBinaryResponseHandler {

        @Override
        public void onFailure(String s) {
            CDialog.hideLoading();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
            // No echoed file was made, so it is not music 2.
            MainActivity.music2Path = null;
            MainActivity.music2FileName = null;
        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onProgress(String s) {
            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            // Hides the loading dialog shown in saveProcess, whether ffmpeg succeeded or failed.
            CDialog.hideLoading();

            // When Speak started this run, the echoed file is played here and the activity stays
            // open. When Next started it, the activity closes with MainActivity.music2Path already
            // pointing at speechPath, or cleared by onFailure.
            if (letItSpeak){
                // A new player is created because the old one was stopped and reset, and
                // setDataSource needs a fresh idle player; prepare blocks until the file is ready,
                // and an IOException only skips playback.
                try {
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(speechPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared so a later Next, or a stray callback, takes the closing path.
                letItSpeak = false;
            }else {
                // Shuts the engine before finishing, matching the no-echo path in onDone.
                textToSpeech.shutdown();
                finish();
            }
            // Scanning the new file makes it visible to other apps through the media store.
            MakeSureFileWasCreatedThenMakeAvailable(new File(speechPath));
        }
    }

    /**
     * Asks the system media scanner to index the file; the path is passed as a one-element array
     * with no MIME type, leaving the type to the scanner.
     */
    private void MakeSureFileWasCreatedThenMakeAvailable(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.toString()},
                null,
                new MediaScan());
    }

    /**
     * Completion callback required by scanFile; the scan result is not used.
     */
    private class MediaScan implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    /**
     * True when any file or folder exists at the path.
     */
    private boolean checkPathAvailability(String path) {
        return new File(path).exists();
    }
}
