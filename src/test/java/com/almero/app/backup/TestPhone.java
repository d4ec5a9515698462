/*
 * Prepares the shared Robolectric phone for the tests. setUp registers the Crypto security
 * provider once, binds PhoneContentProvider to each listed authority, and sets battery and free
 * space. It also clears the backup folders, creates the SD card root only when asked, installs the
 * notepad package and makes AsyncTask work run inline. Tests then call addSampleData, manualBackup
 * with closeBackup, and runAlarmService to drive the app. setBattery and setFreeMegabytes change
 * conditions in the middle of a test. Battery goes out as a sticky broadcast, and free space is
 * registered with ShadowStatFs for both storage roots.
 */
package com.almero.app.backup;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.almero.app.backup.Backup.sbSelectBackup;
import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.Utils.Constants;
import com.almero.phone.PhoneContentProvider;

import org.apache.harmony.security.provider.crypto.CryptoProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.security.Security;

/**
 * "The phone" under Robolectric: the stand-in providers, the Crypto provider, the notepad app, a
 * battery level, free space and, when wanted, an SD card. The launcher and the tests use it.
 */
public final class TestPhone {

	/**
	 * Each authority gets its own PhoneContentProvider. The list includes media besides the ones
	 * the tests query.
	 */
	public static final String[] AUTHORITIES = {"com.android.contacts", "call_log", "sms",
			"com.almero.app.NotePad", "com.almero.app.notepad", "com.almero.app.notepadfolder", "media"};

	public static Context setUp(int batteryLevel, boolean sdCardMounted) {
		Context context = RuntimeEnvironment.getApplication();
		// Security keeps providers for the whole JVM, so the provider is added only when it is
		// absent.
		if (Security.getProvider("Crypto") == null) {
			Security.addProvider(new CryptoProvider());
		}
		for (String authority : AUTHORITIES) {
			Robolectric.setupContentProvider(PhoneContentProvider.class, authority);
		}
		setBattery(batteryLevel);
		// Removes files left by earlier tests. The external root is deleted, then recreated only
		// when sdCardMounted is true.
		deleteAll(new File(Constants.FILEPATH_ROOT_INTERNAL, "Almero"));
		File sdCard = new File(Constants.FILEPATH_ROOT_EXTERNAL);
		deleteAll(sdCard);
		if (sdCardMounted) {
			sdCard.mkdirs();
		}
		setFreeMegabytes(1024);
		PackageInfo memoPackage = new PackageInfo();
		memoPackage.packageName = "com.almero.app.notepad";
		// Registers the notepad package with the shadow PackageManager so lookups for it find an
		// installed package.
		shadowOf(context.getPackageManager()).installPackage(memoPackage);
		// Task chains run on the main looper, one task after another.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return context;
	}

	/** Starts a manual backup from the select-backup screen, runs it and closes its screen with Done. */
	public static ActivityController<sbBackupController> manualBackup() {
		sbSelectBackup select = Robolectric.buildActivity(sbSelectBackup.class).setup().get();
		select.findViewById(R.id.sb_select_backup_start_btn).performClick();
		ActivityController<sbBackupController> controller =
				Robolectric.buildActivity(sbBackupController.class, shadowOf(select).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static void closeBackup(ActivityController<sbBackupController> controller) {
		controller.get().findViewById(R.id.sbId_BackupState_Done_Btn).performClick();
		// After Done, pause, stop and destroy are driven explicitly so the screen does not stay
		// alive into the next backup.
		controller.pause().stop().destroy();
	}

	/** Starts the auto-backup service as its alarm does and runs it. */
	public static ServiceController<sbAlarmBackupController> runAlarmService() {
		Context context = RuntimeEnvironment.getApplication();
		ServiceController<sbAlarmBackupController> service =
				Robolectric.buildService(sbAlarmBackupController.class, new Intent(context, sbAlarmBackupController.class));
		// startCommand(0, 1) passes no flags and start id 1, and the idle lets the service's work
		// finish.
		service.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	public static void setBattery(int level) {
		// Sticky, so receivers registered later still get the latest level.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	public static void setFreeMegabytes(int megabytes) {
		// Example: 1024 MB × 256 gives 262144 blocks of 4 KB. The total is twice that, and free
		// and available are both 262144.
		int blocks = megabytes * 256; // 4 KB blocks
		ShadowStatFs.registerStats(Constants.FILEPATH_ROOT_INTERNAL, blocks * 2, blocks, blocks);
		ShadowStatFs.registerStats(Constants.FILEPATH_ROOT_EXTERNAL, blocks * 2, blocks, blocks);
	}

	/** 2 contacts with name and phone rows, 2 calls, 2 SMS and 1 memo note. */
	public static void addSampleData() {
		for (int i = 1; i <= 2; i++) {
			ContentValues raw = new ContentValues();
			raw.put("account_name", "phone");
			// Timestamps 1700000000001 and 1700000000002 tell the two contacts apart in the
			// restore checks.
			raw.put("last_time_contacted", 1700000000000L + i);
			// The new raw contact id is the last path segment of the returned URI, and it links
			// the two data rows.
			long rawId = Long.parseLong(insert("content://com.android.contacts/raw_contacts", raw).getLastPathSegment());
			insert("content://com.android.contacts/data", dataRow(rawId, "vnd.android.cursor.item/name", "Person " + i));
			insert("content://com.android.contacts/data", dataRow(rawId, "vnd.android.cursor.item/phone_v2", "010-000-000" + i));

			ContentValues call = new ContentValues();
			call.put("number", "010-111-111" + i);
			call.put("date", 1700000000000L + i);
			call.put("duration", 60 * i);
			call.put("type", 1);
			insert("content://call_log/calls", call);

			ContentValues sms = new ContentValues();
			sms.put("address", "010-222-222" + i);
			sms.put("body", "Message " + i);
			sms.put("date", 1700000000000L + i);
			sms.put("type", 1);
			insert("content://sms", sms);
		}
		ContentValues folder = new ContentValues();
		folder.put("name", "All");
		insert("content://com.almero.app.NotePad/folders", folder);
		ContentValues note = new ContentValues();
		note.put("folder_index", 1);
		note.put("note", "Buy milk");
		note.put("title", "Shopping");
		insert("content://com.almero.app.NotePad/notes", note);
	}

	private static ContentValues dataRow(long rawId, String mimetype, String data1) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", rawId);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		return values;
	}

	public static Uri insert(String uri, ContentValues values) {
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. A missing
	 * path gives a null listFiles and a false delete, so nothing happens.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
