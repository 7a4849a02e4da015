// Stand-in for the Trinea android-common CacheManager: hands out one shared ImageCache.
package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;

public class CacheManager {
	private static final ImageCache IMAGE_CACHE = new ImageCache();

	public static ImageCache getImageCache() {
		return IMAGE_CACHE;
	}
}
