/*
 * Hosts a K4LVideoTrimmer on the file from sourcePath and reacts to its callbacks. A saved trim is
 * passed as the "trimvideo" extra to AudioVideoActivity under request code 112. Cancel closes the
 * screen, and an error only shows a toast. RingEditActivity subclasses this screen, changing the
 * source and what a saved cut does.
 */
package oblevo.audiovideomixer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

import oblevo.audiovideomixer.util.AppStorage;
import oblevo.audiovideomixer.videotrimmer.K4LVideoTrimmer;
import oblevo.audiovideomixer.videotrimmer.listener.TrimVideoListener;

/**
 * Trims the video picked in the album; the trim goes on to the mixer under 112.
 */
public class TrimActivity extends AppCompatActivity implements TrimVideoListener {

    /**
     * Protected so subclasses can configure it after super.onCreate, as RingEditActivity does for
     * the destination.
     */
    protected K4LVideoTrimmer videoTrimmer;

    /**
     * Read once in onCreate; AppStorage.videoPath must already hold a file path when this screen
     * starts.
     */
    protected String sourcePath() {
        return AppStorage.videoPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoTrimmer = new K4LVideoTrimmer(this, null);
        setContentView(videoTrimmer);
        videoTrimmer.setOnTrimVideoListener(this);
        videoTrimmer.setVideoInformationVisibility(true);
        // setVideoURI also reads the file's duration on the UI thread to size the start and end
        // bars.
        videoTrimmer.setVideoURI(Uri.fromFile(new File(sourcePath())));
    }

    @Override
    public void onTrimStarted() {
    }

    @Override
    public void onTrimSaved(Uri uri) {
        Intent intent = new Intent(this, AudioVideoActivity.class);
        intent.putExtra("trimvideo", uri.getPath());
        startActivityForResult(intent, 112);
    }

    @Override
    public void onTrimError(String message) {
        // The trimmer stays open, so the bars can be moved and the span saved again.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTrimStopped() {
        // Finishing without setResult gives RESULT_CANCELED, so the album screen stays open.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mixer finished the whole flow: pass it on.
        if (requestCode == 112 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
