/*
 * Gives access to SQLite files bundled in assets through one process-wide instance that
 * initManager creates and getManager returns. getDatabase checks its per-name map first. On a miss
 * it copies the asset into the app's databases path, unless a file is already there, then opens it
 * read-only and remembers it. A failed copy removes the partial file, so the next call starts
 * over.
 */
package com.garrevo.app.android.yiyuangou.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens SQLite files shipped in assets. On first use a file is copied to the app's databases dir
 * and opened read-only from there; later calls return the same open database.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance;
	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * Must run before getManager; MainActivity calls it with the Application.
	 */
	public static void initManager(Context context) {
		// A call with a different Context replaces the instance. The new one starts with an empty
		// map, so later calls open their databases again.
		if (mInstance == null || mInstance.context != context) {
			mInstance = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		// Returns null until initManager has run.
		return mInstance;
	}

	/**
	 * The database copied from assets/name, or null when the asset cannot be copied.
	 */
	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null) {
			return db;
		}
		File file = context.getDatabasePath(name);
		// The copy happens only when no file exists at the path, so an existing file is opened as
		// it is and not refreshed from assets.
		if (!file.exists()) {
			try {
				copyAsset(name, file);
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is deleted so that the next call does not open it.
				file.delete();
				return null;
			}
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Cached by asset name, so repeated calls return the same open database.
		databases.put(name, db);
		return db;
	}

	private void copyAsset(String name, File file) throws IOException {
		// The databases folder may not exist on a fresh install, and FileOutputStream would fail
		// without it.
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1 at end of asset.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
