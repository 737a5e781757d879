/*
 * Reuses the trim screen for audio. The source is AudioVideoActivity.ringtonePath, and the cut
 * goes into the folder named by subFolderName. A saved cut is stored in the static editedPath and
 * returned as RESULT_OK, instead of opening the mixer.
 */
package oblevo.audiovideomixer.ringtonecutter;

import android.os.Bundle;
import android.net.Uri;

import oblevo.audiovideomixer.activity.AudioVideoActivity;
import oblevo.audiovideomixer.activity.TrimActivity;
import oblevo.audiovideomixer.util.AppStorage;

/**
 * Cuts a span of the audio at AudioVideoActivity.ringtonePath into the sub folder; the cut's
 * path is left in editedPath.
 */
public class RingEditActivity extends TrimActivity {

    public static String editedPath;

    @Override
    protected String sourcePath() {
        return AudioVideoActivity.ringtonePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which creates videoTrimmer; the trimmer creates the folder
        // when it saves.
        videoTrimmer.setDestinationPath(AppStorage.rootPath + "/" + AppStorage.folderName + "/" + AppStorage.subFolderName);
    }

    @Override
    public void onTrimSaved(Uri uri) {
        // Set before finish, so the caller can read it once it receives RESULT_OK.
        editedPath = uri.getPath();
        setResult(RESULT_OK);
        finish();
    }
}
