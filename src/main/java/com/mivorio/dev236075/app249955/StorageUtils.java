/*
 * Static checks on the external storage state from Environment.
 */
package com.mivorio.dev236075.app249955;

import android.os.Environment;

/**
 * State of the external storage that holds the download cache.
 */
public final class StorageUtils {

	/**
	 * The constructor is private, so the class is only used through its static methods.
	 */
	private StorageUtils() {
	}

	/**
	 * True when external storage is mounted, so cached files can be read.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Read-only mounting passes here but fails isExternalStorageWritable.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * True when external storage is mounted for writing, so downloads can be stored.
	 */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
