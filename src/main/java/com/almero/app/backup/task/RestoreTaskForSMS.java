/*
 * Restores SMS messages from a backup database table into the device SMS provider on a background
 * thread, then starts the memo restore. doInBackground runs restoreSMS only when the SMS item is
 * flagged in the shared selection map. restoreSMS reports progress in tenths, and onProgressUpdate
 * forwards it to the context when the context implements CallBackToUpdateUI. onPostExecute reports
 * the result, then creates and executes a RestoreTaskForMemo with the same database, map, UI flag
 * and file location, whatever the result. A cancel skips that hand-off and instead passes the
 * backup path and name to removeSqlFile.
 */
package com.almero.app.backup.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.FileController.sbFileController;

import java.util.HashMap;

public class RestoreTaskForSMS extends AsyncTask<Void, Integer, Integer> {
    
	private static final String gTag = RestoreTaskForSMS.class.getSimpleName();

	/**
	 * Result codes passed to the UI callback. fRESTORE_EXCEPT is the code returned when SMS was
	 * not selected.
	 */
	private static final int fRESTORE_SUCCESS = 0x00;
	private static final int fRESTORE_FAIL = 0x01;
	private static final int fRESTORE_EXCEPT = 0x02;
	
	private Context gContext;
	private sbDBAccess gDB;
	private HashMap<Integer, Boolean> mDoBackupMap;
	private boolean mNeedToUpdateUI;
	private String mBackupFilePath;
	private String mBackupFileName;
	
