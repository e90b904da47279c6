package com.renlera.track.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

/**
 * Uploads images to Qiniu with the token and key the server hands out. The upload goes as a form
 * upload straight to one fixed host over http (no zone query); its name is resolved by the system
 * (no own DNS is set).
 */
public class QiniuUpload {

    private static final String UP_HOST = "upload.qiniup.com";

    private static QiniuUpload instance;

    private final UploadManager uploadManager;

    private QiniuUpload() {
        // One fixed host, so the upload never has to look up the zone first.
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{UP_HOST}))
                .useHttps(false)
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * Synchronized, so two threads can't each build their own manager.
     */
    public static synchronized QiniuUpload getInstance() {
        if (instance == null) {
            instance = new QiniuUpload();
        }
        return instance;
    }

    /**
     * Uploads in the background; the handler is called on the main thread.
     */
    public void UploadImageFileDelay(File file, String key, String token, UpCompletionHandler handler) {
        // No UploadOptions are passed, so the defaults apply.
        uploadManager.put(file, key, token, handler, null);
    }
}
