/*
 * Reads and writes the auto-backup settings in one private SharedPreferences file, converting
 * between the strings stored there and the sbConfigData object the rest of the code uses.
 * sbLoadBackupOption builds a fresh sbConfigData, taking each value from its key or from a
 * default. sbSaveBackupOption writes every field of a given sbConfigData back under the same keys.
 * Both methods open the preferences through the Context given to the constructor.
 */
package com.almero.app.backup.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

import java.util.ArrayList;

/**
 * Holds no settings of its own; each call goes to SharedPreferences, so two instances read and
 * write the same stored values.
 */
public class sbConfigOption {
	
	private Context 		 gContext;
	
	public sbConfigOption(Context pContext) {
		gContext = pContext;
	}
	
	/**
	 * Returns a new sbConfigData on every call. A missing key falls back to its default, so a
	 * first run yields auto backup on, internal storage, contact, call log and SMS included, a
	 * daily period at hour 2 minute 0, and date "0".
	 */
	public sbConfigData sbLoadBackupOption() {
		final sbConfigData tBackupOption = new sbConfigData();
		final SharedPreferences tSettings= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_AUTO_BACKUP_CONFIG_OPTION,Context.MODE_PRIVATE);
		
		// Every value is stored as a string, so numeric defaults pass through Integer.toString
		// before the lookup.
		final String tAutoBackupOnOff = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_ON_OFF, Integer.toString(sbConfigData.ON));
		// set the data
		tBackupOption.setSbAutoBackupOnOff(tAutoBackupOnOff);
		// Current and prev fields get the same value, so the two start equal until one of them is
		// changed.
		tBackupOption.setPrevAutoBackupOnOff(tAutoBackupOnOff);
		
		// The alarm service compares this option with STORAGE_INTENAL to pick internal or SD free
		// space.
		final String tStorageOption = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_STORAGE, Integer.toString(sbConfigData.STORAGE_INTENAL));
		// set the data
		tBackupOption.setSbStorageOption(tStorageOption);
		tBackupOption.setPrevStorageOption(tStorageOption);
		
		final String tBackFactorOption_Add = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_ITEM_CONTACT, Integer.toString(sbConfigData.TRUE));
		final String tBackFactorOption_Call = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_ITEM_CALLLOG, Integer.toString(sbConfigData.TRUE));
		final String tBackFactorOption_SMS = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_ITEM_SMS, Integer.toString(sbConfigData.TRUE));
		// Memo stays FALSE, and its stored preference is not read at all, unless
		// sbUtils.memoPackageCheck returns true.
		String tBackFactorOption_Memo = Integer.toString(sbConfigData.FALSE);
		
		final boolean tPackageInstall = sbUtils.memoPackageCheck(gContext);
		
		if(tPackageInstall) {
			tBackFactorOption_Memo = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_ITME_MEMO, Integer.toString(sbConfigData.TRUE));
		}
		
		tBackupOption.setSbBackFactorOption_Add(tBackFactorOption_Add);
		tBackupOption.setPrevBackFactorOption_Add(tBackFactorOption_Add);
		
		tBackupOption.setSbBackFactorOption_Call(tBackFactorOption_Call);
		tBackupOption.setPrevBackFactorOption_Call(tBackFactorOption_Call);
		
		tBackupOption.setSbBackFactorOption_SMS(tBackFactorOption_SMS);
		tBackupOption.setPrevBackFactorOption_SMS(tBackFactorOption_SMS);
		
		tBackupOption.setSbBackFactorOption_Memo(tBackFactorOption_Memo);
		tBackupOption.setPrevBackFactorOption_Memo(tBackFactorOption_Memo);
		
		final String tBackPeriodType = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_PERIOD_TYPE, Integer.toString(sbConfigData.PERIOD_TYPE_DAILY));
		// set the data
		tBackupOption.setSbBackPeriodType(tBackPeriodType);
		tBackupOption.setPrevBackPeriodType(tBackPeriodType);
		
		final String tBackupTime_HourOfDay = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_SET_TIME_HOUROFDAY, "2");
		// set the data
		tBackupOption.setSbBackupTime_HourOfDay(tBackupTime_HourOfDay);
		tBackupOption.setPrevBackupTime_HourOfDay(tBackupTime_HourOfDay);
		
		final String tBackupTime_Minute = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_SET_TIME_MINUTE, "0");
		// set the data
		tBackupOption.setSbBackupTime_Minute(tBackupTime_Minute);
		tBackupOption.setPrevBackupTime_Minute(tBackupTime_Minute);
		
		final String tBackPeriodDate = tSettings.getString(Constants.PREF_KEY_AUTO_BACKUP_SET_DATE, "0");
		// set the data
		tBackupOption.setSbBackPeriodDate(tBackPeriodDate);
		tBackupOption.setPrevBackPeriodDate(tBackPeriodDate);
		
		return tBackupOption;
	}
	
	/**
	 * Writes every field under the keys sbLoadBackupOption reads, each int as its decimal string.
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	public void sbSaveBackupOption(sbConfigData pBackupOption) {
		final SharedPreferences tSettings = gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_AUTO_BACKUP_CONFIG_OPTION,Context.MODE_PRIVATE);
		final SharedPreferences.Editor tEditor = tSettings.edit();
		
		// put the data
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_ON_OFF, Integer.toString( pBackupOption.getSbAutoBackupOnOff()));
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_STORAGE, Integer.toString( pBackupOption.getSbStorageOption()));
		
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_ITEM_CONTACT, Integer.toString( pBackupOption.getSbBackFactorOption_Add() ));
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_ITEM_CALLLOG, Integer.toString( pBackupOption.getSbBackFactorOption_Call() ));
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_ITEM_SMS, Integer.toString( pBackupOption.getSbBackFactorOption_SMS() ));
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_ITME_MEMO, Integer.toString( pBackupOption.getSbBackFactorOption_Memo() ));
		
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_PERIOD_TYPE, Integer.toString( pBackupOption.getSbBackPeriodType() ));
		
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_SET_TIME_HOUROFDAY, Integer.toString( pBackupOption.getSbBackupTime_HourOfDay() ));
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_SET_TIME_MINUTE, Integer.toString( pBackupOption.getSbBackupTime_Minute() ));
		
		String tValue = "";
		int tIdx = 0;
		final ArrayList<Integer> tBackPeriodDate = pBackupOption.getSbBackPeriodDate();
		
		// Joins the period dates with ";" and stops at the end of the list or at the first null
		// entry. For [1, 3, 5] the loop builds "1;3;5;", and the trimming step below leaves
		// "1;3;5".
		while ( tIdx < tBackPeriodDate.size() && tBackPeriodDate.get(tIdx)!=null ) {
			tValue += tBackPeriodDate.get(tIdx) + ";";
			tIdx++;
		}
		// "end data" delete ";" character
		tValue = tValue.substring(0, tValue.length()-1);
		tEditor.putString(Constants.PREF_KEY_AUTO_BACKUP_SET_DATE, tValue );
		
		tEditor.commit();
	}
}
