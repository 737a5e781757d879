/*
 * Lists the device's videos from the media store and hands the tapped one to the trim screen
 * through AppStorage.videoPath. Titles and paths are filled in one cursor pass, so a list position
 * indexes both lists. Subclasses change the table queried with mediaUri and the action taken with
 * onPicked. When the trim flow returns RESULT_OK under request code 112, this screen also returns
 * RESULT_OK and closes, so the chain of screens unwinds together.
 */
package oblevo.audiovideomixer.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import oblevo.audiovideomixer.util.AppStorage;

/**
 * The device's videos; the one picked is trimmed under 112.
 */
public class MainAlbumActivity extends ListActivity {

    /**
     * Filled row by row together, so index i of titles and index i of paths describe the same
     * item; the adapter shows only titles.
     */
    private final ArrayList<String> titles = new ArrayList<>(), paths = new ArrayList<>();

    /**
     * The media store table queried; SongEditActivity overrides it to list audio instead.
     */
    protected Uri mediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only TITLE and DATA are read, and ordering by DATE_ADDED descending puts the newest file
        // at position 0. A null cursor leaves both lists empty, so the list shows blank.
        Cursor cursor = getContentResolver().query(mediaUri(),
                new String[]{MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                paths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            }
            cursor.close();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        onPicked(titles.get(position), paths.get(position));
    }

    protected void onPicked(String title, String path) {
        // The trim screen reads the path from this static field rather than from an Intent extra,
        // so the field must be set before the screen is started.
        AppStorage.videoPath = path;
        startActivityForResult(new Intent(this, TrimActivity.class), 112);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the trimmer, leaves this list open so another
        // video can be picked.
        if (requestCode == 112 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
