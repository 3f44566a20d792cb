/*
 * Opens a file for reading; a missing file throws FileNotFoundException, and the caller must close
 * the stream.
 */
package com.nordaza.code.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageUtil {

    public static InputStream openInputStream(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
