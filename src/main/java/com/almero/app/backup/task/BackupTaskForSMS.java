/*
 * Copies every SMS row from the device's SMS provider into the backup database as the first stage
 * of a chain of AsyncTasks. doInBackground checks whether SMS was selected, backupSMS copies the
 * rows inside one transaction while publishing progress in steps of 10, and onPostExecute reports
 * the result to a CallBackToUpdateUI context before starting BackupTaskForMemo with the same
 * database, selection map, UI flag and file struct. Cancellation deletes the backup database files
 * and stops an alarm-driven service instead of chaining on.
 */
package com.almero.app.backup.task;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;

import java.util.HashMap;

public class BackupTaskForSMS extends AsyncTask<Void, Integer, Integer>
{
	/**
	 * Result codes: 0 when SMS rows were copied, 1 when the copy threw, 2 when SMS was not
	 * selected.
	 */
	private static final int fBACKUP_SUCCESS = 0;
	private static final int fBACKUP_FAIL = 1;
	private static final int fBACKUP_EXCEPT = 2;

	private Context gContext = null;
	private sbDBAccess gDB = null;
	private HashMap<Integer, Boolean> mDoBackupMap = null;
	private boolean mNeedToUpdateUI = false;
	private sbBackupFileStruct mBackupFileStruct = null;

	private static final String gTag = BackupTaskForSMS.class.getSimpleName();
	
	public BackupTaskForSMS(Context context, sbDBAccess db, HashMap<Integer, Boolean> doBackupMap, boolean needToUpdateUI, sbBackupFileStruct backupFileStruct)
	{
		super();
		gContext = context;
		gDB = db;
		mDoBackupMap = doBackupMap;
		mNeedToUpdateUI = needToUpdateUI;
		mBackupFileStruct = backupFileStruct;
	}
	
