/*
 * Keeps string values in files under the app cache directory, one file per key. get builds a new
 * handle over the same folder on every call, so all handles see the same data. put overwrites the
 * key's file, getAsString reads it back whole, and remove and clear delete files.
 */
package com.garrevo.app.android.yiyuangou.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small key/value store kept as one file per key in the app's cache dir (cacheDir/ACache), so
 * values such as the logged-in "userid" survive restarts until removed or cleared.
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// Runs on every get so the folder exists before the first put. Its result is ignored
		// because an existing folder is fine.
		dir.mkdirs();
		return new ACache(dir);
	}

	private File file(String key) {
		// The file name is the key's String.hashCode in decimal and may start with a minus sign.
		// The same key always maps to the same file.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		try {
			// FileOutputStream truncates, so a put replaces the whole earlier value. On an
			// IOException the value is simply not stored.
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored text, or null when the key is absent.
	 */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized to the file. The loop repeats reads because one read may return
			// fewer bytes, and it stops early at end of stream.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			// Only the bytes actually read are decoded, so a file that shrank mid-read yields its
			// shorter content.
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		// Returns false when the key had no file.
		return file(key).delete();
	}

	/**
	 * Deletes every file in the folder, which removes all keys at once.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
