/*
 * Lets the user choose two audio tracks and a silence clip, play them together as a preview, and
 * save them as one mix. The choices live in public static fields that other screens read or write,
 * and onResume copies the names into the labels. Music 2 is picked from a list overlay inside this
 * screen rather than from another screen. Play and save both require all three paths to be
 * non-null and call getRepetitionNumberandFile, which also sets repeatM1. Two interstitial ads are
 * loaded in onCreate, and one of them is shown after a save starts.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as the click listener for the six controls wired in findViews, and dispatches on the view
 * id in onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Labels for the rows of the music 2 list; the row count comes from its length, but the row
     * click handler acts only on positions 0 to 3.
     */
    private String[] chooseAudioAction;
    RelativeLayout music1Lay, music2Lay, back, delayLay;
    TextView music1, music2, delaytime, headingMain;
    RelativeLayout preReLay;
    Button save, play;
    /**
     * Play releases these players and creates new ones each time; every other branch only stops
     * and resets them, which leaves them idle until the next play.
     */
    MediaPlayer music1MP, music2MP, silenceMP;
    InterstitialAd interstitialAd;
    /**
     * Fixed target path for the recorder, set in findViews; each new recording overwrites the same
     * file, and the request code 0 result reads it back.
     */
    String filePath;
    SeekBar volume;
    RecyclerView musicListRecyclerview;
    MusicListAdapter musicListAdapter;
    Uri music2Uri;
    /**
     * Index of the ticked row in the music 2 list; it returns to 0, the first row, whenever music
     * 2 is cleared.
     */
    int pos=0;
    /**
     * Static so the values outlive this instance and can be shared with other screens; null means
     * nothing is chosen.
     */
    public static String music1Path, music2Path, silencePath, music1FileName, music2FileName, delayfileName;
    /**
     * Set by getRepetitionNumberandFile: true when music 2 is longer, so music 1 is the track that
     * repeats; it is passed to AsyncTaskClass on save.
     */
    boolean repeatM1 = false;
    @SuppressLint("StaticFieldLeak")
    public static MainActivity mainActivity;
    com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The first interstitial shows itself once it loads; the second is created before
        // loadAdmobAd, because that method reads the field.
        LoadFBInterstitial();
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        // Must run before the list setup below, because it creates the views and the adapter that
        // the setup uses.
        findViews();

        chooseAudioAction = getResources().getStringArray(R.array.postfix);
        musicListRecyclerview.setHasFixedSize(true);
        musicListRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicListRecyclerview.setAdapter(musicListAdapter);

        try{
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The bar's max equals the stream's max index, so each bar step is one volume
                // step.
                volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The flag 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
                }
            });
        }
        catch (Exception e){ e.printStackTrace();}

        // By default the silence clip is the first delay entry, copied once from raw resources
        // into a hidden .Silence folder under the app folder.
        silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + DelaytimeActivity.mSongs[0] + ".mp3";
        delayfileName = DelaytimeActivity.names[0];
        // The copy happens only when the file is missing, so later starts reuse the existing copy.
        if (!checkPathAvailability(silencePath))
        {
            File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            // mkdir creates one level at a time, so the app folder has to exist before .Silence is
            // made inside it.
            if(!appFolder.exists()) appFolder.mkdir();
            File silenceFolder = new File(Environment.getExternalStorageDirectory() +"/" + getString(R.string.app_name) + "/.Silence");
            if (!silenceFolder.exists())      silenceFolder.mkdir();

            String name = DelaytimeActivity.mSongs[0] + ".mp3";
            try
            {
                CopyRAWtoSDCard(DelaytimeActivity.mSongs[0], silenceFolder.getAbsolutePath() + File.separator + name);
            }
            // A clip that could not be copied is not chosen, so play and save ask for a delay.
            catch (IOException e) { e.printStackTrace(); new File(silencePath).delete(); silencePath = null; delayfileName = null; }
        }
    }
    private boolean checkPathAvailability(String path) {
        File checkFile = new File(path);
        if (checkFile.exists()) return true;
        else return false;
    }
    /**
     * Streams a raw resource to the path in 1 KB chunks; an id of 0 opens nothing and writes no
     * file.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int id, String path) throws IOException
    {
        InputStream in = null;
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read;
        try
        {
            if(id!=0) {
                in = getResources().openRawResource(id);
                out = new FileOutputStream(path);
                // read returns -1 at the end of the stream, which ends the loop; each chunk writes
                // only the bytes that were read.
                while ((read = in.read(buff)) > 0) { out.write(buff, 0, read); }
            }}
        // A failed copy reaches the caller once both streams are closed.
        finally
        {
            if (out != null) { out.close(); }
            // The input is opened only when the id is non-zero, so this guard matches the open
            // above.
            if (id!= 0) { in.close(); }
        }
    }

    /**
     * Other screens change the static choices while this one is paused, so the labels are
     * refreshed here and the list overlay is hidden.
     */
    @Override
    protected void onResume() {
        preReLay.setVisibility(View.GONE);
        music1.setText(music1FileName); music2.setText(music2FileName);
        delaytime.setText(delayfileName);
        if(music1FileName ==null) music1.setText(R.string.none);
        // A cleared music 2 also moves the tick back to row 0.
        if(music2FileName ==null) {music2.setText(R.string.none);  pos=0; }
        if(delayfileName==null) delaytime.setText(R.string.none);
        super.onResume();
    }
    /**
     * Back works in two levels: first it closes the list overlay and stops any preview; after that
     * it clears every choice, including the two Const positions, releases the players and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if(preReLay.getVisibility() == View.VISIBLE)
        {preReLay.setVisibility(View.GONE);
            if(music1MP != null) music1MP.stop();
            if(music2MP != null) music2MP.stop();
            if(silenceMP != null) silenceMP.stop();
        }
        else{
            music1Path=null; music2Path=null; music1FileName=null; music2FileName=null; silencePath=null; delayfileName=null; Const.musicfilepos = 0; Const.delaypos = 0;
            delaytime.setText(R.string.none); music1.setText(R.string.none); music2.setText(R.string.none);
        if(music1MP != null){music1MP.stop(); music1MP.reset(); music1MP.release(); }
        if(music2MP != null){music2MP.stop(); music2MP.reset(); music2MP.release(); }
        if(silenceMP != null){silenceMP.stop(); silenceMP.reset(); silenceMP.release(); }
        finish();
    }}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        preReLay.setVisibility(View.GONE);
        // Request 1 comes from the file picker (row 2); request 0 comes from the recorder (row 3).
        if((requestCode == 1) && (data!=null))
        {
            try
            {   music2Uri=data.getData();
                // Converts the picked content URI to a file path; any exception from here on falls
                // into the catch and clears music 2.
                music2Path = PathUtil.getPath(getApplicationContext(), data.getData());
                Log.d("bbbbbbbb", "pathact" + music2Path);
                // The name is the text after the last slash, for example "/sdcard/Music/a.mp3"
                // gives "a.mp3".
                music2FileName=music2Path.substring(music2Path.lastIndexOf("/")+1);
                music2.setText(music2FileName);
           }
            // Like row 0, a file that gives no path leaves music 2 empty.
            catch (Exception e) { e.printStackTrace();  pos=0; music2Path=null; music2FileName=null; Toast.makeText(this, R.string.error_file, Toast.LENGTH_LONG).show(); }
        }

        // Request code 0 is used for the audio recorder
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // Great! User has recorded and saved the audio file
                music2Path=filePath;
                music2FileName=music2Path.substring(music2Path.lastIndexOf("/")+1);
                music2.setText(music2FileName);
                // Opens RecordedAudioActivity with the recording path as the "path" extra.
                startActivity(new Intent(this, RecordedAudioActivity.class).putExtra("path", filePath));
            } else if (resultCode == RESULT_CANCELED) {
                // Oops! User has canceled the recording
                pos=0; Toast.makeText(this, "No audio is recorded.", Toast.LENGTH_LONG).show();
            }
        }
    }
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.save:
                // Saving needs all three paths; otherwise a dialog reports that a choice is
                // missing.
                if( !(music2Path==null) && !(music1Path==null) && !(silencePath==null))
               {  final int repetitionNumber = getRepetitionNumberandFile();
                  // Stops any preview that is playing before the save dialog appears.
                  if(music1MP!=null){  music1MP.stop(); music1MP.reset();}
                   if(music2MP!=null){  music2MP.stop(); music2MP.reset();}
                   if(silenceMP!=null){  silenceMP.stop(); silenceMP.reset();}
                    final Dialog renameDialog = new Dialog(this);
                    renameDialog.setContentView(R.layout.rename_d);
                    final EditText editText=renameDialog.findViewById(R.id.editText);
                    Button d_btnOk = renameDialog.findViewById(R.id.okay);
                    Button d_btnCancel = renameDialog.findViewById(R.id.cancel);
                    TextView heading = renameDialog.findViewById(R.id.heading);
                    heading.setText(R.string.save);
                    // The default name includes the current time in milliseconds, so each press
                    // suggests a different name.
                    editText.setText("Djmusic-"+System.currentTimeMillis());
                    d_btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // A name that is empty or only whitespace is rejected with an error on
                           // the field.
                           if(editText.getText().toString().trim().isEmpty()) editText.setError(getString(R.string.error_name));
                           else {
                               renameDialog.dismiss();
                               // Passes the application context, the repetition count, which track
                               // repeats, and the trimmed name to AsyncTaskClass.
                               new AsyncTaskClass(getApplicationContext(), repetitionNumber, repeatM1, editText.getText().toString().trim());
                               // The ad appears only if one is already loaded; otherwise nothing
                               // is shown.
                               ShowGoogleInterstitial();
                           }
                        }
                    });
                    d_btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) { renameDialog.dismiss(); }
                    });
                    renameDialog.show();
               }
               else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    builder.setMessage(getResources().getString(R.string.music_path_empty));
                    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        // The button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int which) {  }
                    });
                    builder.show();
               }
                break;

            case R.id.music1Lay:
                // Stops the preview before leaving this screen; the players are rebuilt at the
                // next play.
                if(music1MP!=null){  music1MP.stop(); music1MP.reset();}
                if(music2MP!=null){  music2MP.stop(); music2MP.reset();}
                if(silenceMP!=null){  silenceMP.stop(); silenceMP.reset();}
                startActivity( new Intent(this, MusicFilesActivity.class));
            break;
            case R.id.music2Lay:
                if(music1MP!=null){  music1MP.stop(); music1MP.reset();}
                if(music2MP!=null){  music2MP.stop(); music2MP.reset();}
                if(silenceMP!=null){  silenceMP.stop(); silenceMP.reset();}
                // Music 2 is chosen in the in-page overlay; redrawing the list moves the tick to
                // the current pos.
                preReLay.setVisibility(View.VISIBLE);
                headingMain.setText(getString(R.string.select_music2));
                musicListAdapter.notifyDataSetChanged();
            break;
            case R.id.delayLay:
                if(music1MP!=null){  music1MP.stop(); music1MP.reset();}
                if(music2MP!=null){  music2MP.stop(); music2MP.reset();}
                if(silenceMP!=null){  silenceMP.stop(); silenceMP.reset();}
                startActivity( new Intent(this, DelaytimeActivity.class));
            break;

            case R.id.play:
                // Releasing and recreating the players means a second press restarts playback from
                // the beginning.
                if(music1MP!=null){  music1MP.stop(); music1MP.reset(); music1MP.release(); }
                if(music2MP!=null){  music2MP.stop(); music2MP.reset(); music2MP.release(); }
                if(silenceMP!=null){  silenceMP.stop(); silenceMP.reset(); silenceMP.release(); }
                music1MP = new MediaPlayer();
                music2MP = new MediaPlayer();
                silenceMP = new MediaPlayer();
                if( (music1Path==null) || (music2Path==null) || (silencePath==null) )
                 {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    builder.setMessage(getResources().getString(R.string.music_path_empty));

                    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {  }
                    });
                    builder.show();
                }
                else
                {
                     // Playback only logs this count; the looping comes from the completion
                     // listeners below.
                     int repetitionNumber = getRepetitionNumberandFile();
                    Log.d("repetition",": "+repetitionNumber);
                    try {
                            music1MP.setDataSource(music1Path);
                            music2MP.setDataSource(music2Path);
                            silenceMP.setDataSource(silencePath);
                            // Both tracks start at once; the silence player is only prepared, so
                            // it is ready to start when the shorter track ends.
                            music2MP.prepare();  music2MP.start();
                            music1MP.prepare();  music1MP.start();
                            silenceMP.prepare();
                        }catch (IOException e) {e.printStackTrace(); Toast.makeText(this, R.string.error_file, Toast.LENGTH_LONG).show(); break;}

                    // The shorter track loops through the silence clip until the longer one ends.
                    // For example, with music 1 at 60 s, music 2 at 20 s and silence at 5 s, music
                    // 2 plays at 0, 25 and 50 s and is cut off at 60 s.
                    if(music1MP.getDuration()> music2MP.getDuration())
                    {music2MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) { silenceMP.start();}
                    });
                    silenceMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) { music2MP.start(); }
                    });
                    music1MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Ending the longer track tears down all three players and sets them
                            // to null, so later null checks skip them.
                            music2MP.stop(); music2MP.reset(); music2MP.release(); music2MP=null;
                            silenceMP.stop(); silenceMP.reset(); silenceMP.release(); silenceMP=null;
                            music1MP.reset(); music1MP.release(); music1MP=null;
                        }  });
                    }
                    else{
                    // Mirrors the branch above with the roles swapped: music 1 loops through the
                    // silence clip until music 2 ends.
                    music1MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) { silenceMP.start(); }
                    });
                        silenceMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {  music1MP.start();  }
                        });
                        music2MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music1MP.stop(); music1MP.reset(); music1MP.release(); music1MP=null;
                                silenceMP.stop(); silenceMP.reset(); silenceMP.release(); silenceMP=null;
                                music2MP.reset(); music2MP.release(); music2MP=null;
                            }
                        });
                    }
                }
                break;

        case R.id.back:
            // Does the same as onBackPressed: the first press closes the overlay, a later press
            // clears every choice and finishes.
            if(preReLay.getVisibility() == View.VISIBLE)
            {preReLay.setVisibility(View.GONE);
                if(music1MP != null) music1MP.stop();
                if(music2MP != null) music2MP.stop();
                if(silenceMP != null) silenceMP.stop();
            }
            else{
                music1Path=null; music2Path=null; music1FileName=null; music2FileName=null; silencePath=null; delayfileName=null; Const.musicfilepos = 0; Const.delaypos = 0;
                delaytime.setText(R.string.none); music1.setText(R.string.none); music2.setText(R.string.none);
                if(music1MP != null){music1MP.stop(); music1MP.reset(); music1MP.release(); }
                if(music2MP != null){music2MP.stop(); music2MP.reset(); music2MP.release(); }
                if(silenceMP != null){silenceMP.stop(); silenceMP.reset(); silenceMP.release(); }
                finish();
            }
            break;
            }
    }
    /**
     * Returns how many times the shorter track must play, with silence after each play, to cover
     * the longer one: longer / (shorter + silence) + 1 with integer division. For example, 60000 /
     * (20000 + 5000) = 2, plus 1 gives 3. Equal lengths count music 2 as the repeating track.
     */
    private int getRepetitionNumberandFile() {
        int repetitionNumber;
        int file1Duration = getAudioPathDuration(music1Path);
        int file2Duration = getAudioPathDuration(music2Path);
        int silenceDuration = getAudioPathDuration(silencePath);
        if(file1Duration >= file2Duration)
        {
            repetitionNumber = ( file1Duration/(file2Duration+ silenceDuration) ) + 1;
            repeatM1=false;
        }
        else
        {
            repetitionNumber = ( file2Duration/(file1Duration+ silenceDuration) ) + 1;
            repeatM1=true;
        }
        return repetitionNumber;
    }
    /**
     * Returns the duration in milliseconds from the file's metadata, parsed from the retriever's
     * string value.
     */
    private int getAudioPathDuration(String path) {
        Uri uri = Uri.parse(path);
        Log.d("pathofm1andm2", "m1: "+music1Path);
        Log.d("pathofm1andm2", "m2: "+music2Path);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(getApplicationContext(), uri);
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The catch exists because release is declared to throw IOException; a failed release does
        // not stop the duration from being returned.
        try { mediaMetadataRetriever.release(); } catch (IOException ignored) {}
        return Integer.parseInt(durationStr);
    }
    /**
     * Deletes only the direct children of a directory; the directory itself stays, and a path that
     * is not a directory does nothing.
     */
    private void deleteDirectory(File f) {
        if (f.isDirectory()) {
            for (String child : f.list()) {
                new File(f, child).delete();
            }
        }
    }
    /**
     * Binds the music 2 list: one row per chooseAudioAction entry, with a tick on row pos and a
     * different background on every other row.
     */
    private class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ItemRowHolder> {
        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
         }
        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder holder, @SuppressLint("RecyclerView") final int position) {
            // This list has no preview, so the play control in the shared row layout is hidden.
            holder.playPause.setVisibility(View.GONE);
            holder.tv.setText(chooseAudioAction[position]);

            if(pos == position) { holder.ticked.setVisibility(View.VISIBLE); } else holder.ticked.setVisibility(View.GONE);

            // Odd rows are tinted and even rows are white, which gives alternating stripes.
            if(position%2==1) { holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans)); }
            else { holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white)); }

            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 clears music 2 and closes the list; row 1 opens text to speech; row 2
                    // opens the system audio picker with request 1; row 3 records with request 0.
                    // Rows 1 and 3 set the four Const values to the same strings first.
                    switch (position) {
                        // The label shows row 0's own text instead of the "none" string.
                        case 0: preReLay.setVisibility(View.GONE); pos=0; music2Path=null; music2FileName=null; music2.setText(chooseAudioAction[0]);
                            break;
                        case 1: pos=1; Const.inGain="0.6"; Const.outGain="0.6"; Const.delays="110"; Const.decays="0.5";
                            startActivity( new Intent(getApplicationContext(), TextToSpeechActivity.class));
                            break;
                        case 2:
                                pos=2;
                                Intent intent = new Intent();
                                intent.setType("audio/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, 1);
                            break;
                        case 3:
                            pos=3; Const.inGain="0.6"; Const.outGain="0.6"; Const.delays="110"; Const.decays="0.5";
                            // Records stereo sound from the microphone at 48 kHz into filePath;
                            // the user starts recording by hand, the screen stays on, and the
                            // result returns with request code 0.
                            AndroidAudioRecorder
                                    .with(MainActivity.this)
                                    .setFilePath(filePath)
                                    .setColor(getResources().getColor(R.color.colorPrimary))
                                    .setRequestCode(0)
                                    .setSource(AudioSource.MIC)
                                    .setChannel(AudioChannel.STEREO)
                                    .setSampleRate(AudioSampleRate.HZ_48000)
                                    .setAutoStart(false)
                                    .setKeepDisplayOn(true)
                                    .record();
                            break;
                    }
                }
            });
        }
        @Override
        public int getItemCount() { return chooseAudioAction.length;  }
        /**
         * Holds the row's container, its hidden play control, its label and its tick image.
         */
        public class ItemRowHolder extends RecyclerView.ViewHolder {
            RelativeLayout tvLay, playPause; TextView tv; ImageView ticked;
            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                tv = itemView.findViewById(R.id.pretv);
                ticked = itemView.findViewById(R.id.ticked);
            }
        }
    }
    /**
     * Besides looking up the views, creates the players and the adapter, sets mainActivity, makes
     * the recordings folder, fixes filePath and registers this activity as the listener for six
     * controls.
     */
    private void findViews() {
        music1Lay = findViewById(R.id.music1Lay);
        music2Lay = findViewById(R.id.music2Lay);
        delayLay = findViewById(R.id.delayLay);
        back = findViewById(R.id.back);

        music1 = findViewById(R.id.music1);
        music2 = findViewById(R.id.music2);
        delaytime = findViewById(R.id.delaytime);
        headingMain = findViewById(R.id.headingMain);
        preReLay = findViewById(R.id.preReLay);
        save = findViewById(R.id.save);
        play = findViewById(R.id.play);
        volume = findViewById(R.id.volumeSB);
        musicListRecyclerview = findViewById(R.id.musiclistRecyclerView);

        music1MP = new MediaPlayer();
        music2MP = new MediaPlayer();
        silenceMP = new MediaPlayer();
        musicListAdapter = new MusicListAdapter();
        mainActivity = this;
        // mkdirs also creates the app folder when it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/" + this.getResources().getString(R.string.app_name) + "/.Recordings");
        if (! file.exists() ) file.mkdirs();
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+this.getResources().getString(R.string.app_name)+"/.Recordings" + "/RecordedAudio.mp3";


        music1Lay.setOnClickListener(this);
        music2Lay.setOnClickListener(this);
        save.setOnClickListener(this);
        play.setOnClickListener(this);
        back.setOnClickListener(this);
        delayLay.setOnClickListener(this);
    }

    /**
     * The listener shows the ad as soon as it loads; it is loaded once per onCreate, and errors
     * are ignored.
     */
    private void LoadFBInterstitial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Closing the ad starts another load, so a later save can find a loaded ad.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the ad only when it is already loaded; it never waits for a load to finish.
     */
    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded())
                mInterstitialAdMob.show();
        }
    }
}
