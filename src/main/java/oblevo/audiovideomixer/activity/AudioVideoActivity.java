/*
 * Lets the user pair the video whose path arrives in the "trimvideo" extra with an audio track and
 * mix the two into a new MP4. The audio comes either from SongEditActivity, read back from
 * AppStorage.selectedSong, or from a system audio pick whose file path is stored in ringtonePath
 * before RingEditActivity opens, with audioPath then read from RingEditActivity.editedPath.
 * onClick starts these screens and the permission requests, and onActivityResult and
 * onRequestPermissionsResult route the answers by request code. MixTask runs the mix once
 * audioPath is set, and OK results from TrimActivity or MyCreationActivity finish this screen with
 * RESULT_OK.
 */
package oblevo.audiovideomixer.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import oblevo.audiovideomixer.R;
import oblevo.audiovideomixer.ringtonecutter.RingEditActivity;
import oblevo.audiovideomixer.util.AppStorage;
import oblevo.audiovideomixer.util.AudioMixer;
import oblevo.audiovideomixer.videotrimmer.K4LVideoTrimmer;
import oblevo.audiovideomixer.videotrimmer.listener.K4LVideoListener;
import oblevo.audiovideomixer.videotrimmer.listener.TrimVideoListener;

public class AudioVideoActivity extends AppCompatActivity implements View.OnClickListener,K4LVideoListener, TrimVideoListener {

    private K4LVideoTrimmer videoTrimmer;
    /**
     * videoPath comes from the intent and may be null; audioPath stays null until an audio is
     * chosen, and Done refuses to mix while it is null.
     */
    private String videoPath, audioPath;
    private ImageView backButton, doneButton;
    private LinearLayout addAudioLayout, audioInfoLayout;
    private TextView audioNameText;
    private ImageView closeButton;
    /**
     * Public and static, holding the file path of the audio picked under request 119; it is set
     * just before RingEditActivity is started.
     */
    public static String ringtonePath;
    private LinearLayout oldRingCutLayout;

