package welberel.djmusicmixer.mylibffmpeg;

/**
 * Receives the course of one FFmpeg.execute run on the main thread: onStart, each output line in
 * onProgress, then onSuccess or onFailure with the whole output, and last onFinish. Override what
 * is needed.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
