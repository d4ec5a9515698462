/*
 * Robolectric tests that drive the auto backup settings screens the way a user would and check
 * what they store and schedule. Each test builds sbConfig or sbConfigAutoBackupPeriod directly,
 * clicks rows, dialog items and switches, and idles the main looper where clicks post work.
 * Robolectric records started activities instead of opening them, so openPeriod builds the period
 * screen from the intent sbConfig started for a result. returnFromPeriod then presses back there
 * and hands its result to sbConfig. Results are read from the sbAlmeroSkyBackupConfigOption
 * preferences, the shadow alarm manager and the latest toast; in those preferences "0" marks the
 * switch as on and an item as chosen.
 */
package com.almero.app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import com.almero.app.backup.Config.sbConfig;
import com.almero.app.backup.Config.sbConfigAutoBackupPeriod;
import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.Utils.sbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * Context returned by TestPhone.setUp, used to reach the preferences and system services.
	 */
	private Context mContext;

	@Before
	public void setUp() {
		// Each test starts from TestPhone's phone with a battery level of 100.
		mContext = TestPhone.setUp(100, false);
	}

	@Test
	public void autoBackupWeeklyIsSavedAndScheduled() {
		// Fresh settings have auto backup on; it starts here as turned off earlier.
		mContext.getSharedPreferences("sbAlmeroSkyBackupConfigOption", 0).edit().putString("sbAutoBackupOnOff", "1").commit();
		// Starting from "1", one click on the switch turns auto backup on.
		sbConfig config = Robolectric.buildActivity(sbConfig.class).setup().get();
		((Switch) config.findViewById(R.id.sbId_Config_AutoBackup_Switch)).performClick();
		ListView rows = (ListView) config.findViewById(R.id.sbId_Config_ListView);
		// With auto backup on, the list has three rows: row 1 opens the item picker and row 0
		// opens the period screen.
		assertEquals(3, rows.getAdapter().getCount());

		rows.performItemClick(null, 1, 1);
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		ListView itemList = items.getListView();
		// Tapping all four rows leaves none picked here, so OK is disabled; picking rows 0 and 2
		// enables it again.
		for (int item : new int[] {0, 1, 2, 3}) {
			itemList.performItemClick(null, item, item);
		}
		assertFalse(items.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		itemList.performItemClick(null, 0, 0);
		itemList.performItemClick(null, 2, 2);
		assertTrue(items.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// Rows 0 and 2 are contacts and SMS, stored below as Add and SMS set to "0".
		clickOk(items);

		rows.performItemClick(null, 0, 0);
		sbConfigAutoBackupPeriod period = openPeriod(config);
		((Spinner) period.findViewById(R.id.backupPeriod)).setSelection(1);
		// Spinner position 1 is weekly; its listener runs through the looper, so the looper is
		// idled before the day row is used.
		shadowOf(Looper.getMainLooper()).idle();
		ListView periodRows = (ListView) period.findViewById(R.id.sbId_ConfigPeriod_ListView);
		// Period row 1 opens the day picker; row 0 opens the time picker.
		periodRows.performItemClick(null, 1, 1);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// Idled so the dialog's checked states are set before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 is Sunday in this list, so indexes 1 and 3 are Mon and Wed, stored as "1;3".
		boolean[] wanted = {false, true, false, true, false, false, false};
		for (int day = 0; day < wanted.length; day++) {
			// A tap toggles a row, so only rows in the wrong state are tapped; this works whatever
			// days the dialog preselects.
			if (days.getListView().isItemChecked(day) != wanted[day]) {
				days.getListView().performItemClick(null, day, day);
			}
		}
		clickOk(days);
		periodRows.performItemClick(null, 0, 0);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) shadowOf(time).getView();
		// 21:30 shows as PM 9:30 in the row text and is stored as hour "21" and minute "30".
		picker.setHour(21);
		picker.setMinute(30);
		clickOk(time);
		// The period screen's result reaches sbConfig only through this helper.
		returnFromPeriod(config, period);
		assertEquals("Weekly Mon/Wed PM 9:30",
				((sbListViewWithDualTextFactor) rows.getAdapter().getItem(0)).getFactorDetail());

		// Back on sbConfig saves the settings and sets the alarm; the asserts below check both.
		config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(config.isFinishing());
		SharedPreferences prefs = mContext.getSharedPreferences("sbAlmeroSkyBackupConfigOption", 0);
		assertEquals("0", prefs.getString("sbAutoBackupOnOff", null));
		assertEquals("0", prefs.getString("sbBackFactorOption_Add", null));
		assertEquals("1", prefs.getString("sbBackFactorOption_Call", null));
		assertEquals("0", prefs.getString("sbBackFactorOption_SMS", null));
		assertEquals("1", prefs.getString("sbBackFactorOption_Memo", null));
		assertEquals("1", prefs.getString("sbBackPeriodType", null));
		// Chosen weekdays are stored as indexes joined by ';'.
		assertEquals("1;3", prefs.getString("sbBackPeriodDate", null));
		assertEquals("21", prefs.getString("sbBackupTime_HourOfDay", null));
		assertEquals("30", prefs.getString("sbBackupTime_Minute", null));

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(mContext.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm repeats daily even for a weekly plan; AutoBackupTest shows the service
		// skipping days that are not chosen.
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// The trigger must be within one second of getNextAlarmTime(21, 30), which allows for time
		// passing during the test.
		assertTrue(Math.abs(sbUtils.getNextAlarmTime(21, 30) - alarm.getTriggerAtMs()) < 1000);
		assertEquals(sbAlarmBackupController.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Sbconfig_Toast1 is the toast that follows saving with auto backup on.
		assertEquals(mContext.getString(R.string.sb_str_Config_Toast1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void monthlyDaysAreStoredAndTurningOffCancelsTheAlarm() {
		// Fresh settings start with auto backup on.
		sbConfig config = Robolectric.buildActivity(sbConfig.class).setup().get();
		assertTrue(((Switch) config.findViewById(R.id.sbId_Config_AutoBackup_Switch)).isChecked());
		ListView rows = (ListView) config.findViewById(R.id.sbId_Config_ListView);
		rows.performItemClick(null, 0, 0);
		sbConfigAutoBackupPeriod period = openPeriod(config);
		((Spinner) period.findViewById(R.id.backupPeriod)).setSelection(2);
		// Spinner position 2 is monthly.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) period.findViewById(R.id.sbId_ConfigPeriod_ListView)).performItemClick(null, 1, 1);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) shadowOf(days).getView();
		// The monthly picker is a grid, not a list, and its adapter reports 35 cells.
		assertEquals(35, grid.getAdapter().getCount());
		grid.performItemClick(null, 14, 14);
		clickOk(days);
		returnFromPeriod(config, period);
		config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SharedPreferences prefs = mContext.getSharedPreferences("sbAlmeroSkyBackupConfigOption", 0);
		assertEquals("2", prefs.getString("sbBackPeriodType", null));
		assertEquals("0;14", prefs.getString("sbBackPeriodDate", null));
		AlarmManager alarmManager = mContext.getSystemService(AlarmManager.class);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

		// A second sbConfig reads the saved settings; one click on the switch turns auto backup
		// off, and back then stores "1", cancels the alarm and shows Toast2.
		config = Robolectric.buildActivity(sbConfig.class).setup().get();
		((Switch) config.findViewById(R.id.sbId_Config_AutoBackup_Switch)).performClick();
		config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("1", prefs.getString("sbAutoBackupOnOff", null));
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertEquals(mContext.getString(R.string.sb_str_Config_Toast2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingFromDailyToWeeklyStartsTheDaysAgain() {
		Intent intent = new Intent(mContext, sbConfigAutoBackupPeriod.class).putExtra("gBackupPeriodDate", "0;14");
		// The period screen is started directly, with a date string passed as the
		// gBackupPeriodDate extra.
		sbConfigAutoBackupPeriod period = Robolectric.buildActivity(sbConfigAutoBackupPeriod.class, intent).setup().get();
		Spinner spinner = (Spinner) period.findViewById(R.id.backupPeriod);
		// one pick by the user (the host sends each spinner selection twice)
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		((ListView) period.findViewById(R.id.sbId_ConfigPeriod_ListView)).performItemClick(null, 1, 1);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// After the switch to weekly, day index 0 comes out checked.
		assertTrue(days.getListView().isItemChecked(0));
	}

	private static void clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted to the main looper before the test looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private sbConfigAutoBackupPeriod openPeriod(sbConfig config) {
		// Robolectric only records the start, so the period screen is built here from the recorded
		// intent.
		Intent intent = shadowOf(config).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(sbConfigAutoBackupPeriod.class, intent).setup().get();
	}

	private void returnFromPeriod(sbConfig config, sbConfigAutoBackupPeriod period) {
		period.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(period.isFinishing());
		// Hands the period screen's result intent to sbConfig's onActivityResult, as the system
		// would after finish.
		shadowOf(config).receiveResult(period.getIntent(), Activity.RESULT_OK, shadowOf(period).getResultIntent());
	}
}
