/*
 * Replacement for the outside image library com.gump.lib.client.image, which can't be had: only
 * downloadBitmap, which downloads an image into the app's cache and returns the file.
 */
package com.gump.lib.client.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher {
	public static File downloadBitmap(Context context, String url) throws IOException {
		File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
		return file;
	}
}
