/*
 * Reuses the album list over the audio table. A tap stores the song in AppStorage.selectedSong and
 * returns RESULT_OK at once, instead of opening the trimmer.
 */
package oblevo.audiovideomixer.activity;

import android.net.Uri;
import android.provider.MediaStore;

import oblevo.audiovideomixer.model.Song;
import oblevo.audiovideomixer.util.AppStorage;

/**
 * The device's songs; the one picked becomes AppStorage.selectedSong.
 */
public class SongEditActivity extends MainAlbumActivity {

    @Override
    protected Uri mediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void onPicked(String title, String path) {
        AppStorage.selectedSong = new Song(title, path);
        setResult(RESULT_OK);
        finish();
    }
}
