/*
 * Process-wide static state: storage paths under external storage, and the picks the mix flow
 * passes between screens in place of Intent extras. reset clears both picks, so a new mix starts
 * with neither.
 */
package oblevo.audiovideomixer.util;

import android.os.Environment;

import oblevo.audiovideomixer.model.Song;

/**
 * Where the app keeps its files, and what the user picked on the way to a mix.
 */
public class AppStorage {

    /**
     * Read once, when the class loads.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String storagePath = rootPath;
    public static String folderName = "AudioVideoMixer";
    /** Cut audio goes here, inside folderName. */
    public static String subFolderName = "RingCut";

    /** The video picked in the album, the song picked for it. */
    public static String videoPath;
    public static Song selectedSong;

    public static void reset() {
        videoPath = null;
        selectedSong = null;
    }
}
