/*
 * Copies the given stream into the file at path in 8 KB chunks, overwriting any existing file.
 * extract closes both the stream and the file even when a read or write fails, so an instance
 * works only once.
 */
package oblevo.audiovideomixer.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an asset's stream to a file.
 */
public class AssetExtractor {

    private final InputStream in;
    private final String path;

    public AssetExtractor(InputStream in, String path) {
        this.in = in;
        this.path = path;
    }

    public void extract() throws IOException {
        try (InputStream source = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
