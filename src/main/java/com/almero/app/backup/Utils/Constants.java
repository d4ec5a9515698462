/*
 * Holds the shared names the app uses: backup directory paths, backup item codes,
 * SharedPreferences file names and keys, and Intent extra keys. As interface fields they are
 * implicitly public static final, and the storage-root paths are worked out once when the
 * interface is first initialized, so later storage changes don't show up in them. Preference keys
 * and file names are stored on the device, so changing a value leaves settings saved under the old
 * text unread.
 */
package com.almero.app.backup.Utils;

import com.almero.os.Environment;

import java.io.File;

public interface Constants {
	
	String FILENAME_SUFFIX_AUTO_BACKUP = "_ABackup";
	String FILENAME_SUFFIX_SELECT_BACKUP = "_SBackup";
	
	/**
	 * Both roots come from com.almero.os.Environment, not android.os.Environment.
	 */
	String FILEPATH_ROOT_INTERNAL = Environment.getExternalStorageDirectory().toString();
	String FILEPATH_ROOT_EXTERNAL = Environment.get2ndExternalStorageDirectory().toString();
	/**
	 * This starts with no separator, so with '/' the derived FILEPATH_BACKUP_EXTERNAL_UNDER14 is
	 * the relative "mnt/sdcard/external_sd/Almero/backup/data".
	 */
	String FILEPATH_ROOT_EXTERNAL_UNDER14 = "mnt" + File.separator + "sdcard" + File.separator + "external_sd";
	String FILEPATH_COMMON_BACKUP = "Almero" + File.separator + "backup" + File.separator + "data";

	/**
	 * With separator '/' and root R, this is "R/Almero/backup/data"; the external path is built
	 * the same way on the second root.
	 */
	String FILEPATH_BACKUP_INTERNAL = FILEPATH_ROOT_INTERNAL + File.separator + FILEPATH_COMMON_BACKUP;
	String FILEPATH_BACKUP_EXTERNAL = FILEPATH_ROOT_EXTERNAL + File.separator + FILEPATH_COMMON_BACKUP;
	String FILEPATH_BACKUP_EXTERNAL_UNDER14 = FILEPATH_ROOT_EXTERNAL_UNDER14 + File.separator + FILEPATH_COMMON_BACKUP;

	/**
	 * Codes 0 to 3 identify the four kinds of backup item.
	 */
	int BACKUP_ITEM_CONTACT = 0;
	int BACKUP_ITEM_CALLLOG = 1;
	int BACKUP_ITEM_SMS = 2;
	int BACKUP_ITEM_MEMO = 3;
	
	// sharedPreference
	String SHARED_PREF_FILENAME_AUTO_BACKUP_CONFIG_OPTION = "sbAlmeroSkyBackupConfigOption";
	String PREF_KEY_AUTO_BACKUP_ON_OFF = "sbAutoBackupOnOff";
	
	String PREF_KEY_AUTO_BACKUP_ITEM_CONTACT = "sbBackFactorOption_Add";
	String PREF_KEY_AUTO_BACKUP_ITEM_CALLLOG = "sbBackFactorOption_Call";
	String PREF_KEY_AUTO_BACKUP_ITME_MEMO = "sbBackFactorOption_Memo";
	String PREF_KEY_AUTO_BACKUP_ITEM_SMS = "sbBackFactorOption_SMS";
	String PREF_KEY_AUTO_BACKUP_STORAGE = "sbStorageOption";
	
	String PREF_KEY_AUTO_BACKUP_PERIOD_TYPE = "sbBackPeriodType";
	String PREF_KEY_AUTO_BACKUP_SET_DATE = "sbBackPeriodDate";
	String PREF_KEY_AUTO_BACKUP_SET_TIME_HOUROFDAY = "sbBackupTime_HourOfDay";
	String PREF_KEY_AUTO_BACKUP_SET_TIME_MINUTE = "sbBackupTime_Minute";
	
	String SHARED_PREF_FILENAME_BACKUP_CONFIG_PERIOD_STATUS = "sbConfigPeriodStatus";
	
	String SHARED_PREF_FILENAME_SELECT_BACKUP_OPTION = "sbAlmeroSkyBackupSelectBackupOption";
	
	String PREF_KEY_SELECT_BACKUP_ITEM_CONTACT = "sbSelectBackup_Add";
	String PREF_KEY_SELECT_BACKUP_ITEM_CALLLOG = "sbSelectBackup_Call";
	String PREF_KEY_SELECT_BACKUP_ITEM_MEMO = "sbSelectBackup_Memo";
	String PREF_KEY_SELECT_BACKUP_ITEM_SMS = "sbSelectBackup_SMS";
	String PREF_KEY_SELECT_BACKUP_STORAGE = "sbSelectBackupStorage";
	
	String SHARED_PREF_FILENAME_NOW_DOING_SOMETHING_ORNOT = "sbNowBackupOrRestoreDoingCheck";
	String PREF_KEY_NOW_DOING_SOMETHING_BACKGROUND = "sbNowDoingSomeThing";
	
