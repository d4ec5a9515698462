/*
 * Copies the call log rows from the backup database into the system call log and then always
 * starts RestoreTaskForSMS, whatever the result. doInBackground restores only when the call log
 * item is selected and returns success, fail, or a third code when it was not selected.
 * restoreCalllog opens the database held by gDB, reads its call log table inside a transaction,
 * inserts each row through the content resolver and publishes progress in steps of 10 percent.
 * onProgressUpdate and onPostExecute forward progress and result to a CallBackToUpdateUI context
 * when UI updates were requested.
 */
package com.almero.app.backup.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.FileController.sbFileController;

import java.util.HashMap;

public class RestoreTaskForCalllog extends AsyncTask<Void, Integer, Integer> {
	private static final String gTag = RestoreTaskForCalllog.class.getSimpleName(); 
	
	private Context gContext = null;
	private sbDBAccess gDB = null;
	private HashMap<Integer, Boolean> mDoBackupMap = null;
	private boolean mNeedToUpdateUI;
	private String mBackupFilePath = null;
	private String mBackupFileName = null;
	
	private static final int fRESTORE_SUCCESS = 0;
	private static final int fRESTORE_FAIL = 1;
	/**
	 * Returned when the call log was not selected for restore.
	 */
	private static final int fRESTORE_EXCEPT = 2;
	
