/*
 * Runs an automatic backup each time the service is started. The saved settings are loaded, and
 * the run goes ahead only if today matches the configured period, no backup or restore is marked
 * as running, the battery level is at least 30 and the chosen storage has more than the minimum
 * free space. If all of these hold, it sets the busy flag, fills in the file name, path and
 * per-kind flags, and builds the database object and the file struct. It then executes the contact
 * task. onDestroy clears the busy flag again.
 */
package com.almero.app.backup.Controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.almero.app.backup.Backup.sbNowBackupOrRestoreDoingCheck;
import com.almero.app.backup.Config.sbConfigData;
import com.almero.app.backup.Config.sbConfigOption;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.FileController.sbSDMemoryManage;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;
import com.almero.app.backup.task.BackupTaskForCalllog;
import com.almero.app.backup.task.BackupTaskForContact;
import com.almero.app.backup.task.BackupTaskForMemo;
import com.almero.app.backup.task.BackupTaskForSMS;
import com.almero.app.backup.task.SaveBackupFileTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class sbAlarmBackupController extends Service {
	
	private static final String gTag = sbAlarmBackupController.class.getSimpleName();
	
	Context gContext;
	
	// db access class declaring
	sbDBAccess gDB;
	sbUtils gSbUtil;
	sbSDMemoryManage gSdManage;
	sbConfigOption gSbConfigOption;
	sbConfigData gBackupConfigData;
	
	private BackupTaskForContact mBackupTaskForContact;
	private BackupTaskForCalllog mBackupTaskForCalllog;
	private BackupTaskForSMS mBackupTaskForSMS;
	private BackupTaskForMemo mBackupTaskForMemo;

	private SaveBackupFileTask mSaveBackupFileTask;
	
	sbNowBackupOrRestoreDoingCheck gNowSomeThingDoingChk;
	
	// add field values for backup file metadata write
	String gBackupFilePath;
	String gBackupFileName;
	String gAccountName;
	String gBackupDate;
	boolean gBackupIsInternalSD;
	int gFileSize;
	
	StringBuffer gBuf;
	
	//add for Backup on or off state
	boolean gCheckContact;
	boolean gCheckCallLog;
	boolean gCheckSMS;
	boolean gCheckMemo;
	//add for backup result getting
	boolean gResult;
	
	//key = dbType
	//value = true is backup
	private HashMap<Integer, Boolean> mDoBackupMap;
	private sbBackupFileStruct mBackupFileStruct;
	
	@Override
	public void onCreate() {
		Log.d(gTag, "onCreate() - start");
		
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		Log.d(gTag, "onStartCommand() - start");
		
		initNStartBackup();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void initNStartBackup(){
		gContext = this;
		
		gSbConfigOption = new sbConfigOption(gContext);
		// Settings must be loaded before sbNowIsBackupTime, because that method reads the period
		// type and dates from gBackupConfigData.
		gBackupConfigData = gSbConfigOption.sbLoadBackupOption();

		if (sbNowIsBackupTime()) {
			gNowSomeThingDoingChk = new sbNowBackupOrRestoreDoingCheck(this);
			
			gSbUtil = new sbUtils(gContext);
			// Both helpers must exist before sbAlarmDataInit, which takes the date and file name
			// from sbUtils and the path from sbSDMemoryManage.
			gSdManage = new sbSDMemoryManage(gSbUtil.sbGetAndroidVerInt());
			
			// auto Backup can be worked if battery level is over 30%
			if ( (!gNowSomeThingDoingChk.sbGetNowBackupOrRestoreDoingCheck()) && gSbUtil.sbGetBatteryState()>=30 ) {
				
				long tFreeSize;
				
				// Any storage option other than STORAGE_INTENAL is treated as SD.
				if ( gBackupConfigData.getSbStorageOption()==sbConfigData.STORAGE_INTENAL ) {
					tFreeSize = gSdManage.sbGetInternalFreeSize();
				} else {
					tFreeSize = gSdManage.sbGetSDMemoryFreeSize();
				}
				
				// Free space must be strictly greater than the minimum; an equal amount is
				// refused.
				if ( tFreeSize > sbSDMemoryManage.gMinFreeSizeToBackup) {
					// The flag is set before any task starts, so the running check above sees it
					// on a later start; onDestroy resets it.
					gNowSomeThingDoingChk.sbSetNowBackupOrRestoreDoingCheck(true);
					
					// Order matters: sbAlarmDataInit fills the path, name and flags that
					// sbPrepareBackup reads, and backupStart needs the map, database object and
					// struct built there.
					sbAlarmDataInit();

					sbPrepareBackup();
					
					backupStart();
				} else {
					Log.e(gTag, "Auto Backup Do Not Work - reason : free memory = " + tFreeSize);				
				}
			} else {
				Log.e(gTag, "Auto Backup Do Not Work - reason : Is now doing something ? = " + gNowSomeThingDoingChk.sbGetNowBackupOrRestoreDoingCheck() +
					    ", battery state = "+gSbUtil.sbGetBatteryState() );
			}
		} else {
			Log.e(gTag, "Auto Backup Do Not Work - reason : It's Not backup time!!");
		}
	}
	/*
	 * this function is checking now time is backup time
	 * 
	 *  check 1. is it day ?
	 *  check 2. is it date of month ?
	 *  
	 *  return true : it's backup time
	 *  return false : it's not backup time.
	 */
	public boolean sbNowIsBackupTime() {
		// Starts false, so an empty date list, or a period type that is none of daily, weekly or
		// monthly, means it is not backup time.
		boolean tResult = false;
		 
		final Calendar tCalendar = Calendar.getInstance();
		
		final ArrayList<Integer> tBackPeriodDate = gBackupConfigData.getSbBackPeriodDate();
		
		//today period, 매일
		if (gBackupConfigData.getSbBackPeriodType() == sbConfigData.PERIOD_TYPE_DAILY) {
			tResult = true;
		} else {
			//weekly period, 요일 지정
			if (gBackupConfigData.getSbBackPeriodType() == sbConfigData.PERIOD_TYPE_WEEKLY) {
				// stored day index is one less than Calendar.DAY_OF_WEEK
				for ( int i=0; i<tBackPeriodDate.size(); i++) {
					// Example: a stored 0 matches Sunday (DAY_OF_WEEK 1), and a stored 6 matches
					// Saturday (7).
					if ( tCalendar.get(Calendar.DAY_OF_WEEK) == tBackPeriodDate.get(i)+1 ) {
						tResult = true;
						break;
					}
				}
			} else {
				//monthly period, 일 단위
				if (gBackupConfigData.getSbBackPeriodType() == sbConfigData.PERIOD_TYPE_MONTHLY) {
					for ( int i=0; i<tBackPeriodDate.size(); i++) {
						// Calendar.DATE counts from 1, so a stored 0 means the 1st of the month
						// and a stored 14 means the 15th.
						if ( tCalendar.get(Calendar.DATE) == tBackPeriodDate.get(i)+1 ) {
							tResult = true;
							break;
						}
					}
				}
			}
		}
		
		return tResult;				 
	}
	
	public void sbAlarmDataInit() {
		
		gBackupDate = gSbUtil.sbGetBackupDate(false);
		// The name ends in ".sql" here; sbPrepareBackup swaps that for ".sbf" to name the saved
		// file.
		gBackupFileName = gSbUtil.sbGetBackupDate(true) + Constants.FILENAME_SUFFIX_AUTO_BACKUP+".sql";
		gBackupFilePath = gSdManage.sbGetPath(gBackupConfigData.getSbStorageOption());
		
		gBackupIsInternalSD = gBackupConfigData.getSbStorageOption()==sbConfigData.STORAGE_INTENAL ? true : false;
		
		// Entries are read as 0 contact, 1 call log, 2 SMS, 3 memo, so the list needs at least
		// four entries.
		final ArrayList<Integer> tBackupFactor = gBackupConfigData.getSbBackFactorOptionWithArray(); 
		
		// A factor value of TRUE means that data type is included in the backup.
		gCheckContact = tBackupFactor.get(0)==sbConfigData.TRUE ? true : false;
		gCheckCallLog = tBackupFactor.get(1)==sbConfigData.TRUE ? true : false;
		gCheckSMS = tBackupFactor.get(2)==sbConfigData.TRUE ? true : false;
		gCheckMemo = tBackupFactor.get(3)==sbConfigData.TRUE ? true : false;
	}
	
    @Override
    public void onDestroy() {
    	
    	Log.d(gTag, "onDestroy() - start");
                
        // Null when the run stopped at the backup-time check, because the check object is created
        // only after that test passes.
        if (gNowSomeThingDoingChk != null)
            gNowSomeThingDoingChk.sbSetNowBackupOrRestoreDoingCheck(false);
        
        gNowSomeThingDoingChk = null;
        gSbUtil = null;
        gSdManage = null;
        gSbConfigOption = null;
        gBackupConfigData = null;
        gBackupFilePath = null;
        gBackupFileName = null;
        gAccountName = null;
        gBackupDate = null;
        
        super.onDestroy();
    }
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start requests.
		return null;
	}
	
    private void sbPrepareBackup(){
		//init backup prepare
		mDoBackupMap = new HashMap<Integer, Boolean>();
		// Keys are Constants item ids, and each value says whether that kind is included. Memo
		// maps to false whenever memoPackageCheck failed at load time.
		mDoBackupMap.put(Constants.BACKUP_ITEM_CONTACT, gCheckContact);
		mDoBackupMap.put(Constants.BACKUP_ITEM_CALLLOG, gCheckCallLog);
		mDoBackupMap.put(Constants.BACKUP_ITEM_SMS, gCheckSMS);
		mDoBackupMap.put(Constants.BACKUP_ITEM_MEMO, gCheckMemo);
		
		gDB = new sbDBAccess(gBackupFilePath, gBackupFileName, gContext);
		
		//make Save file name
		final String savedFileName = gBackupFileName.replace(".sql", ".sbf");
		
		mBackupFileStruct = new sbBackupFileStruct();
		mBackupFileStruct.sbInitBackupFileStruct(
			savedFileName, 				// added file name
			gBackupFilePath, 			// added file path
			gBackupDate, 				// added file backupdate
			gFileSize, 					// added file size
			gAccountName, 				// added account name
			gSbUtil.sbGetMyPhoneModel(), 			// added phone model
			gSbUtil.sbGetMyPhoneBuildVer(), 		// added phone version
			gBackupIsInternalSD, 		// added storage is internal or external
			true,  						// added is auto backup, if it false is manual(user) backup
			gCheckContact, 				// added backup factor state
			gCheckCallLog, 
			gCheckSMS, 
			gCheckMemo);
	}
	
	/**
	 * Only the contact task is created and executed here, with the map, the database object, false
	 * and the struct.
	 */
	private void backupStart(){
		mBackupTaskForContact = 
			new BackupTaskForContact(gContext, gDB, mDoBackupMap, false, mBackupFileStruct);
		
		mBackupTaskForContact.execute();
	}
	
	/**
	 * These setters only store task references passed in from outside this class.
	 */
	public void setBackupTaskForCalllog(BackupTaskForCalllog backupTaskForCalllog) {
		mBackupTaskForCalllog = backupTaskForCalllog;
	}

	public void setBackupTaskForSMS(BackupTaskForSMS backupTaskForSMS) {
		mBackupTaskForSMS = backupTaskForSMS;
	}

	public void setBackupTaskForMemo(BackupTaskForMemo backupTaskForMemo) {
		mBackupTaskForMemo = backupTaskForMemo;
	}

	public void setSaveBackupFileTask(SaveBackupFileTask saveBackupFileTask) {
		mSaveBackupFileTask = saveBackupFileTask;
	}
}
