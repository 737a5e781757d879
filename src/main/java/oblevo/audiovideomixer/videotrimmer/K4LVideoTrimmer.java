/*
 * A compound view built from view_trimmer: a VideoView, an info line, and start and end seek bars
 * in milliseconds over the video's length. Dragging a bar seeks the preview. Save checks that end
 * comes after start, pauses, and runs AudioMixer.cut in the background into a TRIM_ file, then
 * reports through TrimVideoListener on the UI thread. setVideoURI must be called before Save, and
 * the trim listener set before any button is pressed. Cancel stops playback and reports
 * onTrimStopped.
 */
package oblevo.audiovideomixer.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import oblevo.audiovideomixer.R;
import oblevo.audiovideomixer.util.AppStorage;
import oblevo.audiovideomixer.util.AudioMixer;
import oblevo.audiovideomixer.videotrimmer.listener.K4LVideoListener;
import oblevo.audiovideomixer.videotrimmer.listener.TrimVideoListener;

/**
 * Shows a video with a start and an end over its length; Save cuts that span into a new mp4.
 */
public class K4LVideoTrimmer extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final VideoView videoView;
    private final TextView infoText;
    private final SeekBar startBar, endBar;
    /**
     * Only the path is used, both for the duration and for the cut, so it must be a file URI.
     */
    private Uri videoUri;
    /**
     * Built from AppStorage when the instance is created; setDestinationPath replaces it.
     */
    private String destinationPath = AppStorage.rootPath + "/" + AppStorage.folderName;
    /**
     * Optional; it is told only when the player is ready.
     */
    private K4LVideoListener videoListener;
    /**
     * Called without a null check in onClick, so it must be set before either button is pressed.
     */
    private TrimVideoListener trimListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_trimmer, this);
        videoView = (VideoView) findViewById(R.id.videoView);
        infoText = (TextView) findViewById(R.id.videoInfo);
        startBar = (SeekBar) findViewById(R.id.startBar);
        endBar = (SeekBar) findViewById(R.id.endBar);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts by itself as soon as the player is ready.
                videoView.start();
                if (videoListener != null) videoListener.onVideoPrepared();
            }
        });
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        File file = new File(uri.getPath());
        int length = 0;
        try {
            // The duration is read on the calling thread. If the file cannot be opened, length
            // stays 0, both bars get max 0, and Save always reports an error.
            length = (int) (AudioMixer.duration(file.getPath()) * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startBar.setMax(length);
        startBar.setProgress(0);
        endBar.setMax(length);
        // The span starts as the whole video: start at 0, end at the full length.
        endBar.setProgress(length);
        // Example: length 125400 ms shows "2:05", since 125400/60000 is 2 and 125400/1000 % 60 is
        // 5.
        infoText.setText(String.format(Locale.US, "%s  %d:%02d  %s", file.getName(), length / 60000,
                length / 1000 % 60, Formatter.formatShortFileSize(getContext(), file.length())));
    }

    /** The folder the cut is written to: rootPath/folderName unless set. */
    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setOnK4LVideoListener(K4LVideoListener listener) {
        videoListener = listener;
    }

    public void setOnTrimVideoListener(TrimVideoListener listener) {
        trimListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the preview; setProgress calls from setVideoURI arrive with
        // fromUser false. Progress is in milliseconds, the unit seekTo takes.
        if (fromUser) videoView.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        // Every click other than Cancel is treated as Save.
        if (view.getId() == R.id.btnCancel) {
            videoView.stopPlayback();
            trimListener.onTrimStopped();
            return;
        }
        // final so the background task can read them. Example: start 2500 and end 7000 ask for 2.5
        // s to 7.0 s, and AudioMixer.cut then moves the start back to the key frame before it.
        final int from = startBar.getProgress(), to = endBar.getProgress();
        // Equal positions count as an error too, so an empty cut is never written.
        if (to <= from) {
            trimListener.onTrimError("The end must come after the start");
            return;
        }
        videoView.pause();
        trimListener.onTrimStarted();
        // mkdirs's result is ignored; if the folder still cannot be written, the cut fails and the
        // error path reports it.
        new File(destinationPath).mkdirs();
        // A millisecond time stamp keeps the names of successive saves distinct.
        final File output = new File(destinationPath, "TRIM_" + System.currentTimeMillis() + ".mp4");
        // execute uses AsyncTask's serial executor, so a second Save waits until the first cut
        // ends.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    AudioMixer.cut(videoUri.getPath(), output.getPath(), from / 1000.0, to / 1000.0);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including runtime ones from the mp4 library, becomes an error
                    // message rather than ending the task.
                    return "Can't cut this file: " + e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    // Runs on the UI thread; a null result means the cut was written.
                    trimListener.onTrimSaved(Uri.fromFile(output));
                } else {
                    trimListener.onTrimError(error);
                }
            }
        }.execute();
    }
}
