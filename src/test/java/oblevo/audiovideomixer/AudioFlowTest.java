/*
 * Drives the mixer screen end to end under Robolectric. setUp builds an AudioVideoActivity on a
 * test video, with storage permissions granted. Each test clicks views, builds the next activity
 * from the started intent by hand and feeds results back through receiveResult. The choices travel
 * in static fields such as AppStorage.selectedSong, RingEditActivity.editedPath and
 * AudioVideoActivity.ringtonePath, so TestSupport.reset must run first. mixed() is the shared
 * ending: it waits for the background mix to open the creation screen, then checks the output
 * file's tracks.
 */
package oblevo.audiovideomixer;

import static oblevo.audiovideomixer.TestSupport.app;
import static oblevo.audiovideomixer.TestSupport.media;
import static oblevo.audiovideomixer.TestSupport.path;
import static oblevo.audiovideomixer.TestSupport.seconds;
import static oblevo.audiovideomixer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import oblevo.audiovideomixer.activity.AudioVideoActivity;
import oblevo.audiovideomixer.activity.MainActivity;
import oblevo.audiovideomixer.activity.MyCreationActivity;
import oblevo.audiovideomixer.activity.SongEditActivity;
import oblevo.audiovideomixer.ringtonecutter.RingEditActivity;
import oblevo.audiovideomixer.util.AppStorage;

/** The mixer's audio: a song or a ring cut, the mix, and the creations. */
@RunWith(RobolectricTestRunner.class)
public class AudioFlowTest {

    /**
     * Filesystem path of the test video in the media store; it is passed as the "trimvideo" extra
     * and reused as a song source and as a copy source.
     */
    private String video;
    /**
     * Fresh per test; the intents it starts are taken one by one through nextStarted.
     */
    private AudioVideoActivity mixer;

    @Before
    public void setUp() throws Exception {
        // Comes first, so that storage paths point into this test's external storage before any
        // media is added.
        TestSupport.reset();
        // media() inserts a media store row and copies the resource there; path() reads back the
        // file location that row got.
        video = path(media("video.mp4"));
        // Granted up front so the mixer does not stop at a permission request; the permission
        // tests deny them again on purpose.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so the screen is live and clickable.
        mixer = Robolectric.buildActivity(AudioVideoActivity.class, new Intent().putExtra("trimvideo", video)).setup().get();
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null when none is left.
     */
    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The label the mixer shows for the chosen audio, the visible sign that a selection was
     * accepted.
     */
    private String audioName() {
        return ((TextView) mixer.findViewById(R.id.audioName)).getText().toString();
    }

    /**
     * Done, then the mix's checks: one picture and one sound track, the sound no longer than the
     * picture by more than a frame (an AAC frame at 8 kHz is 128 ms).
     */
    private Intent mixed() throws Exception {
        mixer.findViewById(R.id.icDone).performClick();
        // Peeking leaves the intent in place, so nextStarted can take it on the next line; waitFor
        // keeps idling the looper while the mix works.
        waitFor(() -> shadowOf(mixer).peekNextStartedActivity() != null);
        Intent creation = nextStarted(mixer);
        // The creation screen gets the mix as a filesystem path in "sharevideouri", not as a Uri.
        String mix = creation.getStringExtra("sharevideouri");
        assertTrue(new File(mix).getName().startsWith("MIX_"));
        // Both lengths come from the MP4 track headers; seconds() fails the test if either kind
        // appears twice.
        double picture = seconds(mix, "vide"), sound = seconds(mix, "soun");
        // The 0.5 s floor rejects a missing or near-empty sound track; with a 3.0 s picture, the
        // sound may run up to 3.128 s.
        assertTrue(sound > 0.5 && sound <= picture + 0.128);
        return creation;
    }

    @Test
    public void addedSongIsMixedAndShownToShare() throws Exception {
        // Only registers tone.mp3 in the media store; the song list is expected to show it as row
        // 0.
        media("tone.mp3");
        mixer.findViewById(R.id.llAddAudio).performClick();
        Intent songsIntent = nextStarted(mixer);
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, songsIntent).setup().get();
        // Tapping the first row picks the song and ends the list with RESULT_OK.
        songs.getListView().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        // The result carries null data, so the song reaches the mixer through shared state rather
        // than the result intent; the label then shows its title.
        shadowOf(mixer).receiveResult(songsIntent, Activity.RESULT_OK, null);
        assertEquals("tone", audioName());

        Intent creationIntent = mixed();
        // rateFlag makes the creation screen offer the rating dialog that follows a share.
        assertTrue(creationIntent.getBooleanExtra("rateFlag", false));
        // After the mix, the shared selection is expected to be cleared.
        assertNull(AppStorage.selectedSong);

        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class, creationIntent).setup().get();
        creation.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser; the actual send intent sits inside it as EXTRA_INTENT, with the
        // mix path as its stream.
        Intent send = nextStarted(creation).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(creationIntent.getStringExtra("sharevideouri"), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The rating prompt is the latest dialog shown; its positive button opens the app's store
        // page.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click left on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=oblevo.audiovideomixer"), nextStarted(creation).getData());

        creation.onBackPressed();
        // The creation screen's own result code is forwarded, and on it the mixer is expected to
        // finish.
        shadowOf(mixer).receiveResult(creationIntent, shadowOf(creation).getResultCode(), null);
        assertTrue(mixer.isFinishing());
    }

