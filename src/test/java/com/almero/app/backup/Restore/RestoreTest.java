/*
 * Restores a manual backup into the content providers TestPhone registers, then checks what the
 * providers hold. Each test opens the restore-factor screen from the first restore list row and
 * picks items with checkboxes. It answers the overwrite dialog when one appears and builds
 * sbRestoreController from the intent the factor screen starts. column reads one column ordered by
 * _id, so values compare in insertion order, and results reads the four item status rows. Other
 * tests cover the old memo tables under one device model, a screen destroyed mid-restore, chunked
 * text reading, when the dialog is skipped, and disabled items with low battery.
 */
package com.almero.app.backup.Restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.R;
import com.almero.app.backup.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

	/**
	 * Provider URIs the restore writes to. NOTES is the memo table of addSampleData, and OLD_NOTES
	 * is the table checked in the old-layout test.
	 */
	private static final Uri RAW_CONTACTS = Uri.parse("content://com.android.contacts/raw_contacts");
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
	private static final Uri CALLS = Uri.parse("content://call_log/calls");
	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri NOTES = Uri.parse("content://com.almero.app.NotePad/notes");
	private static final Uri OLD_NOTES = Uri.parse("content://com.almero.app.notepad/Notepad");

	private Context mContext;
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mContext = TestPhone.setUp(100, false);
		mResolver = mContext.getContentResolver();
		TestPhone.addSampleData();
	}

	@Test
	public void restoreWithDeleteBringsBackTheBackedUpData() {
		TestPhone.closeBackup(TestPhone.manualBackup());
		// Changes after the backup: contact 1 and SMS 1 are removed and an extra call is added. A
		// restore with delete must undo all three.
		mResolver.delete(RAW_CONTACTS, "_id=?", new String[] {"1"});
		mResolver.delete(SMS, "_id=?", new String[] {"1"});
		ContentValues call = new ContentValues();
		call.put("number", "010-999-9999");
		mResolver.insert(CALLS, call);

		sbRestoreFactor factor = openRestoreFactor();
		// With all four items in the backup, every checkbox starts checked.
		for (int id : new int[] {R.id.sb_restore_factor_item_contact_btn, R.id.sb_restore_factor_item_call_log_btn,
				R.id.sb_restore_factor_item_message_btn, R.id.sb_restore_factor_item_memo_btn}) {
			assertTrue(((CheckBox) factor.findViewById(id)).isChecked());
		}
		factor.findViewById(R.id.sb_restore_factor_start_btn).performClick();
		// The positive answer makes the factor screen finish and put deleteOverwriteItems true on
		// the intent.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(factor.isFinishing());
		Intent start = shadowOf(factor).getNextStartedActivity();
		assertTrue(start.getBooleanExtra("deleteOverwriteItems", false));
		ActivityController<sbRestoreController> controller = runRestore(start);

		// Restored raw contacts keep their last_time_contacted values. Every data row's
		// raw_contact_id must exist among the raw contacts, so the links survive new ids.
		assertEquals("[1700000000001, 1700000000002]", column(RAW_CONTACTS, "last_time_contacted").toString());
		assertEquals("[Person 1, 010-000-0001, Person 2, 010-000-0002]", column(DATA, "data1").toString());
		ArrayList<String> rawIds = column(RAW_CONTACTS, "_id");
		for (String rawId : column(DATA, "raw_contact_id")) {
			assertTrue(rawIds.contains(rawId));
		}
		// The extra call is gone and only the two backed-up numbers remain.
		assertEquals("[010-111-1111, 010-111-1112]", column(CALLS, "number").toString());
		assertEquals("[Message 1, Message 2]", column(SMS, "body").toString());
		assertEquals("[Buy milk]", column(NOTES, "note").toString());

		assertEquals("[Done, Done, Done, Done]", results(controller.get()).toString());
		controller.get().findViewById(R.id.sbId_RestoreState_Done_Btn).performClick();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void restoreWithoutDeleteAddsOnlyTheChosenItem() {
		TestPhone.closeBackup(TestPhone.manualBackup());
		sbRestoreFactor factor = openRestoreFactor();
		for (int id : new int[] {R.id.sb_restore_factor_item_contact_btn, R.id.sb_restore_factor_item_call_log_btn,
				R.id.sb_restore_factor_item_memo_btn}) {
			((CheckBox) factor.findViewById(id)).setChecked(false);
		}
		factor.findViewById(R.id.sb_restore_factor_start_btn).performClick();
		// With a negative answer nothing is deleted. The two restored messages are added after the
		// two still present, giving four, while the unchecked items keep their counts.
		answer(AlertDialog.BUTTON_NEGATIVE);
		ActivityController<sbRestoreController> controller = runRestore(shadowOf(factor).getNextStartedActivity());

		assertEquals("[Message 1, Message 2, Message 1, Message 2]", column(SMS, "body").toString());
		assertEquals(2, column(RAW_CONTACTS, "_id").size());
		assertEquals(2, column(CALLS, "_id").size());
		assertEquals(1, column(NOTES, "_id").size());
		// Status order is contacts, call log, messages, memo, and unchecked items read Not
		// restored.
		assertEquals("[Not restored, Not restored, Done, Not restored]", results(controller.get()).toString());
	}

	@Test
	public void oldMemoLayoutRestoresTheDefaultFoldersNotesOnce() {
		// With this model set, the memo is backed up from and restored into the old notepad
		// tables. The note reuses the folder's values, so it carries key P1 plus its text.
		ShadowBuild.setModel("IM-A830S");
		ContentValues values = new ContentValues();
		values.put("key", "P1");
		TestPhone.insert("content://com.almero.app.notepadfolder/NotepadFolder", values);
		values.put("text", "Old note");
		TestPhone.insert(OLD_NOTES.toString(), values);
		TestPhone.closeBackup(TestPhone.manualBackup());

		sbRestoreFactor factor = openRestoreFactor();
		for (int id : new int[] {R.id.sb_restore_factor_item_contact_btn, R.id.sb_restore_factor_item_call_log_btn,
				R.id.sb_restore_factor_item_message_btn}) {
			((CheckBox) factor.findViewById(id)).setChecked(false);
		}
		factor.findViewById(R.id.sb_restore_factor_start_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		ActivityController<sbRestoreController> controller = runRestore(shadowOf(factor).getNextStartedActivity());

		// After a restore with delete, exactly one copy of the old note is present.
		assertEquals("[Old note]", column(OLD_NOTES, "text").toString());
		assertEquals("[Not restored, Not restored, Not restored, Done]", results(controller.get()).toString());
	}

	@Test
	public void aScreenClosedByTheSystemDuringTheDeleteStopsTheRestoreAndItsAnimation() {
		TestPhone.closeBackup(TestPhone.manualBackup());
		sbRestoreFactor factor = openRestoreFactor();
		factor.findViewById(R.id.sb_restore_factor_start_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// AsyncTask work is queued instead of run inline, so the screen can be recreated and
		// destroyed before any restore step runs.
		ArrayList<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<sbRestoreController> controller = runRestore(shadowOf(factor).getNextStartedActivity());
		controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
		controller.pause().stop().destroy();
		// Indexed loop, because size() is read again each time, so tasks queued while running are
		// also run.
		for (int i = 0; i < queued.size(); i++) {
			queued.get(i).run();
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Contacts and messages still match the sample data after the queued work runs.
		assertEquals(2, column(RAW_CONTACTS, "_id").size());
		assertEquals("[Message 1, Message 2]", column(SMS, "body").toString());
		// Duration.ZERO means no task is left scheduled on the main looper, so no animation keeps
		// rescheduling itself.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void backupFileTextIsReadWholeAcrossChunks() {
		// Multi-byte UTF-8 text repeated ten times and ending in a space. The expected value is
		// its trim().
		String text = "연락처 백업 " + "가나다라마바사아자차카타파하 ".repeat(10);
		File file = new File(mContext.getCacheDir(), "text.sbf");
		new sbFileController(mContext).sbFileWrite(file.getPath(), text.getBytes(StandardCharsets.UTF_8));
		assertEquals(text.trim(), new sbFileController(mContext).sbFileReadToString(file.getPath()));
	}

	@Test
	public void overwriteQuestionOnlyWhenAChosenItemHasData() {
		TestPhone.closeBackup(TestPhone.manualBackup());
		// Every message is deleted and only messages are chosen, so no chosen item has data on the
		// phone. No dialog appears and the restore starts without delete.
		mResolver.delete(SMS, null, null);
		sbRestoreFactor factor = openRestoreFactor();
		for (int id : new int[] {R.id.sb_restore_factor_item_contact_btn, R.id.sb_restore_factor_item_call_log_btn,
				R.id.sb_restore_factor_item_memo_btn}) {
			((CheckBox) factor.findViewById(id)).setChecked(false);
		}
		factor.findViewById(R.id.sb_restore_factor_start_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent start = shadowOf(factor).getNextStartedActivity();
		// Each default is the opposite of the expected value, so the asserts also prove the extras
		// are present.
		assertFalse(start.getBooleanExtra("deleteOverwriteItems", true));
		assertTrue(start.getBooleanExtra("gCheckSMS", false));
		assertFalse(start.getBooleanExtra("gCheckContact", true));
	}

	@Test
	public void missingItemsCannotBeChosenAndLowBatteryStopsTheRestore() {
		// Turns memo off in the backup options before backing up, so the backup holds no memo.
		mContext.getSharedPreferences("sbAlmeroSkyBackupSelectBackupOption", 0).edit().putBoolean("sbSelectBackup_Memo", false).commit();
		TestPhone.closeBackup(TestPhone.manualBackup());
		sbRestoreFactor factor = openRestoreFactor();
		CheckBox memo = (CheckBox) factor.findViewById(R.id.sb_restore_factor_item_memo_btn);
		// An item absent from the backup is disabled and unchecked.
		assertFalse(memo.isEnabled());
		assertFalse(memo.isChecked());

		// At level 20 start shows the low-battery dialog. No restore starts and the factor screen
		// stays open.
		TestPhone.setBattery(20);
		factor.findViewById(R.id.sb_restore_factor_start_btn).performClick();
		assertEquals(factor.getString(R.string.alert_dialog_restore_low_battery),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(factor).getNextStartedActivity());
		assertFalse(factor.isFinishing());
	}

	// The restore button of the first row in the restore list.
	private sbRestoreFactor openRestoreFactor() {
		sbRestore restore = Robolectric.buildActivity(sbRestore.class).setup().get();
		ListView list = (ListView) restore.findViewById(R.id.sbId_Restore_Listview1);
		// Each test here has made one backup, so row 0 is that backup.
		list.getChildAt(0).findViewById(R.id.btn_restore).performClick();
		Intent intent = shadowOf(restore).getNextStartedActivity();
		return Robolectric.buildActivity(sbRestoreFactor.class, intent).setup().get();
	}

	/**
	 * Clicks a button of the latest dialog and runs the main-looper work it posts.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() plus one idle runs the whole restore while TestPhone's inline executor is in place.
	 */
	private static ActivityController<sbRestoreController> runRestore(Intent start) {
		ActivityController<sbRestoreController> controller = Robolectric.buildActivity(sbRestoreController.class, start).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Status rows 1 to 4, read as contacts, call log, messages, memo.
	 */
	private static ArrayList<String> results(Activity controller) {
		ListView list = (ListView) controller.findViewById(R.id.sbId_RestoreState_FactorList_List);
		ArrayList<String> results = new ArrayList<String>();
		for (int i = 1; i <= 4; i++) {
			results.add(((sbListViewWithDualTextFactor) list.getAdapter().getItem(i)).getFactorDetail());
		}
		return results;
	}

	private ArrayList<String> column(Uri uri, String name) {
		ArrayList<String> values = new ArrayList<String>();
		// Ordered by _id so values come back in insertion order, each read as a string.
		try (Cursor cursor = mResolver.query(uri, new String[] {name}, null, null, "_id")) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		}
		return values;
	}
}