    //Back up SMS if it was selected (backup type 2 is SMS)
    @Override
    protected Integer doInBackground(Void... params)
    {
    	int ret;
		// An unselected SMS item returns code 2 without opening the database, yet the memo stage
		// below still runs.
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_SMS))
		{
			if(backupSMS())
			{
				ret = fBACKUP_SUCCESS;
			}
			else
			{
				ret = fBACKUP_FAIL;
			}
		}
		else
		{
			ret = fBACKUP_EXCEPT;
		}
		return ret;
    }
    
  	//Update UI when the progress level changes during "backupSMS"
	@Override
    protected void onProgressUpdate(Integer... progress)
    {
		Log.d(gTag, "SMS Progress - level : " + progress[0]);
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
		{
			((CallBackToUpdateUI)gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_BACKUP_SMS, progress[0]);
		}
        super.onProgressUpdate(progress);
    }
	
	//Send a result after completing Async task work and start the memo backup
	@Override
    protected void onPostExecute(Integer result)
    {
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
		{
			((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_BACKUP_SMS, result);
		}
		// The memo stage starts here whatever the result, so a failed or skipped SMS copy does not
		// stop later stages.
		System.gc();
		BackupTaskForMemo backupTaskForMemo = new BackupTaskForMemo(gContext, gDB, mDoBackupMap, mNeedToUpdateUI, mBackupFileStruct);
        backupTaskForMemo.execute();
        if(gContext instanceof sbBackupController)
        {
        	((sbBackupController)gContext).setBackupTaskForMemo(backupTaskForMemo);
        }
        super.onPostExecute(result);
    }
	
	@Override
    protected void onCancelled(Integer result)
	{
        // No later stage is chained after a cancel, so the partly written database is removed here
        // and an alarm-driven service stops itself.
        gDB.deleteDBFiles(gDB.sbGetDBFullPath());
        if(gContext instanceof sbAlarmBackupController)
        {
        	((Service)gContext).stopSelf();
        }
        super.onCancelled(result);
	}

	private boolean backupSMS()
	{
	    Cursor ccursor = null;
	    
	    // Reused for every message and cleared after each insert, so no column of one message
	    // carries into the next.
	    ContentValues msmsvalue = new ContentValues();
		boolean success = false;
		
	    try
	    {
		    gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
		    gDB.sbBeginTransaction();
	    	    	
		    // Queries the SMS provider with no projection or selection, so all rows and columns
		    // are returned and the needed ones are picked by name.
		    Uri c1uri = Uri.parse("content://sms");
		    ccursor = gContext.getContentResolver().query(c1uri, null, null, null, null);
		
	        // level is the divisor and value the step; with 3 messages level stays 1 and the loop
	        // publishes 10, 20 and 30, while with 25 messages level is 2 and the first row
	        // publishes 0 because old_value starts at -1.
	        long level = 1;
	        long count = 0;
	        int value = 0;
	        int old_value = -1;
	        long tot = ccursor.getCount();
		    
	        if(tot > 10)
	        {
	        	level = tot/10;
	        }

		    ccursor.moveToFirst();
		    if(ccursor.isAfterLast() == false)
		    {
			    do 
			    {
			    	msmsvalue.put("thread_id", ccursor.getLong(ccursor.getColumnIndex("thread_id")));
			    	msmsvalue.put("address", ccursor.getString(ccursor.getColumnIndex("address")));
			    	msmsvalue.put("person", ccursor.getLong(ccursor.getColumnIndex("person")));
			    	msmsvalue.put("date", ccursor.getLong(ccursor.getColumnIndex("date")));
			    	msmsvalue.put("protocol", ccursor.getLong(ccursor.getColumnIndex("protocol")));
			    	msmsvalue.put("read", ccursor.getLong(ccursor.getColumnIndex("read")));
			    	msmsvalue.put("status", ccursor.getLong(ccursor.getColumnIndex("status")));
			    	msmsvalue.put("type", ccursor.getLong(ccursor.getColumnIndex("type")));
			    	msmsvalue.put("reply_path_present", ccursor.getLong(ccursor.getColumnIndex("reply_path_present")));
			    	msmsvalue.put("subject", ccursor.getString(ccursor.getColumnIndex("subject")));
			    	msmsvalue.put("body", ccursor.getString(ccursor.getColumnIndex("body")));
			    	msmsvalue.put("service_center", ccursor.getString(ccursor.getColumnIndex("service_center")));
			    	msmsvalue.put("locked", ccursor.getLong(ccursor.getColumnIndex("locked")));
			    	msmsvalue.put("error_code", ccursor.getLong(ccursor.getColumnIndex("error_code")));
			    	msmsvalue.put("seen", ccursor.getLong(ccursor.getColumnIndex("seen")));
			    	
			    	gDB.sbInsert(gDB.gTableName_SMS, null, msmsvalue);
			    	msmsvalue.clear();

	            	count++;
	            	value = (int) (count / level);
	            	if(value > 10) value = 10;
	                if(value > old_value)
	                {
	                	publishProgress(value*10);
	                	old_value = value;
	                }
	        	} while(ccursor.moveToNext());
		    }	    
		    // Brings the bar to 100 even when fewer than 10 messages kept the steps lower.
		    publishProgress(100);
	        
		    // The transaction is marked successful only after all rows were inserted; an exception
		    // returns false, and the finally block still runs.
		    gDB.sbSetTransactionSuccessful();
		    gDB.sbEndTransaction();
			
		    success = true;
	    }
	    catch(Exception e)
	    {
	    	return false;
	    }
	    finally
	    {
	    	if(msmsvalue != null)
	    	{
	    		msmsvalue.clear();
	    	}
	    	if(ccursor != null)
	    	{
	    		ccursor.close();
	    	}
			// Ends the transaction and closes the database on both success and failure whenever
			// sbIsDBNotNull reports it present.
			if(gDB != null && gDB.sbIsDBNotNull())
			{
				gDB.sbEndTransaction();
				gDB.sbDBClose();
			}
	    }
	    return success;
	}
}
