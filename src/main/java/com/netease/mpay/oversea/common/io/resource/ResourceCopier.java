/*
 * Caches remote icons on disk, one file per URL, in a subfolder for each game id under the app's
 * cache folder. Each file is named by the lowercase hex MD5 of the URL's bytes. getFile gives the
 * path and copyResource fills it once. The download goes to a .part file and is renamed into
 * place, so the final name only holds a complete download.
 */
package com.netease.mpay.oversea.common.io.resource;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.crypto.Hashing;
import com.netease.mpay.oversea.tools.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads remote icons into the game's cache folder. It blocks, so callers run it off the UI
 * thread.
 */
public class ResourceCopier {

    /**
     * Where the copy of url is kept for the given folder (the game id).
     */
    public static File getFile(Context context, String dir, String url) {
        // The hash gives each URL a fixed 32-character name, so a repeated URL maps to the same
        // file and is fetched only once.
        return new File(context.getCacheDir(), "netease_mpay_oversea/" + dir + "/" + Hashing.encode(Hashing.digest(url.getBytes())));
    }

    /**
     * Null or empty URLs and files already copied are skipped; a failed download leaves no file.
     */
    public static void copyResource(Context context, String dir, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File file = getFile(context, dir, url);
        if (file.exists()) {
            return;
        }
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // If the rename fails, the part file is removed and no file is left, so the next call
            // downloads again.
            if (!part.renameTo(file)) {
                part.delete();
            }
        } catch (Exception e) {
            part.delete();
            Logging.logStackTrace(e);
        }
    }
}
