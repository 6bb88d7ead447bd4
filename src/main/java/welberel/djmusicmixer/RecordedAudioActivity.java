/*
 * Plays one recording as soon as the screen opens, and releases the player when the screen is
 * destroyed.
 */
package welberel.djmusicmixer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * Shows the name of a finished recording, given as the "path" extra, and plays it. Back closes
 * the screen and stops the playback.
 */
public class RecordedAudioActivity extends AppCompatActivity {
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);
        String path = getIntent().getStringExtra("path");
        TextView name = findViewById(R.id.recordedName);
        // Keeps what follows the last slash, so "/a/b/rec.mp3" shows "rec.mp3"; a path without a
        // slash gives -1 + 1 = 0 and shows whole.
        name.setText(path.substring(path.lastIndexOf("/") + 1));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare runs synchronously on the main thread; on an IOException the stack trace is
            // printed and the screen stays open with no sound.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing here is what stops the playback when Back calls finish.
        mediaPlayer.release();
        super.onDestroy();
    }
}
