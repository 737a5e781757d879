/*
 * Callbacks for a trim's start, its saved Uri, an error message and a stop.
 */
package oblevo.audiovideomixer.videotrimmer.listener;

import android.net.Uri;

public interface TrimVideoListener {
    void onTrimStarted();

    void onTrimSaved(Uri uri);

    void onTrimError(String message);

    void onTrimStopped();
}
