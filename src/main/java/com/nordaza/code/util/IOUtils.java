/*
 * Closes any Closeable, ignoring null and IOException; runtime exceptions still propagate.
 */
package com.nordaza.code.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
