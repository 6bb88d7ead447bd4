/*
 * Stand-in for the audio recorder library, which is not served: a small working replacement
 * with only the members this app calls.
 */
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000(48000);

    public final int hz;

    AudioSampleRate(int hz) {
        this.hz = hz;
    }
}