	// Bundle Extra Name
	String EXTRA_RESTORE_FILENAME = "gRestoreFileName";
	/**
	 * Extras are looked up by exact string, so the putting and reading sides must use the same
	 * constant.
	 */
	String EXTRA_RESTORE_FILEPATH = "gRestoreFilePath";
	String EXTRA_RESTORE_DELETE_OVERWRITE_ITEMS = "deleteOverwriteItems";
	
	String EXTRA_BACKUP_FILEPATH = "gBackupFilePath";
	String EXTRA_BACKUP_FILENAME = "gBackupFileName";
	String EXTRA_BACKUP_DATE = "gBackupDate";	

	String EXTRA_BACKUP_IS_CHECK_CONTACT = "gCheckContact";
	String EXTRA_BACKUP_IS_CHECK_CALLLOG = "gCheckCallLog";
	String EXTRA_BACKUP_IS_CHECK_SMS = "gCheckSMS";
	String EXTRA_BACKUP_IS_CHECK_MEMO = "gCheckMemo";
	String EXTRA_BACKUP_IS_INTERNAL_SD = "gBackupIsInternalSD";
	String EXTRA_BACKUP_IS_AUTO_BACKUP = "gBackupIsAutoBackup";
	
	/**
	 * This and the two time extras share their text with PREF_KEY_AUTO_BACKUP_PERIOD_TYPE and the
	 * matching time keys, but they are separate constants, so changing one leaves the other as it
	 * is.
	 */
	String EXTRA_AUTO_BACKUP_PERIOD_TYPE = "sbBackPeriodType";		
	String EXTRA_AUTO_BACKUP_SET_DATE = "gBackupPeriodDate";
	String EXTRA_AUTO_BACKUP_SET_TIME_HOUROFDAY = "sbBackupTime_HourOfDay";
	String EXTRA_AUTO_BACKUP_SET_TIME_MINUTE = "sbBackupTime_Minute";
	

	String EXTRA_BACKUP_FILE_INFO_FULLFILENAME = "gBackupFileInfo_FullFileName";
	String EXTRA_BACKUP_FILE_INFO_FILENAME = "gBackupFileInfo_FileName";
	String EXTRA_BACKUP_FILE_INFO_BACKUPDATE = "gBackupFileInfo_BackupDate";
	String EXTRA_BACKUP_FILE_INFO_PHONE_SW_VERSION = "gBackupFileInfo_PhoneSwVersion";
	String EXTRA_BACKUP_FILE_INFO_PHONEMODEL = "gBackupFileInfo_PhoneModel";
	String EXTRA_BACKUP_FILE_INFO_FILESIZE = "gBackupFileInfo_FileSize";
	String EXTRA_BACKUP_FILE_INFO_ACCOUNT = "gBackupFileInfo_Account";
	
	String EXTRA_BACKUP_FILE_INFO_BACKITEMS = "gBackupFileInfo_BackupFactor";
	String EXTRA_BACKUP_FILE_INFO_IS_CHECK_CONTACT = "gBackupFileInfo_Contact";
	String EXTRA_BACKUP_FILE_INFO_IS_CHECK_CALLLOG = "gBackupFileInfo_CallLog";
	String EXTRA_BACKUP_FILE_INFO_IS_CHECK_SMS = "gBackupFileInfo_SMS";
	String EXTRA_BACKUP_FILE_INFO_IS_CHECK_MEMO = "gBackupFileInfo_Memo";
	
	String PREF_KEY_BACKUP_CONTROLLER_FORCE_FINISH_INFO = "backupForceFinish";
	
	String SHARED_PREF_FILENAME_BACKUP_CONTROLLER_FORCE_FINISH_INFO = "sbBackupControllerForceFinish";
	
	String SHARED_PREF_FILENAME_RESTORE_CONTROLLER_FORCE_FINISH_INFO = "sbRestoreControllerForceFinish";
	String PREF_KEY_RESTORE_CONTROLLER_FORCE_FINISH_INFO = "RestoreForceFinish";
	/**
	 * These "sbConfigPeriod" keys differ from the "sbBackPeriod" and time keys above, so they name
	 * separate stored entries.
	 */
	String PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_DATE = "sbConfigPeriodDate";
	String PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_HOUR = "sbConfigPeriodHour";
	String PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_MINUTE = "sbConfigPeriodMinute";
	String PREF_KEY_AUTO_BACKUP_CONFIG_FORCE_FINISH_INFO = "ConfigForceFinish";
	
	String EXTRA_CALLER_ACTIVITY = "extra_caller_activity";
	
	/**
	 * Matches the scheme part of a file Uri, as returned by Uri.getScheme().
	 */
	String INTENT_DATA_SCHEME_FILE = "file";
	String ACTION_CHANGE_FONT = "com.android.action.CHANGE_FONT";

}
