package unnamed;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Text file helpers.
 */
public final class TextFiles {

    private TextFiles() {}

    /** A UTF-8 writer on a new file at path. */
    public static BufferedWriter openWriter(String path) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
    }
}