	public RestoreTaskForSMS(Context pContext, 
			                 sbDBAccess pDB, 
			                 HashMap<Integer, Boolean> pDoBackupMap, 
			                 boolean pNeedToUpdateUI,
			                 String pBackupFilePath,
			                 String pBackupFileName) {
		super();
		gContext = pContext;
		gDB = pDB;
		mDoBackupMap = pDoBackupMap;
		mNeedToUpdateUI = pNeedToUpdateUI;
		mBackupFilePath = pBackupFilePath;
		mBackupFileName = pBackupFileName;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays fRESTORE_EXCEPT when the SMS entry is false, which keeps a skipped restore
		// distinct from both success and failure.
		int tResult = fRESTORE_EXCEPT;
		if (mDoBackupMap.get(Constants.BACKUP_ITEM_SMS)) {
			if (restoreSMS() == true) {
				tResult = fRESTORE_SUCCESS;
			} else {
				tResult = fRESTORE_FAIL;
			}
		}
		return tResult;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(gTag, "SMS Progress - level : " + values[0]);
		
		if (mNeedToUpdateUI) {
			if (gContext instanceof CallBackToUpdateUI) {
				((CallBackToUpdateUI)gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_RESTORE_SMS, values[0]);
			}
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		if (mNeedToUpdateUI) {
			if (gContext instanceof CallBackToUpdateUI) {
				((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_RESTORE_SMS, result);
			}
		}
		
		System.gc();
		
		// Runs after success, failure or a skipped SMS restore alike, passing on the same
		// selection map and backup location.
		RestoreTaskForMemo tRestoreTaskForMemo = new RestoreTaskForMemo(gContext, gDB, mDoBackupMap, mNeedToUpdateUI, mBackupFilePath, mBackupFileName);
		tRestoreTaskForMemo.execute();
		if (gContext instanceof sbRestoreController) { 
			((sbRestoreController)gContext).setRestoreTaskForMemo(tRestoreTaskForMemo);
		}
		
		super.onPostExecute(result);
	}
	
	protected void onCancelled(Integer result) {
		// AsyncTask calls onCancelled instead of onPostExecute, so a cancelled SMS restore never
		// chains the memo task.
		sbFileController.removeSqlFile(gContext, mBackupFilePath, mBackupFileName);
		super.onCancelled(result);
	}
	
	private boolean restoreSMS() {
	    
		boolean tResult = false;
		ContentValues tValues = new ContentValues();
		Cursor tReadCursor = null;
		
		try {
			
			// The transaction is opened before the query, and the finally block ends it and closes
			// the database on both the success and the failure path.
			gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
			gDB.sbBeginTransaction();
			
			Uri tURI = Uri.parse("content://sms");
			tReadCursor = gDB.sbQuery(gDB.gTableName_SMS, null, null, null, null, null, null);
			
			// progress is reported in ten steps
			long tReadCount = 0;
			// The gauge is the number of rows per tenth. With 25 rows the gauge is 2: rows 1, 2, 4
			// … 20 raise the level to 0, 1, 2 … 10 and publish 0, 10 … 100. Rows 21 to 25 give 10
			// to 12, which is capped at 10, so they publish nothing. With 10 rows or fewer the
			// gauge is 1, so the first row publishes 10 and 0 is never sent.
			long tProgressGauge = tReadCursor.getCount() > 10 ? (tReadCursor.getCount() / 10) : 1;
			int tProgressCount = 0;
			int tProgressLevel = -1;
			
			for (tReadCursor.moveToFirst();!tReadCursor.isAfterLast();tReadCursor.moveToNext()) {
				
				tValues.put("address", tReadCursor.getString(tReadCursor.getColumnIndex("address")));
				tValues.put("person", tReadCursor.getLong(tReadCursor.getColumnIndex("person")));
				tValues.put("date", tReadCursor.getLong(tReadCursor.getColumnIndex("date")));
				tValues.put("protocol", tReadCursor.getLong(tReadCursor.getColumnIndex("protocol")));
				tValues.put("read", tReadCursor.getLong(tReadCursor.getColumnIndex("read")));
				tValues.put("status", tReadCursor.getLong(tReadCursor.getColumnIndex("status")));
				tValues.put("type", tReadCursor.getLong(tReadCursor.getColumnIndex("type")));
				tValues.put("reply_path_present", tReadCursor.getLong(tReadCursor.getColumnIndex("reply_path_present")));
				tValues.put("subject", tReadCursor.getString(tReadCursor.getColumnIndex("subject")));
				tValues.put("body", tReadCursor.getString(tReadCursor.getColumnIndex("body")));
				tValues.put("service_center", tReadCursor.getString(tReadCursor.getColumnIndex("service_center")));
				tValues.put("locked", tReadCursor.getLong(tReadCursor.getColumnIndex("locked")));
				tValues.put("error_code", tReadCursor.getLong(tReadCursor.getColumnIndex("error_code")));
				tValues.put("seen", tReadCursor.getLong(tReadCursor.getColumnIndex("seen")));
				
				gContext.getContentResolver().insert(tURI, tValues);
				tValues.clear();
				
				++tReadCount;
				tProgressCount = (int)(tReadCount / tProgressGauge);
				if (tProgressCount > 10) {
					tProgressCount = 10;
				}
				if (tProgressCount > tProgressLevel) {
					tProgressLevel = tProgressCount;
					publishProgress(tProgressLevel*10);
				}
				
			}
			
			// The final 100 is sent even if the loop already published it, and it is the only
			// progress an empty table produces.
			publishProgress(100);

			// This is reached only after every row has been inserted. An exception jumps straight
			// to the catch and leaves the transaction unmarked.
			gDB.sbSetTransactionSuccessful();
			
			gDB.sbEndTransaction();
			
			tResult = true;
			
		} catch(Exception e) {
			// Any exception, including a null cursor failing at getCount, becomes false and so
			// fRESTORE_FAIL.
			tResult = false;
		}
	
		finally
		{
			
			if (tValues != null) {
				tValues.clear();
			}
			
			if (tReadCursor != null) {
				tReadCursor.close();
			}
			
			// Runs whether the restore succeeded or failed, after the cursor is closed.
			if ((gDB != null) && (gDB.sbIsDBNotNull() == true)) {
			    gDB.sbEndTransaction();
				gDB.sbDBClose();
			}
		}
		
		return tResult;
	}
}
