// Stand-in for the Trinea android-common FileUtils: the two file checks the app calls.
package cn.trinea.android.common.util;

import java.io.File;

public class FileUtils {

	public static boolean isFileExist(String filePath) {
		return filePath != null && new File(filePath).isFile();
	}

	public static long getFileSize(String path) {
		// A null path throws here, while the library's FileUtils returns -1 for a blank path.
		File file = new File(path);
		return file.isFile() ? file.length() : -1;
	}
}
