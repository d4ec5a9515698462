/*
 * Robolectric tests for scheduled automatic backup: the sbAlarmBackupController service, its day
 * check, and the boot broadcast that sets the alarm. setUp adds sample data and writes settings
 * for a daily backup of contacts and SMS to internal storage at 03:15, using "0" for on or chosen
 * and "1" for off or not chosen. Tests run the service through TestPhone.runAlarmService, then
 * inspect the files in FILEPATH_BACKUP_INTERNAL, the list read back by sbBackupFileMetaData, the
 * running flag and the shadow alarm manager.
 */
package com.almero.app.backup.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.almero.app.backup.Backup.sbNowBackupOrRestoreDoingCheck;
import com.almero.app.backup.Config.sbConfigOption;
import com.almero.app.backup.TestPhone;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {

	private Context mContext;
	private String mToday;

	@Before
	public void setUp() {
		mContext = TestPhone.setUp(100, false);
		TestPhone.addSampleData();
		// Date prefix that today's auto backup file name gets, as made by sbGetBackupDate(true).
		mToday = new sbUtils(mContext).sbGetBackupDate(true);
		// on, daily, contacts and SMS, internal storage, at 03:15
		settings().edit().putString("sbAutoBackupOnOff", "0").putString("sbBackPeriodType", "0")
				.putString("sbBackFactorOption_Add", "0").putString("sbBackFactorOption_Call", "1")
				.putString("sbBackFactorOption_SMS", "0").putString("sbBackFactorOption_Memo", "1")
				.putString("sbStorageOption", "0").putString("sbBackupTime_HourOfDay", "3")
				.putString("sbBackupTime_Minute", "15").commit();
	}

	@Test
	public void dailyAutoBackupReplacesTheEarlierOne() throws Exception {
		// An earlier auto backup is placed first: an empty .sbf and a .sbm pointing at it.
		File folder = new File(Constants.FILEPATH_BACKUP_INTERNAL);
		folder.mkdirs();
		File oldSbf = new File(folder, "130101_ABackup.sbf");
		File oldSbm = new File(folder, "130101_ABackup.sbm");
		assertTrue(oldSbf.createNewFile());
		// One ';'-separated record whose first two fields are the .sbf name and its folder.
		java.nio.file.Files.write(oldSbm.toPath(),
				(oldSbf.getName() + ";" + folder + ";2013,01,01,03,15;1;null;M;1;true;true;true;true;true;true").getBytes());

		// Runs the service once, as the alarm would.
		ServiceController<sbAlarmBackupController> service = TestPhone.runAlarmService();

		assertTrue(new File(folder, mToday + "_ABackup.sbf").exists());
		assertTrue(new File(folder, mToday + "_ABackup.sbm").exists());
		// The daily run deletes the earlier auto backup and its metadata, and the loop below
		// checks that no name containing "_old" is left.
		assertFalse(oldSbf.exists());
		assertFalse(oldSbm.exists());
		for (String name : folder.list()) {
			assertFalse(name, name.contains("_old"));
		}
		ArrayList<sbBackupFileStruct> files = new sbBackupFileMetaData(mContext).sbLoadBackupFileMetaData();
		// Only the new file is listed; it is marked as an auto backup and holds exactly the items
		// chosen in setUp.
		assertEquals(1, files.size());
		sbBackupFileStruct auto = files.get(0);
		assertTrue(auto.getBackupIsAutoBackup());
		assertTrue(auto.getBackupFactor_Contact());
		assertFalse(auto.getBackupFactor_CallLog());
		assertTrue(auto.getBackupFactor_SMS());
		assertFalse(auto.getBackupFactor_Memo());

		// The service stops itself after the backup, and once it is destroyed the running flag
		// reads false.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(new sbNowBackupOrRestoreDoingCheck(mContext).sbGetNowBackupOrRestoreDoingCheck());
	}

	@Test
	public void nothingIsWrittenOnOtherDaysLowBatteryOrDuringAnotherBackup() {
		// e.g. on a Saturday DAY_OF_WEEK is 7, and 7 % 7 = 0, Sunday's stored index.
		int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7; // tomorrow, stored from 0
		settings().edit().putString("sbBackPeriodType", "1").putString("sbBackPeriodDate", String.valueOf(otherDay)).commit();
		TestPhone.runAlarmService().destroy();
		// A weekly plan that leaves out today writes nothing.
		assertFalse(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_ABackup.sbf").exists());

		settings().edit().putString("sbBackPeriodType", "0").commit();
		// Daily again, but a battery level of 20 stops the run.
		TestPhone.setBattery(20);
		TestPhone.runAlarmService().destroy();
		assertFalse(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_ABackup.sbf").exists());

		TestPhone.setBattery(100);
		// Full battery, but with the running flag already set the service again writes nothing.
		new sbNowBackupOrRestoreDoingCheck(mContext).sbSetNowBackupOrRestoreDoingCheck(true);
		TestPhone.runAlarmService();
		assertFalse(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_ABackup.sbf").exists());
	}

	@Test
	public void backupDaysFollowWeekdaysAndDaysOfMonth() {
		Calendar now = Calendar.getInstance();
		// Both values are turned into the 0-based indexes the settings store: weekdays 0 to 6 from
		// Sunday, days of the month 0 to 30.
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		int dayOfMonth = now.get(Calendar.DATE) - 1;
		// A list that contains today matches; e.g. today 2 gives "5;2".
		assertTrue(isBackupDay("1", ((today + 3) % 7) + ";" + today));
		assertFalse(isBackupDay("1", String.valueOf((today + 1) % 7)));
		assertTrue(isBackupDay("2", String.valueOf(dayOfMonth)));
		// (dayOfMonth + 1) % 31 wraps index 30 around to 0.
		assertFalse(isBackupDay("2", String.valueOf((dayOfMonth + 1) % 31)));
	}

	@Test
	public void bootSchedulesTheAlarmOnlyWhenAutoBackupIsOn() {
		AlarmManager alarmManager = mContext.getSystemService(AlarmManager.class);
		// With auto backup on, boot sets one alarm at the next 03:15, aimed at
		// sbAlarmBackupController.
		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertTrue(Math.abs(sbUtils.getNextAlarmTime(3, 15) - alarms.get(0).getTriggerAtMs()) < 1000);
		assertEquals(sbAlarmBackupController.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

		// The first alarm is cancelled by hand so the second boot's result stands alone.
		alarmManager.cancel(alarms.get(0).operation);
		settings().edit().putString("sbAutoBackupOnOff", "1").commit();
		// With auto backup off, boot schedules nothing.
		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	private boolean isBackupDay(String periodType, String dates) {
		settings().edit().putString("sbBackPeriodType", periodType).putString("sbBackPeriodDate", dates).commit();
		// The service is built without being started and given freshly loaded settings, so only
		// sbNowIsBackupTime runs.
		sbAlarmBackupController service = new sbAlarmBackupController();
		service.gBackupConfigData = new sbConfigOption(mContext).sbLoadBackupOption();
		return service.sbNowIsBackupTime();
	}

	private SharedPreferences settings() {
		return mContext.getSharedPreferences("sbAlmeroSkyBackupConfigOption", 0);
	}
}
