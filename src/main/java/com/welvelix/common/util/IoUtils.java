/*
 * Stream helpers: closing without surfacing IOException, and comparing two streams byte for byte.
 */
package com.welvelix.common.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    /**
     * Closes the source quietly, no failures on closing.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore it
        }
    }

    /**
     * Reads both streams in step, wrapping each in a BufferedInputStream unless it already is one.
     * Returns true only when every byte matches and both end together, so a longer second stream
     * gives false; neither stream is closed here.
     */
    public static boolean isStreamEqual(InputStream first, InputStream second) throws IOException {
        if(!(first instanceof BufferedInputStream)) {
            first = new BufferedInputStream(first);
        }

        if(!(second instanceof BufferedInputStream)) {
            second = new BufferedInputStream(second);
        }

        int read;
        for(read = first.read(); -1 != read; read = first.read()) {
            int otherRead = second.read();
            if(read != otherRead) {
                return false;
            }
        }

        return second.read() == -1;
    }
}
