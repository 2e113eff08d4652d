// Stand-in for MobTools' NetworkHelper (com.mob.tools.network): downloads a URL into the app's cache folder.
package com.mob.tools.network;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class NetworkHelper {

    public static class NetworkTimeOut {
        public int readTimout = 30000;
        public int connectionTimeout = 15000;
    }

    /** The path of the cached file; skipIfCached keeps a file already downloaded. */
    public String downloadCache(Context context, String url, String cacheFolder, boolean skipIfCached,
                                NetworkTimeOut timeout) throws Throwable {
        File dir = new File(context.getCacheDir(), cacheFolder);
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, name == null ? String.valueOf(url.hashCode()) : name);
        if (skipIfCached && file.exists() && file.length() > 0) return file.getAbsolutePath();
        NetworkTimeOut t = timeout != null ? timeout : new NetworkTimeOut();
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(t.connectionTimeout);
        conn.setReadTimeout(t.readTimout);
        File part = new File(dir, file.getName() + ".part");
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        if (!part.renameTo(file)) throw new java.io.IOException("cannot write " + file);
        return file.getAbsolutePath();
    }
}
