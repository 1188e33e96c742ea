/*
 * Saves a bitmap as a PNG file in the Camera folder under the public DCIM directory on its own
 * thread, then asks the media scanner to index it. The bitmap is requested from the BitmapProvider
 * when run starts and is recycled in finally, so callers must not use it afterwards. Any error is
 * printed and swallowed.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.netease.mpay.oversea.tools.Logging;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotSaveThread extends Thread {

    public interface BitmapProvider {
        public Bitmap provide();
    }

    private String fileName;
    private BitmapProvider bitmapProvider;
    private Activity activity;

    public ScreenshotSaveThread(Activity activity, String fileName, BitmapProvider bitmapProvider) {
        this.fileName = fileName;
        this.bitmapProvider = bitmapProvider;
        this.activity = activity;
    }

    @Override
    public void run() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // If the provider returns null, compress throws, the catch prints the error and nothing is
        // broadcast.
        Bitmap bmp = bitmapProvider.provide();
        try {
            File file = new File(dir, fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
            Logging.log("screenshot:" + file.getName());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // The stream truncates an existing file, so a repeated fileName overwrites it; PNG
                // is lossless and ignores the quality of 100.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bmp) {
                bmp.recycle();
            }
        }
    }
}