	public RestoreTaskForCalllog(Context context, sbDBAccess db, HashMap<Integer, Boolean> map, boolean needToUpdateUI, String backupFilePath, String backupFileName) {
		this.gContext = context;
		this.gDB = db;
		this.mDoBackupMap = map;
		this.mNeedToUpdateUI = needToUpdateUI;
		this.mBackupFilePath = backupFilePath;
		this.mBackupFileName = backupFileName;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		boolean bRestore;
					
		int ret = fRESTORE_FAIL;
		
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_CALLLOG)) {
			bRestore = restoreCalllog();
			ret = bRestore ? fRESTORE_SUCCESS : fRESTORE_FAIL;
		} else {
			ret = fRESTORE_EXCEPT;
		}

		return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is a percentage from 0 to 100 in steps of 10, sent by restoreCalllog.
		Log.d(gTag, "Call Log Progress - level : " + values[0]);
		
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI) {
			((CallBackToUpdateUI)gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_RESTORE_CALLLOG, values[0]);
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
			((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_RESTORE_CALLLOG, result);
		
		System.gc();
		// The SMS task is started on every outcome, so a failed or skipped call log restore does
		// not stop the chain.
		RestoreTaskForSMS restoreTaskForSMS = new RestoreTaskForSMS(gContext, gDB, mDoBackupMap, mNeedToUpdateUI, mBackupFilePath, mBackupFileName);
		restoreTaskForSMS.execute();
		
		if(gContext instanceof sbRestoreController)
			((sbRestoreController)gContext).setRestoreTaskForSMS(restoreTaskForSMS);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled(Integer result) {
		// Cancelling removes the decrypted ".sql" file written by ReadBackupFileTask.
		sbFileController.removeSqlFile(gContext, mBackupFilePath, mBackupFileName);
		
		super.onCancelled(result);
	}
	
	/*
	 * copy the call log rows of the backup database into the system call log
	 */
	private boolean restoreCalllog() {
		boolean bRet = true;
		
		ContentValues cv = null;
		Cursor cursor = null;
		cv = new ContentValues();
		Uri uri = CallLog.Calls.CONTENT_URI;
		
		try {
			// The database path comes from gDB itself; the transaction opened here is closed in
			// the finally block.
			this.gDB.sbOpenDataBase(this.gDB.sbGetDBFullPath());
			this.gDB.sbBeginTransaction();
			
			cursor = this.gDB.sbQuery(gDB.gTableName_CallLog, null, null, null, null, null, null);
			long count = 0, countLevel = 0;
			long cursorCount = cursor.getCount(); 
			
			// countLevel is how many rows make up one tenth of the total. For 25 rows it is 2;
			// with 10 or fewer rows it is 1.
			if(cursorCount > 10)
				countLevel = cursorCount / 10;
			else
				countLevel = 1;

			int prevProgressValue = -1;
			
			for(cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {
				try {
					// Failing to read any of these columns goes to the outer catch, which marks
					// the restore failed and stops the loop.
					cv.put("number", cursor.getString(cursor.getColumnIndex("number")));
					cv.put("date", cursor.getLong(cursor.getColumnIndex("date")));
					cv.put("duration", cursor.getLong(cursor.getColumnIndex("duration")));
					cv.put("type", cursor.getLong(cursor.getColumnIndex("type")));
					cv.put("new", cursor.getLong(cursor.getColumnIndex("new")));
					cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
					cv.put("numbertype", cursor.getLong(cursor.getColumnIndex("numbertype")));
					cv.put("numberlabel", cursor.getString(cursor.getColumnIndex("numberlabel")));
					
					// These columns are optional in the backup. A missing column is logged and
					// skipped, an empty one (a call log without it) is left out, and the row is
					// still inserted.
					try {
						if(!cursor.isNull(cursor.getColumnIndex("type_ex")))
							cv.put("type_ex", cursor.getLong(cursor.getColumnIndex("type_ex")));
					} catch(Exception e) {
						Log.d(gTag, "Call Log Progress - Field not found type_ex");
					}

					try {
						if(!cursor.isNull(cursor.getColumnIndex("feature")))
							cv.put("feature", cursor.getLong(cursor.getColumnIndex("feature")));
					} catch(Exception e) {
						Log.d(gTag, "Call Log Progress - Field not found feature");
					}
					
					try {
						if(!cursor.isNull(cursor.getColumnIndex("msgid")))
							cv.put("msgid", cursor.getLong(cursor.getColumnIndex("msgid")));
					} catch(Exception e) {
						Log.d(gTag, "Call Log Progress - Field not found msgid");
					}
					
					try {
						if(!cursor.isNull(cursor.getColumnIndex("msgtype")))
							cv.put("msgtype", cursor.getString(cursor.getColumnIndex("msgtype")));
					} catch(Exception e) {
						Log.d(gTag, "Call Log Progress - Field not found msgtype");
					}
					
					try {
						if(!cursor.isNull(cursor.getColumnIndex("roaming")))
							cv.put("roaming", cursor.getLong(cursor.getColumnIndex("roaming")));
					} catch(Exception e) {
						Log.d(gTag, "Call Log Progress - Field not found roaming");
					}
					
					try {
						if(!cursor.isNull(cursor.getColumnIndex("grouptype")))
							cv.put("grouptype", cursor.getLong(cursor.getColumnIndex("grouptype")));
					} catch(Exception e) {
						Log.d(gTag, "Call Log Progress - Field not found grouptype");
					}
					
					try {
						gContext.getContentResolver().insert(uri, cv);
						// Clearing after each insert keeps optional columns from a previous row
						// out of the next one.
						cv.clear();
						
						count++;
						// With 25 rows and countLevel 2, row 1 gives 0, row 2 gives 1 and row 20
						// gives 10; rows 21 to 25 give 10 and 12, capped at 10. With 5 rows,
						// progress reaches only 5 here.
						int progressValue = (int) (count / countLevel);
						
						if(progressValue > 10)
							progressValue = 10;
						
						// A value is published only when it rises, so each step from 0 to 100
						// percent is sent once; 0 goes out after the first row.
						if(progressValue > prevProgressValue) {
							publishProgress(progressValue * 10);
							prevProgressValue  = progressValue;
						}
						
					} catch(Exception e) {
						// A failed insert ends the loop with failure; rows inserted before it stay
						// in the system call log.
						bRet = false;
						break;
					}
				} catch(Exception e) {
					bRet = false;
					break;
				}	
			}
			
			// commit only when every row was restored
			if(bRet) {
				// The final 100 covers tables with 10 or fewer rows, where the loop stops short of
				// 10.
				publishProgress(100);
				this.gDB.sbSetTransactionSuccessful();
				this.gDB.sbEndTransaction();
			}
			
		} catch(Exception e) {
			bRet = false;
			
		} finally {
			// Runs on every path: the cursor is closed and the database is closed when gDB reports
			// it is open.
			if(cv != null)
				cv.clear();
			
			if(cursor != null)
				cursor.close();
			
			if(this.gDB != null && this.gDB.sbIsDBNotNull()) {
				this.gDB.sbEndTransaction();
				this.gDB.sbDBClose();
			}
		}
		
		return bRet;
	}

}
