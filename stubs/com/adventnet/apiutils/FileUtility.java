// Stand-in for the API utilities' file helpers: the path of a file relative to a folder.
package com.adventnet.apiutils;

import java.io.File;

public class FileUtility {

    /** The path of file under baseDir, with the system's separator; the file's own path when it lies outside. */
    public static String getRelativePath(String baseDir, String file, Object unused) {
        String base = new File(baseDir).getAbsolutePath() + File.separator;
        String path = new File(file).getAbsolutePath();
        return path.startsWith(base) ? path.substring(base.length()) : path;
    }
}
