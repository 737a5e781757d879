/*
 * Drives the app's screens under Robolectric without showing them: each test builds an activity,
 * clicks its views, takes the Intent it started from its shadow, and builds the next screen from
 * that Intent. The first test walks home, album, trimmer and mixer, then sends RESULT_OK back down
 * the chain. The second uses the mixer's own trimmer and its back button. The third deletes the
 * source video before saving, so the cut fails. setUp runs before each test and resets shared
 * state, so no test depends on another.
 */
package oblevo.audiovideomixer;

import static oblevo.audiovideomixer.TestSupport.app;
import static oblevo.audiovideomixer.TestSupport.seconds;
import static oblevo.audiovideomixer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import oblevo.audiovideomixer.activity.AudioVideoActivity;
import oblevo.audiovideomixer.activity.MainActivity;
import oblevo.audiovideomixer.activity.MainAlbumActivity;
import oblevo.audiovideomixer.activity.TrimActivity;

/** Gallery -> album -> trim -> mixer, and the mixer's own trimmer. */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    private String video;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Absolute path of the sample video; tests compare trimmed outputs and shown URIs against
        // it.
        video = TestSupport.path(TestSupport.media("video.mp4"));
        // The screens read videos from external storage, so the read permission is granted before
        // any activity is built.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Sets the trimmer's span in ms and saves it. */
    private static void save(android.app.Activity screen, int from, int to) {
        ((SeekBar) screen.findViewById(R.id.startBar)).setProgress(from);
        ((SeekBar) screen.findViewById(R.id.endBar)).setProgress(to);
        // Progress is taken as milliseconds, and both bars are set before the click so the save
        // reads the new span: 1000 and 3000 ask for a two-second clip.
        screen.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void galleryAlbumTrimOpensMixerWithTrim() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_gallery).performClick();
        Intent albumIntent = shadowOf(home).getNextStartedActivity();
        MainAlbumActivity album = Robolectric.buildActivity(MainAlbumActivity.class, albumIntent).setup().get();
        // The click reaches the list's listener with position 0, the first album entry; a null
        // view is enough for it.
        album.getListView().performItemClick(null, 0, 0);
        Intent trimIntent = shadowOf(album).getNextStartedActivity();
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, trimIntent).setup().get();

        save(trim, 1000, 3000);
        // Saving finishes asynchronously, so this polls until an Intent is queued; peek leaves it
        // in the queue for the next line to take.
        waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        Intent mixerIntent = shadowOf(trim).getNextStartedActivity();
        assertEquals(AudioVideoActivity.class.getName(), mixerIntent.getComponent().getClassName());
        String trimmed = mixerIntent.getStringExtra("trimvideo");
        // A 1000 to 3000 ms cut must come out at least half a second shorter than the source, as
        // measured by seconds.
        assertTrue(seconds(trimmed, "vide") < seconds(video, "vide") - 0.5);

        // The mixer's whole flow ends with RESULT_OK, which closes the trim and album screens.
        shadowOf(trim).receiveResult(mixerIntent, android.app.Activity.RESULT_OK, null);
        // Passing RESULT_OK on to the album is what makes it finish.
        shadowOf(album).receiveResult(trimIntent, android.app.Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
    }

    @Test
    public void mixerTrimmerSavesAndViewsBackOpensTrimOnSameVideo() throws Exception {
        // This static field is set before the mixer is built, because this test opens the mixer
        // directly instead of through the album.
        oblevo.audiovideomixer.util.AppStorage.videoPath = video;
        AudioVideoActivity mixer = Robolectric.buildActivity(AudioVideoActivity.class,
                new Intent().putExtra("trimvideo", video)).setup().get();
        save(mixer, 0, 2000);
        // The mixer finishes only after its save completes; the viewer Intent is read after that.
        waitFor(mixer::isFinishing);
        Intent view = shadowOf(mixer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The span was 0 to 2000 ms, so the output may last at most 2.0 seconds.
        assertTrue(seconds(view.getData().getPath(), "vide") <= 2.0);

        mixer.findViewById(R.id.icBack).performClick();
        Intent trimIntent = shadowOf(mixer).getNextStartedActivity();
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, trimIntent).setup().get();
        VideoView shown = trim.findViewById(R.id.videoView);
        // The trimmer must show the original file, not the trimmed output.
        assertEquals(Uri.fromFile(new File(video)).toString(), shadowOf(shown).getVideoURIString());
        trim.findViewById(R.id.btnCancel).performClick();
        assertTrue(trim.isFinishing());
    }

    @Test
    public void unreadableVideoReportsTrimError() throws Exception {
        oblevo.audiovideomixer.util.AppStorage.videoPath = video;
        // Built with no Intent, the trimmer takes its video from AppStorage.videoPath. The file is
        // deleted only after setup, so the screen opens normally and the failure comes at the cut.
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class).setup().get();
        new File(video).delete();
        save(trim, 0, 2000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't cut"));
        // On failure the error appears only as a toast, and no screen is started.
        assertEquals(null, shadowOf(trim).getNextStartedActivity());
    }
}
