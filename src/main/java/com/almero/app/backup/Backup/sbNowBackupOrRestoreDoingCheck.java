/*
 * Keeps a single boolean flag in a private SharedPreferences file, marking whether a backup or
 * restore is running in the background. One caller sets the flag to true or false, and others read
 * it through the getter.
 */
package com.almero.app.backup.Backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.almero.app.backup.Utils.Constants;

public class sbNowBackupOrRestoreDoingCheck {

	private static final String gTag = sbNowBackupOrRestoreDoingCheck.class
			.getSimpleName();

	private Context gContext;

	public sbNowBackupOrRestoreDoingCheck(Context pContext) {
		gContext = pContext;
	}

	public boolean sbGetNowBackupOrRestoreDoingCheck() {
		SharedPreferences tPrefs;
		boolean tReturnValue = false;

		// If the key is missing, the result is false. Any exception while reading also leaves it
		// false.
		try {
			tPrefs = gContext.getSharedPreferences(
					Constants.SHARED_PREF_FILENAME_NOW_DOING_SOMETHING_ORNOT, Context.MODE_PRIVATE);
			tReturnValue = tPrefs.getBoolean(Constants.PREF_KEY_NOW_DOING_SOMETHING_BACKGROUND, false);
		} catch (Exception e) {
		}

		return tReturnValue;
	}

	public void sbSetNowBackupOrRestoreDoingCheck(boolean pParamValue) {
		Log.e(gTag, "sbSetNowBackupOrRestoreDoingCheck() - start : "
				+ pParamValue);

		SharedPreferences prefs = gContext.getSharedPreferences(
				Constants.SHARED_PREF_FILENAME_NOW_DOING_SOMETHING_ORNOT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Constants.PREF_KEY_NOW_DOING_SOMETHING_BACKGROUND, pParamValue);
		// commit blocks until the value is written to storage, and its success result is not
		// checked.
		editor.commit();
	}
}
