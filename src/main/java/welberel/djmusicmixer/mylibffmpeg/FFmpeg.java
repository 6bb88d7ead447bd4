package welberel.djmusicmixer.mylibffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary found on the PATH. Each run has its own thread; the handler's callbacks
 * are posted to the main thread in order.
 */
public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Boolean supported;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * True when "ffmpeg -version" runs and exits 0. The answer is kept for later calls.
     */
    public boolean isSupported() {
        if (supported == null) {
            try {
                Process process = start(Arrays.asList(BINARY, "-version"));
                drain(process, null);
                supported = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Runs ffmpeg with exactly these arguments, its standard input closed, so a question such as
     * "Overwrite?" is answered by the end of input.
     */
    public void execute(final String[] args, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> command = new ArrayList<>();
                command.add(BINARY);
                command.addAll(Arrays.asList(args));
                String output;
                boolean success;
                try {
                    Process process = start(command);
                    output = drain(process, handler);
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output = e.toString();
                    success = false;
                }
                final String result = output;
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private static Process start(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }

    /**
     * Reads the process output to its end, handing each line to the handler's onProgress.
     */
    private String drain(Process process, final ExecuteBinaryResponseHandler handler) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (handler != null) {
                    final String message = line;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(message);
                        }
                    });
                }
            }
        } finally {
            reader.close();
        }
        return output.toString();
    }
}
