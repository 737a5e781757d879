/*
 * Lists the files whose names start with MIX_ in the app folder, newest first, and opens a tapped
 * file in a video player. RESULT_OK is set before anything else, so it is the result however the
 * screen ends. With a "sharevideouri" extra, the screen plays that file inline and shows a Share
 * button that sends it through a chooser. With "rateFlag", it also shows a rating dialog. The
 * sorted array mixes is kept so that a tapped list position maps back to its File.
 */
package oblevo.audiovideomixer.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import oblevo.audiovideomixer.R;
import oblevo.audiovideomixer.util.AppStorage;

/**
 * The saved mixes, newest first. Opened after a mix with "sharevideouri" it shows that one with
 * Share, and with "rateFlag" it asks for a rating. Leaving returns RESULT_OK, which closes the mix
 * flow back to home.
 */
public class MyCreationActivity extends ListActivity {

    /**
     * Sorted newest first and shown by name in the same order, so list position i is always
     * mixes[i].
     */
    private File[] mixes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Set up front, so even the back key hands RESULT_OK to the caller.
        setResult(RESULT_OK);

        // listFiles returns null when the folder is missing or unreadable; the next line turns
        // that into an empty array, so sorting and the adapter still work.
        mixes = new File(AppStorage.rootPath + "/" + AppStorage.folderName).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only mix output passes; trims named TRIM_ and the cut-audio sub folder in the
                // same folder are left out.
                return file.getName().startsWith("MIX_");
            }
        });
        if (mixes == null) mixes = new File[0];
        Arrays.sort(mixes, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a gives descending order: a file modified at 2000 ms sorts before one
                // modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File mix : mixes) names.add(mix.getName());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        // final so the Share listener can read it; the extra is a file path, turned into a file
        // URI where it is used.
        final String shared = getIntent().getStringExtra("sharevideouri");
        if (shared != null) {
            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            videoView.setVisibility(View.VISIBLE);
            // The VideoView and Share button are made visible only on this path, and playback
            // starts at once.
            videoView.setVideoURI(Uri.fromFile(new File(shared)));
            videoView.start();
            View shareButton = findViewById(R.id.btnShare);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shared)));
                    // The chooser asks for the receiving app each time; EXTRA_STREAM carries the
                    // file URI.
                    startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
        }
        if (getIntent().getBooleanExtra("rateFlag", false)) {
            new AlertDialog.Builder(this)
                    .setMessage("Do you like " + getString(R.string.app_name) + "? Please rate it.")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The market: scheme opens the store page for this package. With
                                // no app to handle it, startActivity throws
                                // ActivityNotFoundException, which the catch turns into a toast.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MyCreationActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(mixes[position]), "video/*");
        startActivity(intent);
    }
}
