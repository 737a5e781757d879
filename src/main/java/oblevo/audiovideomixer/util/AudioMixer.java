/*
 * Works at the track level: open turns a file into Track objects, crop keeps a range of one
 * track's samples, and write assembles tracks into a new mp4. mix pairs a video's picture tracks
 * with one sound track from a second file. cut trims every track of one file to the same span, and
 * duration reads a file's length. Opened tracks are closed only after write, since the written
 * samples come from them. All times here are seconds held as doubles, converted from each track's
 * own timescale.
 */
package oblevo.audiovideomixer.util;

import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Edit;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Opens, cuts and mixes mp4/m4a, mp3 and aac files in pure Java (isoparser).
 */
public class AudioMixer {

    /**
     * Writes the video's picture tracks and the audio's sound track, cut to the video's length,
     * into one mp4. A failure is printed.
     */
    public static void mix(String video, String audio, String output) {
        // Declared outside the try so the finally can close whatever was opened; close skips a
        // null list.
        List<Track> videoTracks = null, audioTracks = null;
        try {
            videoTracks = open(video);
            audioTracks = open(audio);
            List<Track> tracks = new ArrayList<>();
            // Stays 0 if the video has no picture track, which leaves the cropped sound track
            // empty.
            double length = 0;
            for (Track track : videoTracks) {
                // "vide" and "soun" are the mp4 handler types for picture and sound. Example: a
                // 10.0 s picture track gives length 10.0, so the song keeps only its first 10 s.
                if ("vide".equals(track.getHandler())) {
                    tracks.add(track);
                    length = Math.max(length, seconds(track));
                }
            }
            for (Track track : audioTracks) {
                if ("soun".equals(track.getHandler())) {
                    tracks.add(crop(track, 0, length));
                    // Only the first sound track of the audio file is used. The video's own sound
                    // tracks are never added, so the output carries the new audio only.
                    break;
                }
            }
            // If the audio file has no sound track, the output has pictures only.
            write(tracks, output);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(videoTracks);
            close(audioTracks);
        }
    }

    /**
     * Cuts the span from..to (seconds) of every track into output. The start moves back to the
     * picture's key frame before it, so the cut begins with a whole picture.
     */
    public static void cut(String source, String output, double from, double to) throws IOException {
        List<Track> tracks = open(source);
        try {
            for (Track track : tracks) {
                // A null sync list means every sample is a key frame, so such tracks do not move
                // the start.
                if (track.getSyncSamples() != null) {
                    double[] starts = starts(track);
                    double keyFrame = 0;
                    for (long sample : track.getSyncSamples()) {
                        // Sync sample numbers are 1-based, hence the -1. Example: key frames at 0,
                        // 2.0 and 4.0 s with from 3.1 give keyFrame 2.0.
                        if (starts[(int) sample - 1] <= from) keyFrame = starts[(int) sample - 1];
                    }
                    // from changes for every track cropped later, so sound is cut from the same
                    // key frame and stays in step with the pictures. With several picture tracks,
                    // the last one decides.
                    from = keyFrame;
                }
            }
            List<Track> cropped = new ArrayList<>();
            // Every track, sound included, is cropped with the adjusted start and the original
            // end.
            for (Track track : tracks) cropped.add(crop(track, from, to));
            write(cropped, output);
        } finally {
            close(tracks);
        }
    }

    /** The length in seconds of the file's longest track. */
    public static double duration(String path) throws IOException {
        List<Track> tracks = open(path);
        double length = 0;
        // Example: a 9.8 s sound track and a 10.0 s picture track give 10.0.
        for (Track track : tracks) length = Math.max(length, seconds(track));
        close(tracks);
        return length;
    }

