/*
 * Writes a whole byte array to a file and closes the stream in finally, so it is closed even when
 * the write fails.
 */
package org.elravel.rs2blitz.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtilities {

    /**
     * Replaces the file's contents with the given bytes.
     */
    public static void saveBytesToFile(File location, byte[] data) throws IOException {
        FileOutputStream output = new FileOutputStream(location);
        try {
            output.write(data);
        } finally {
            output.close();
        }
    }
}
