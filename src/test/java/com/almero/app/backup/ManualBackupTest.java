/*
 * Drives the manual backup flow end to end under Robolectric. Each test starts from TestPhone's
 * prepared phone: full battery, no SD card, and sample contacts, calls, messages and a memo. Tests
 * click through the main, select-backup and backup-state screens, building each next activity from
 * the intent the previous one started. The first test decrypts the saved .sbf with sbCrypt and
 * opens it as an SQLite database to count rows per table. The others check same-day numbering, the
 * three refusal dialogs, the storage dialog without an SD card, and sbDBAccess after a second
 * create on one path.
 */
package com.almero.app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.backup.Backup.sbSelectBackup;
import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.Security.sbCrypt;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ManualBackupTest {

	/**
	 * Date prefix that sbUtils gives to today's backup files, read once per test so expected file
	 * names can be built from it.
	 */
	private String mToday;

	@Before
	public void setUp() {
		// Battery level 100 and no SD card. TestPhone also deletes the app folder under the
		// internal root and the whole external root, so earlier backups do not leak in.
		TestPhone.setUp(100, false);
		TestPhone.addSampleData();
		mToday = new sbUtils(RuntimeEnvironment.getApplication()).sbGetBackupDate(true);
	}

	@Test
	public void fullBackupFromMainScreenSavesEncryptedDatabase() throws Exception {
		// setup() runs create, start and resume, so the views exist before they are clicked.
		AlmeroSkyBackupActivity main = Robolectric.buildActivity(AlmeroSkyBackupActivity.class).setup().get();
		main.findViewById(R.id.sbId_Main_SelectBackup_btn).performClick();
		// Robolectric records the started intent instead of launching it, so the next screen is
		// built from that intent by hand.
		sbSelectBackup select = Robolectric.buildActivity(sbSelectBackup.class, shadowOf(main).getNextStartedActivity()).setup().get();

		select.findViewById(R.id.sb_select_backup_factor_layout).performClick();
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = items.getListView();
		// The same row is clicked twice, and each multi-choice click toggles it. The summary
		// checked below still lists all four items, so the row ends in its first state.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 2, 2);
		items.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the dialog's button before the detail text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Contacts/Call log/Messages/Memo",
				((TextView) select.findViewById(R.id.sb_select_backup_factor_detail)).getText().toString());

		select.findViewById(R.id.sb_select_backup_start_btn).performClick();
		sbBackupController controller = Robolectric.buildActivity(sbBackupController.class, shadowOf(select).getNextStartedActivity()).setup().get();
		// TestPhone makes AsyncTask work run inline, so this idle finishes the whole backup before
		// the status list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView factors = (ListView) controller.findViewById(R.id.sbId_BackupState_FactorList_List);
		// Adapter rows 1 to 4 hold the status of the four backed-up items, and each must read
		// Done.
		for (int i = 1; i <= 4; i++) {
			assertEquals("Done", ((sbListViewWithDualTextFactor) factors.getAdapter().getItem(i)).getFactorDetail());
		}
		controller.findViewById(R.id.sbId_BackupState_Done_Btn).performClick();
		// Done closes the state screen and also the select screen that started it.
		assertTrue(controller.isFinishing());
		assertTrue(select.isFinishing());

		// A finished backup leaves two files with the same base name: the encrypted .sbf and its
		// .sbm.
		File sbf = new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup.sbf");
		assertTrue(sbf.exists());
		assertTrue(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup.sbm").exists());

		sbCrypt crypt = new sbCrypt();
		crypt.sbCryptInit(false);
		// The .sbf holds hex text. The same sbCrypt instance turns it into bytes, then into the
		// final decrypted bytes.
		String hex = new sbFileController(controller).sbFileReadToString(sbf.getPath());
		byte[] plain = crypt.sbDecryptGetFinalByteArray(crypt.sbDecryptGetByteArray(hex));
		File db = new File(RuntimeEnvironment.getApplication().getCacheDir(), "decrypted.sql");
		try (FileOutputStream out = new FileOutputStream(db)) {
			// Decodes as UTF-8, then encodes as ISO-8859-1 with one byte per character, giving the
			// database file that openDatabase reads next.
			out.write(new String(plain, "UTF-8").getBytes("ISO-8859-1"));
		}
		SQLiteDatabase backup = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Counts follow addSampleData: 2 raw contacts with a name row and a phone row each (4 data
		// rows), 2 calls, 2 messages and 1 note.
		assertEquals(2, count(backup, "sbTableRawContacts"));
		assertEquals(4, count(backup, "sbTableDataContacts"));
		assertEquals(2, count(backup, "sbTableCallLog"));
		assertEquals(2, count(backup, "sbTableSMS"));
		assertEquals(1, count(backup, "sbTableMemoNote"));
		backup.close();
	}

	@Test
	public void secondBackupOnTheSameDayIsNumbered() {
		// Two backups on one day: the first keeps the plain name, the second gets the _1 suffix on
		// both its .sbf and .sbm.
		TestPhone.closeBackup(TestPhone.manualBackup());
		TestPhone.closeBackup(TestPhone.manualBackup());
		assertTrue(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup.sbf").exists());
		assertTrue(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup_1.sbf").exists());
		assertTrue(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup_1.sbm").exists());
	}

	@Test
	public void backupIsRefusedOnLowBatteryLowStorageAndTenBackups() throws Exception {
		// Level 20 is refused. The next step raises the level to 30, so low storage is the only
		// cause left.
		TestPhone.setBattery(20);
		assertRefused(R.string.alert_dialog_backup_low_battery);

		TestPhone.setBattery(30);
		// 199 MB free is refused. The following setFreeMegabytes(1024) removes that cause before
		// the count check.
		TestPhone.setFreeMegabytes(199);
		assertRefused(R.string.alert_dialog_backup_low_stroage);

		TestPhone.setFreeMegabytes(1024);
		File folder = new File(Constants.FILEPATH_BACKUP_INTERNAL);
		folder.mkdirs();
		// Writes ten backup pairs named 130110_SBackup to 130119_SBackup. Each .sbm holds one
		// semicolon-separated record that names its .sbf and folder. With ten backups present, the
		// next start must be refused.
		for (int i = 0; i < 10; i++) {
			String name = "1301" + (10 + i) + "_SBackup";
			new sbFileController(RuntimeEnvironment.getApplication()).sbFileWrite(folder + "/" + name + ".sbf", "x".getBytes());
			new sbFileController(RuntimeEnvironment.getApplication()).sbFileWrite(folder + "/" + name + ".sbm",
					(name + ".sbf;" + folder + ";2013,01,10,09,00;1;null;M;1;true;false;true;true;true;true").getBytes());
		}
		assertRefused(R.string.alert_dialog_backup_overflow_backup_list);
	}

	@Test
	public void withoutSdCardTheStorageDialogKeepsInternalStorage() {
		// Built without an intent, and setUp mounted no SD card.
		sbSelectBackup select = Robolectric.buildActivity(sbSelectBackup.class).setup().get();
		select.findViewById(R.id.sb_select_backup_storage_layout).performClick();
		AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(storage.isShowing());
		ListView list = storage.getListView();
		// Row 1 is disabled, and clicking it leaves row 0 checked, so the detail stays Internal
		// storage.
		assertFalse(list.getAdapter().getView(1, null, list).isEnabled());
		list.performItemClick(null, 1, 1);
		assertEquals(0, list.getCheckedItemPosition());
		assertEquals("Internal storage",
				((TextView) select.findViewById(R.id.sb_select_backup_storage_detail)).getText().toString());
	}

	@Test
	public void aSchemaThatCannotBeBuiltLeavesNoOpenDatabase() {
		String folder = RuntimeEnvironment.getApplication().getCacheDir().getPath();
		sbDBAccess db = new sbDBAccess(folder, "schema.sql", RuntimeEnvironment.getApplication());
		// The first create opens the database. The second create on the same path must leave
		// sbIsDBNotNull false.
		db.sbCreateDataBase(db.sbGetDBFullPath());
		assertTrue(db.sbIsDBNotNull());
		db.sbCreateDataBase(db.sbGetDBFullPath());
		assertFalse(db.sbIsDBNotNull());
	}

	/**
	 * Presses start and expects the given refusal message. It also expects no started activity and
	 * no .sbf with today's name.
	 */
	private void assertRefused(int message) {
		sbSelectBackup select = Robolectric.buildActivity(sbSelectBackup.class).setup().get();
		select.findViewById(R.id.sb_select_backup_start_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select.getString(message), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(select).getNextStartedActivity());
		assertFalse(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup.sbf").exists());
	}

	/**
	 * Row count of one table through DatabaseUtils.queryNumEntries.
	 */
	private static long count(SQLiteDatabase db, String table) {
		return android.database.DatabaseUtils.queryNumEntries(db, table);
	}
}
