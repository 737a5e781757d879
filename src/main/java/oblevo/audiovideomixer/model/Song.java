/*
 * Immutable title and file path, stored by SongEditActivity in AppStorage.selectedSong.
 */
package oblevo.audiovideomixer.model;

/**
 * A track picked from the device's songs.
 */
public class Song {

    public final String name, path;

    public Song(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