    @Test
    public void oldRingCutIsCutIntoSubfolderAndMixed() throws Exception {
        // A .m4a ring is added to the audio store; its Uri comes back as the picked item.
        Uri ring = media("tone.m4a");
        mixer.findViewById(R.id.llOldRingCut).performClick();
        Intent pick = nextStarted(mixer);
        // The old ring cut button opens the system picker, and the chosen Uri returns as the
        // result's data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mixer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ring));
        // After a pick, the mixer itself starts the ring cutter, which is built from that intent.
        Intent cutIntent = nextStarted(mixer);

        RingEditActivity cutter = Robolectric.buildActivity(RingEditActivity.class, cutIntent).setup().get();
        ((SeekBar) cutter.findViewById(R.id.startBar)).setProgress(2000);
        // The start bar was moved to 2000, which must shorten the cut by more than a second, as
        // checked below.
        cutter.findViewById(R.id.btnSave).performClick();
        // Saving finishes the cutter when done; editedPath then names the written file.
        waitFor(cutter::isFinishing);
        File cut = new File(RingEditActivity.editedPath);
        // The cut must land in the subfolder of the app folder under rootPath, which reset pointed
        // at external storage.
        assertEquals(new File(AppStorage.rootPath, AppStorage.folderName + "/" + AppStorage.subFolderName), cut.getParentFile());
        assertTrue(seconds(cut.getPath(), "soun") < seconds(path(ring), "soun") - 1);

        // The result has no data, yet the label takes the cut file's name, so the mixer finds the
        // cut without it.
        shadowOf(mixer).receiveResult(cutIntent, Activity.RESULT_OK, null);
        assertEquals(cut.getName(), audioName());
        mixed();
    }

