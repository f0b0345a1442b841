/*
 * Picks a cache folder named after the app on mounted external storage, or the app's internal
 * cache otherwise, and maps identifiers to files inside it.
 */
package com.garnera.model;

import android.content.Context;
import android.os.Environment;

import com.garnera.iyf.R;

import java.io.File;

public class DiskCache {

    private File cacheDir;

    public DiskCache(final Context context){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        } else {
            cacheDir = context.getCacheDir();
        }
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File fileFor(final String identifier) {
        // The file name is the identifier's decimal hash code, so "a" maps to 97; a null
        // identifier throws.
        return new File(cacheDir, String.valueOf(identifier.hashCode()));
    }

    public void clear() {
        final File[] files = cacheDir.listFiles();
        if(files != null) {
            for(final File file : files) {
                file.delete();
            }
        }
    }

}