    /**
     * Resolves a content Uri to a file path by reading its DATA column; the Images constant names
     * the same _data column shared by all MediaStore media tables, so it works for the audio Uri
     * too. loadInBackground is called directly, so the query runs synchronously on the calling
     * thread.
     */
    private String getPathFromUri(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, filePathColumn, null, null, null);
        Cursor cursor = loader.loadInBackground();

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * readIntentData runs first so videoPath is known before the trimmer receives its Uri; the
     * trimmer is configured only if the layout contains it.
     */
    private void initViews() {
        readIntentData();
        backButton=(ImageView)findViewById(R.id.icBack);
        backButton.setOnClickListener(this);
        doneButton=(ImageView)findViewById(R.id.icDone);
        doneButton.setOnClickListener(this);
        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.videoTrimmer);
        addAudioLayout=(LinearLayout)findViewById(R.id.llAddAudio);
        addAudioLayout.setOnClickListener(this);
        audioInfoLayout=(LinearLayout)findViewById(R.id.llAudioInfo);
        audioNameText=(TextView)findViewById(R.id.audioName);
        closeButton=(ImageView)findViewById(R.id.icClose);
        closeButton.setOnClickListener(this);
        oldRingCutLayout=(LinearLayout)findViewById(R.id.llOldRingCut);
        oldRingCutLayout.setOnClickListener(this);
        if (videoTrimmer != null) {
            if (videoPath != null) {
                videoTrimmer.setVideoURI(Uri.fromFile(new File(videoPath)));
            }
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

    private void readIntentData() {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("trimvideo");
        Log.i("jj", "getIntentData: " + videoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_video);
        initViews();
    }

    /**
     * Request code 114 makes onActivityResult take the choice from AppStorage.selectedSong.
     */
    private void pickAudioFile() {
        startActivityForResult(new Intent(this, SongEditActivity.class), 114);
    }

    /**
     * Created in MixTask.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    @Override
    public void onTrimSaved(final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }

        });

        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        // setDataAndType repeats the uri because it attaches the type without clearing the data,
        // which setType alone would do.
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
        finish();
    }

    @Override
    public void onTrimError(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onTrimStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onTrimStopped() {
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled screen leaves this one unchanged; codes 112
        // and 116 pass success on to this screen's caller.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 112:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 114:
                    addAudioLayout.setVisibility(View.GONE);
                    audioInfoLayout.setVisibility(View.VISIBLE);
                    // The chosen song is read from the shared AppStorage.selectedSong, not from
                    // the returned intent.
                    audioPath= AppStorage.selectedSong.path;
                    audioNameText.setText(AppStorage.selectedSong.name);
                    break;
                case 116:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 119:
                    // The picked audio's path is stored in the static field before
                    // RingEditActivity opens under code 120.
                    ringtonePath=getPathFromUri(data.getData());
                    Intent intent=new Intent(this,RingEditActivity.class);
                    startActivityForResult(intent,120);
                    break;
                case 120:
                    // The edited file's name replaces the shown name; audioInfoLayout was already
                    // made visible when the pick started.
                    audioPath=RingEditActivity.editedPath;
                    File file=new File(audioPath);
                    audioNameText.setText(file.getName());
                    break;
            }
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icBack:
                // Back opens TrimActivity under 112 instead of finishing, and an OK result there
                // finishes this screen.
                Intent intent=new Intent(this,TrimActivity.class);
                startActivityForResult(intent,112);
                break;
            case R.id.icDone:
                // Mixing needs a chosen audio and, on API 23 and above, the write permission;
                // without it request 118 asks, and a grant in onRequestPermissionsResult starts
                // the mix. Below 23, permissions are granted at install time.
                if (audioPath!=null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            new MixTask().execute();
                        } else {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
                        }
                    } else {
                        new MixTask().execute();
                    }
                } else {
                    Toast.makeText(this,"Please, Select The Audio!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llAddAudio:
                // Same pattern for reading: a grant under request 117 opens the picker.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Start picker
                        pickAudioFile();
                    } else {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 117);
                    }
                } else pickAudioFile();
                break;
            case R.id.llOldRingCut:
                // The info panel is shown before the pick starts; a cancelled pick leaves
                // audioPath and the shown name as they were.
                addAudioLayout.setVisibility(View.GONE);
                audioInfoLayout.setVisibility(View.VISIBLE);
                Intent ringIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(ringIntent, 119);
                break;
            case R.id.icClose:
                // Close clears both the local path and the shared selection, so Done shows the
                // toast again until a new audio is chosen.
                addAudioLayout.setVisibility(View.VISIBLE);
                audioInfoLayout.setVisibility(View.GONE);
                AppStorage.selectedSong = null;
                audioPath = null;
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 117:
                // On denial the same request is issued again while the permission is missing and
                // the user has not chosen "don't ask again". An interrupted request has no results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Start picker
                    pickAudioFile();
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 117);
                }
                return;

            // Same rule as 117, applied to the write permission, with a grant starting MixTask
            // directly.
            case 118:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new MixTask().execute();
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
                }
                break;

        }
    }

    /**
     * Runs the mix on a worker thread between a non-cancelable spinner and the hand-off to
     * MyCreationActivity.
     */
    private class MixTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AudioVideoActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the value visible on
         * the main thread between the two.
         */
        private String outputPath;

        @Override
        protected Void doInBackground(Void... voids) {
            // mkdir creates only the last path element, so AppStorage.storagePath must already
            // exist.
            File destinationFolder = new File(AppStorage.storagePath + "/" + AppStorage.folderName);
            if (!destinationFolder.exists()) {
                destinationFolder.mkdir();
            } else {
                Log.i("jj", "doInBackground: created");
            }

            // Example: a time of 14:05:09 gives 02_05_09_ followed by day, month and year; hh is
            // the 12-hour hour and the pattern has no am/pm field.
            String time = DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = destinationFolder.getAbsolutePath() + "/" + "MIX_" + time + ".mp4";
            // Runs synchronously on the worker thread, so the task completes only when this call
            // returns.
            AudioMixer.mix(videoPath, audioPath, outputPath);
            System.out.println("input v = " + videoPath);
            System.out.println("input a = " + audioPath);
            System.out.println("output = " + outputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppStorage.reset();
            progressDialog.dismiss();

            // Registers the new file with the media scanner so media apps can list it; no
            // completion callback is used.
            MediaScannerConnection.scanFile(AudioVideoActivity.this,
                    new String[]{
                            outputPath
                    },
                    new String[]{
                            "video/*"

                    },
                    null);
            // Code 116 makes an OK result from MyCreationActivity finish this screen as well.
            Intent intent = new Intent(AudioVideoActivity.this, MyCreationActivity.class);
            intent.putExtra("sharevideouri", outputPath);
            intent.putExtra("rateFlag",true);
            startActivityForResult(intent, 116);
        }
    }


}
