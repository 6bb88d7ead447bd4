/*
 * Stand-in for the audio recorder library, which is not served: a small working replacement
 * with only the members this app calls.
 */
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

/**
 * Records 16-bit PCM through AudioRecord into a WAV file at the given path. Record starts and
 * stops; Done returns RESULT_OK when a recording was written, Back returns RESULT_CANCELED.
 */
public class AudioRecorderActivity extends Activity {
    static final String FILE_PATH = "filePath";
    static final String COLOR = "color";
    static final String SOURCE = "source";
    static final String CHANNEL = "channel";
    static final String SAMPLE_RATE = "sampleRate";
    static final String AUTO_START = "autoStart";
    static final String KEEP_DISPLAY_ON = "keepDisplayOn";

    private String filePath;
    private AudioSource source;
    private AudioChannel channel;
    private AudioSampleRate sampleRate;
    private AudioRecord audioRecord;
    private Thread writer;
    private volatile boolean recording;
    private TextView status;
    private Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(FILE_PATH);
        source = (AudioSource) getIntent().getSerializableExtra(SOURCE);
        channel = (AudioChannel) getIntent().getSerializableExtra(CHANNEL);
        sampleRate = (AudioSampleRate) getIntent().getSerializableExtra(SAMPLE_RATE);
        if (getIntent().getBooleanExtra(KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The stub's screen is a plain column of status text with Record and Done buttons. The
        // library's recorder screen instead shows a timer, an audio visualizer and play and
        // restart controls.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getIntent().getIntExtra(COLOR, Color.DKGRAY));
        status = new TextView(this);
        status.setTextColor(Color.WHITE);
        status.setText("Ready");
        recordButton = new Button(this);
        recordButton.setText("Record");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                setResult(new File(filePath).length() > 44 ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(status);
        layout.addView(recordButton);
        layout.addView(doneButton);
        setContentView(layout);

        if (getIntent().getBooleanExtra(AUTO_START, false)) {
            startRecording();
        }
    }

    @Override
    public void onBackPressed() {
        stopRecording();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    private void startRecording() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate.hz, channel.config, AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(source.source, sampleRate.hz, channel.config, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        final byte[] buffer = new byte[bufferSize];
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
                    file.setLength(0);
                    file.write(new byte[44]);
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            file.write(buffer, 0, read);
                        }
                    }
                    file.seek(0);
                    file.write(wavHeader((int) file.length() - 44));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        writer.start();
        status.setText("Recording");
        recordButton.setText("Stop");
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        status.setText("Recorded");
        recordButton.setText("Record");
    }

    /**
     * The 44-byte header of a PCM WAV file holding dataLength bytes of 16-bit samples.
     */
    private byte[] wavHeader(int dataLength) {
        int blockAlign = channel.count * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channel.count);
        header.putInt(sampleRate.hz).putInt(sampleRate.hz * blockAlign).putShort((short) blockAlign).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }
}
