// Stand-in for the Trinea android-common ImageCache: pictures kept in memory; a missing one is
// downloaded in the background to a temporary file, decoded with the CompressListener's sample
// size and set into the ImageViews still waiting for that URL, on the main thread.
package cn.trinea.android.common.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class ImageCache {

	public interface CompressListener {
		int getCompressSize(String pathName);
	}

	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// The URL each view shows last, and the URLs being fetched; get() may be called from any
	// thread (the app builds some views on a background thread), so both are synchronized.
	private final Map<View, String> wanted = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageCache");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile CompressListener compressListener;

	public void setCompressListener(CompressListener compressListener) {
		this.compressListener = compressListener;
	}

	public boolean get(final String imageUrl, View view) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return false;
		}
		wanted.put(view, imageUrl);
		Bitmap bitmap = memory.get(imageUrl);
		if (bitmap != null) {
			show(view, bitmap);
			return true;
		}
		if (loading.add(imageUrl)) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap loaded = fetch(imageUrl);
					// Cached and released here, not in the posted part, so that a post the main
					// looper drops does not keep the URL loading for good.
					if (loaded != null) {
						memory.put(imageUrl, loaded);
					}
					loading.remove(imageUrl);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (loaded == null) {
								return;
							}
							synchronized (wanted) {
								for (Map.Entry<View, String> entry : wanted.entrySet()) {
									if (imageUrl.equals(entry.getValue())) {
										show(entry.getKey(), loaded);
									}
								}
							}
						}
					});
				}
			});
		}
		return false;
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	/**
	 * Unlike the library's ImageCache, which also keeps pictures in a file cache on storage, this
	 * stub deletes the downloaded file once it is decoded, so a picture evicted from memory is
	 * downloaded again.
	 */
	private Bitmap fetch(String imageUrl) {
		File file = null;
		try {
			file = File.createTempFile("img", null);
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			CompressListener listener = compressListener;
			options.inSampleSize = listener == null ? 1 : listener.getCompressSize(file.getPath());
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			Log.w("ImageCache", "cannot load " + imageUrl, e);
			return null;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}
}
