/*
 * Deletes the file at a path and reports whether the deletion succeeded.
 */
package com.elrotia.bsc.app.util;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
