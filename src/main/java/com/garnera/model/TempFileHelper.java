/*
 * The file name never changes, so whatever is written there replaces the previous file at the same
 * path; only the folder depends on the Context passed in.
 */
package com.garnera.model;

import android.content.Context;

/**
 * The file a camera picture is written to before it is previewed and uploaded.
 */
public class TempFileHelper {

    /**
     * Gives the same path on every call: a fixed name in the DiskCache folder, which is on external
     * storage when mounted and otherwise in the app's cache.
     */
    public static String getTempFilePath(final Context context) {
        return new DiskCache(context).fileFor("camera_temp.jpg").getAbsolutePath();
    }
}