    /** The tracks of an mp4/m4a, an mp3 or a raw aac file; closing them closes the file. */
    public static List<Track> open(String path) throws IOException {
        // Locale.US keeps lowercasing independent of the device language. Any name not ending in
        // .mp3 or .aac is parsed as an mp4 container.
        String name = path.toLowerCase(Locale.US);
        if (!name.endsWith(".mp3") && !name.endsWith(".aac")) {
            return MovieCreator.build(path).getTracks();
        }
        RandomAccessFile file = new RandomAccessFile(path, "r");
        // The whole file is loaded into memory and the file closed at once, so the returned track
        // holds no file handle.
        byte[] data = new byte[(int) file.length()];
        file.readFully(data);
        file.close();
        if (name.endsWith(".aac")) {
            return Collections.<Track>singletonList(new AACTrackImpl(new MemoryDataSourceImpl(data)));
        }
        // MP3TrackImpl wants a frame at once: skip an ID3v2 head (its size is the syncsafe
        // number at 6..9) and an ID3v1 "TAG" tail.
        int start = 0, end = data.length;
        if (end > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Each size byte contributes 7 bits. Example: size bytes 00 00 02 01 give 2*128+1 =
            // 257, so audio starts at byte 267, after the 10-byte header.
            start = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | data[9] & 0x7f);
        }
        // The 128-byte tail is dropped only when it starts with "TAG" and lies past the head that
        // was skipped.
        if (end - start > 128 && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
        }
        MP3TrackImpl mp3 = new MP3TrackImpl(new MemoryDataSourceImpl(Arrays.copyOfRange(data, start, end)));
        // Its decoder data is left read to the end, and would be written empty.
        mp3.getSampleDescriptionBox().getSampleEntry().getBoxes(ESDescriptorBox.class).get(0).getData().rewind();
        return Collections.<Track>singletonList(mp3);
    }

    private static double seconds(Track track) {
        // Example: a duration of 900000 at timescale 90000 gives 10.0 seconds.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    /** The start time in seconds of each sample, and the track's end last. */
    private static double[] starts(Track track) {
        long[] durations = track.getSampleDurations();
        // Example: three samples of 1024 at timescale 44100 give 0, 0.0232, 0.0464 and 0.0697.
        double[] starts = new double[durations.length + 1];
        for (int i = 0; i < durations.length; i++) {
            starts[i + 1] = starts[i] + (double) durations[i] / track.getTrackMetaData().getTimescale();
        }
        return starts;
    }

    /** The samples from the first at or after from to the first at or after to. */
    private static Track crop(Track track, double from, double to) {
        double[] starts = starts(track);
        // Neither index passes the sample count, so a from past the end gives an empty track.
        // Example: three 1 s samples give starts 0, 1, 2, 3; from 0.5 and to 2.0 give first 1 and
        // last 2, keeping the second sample only.
        int first = 0, last = 0;
        while (first < starts.length - 1 && starts[first] < from) first++;
        while (last < starts.length - 1 && starts[last] < to) last++;
        // The sample range is end-exclusive: samples first to last-1 are kept.
        CroppedTrack cropped = new CroppedTrack(track, first, last);
        // The crop drops the edit list: without one, reordered (B-frame) pictures start late.
        List<CompositionTimeToSample.Entry> offsets = cropped.getCompositionTimeEntries();
        if (offsets != null && !offsets.isEmpty()) {
            long timescale = track.getTrackMetaData().getTimescale();
            // The edit starts playback at the first composition offset, at rate 1, for the cropped
            // length in seconds, so the first picture shows at time 0.
            cropped.getEdits().add(new Edit(offsets.get(0).getOffset(), timescale, 1, (double) cropped.getDuration() / timescale));
        }
        return cropped;
    }

    private static void write(List<Track> tracks, String output) throws IOException {
        // final so the anonymous Movie can ask the builder for its timescale.
        final DefaultMp4Builder builder = new DefaultMp4Builder();
        // The builder writes the movie header in its own timescale, so the edit lists must be
        // scaled by that one too.
        Movie movie = new Movie(tracks) {
            @Override
            public long getTimescale() {
                return builder.getTimescale(this);
            }
        };
        try (FileOutputStream out = new FileOutputStream(output)) {
            // Any existing output file is overwritten; the channel closes with the stream.
            builder.build(movie).writeContainer(out.getChannel());
        }
    }

    private static void close(List<Track> tracks) {
        // Null when open failed before the list was assigned, as can happen in mix.
        if (tracks == null) return;
        for (Closeable track : tracks) {
            try {
                track.close();
            } catch (IOException e) {
                // A failed close is printed, and the remaining tracks are still closed.
                e.printStackTrace();
            }
        }
    }
}
