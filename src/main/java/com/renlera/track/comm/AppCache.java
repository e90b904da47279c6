/*
 * Lazily creates one shared AppCache from the application context. Its directory sits under
 * external storage at Android/data/<package name>/ and is created when absent. getCacheDir(String)
 * adds subfolders beneath it.
 */
package com.renlera.track.comm;

import android.content.Context;
import android.os.Environment;

import com.renlera.track.TrackApplication;
import com.renlera.track.util.UtilFct;

import java.io.File;

public class AppCache {

    private File cacheFile;

    private static AppCache cacheData;

    private AppCache(Context context) {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + UtilFct.getPackageName(context) + "/";
        cacheFile = new File(path);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
    }

    public static AppCache getInstance() {
        if (cacheData == null) {
            cacheData = new AppCache(TrackApplication.getInstance());
        }
        return cacheData;
    }

    /**
     * 返回缓存目录
     */
    public File getCacheDir() {
        return cacheFile;
    }

    /**
     * 创建子目录
     */
    public File getCacheDir(String childDir) {
        // mkdir creates a single level, so childDir should name one folder directly under the
        // cache directory.
        File fileChild = new File(cacheFile, childDir + "/");
        if (!fileChild.exists()) {
            fileChild.mkdir();
        }
        return fileChild;
    }
}
