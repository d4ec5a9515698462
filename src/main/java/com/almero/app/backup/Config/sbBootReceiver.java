/*
 * Re-registers the daily auto-backup alarm once the device finishes booting, since AlarmManager
 * alarms do not survive a reboot. The receiver loads the stored settings through sbConfigOption
 * and, only when auto backup is ON, schedules a repeating RTC_WAKEUP alarm that starts the
 * sbAlarmBackupController service at the configured hour and minute and then once every 24 hours.
 */
package com.almero.app.backup.Config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.Utils.sbUtils;

public class sbBootReceiver extends BroadcastReceiver
{
	Context gContext;
	sbConfigData gBackupConfigData;
	sbConfigOption gSbConfigOption;
	
	//*************************************************************************
	//*--------> requestCode
	//*************************************************************************
    final int gRequestCode = 34790197;	
    
	//*************************************************************************
    //*--------> Alarm Interval
    //*************************************************************************
    final long fAlarmInterval_One_Day = 24*60*60*1000; //One Day
	
	@Override
	public void onReceive(Context pContext, Intent pIntent)
	{
		String tDoSomeThing = pIntent.getAction();
		// Any other broadcast action is ignored and nothing is scheduled.
		if(Intent.ACTION_BOOT_COMPLETED.equals(tDoSomeThing))
		{
			gContext = pContext;
			
			gSbConfigOption = new sbConfigOption(gContext);
			// Auto backup counts as enabled when getSbAutoBackupOnOff() is sbConfigData.ON.
			gBackupConfigData = gSbConfigOption.sbLoadBackupOption();
			
			//*--------> set Auto Backup Alarm Manager
			if(gBackupConfigData.getSbAutoBackupOnOff() == sbConfigData.ON)
			{
				//*--------> Set PendingIntend
				Intent tIntent = new Intent(gContext, sbAlarmBackupController.class);
				// The same request code and Intent yield an equal PendingIntent, so scheduling
				// again replaces the earlier alarm instead of adding a second one.
				PendingIntent tSender = PendingIntent.getService(gContext, gRequestCode, tIntent, 0);

				//*--------> Set schedule Alarm
				AlarmManager tAlarmMgr = (AlarmManager)gContext.getSystemService(Context.ALARM_SERVICE);
				// The first trigger time is built from the stored hour and minute and is used as a
				// wall-clock time in milliseconds.
				long tNextAlarmTime = sbUtils.getNextAlarmTime(
						gBackupConfigData.getSbBackupTime_HourOfDay(), 
						gBackupConfigData.getSbBackupTime_Minute());

				// The interval is 24*60*60*1000 = 86,400,000 ms; RTC_WAKEUP wakes the device when
				// the alarm fires.
				tAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, tNextAlarmTime, fAlarmInterval_One_Day, tSender);			
			}			
		}
	}
}
