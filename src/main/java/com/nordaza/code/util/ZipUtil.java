/*
 * Streams a zip's entries one at a time into files under a target folder, creating folders as it
 * goes.
 */
package com.nordaza.code.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /** Extracts every entry of the zip into destDir (made when missing); an entry leaving destDir is refused. */
    public static void unzip(File zip, File destDir) throws IOException {
        // The trailing separator makes the prefix test exact. With root /a/dest/, an entry
        // "../dest2/x" resolves to /a/dest2/x and is refused, even though /a/dest2 starts with
        // /a/dest.
        String root = destDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // A refused entry stops the whole extraction; files written before it remain.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry can come before its directory
                // entry, or with none at all; existing files are overwritten.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // read returns -1 at the end of the current entry, which ends the copy.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
