/*
 * Stand-in for the phone maker's additions to android.os.Environment for the second, SD-card
 * storage; the host's framework has no such methods. The SD card is the folder "external_sd" in
 * the external storage directory, and it counts as mounted while that folder exists.
 */
package com.almero.os;

import java.io.File;

public class Environment extends android.os.Environment {

	// Fixed once, as Utils/Constants reads the directory when it loads.
	private static final File SECOND_EXTERNAL_STORAGE = new File(getExternalStorageDirectory(), "external_sd");

	public static File get2ndExternalStorageDirectory() {
		return SECOND_EXTERNAL_STORAGE;
	}

	public static String get2ndExternalStorageState() {
		return SECOND_EXTERNAL_STORAGE.isDirectory() ? MEDIA_MOUNTED : MEDIA_REMOVED;
	}
}