    @Test
    public void creationsListNewestFirstPlayAndLeaveWithOk() throws Exception {
        // Writes two mixes straight into the app folder, without the mixer, so only the listing
        // order is tested.
        File folder = new File(AppStorage.rootPath, AppStorage.folderName);
        folder.mkdirs();
        File older = new File(folder, "MIX_older.mp4"), newer = new File(folder, "MIX_newer.mp4");
        Files.copy(new File(video).toPath(), older.toPath());
        Files.copy(new File(video).toPath(), newer.toPath());
        // The older file is set 60000 ms, one minute, before the newer one, so modification time
        // alone decides the order.
        older.setLastModified(newer.lastModified() - 60000);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_creation).performClick();
        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class, nextStarted(home)).setup().get();
        ListView list = creation.getListView();
        assertEquals(2, list.getCount());
        // Row 0 must be the newer file, so the list sorts newest first.
        list.performItemClick(null, 0, 0);
        Intent play = nextStarted(creation);
        assertEquals(Uri.fromFile(newer), play.getData());
        assertEquals("video/*", play.getType());

        creation.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(creation).getResultCode());
    }

    @Test
    public void doneWithoutAudioToastsAndCloseClearsAudio() {
        // With no audio chosen, Done only shows a toast and starts nothing.
        mixer.findViewById(R.id.icDone).performClick();
        assertEquals("Please, Select The Audio!", ShadowToast.getTextOfLatestToast());

        // Sets the selection directly and skips the song list; the result below, with null data,
        // makes the mixer take it up.
        AppStorage.selectedSong = new oblevo.audiovideomixer.model.Song("tone", video);
        mixer.findViewById(R.id.llAddAudio).performClick();
        shadowOf(mixer).receiveResult(nextStarted(mixer), Activity.RESULT_OK, null);
        // Close drops the chosen audio and clears the shared field as well.
        mixer.findViewById(R.id.icClose).performClick();
        assertNull(AppStorage.selectedSong);
        // Clears the recorded toasts, so the next check sees a new toast and not the first one.
        ShadowToast.reset();
        mixer.findViewById(R.id.icDone).performClick();
        assertEquals("Please, Select The Audio!", ShadowToast.getTextOfLatestToast());
        // The song list intent was already taken above, so null means Done started nothing.
        assertNull(nextStarted(mixer));
    }

    @Test
    public void ringCutWithEndNotAfterStartIsRefused() throws Exception {
        // The cutter is built without an intent, so its input file is placed in this static field
        // first.
        AudioVideoActivity.ringtonePath = path(media("tone.m4a"));
        RingEditActivity cutter = Robolectric.buildActivity(RingEditActivity.class).setup().get();
        ((SeekBar) cutter.findViewById(R.id.startBar)).setProgress(3000);
        ((SeekBar) cutter.findViewById(R.id.endBar)).setProgress(3000);
        // The start and end bars are both set to 3000, an empty range; Save refuses it with a
        // toast and keeps the screen open.
        cutter.findViewById(R.id.btnSave).performClick();
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
    }

    @Test
    public void storagePermissionGrantedResumesMix() throws Exception {
        // Taking back write storage after setUp makes Done ask for permission instead of mixing.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppStorage.selectedSong = new oblevo.audiovideomixer.model.Song("tone", path(media("tone.mp3")));
        mixer.findViewById(R.id.llAddAudio).performClick();
        shadowOf(mixer).receiveResult(nextStarted(mixer), Activity.RESULT_OK, null);
        mixer.findViewById(R.id.icDone).performClick();
        // 118 is the request code that pairs with write storage here, and 117 with read storage in
        // the next test.
        assertEquals(118, shadowOf(mixer).getLastRequestedPermission().requestCode);
        // Taken off so that the later check sees only what the grant starts.
        nextStarted(mixer); // the system's permission screen

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the grant is delivered by
        // hand; the mixer must then go on with the waiting mix.
        mixer.onRequestPermissionsResult(118, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The mix that follows runs in the background, so the test waits for any start and then
        // checks it is the creation screen.
        waitFor(() -> shadowOf(mixer).peekNextStartedActivity() != null);
        assertEquals(MyCreationActivity.class.getName(), nextStarted(mixer).getComponent().getClassName());
    }

    @Test
    public void storagePermissionDeniedForGoodIsNotAskedAgain() {
        // Both permissions are denied, and both results below are negative.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mixer.onRequestPermissionsResult(117, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        mixer.onRequestPermissionsResult(118, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Permissions were granted at create, so a null here means the denials caused no new
        // request at all.
        assertNull(shadowOf(mixer).getLastRequestedPermission());
    }
}
