/*
 * Deletes single files or whole folder trees through java.io.File and reports success as a
 * boolean.
 */
package com.eleven.clearlib.file;

import java.io.File;

public class FileDeleter {

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Returns false for folders and missing paths, because isFile fails before delete is
        // tried.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        return deleteTree(new File(path));
    }

    /**
     * Children are deleted first because File.delete refuses a folder that is not empty. Only the
     * top entry's result is returned, so a child that failed shows up as the folder's own delete
     * failing.
     */
    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
