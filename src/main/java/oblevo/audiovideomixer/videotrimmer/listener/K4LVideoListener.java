/*
 * Callback interface with one method, signalling that a video is prepared.
 */
package oblevo.audiovideomixer.videotrimmer.listener;

public interface K4LVideoListener {
    void onVideoPrepared();
}
