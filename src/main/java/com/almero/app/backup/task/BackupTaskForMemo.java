/*
 * Copies the device's notepad data (notes, folders and, on newer models, settings) into the backup
 * database as the second stage of a chain of AsyncTasks. doInBackground checks whether memos were
 * selected, and backupMemo picks one of two provider layouts by device model, copying rows inside
 * one transaction while publishing progress in steps of 10. onPostExecute reports the result to a
 * CallBackToUpdateUI context and then starts SaveBackupFileTask with the same database, selection
 * map, UI flag and file struct, so the stages share one open-and-close database cycle each.
 * Cancellation deletes the backup database files instead of chaining on.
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
import com.almero.app.backup.Utils.sbUtils;

import java.util.HashMap;

public class BackupTaskForMemo extends AsyncTask<Void, Integer, Integer>
{
	/**
	 * Result codes reported through CallBackToUpdateUI.onPostExecute: 0 when the copy finished, 1
	 * when it threw, 2 when memos were not selected and nothing was read.
	 */
	private static final int fBACKUP_SUCCESS = 0;
	private static final int fBACKUP_FAIL = 1;
	private static final int fBACKUP_EXCEPT = 2;

	private Context gContext = null;
	private sbDBAccess gDB = null;
	/**
	 * Keyed by Constants backup-item ids; the same map is forwarded unchanged to
	 * SaveBackupFileTask.
	 */
	private HashMap<Integer, Boolean> mDoBackupMap = null;
	/**
	 * When false, progress is only logged and the result is not reported to the context.
	 */
	private boolean mNeedToUpdateUI = false;
	private sbBackupFileStruct mBackupFileStruct = null;

	private static final String gTag = BackupTaskForMemo.class.getSimpleName();
	
	public BackupTaskForMemo(Context context, sbDBAccess db, HashMap<Integer, Boolean> doBackupMap, boolean needToUpdateUI, sbBackupFileStruct backupFileStruct)
	{
		super();
		gContext = context;
		gDB = db;
		mDoBackupMap = doBackupMap;
		mNeedToUpdateUI = needToUpdateUI;
		mBackupFileStruct = backupFileStruct;
	}
	
	//Back up memos if they were selected (backup type 3 is memo)
	@Override
    protected Integer doInBackground(Void... params)
	{
		int ret;
		// Only a selected memo item opens the database; otherwise the task returns code 2 without
		// touching it.
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_MEMO))
		{
			if(backupMemo())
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
	
	//Update UI when the progress level changes during "backupMemo"
	@Override
    protected void onProgressUpdate(Integer... progress)
    {
		Log.d(gTag, "Memo Progress - level : " + progress[0]);
		// Both the flag and the context type must match, so a context that does not implement
		// CallBackToUpdateUI gets no updates even with the flag set.
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
		{
			((CallBackToUpdateUI)gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_BACKUP_MEMO, progress[0]);
		}
        super.onProgressUpdate(progress);
    }
	
	//Send a result after completing Async task work and start saving the backup file
	@Override
    protected void onPostExecute(Integer result)
    {
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
		{
			((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_BACKUP_MEMO, result);
		}
		// The next stage is created here on the UI thread whatever the result, so a skipped or
		// failed memo copy does not stop the backup file from being saved.
		System.gc();
		SaveBackupFileTask saveBackupFileTask = new SaveBackupFileTask(gContext, gDB, mDoBackupMap, mNeedToUpdateUI, mBackupFileStruct);
		saveBackupFileTask.execute();
        // Hands the running save task to the controller when the context is one, so it holds a
        // reference to the stage now in progress.
        if(gContext instanceof sbBackupController)
        {
        	((sbBackupController)gContext).setSaveBackupFileTask(saveBackupFileTask);
        }
        super.onPostExecute(result);
    }
	
	@Override
    protected void onCancelled(Integer result)
	{
        // onPostExecute is not called after a cancel, so nothing is chained; the partly written
        // database is removed, and an alarm-driven service stops itself because no later stage
        // will.
        gDB.deleteDBFiles(gDB.sbGetDBFullPath());
        if(gContext instanceof sbAlarmBackupController)
        {
        	((Service)gContext).stopSelf();
        }
        super.onCancelled(result);
	}
	
	private boolean backupMemo()
	{
		boolean success = false;
		Cursor pcursor = null;
		Cursor mcursor = null;
		Cursor msetcursor = null;
		
		// The model definition decides which provider layout is read; the older series has
		// different URIs and columns.
		sbUtils util = new sbUtils(gContext);
		
		//The IM-A830 and IM-A840 series use the old notepad providers
		if((util.getModelDefinition() == sbUtils.MODEL_IM_A_830_SERIES) || (util.getModelDefinition() == sbUtils.MODEL_IM_A_840_SERIES))
		{
			// The older path does its own open, transaction and close, and its result is returned
			// directly.
			success = sbBackupMemoAll_OLD_DB();
        }
		else
		{
			// One ContentValues serves every row of all three tables and is cleared after each
			// insert, so a key from one row, such as an optional title, cannot carry into the
			// next.
			ContentValues memovalue = new ContentValues();
			try
			{
				// The database is opened and the transaction begun before any query, so the
				// inserts for notes, folders and settings are committed together.
				gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
				gDB.sbBeginTransaction();
				
	            Uri noteuri = Uri.parse("content://com.almero.app.NotePad/notes");
	            pcursor = gContext.getContentResolver().query(noteuri, null, null, null, null);
	            Uri folderuri = Uri.parse("content://com.almero.app.NotePad/folders");
	            mcursor = gContext.getContentResolver().query(folderuri, null, null, null, null);
	            Uri seturi = Uri.parse("content://com.almero.app.NotePad/settings");
	            msetcursor = gContext.getContentResolver().query(seturi, null, null, null, null);
	            
	            long count = 0;
	            int level = 0;
	            int oldLevel = -1;
	            long tablelevel = 1;
	            // tot includes the settings rows, but only note and folder rows advance count
	            // below, so the settings share of the bar is never reached by the loops.
	            long tot = pcursor.getCount() + mcursor.getCount() + msetcursor.getCount();
	            // With 10 rows or fewer, tablelevel stays 1. Integer division can take the level
	            // past 10 (15 rows give a tablelevel of 1), so the level is capped at 10.
	            if(tot > 10)
	            {
	            	tablelevel = tot/10;
	            }

	            // moveToFirst followed by the isAfterLast check skips an empty cursor; the
	            // do/while would otherwise read from a cursor with no rows.
	            pcursor.moveToFirst();
	            if(pcursor.isAfterLast() == false)
	            {
		            do
		            {
		            	memovalue.put("_id", pcursor.getLong(pcursor.getColumnIndex("_id")));
		            	memovalue.put("folder_index", pcursor.getLong(pcursor.getColumnIndex("folder_index")));
		            	memovalue.put("note", pcursor.getString(pcursor.getColumnIndex("note")));
		            	memovalue.put("font_size", pcursor.getLong(pcursor.getColumnIndex("font_size")));
		            	memovalue.put("modified", pcursor.getString(pcursor.getColumnIndex("modified")));
		            	memovalue.put("sync_id", pcursor.getString(pcursor.getColumnIndex("sync_id")));
		            	memovalue.put("deleted", pcursor.getLong(pcursor.getColumnIndex("deleted")));
		            	// A failure while reading the title only loses that column; the exception
		            	// is printed and the memo row is still inserted.
		            	try 
		            	{
			            	String title = pcursor.getString(pcursor.getColumnIndex("title"));
			            	// Null and empty titles are left out, so such a row has no title key.
			            	if(title != null && title.equals("") == false)
			                {
			            		memovalue.put("title", title);
			                }
		           		} 
		            	catch(Exception e) 
		            	{
		           			e.printStackTrace();
	           			}
		            	
		            	gDB.sbInsert(gDB.gTableName_Memo, null, memovalue);
		            	memovalue.clear();
		            	
		            	count++;
		            	// With 25 rows, tablelevel is 2: count 1 gives level 0 and publishes 0
		            	// because oldLevel starts at -1, count 2 publishes 10, count 20 publishes
		            	// 100, and later rows are capped at 10 and publish nothing; progress is
		            	// sent only when the level rises.
		            	level = (int) (count / tablelevel);
		            	if(level > 10) level = 10;
		                if(level > oldLevel)
		                {
		                	publishProgress(level*10);
		                	oldLevel = level;
		                }
		            }while(pcursor.moveToNext());
	            }
	            
	            mcursor.moveToFirst();
	            if(mcursor.isAfterLast() == false)
	            {
		            do
		            {
		            	memovalue.put("_id", mcursor.getLong(mcursor.getColumnIndex("_id")));
		            	memovalue.put("name", mcursor.getString(mcursor.getColumnIndex("name")));
		            	memovalue.put("arrenge", mcursor.getLong(mcursor.getColumnIndex("arrenge")));
		            	memovalue.put("color", mcursor.getLong(mcursor.getColumnIndex("color")));
		            	memovalue.put("lock", mcursor.getLong(mcursor.getColumnIndex("lock")));
		            	memovalue.put("modified", mcursor.getString(mcursor.getColumnIndex("modified")));
		            	memovalue.put("sort_order", mcursor.getLong(mcursor.getColumnIndex("sort_order")));
		            	memovalue.put("sync_id", mcursor.getString(mcursor.getColumnIndex("sync_id")));
		            	memovalue.put("deleted", mcursor.getLong(mcursor.getColumnIndex("deleted")));

		            	gDB.sbInsert(gDB.gTableName_MemoFolders, null, memovalue);
		            	memovalue.clear();
		            	
		            	count++;
		            	level = (int) (count / tablelevel);
		            	if(level > 10) level = 10;
		                if(level > oldLevel)
		                {
		                	publishProgress(level*10);
		                	oldLevel = level;
		                }
		            }while(mcursor.moveToNext());
	            }
	            
	            msetcursor.moveToFirst();
	            if(msetcursor.isAfterLast() == false)
	            {
		            // Settings rows are inserted without any progress update.
		            do
		            {
		            	memovalue.put("_id", msetcursor.getLong(msetcursor.getColumnIndex("_id")));
		            	memovalue.put("NoteListMode", msetcursor.getLong(msetcursor.getColumnIndex("NoteListMode")));
		            	memovalue.put("SortMode", msetcursor.getLong(msetcursor.getColumnIndex("SortMode")));
		            	memovalue.put("Password_off", msetcursor.getLong(msetcursor.getColumnIndex("Password_off")));
		            	memovalue.put("Password", msetcursor.getString(msetcursor.getColumnIndex("Password")));

		            	gDB.sbInsert(gDB.gTableName_MemoSettings, null, memovalue);
		            	memovalue.clear();
		            }while(msetcursor.moveToNext());
	            }
	            
	            // Forces a final 100 when the loops stopped short; for example 8 notes, no folders
	            // and 2 settings give tot 10 and tablelevel 1, so count ends at 8 and the last
	            // step published is 80.
	            publishProgress(100);
	            
	            // The transaction is marked successful only after all three tables were inserted;
	            // an exception before this jumps to the catch with the transaction unmarked and
	            // backupMemo returns false.
	            gDB.sbSetTransactionSuccessful();
				gDB.sbEndTransaction();
				success = true;
			}
			catch(Exception e)
			{
	   	         success = false;
			}
			finally
			{
				if(memovalue != null)
				{
					memovalue.clear();
				}
				if(pcursor != null)
				{
					pcursor.close();
				}
				if(mcursor != null)
				{
					mcursor.close();
				}
				if(msetcursor != null)
				{
					msetcursor.close();
				}
				// Runs on success and on failure, ending the transaction and closing the database
				// whenever sbIsDBNotNull reports it present.
				if(gDB != null && gDB.sbIsDBNotNull())
				{
					gDB.sbEndTransaction();
					gDB.sbDBClose();
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Copies the older notepad layout, notes and folders with their own columns, using the same
	 * transaction and progress scheme as backupMemo; returns true only when both tables were
	 * copied and committed.
	 */
	public boolean sbBackupMemoAll_OLD_DB()
	{
		boolean ret;
		Cursor pcursor = null;
		Cursor mcursor = null;
		ContentValues memovalue = new ContentValues();
		try
		{
			gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
			gDB.sbBeginTransaction();
			
            Uri muri = Uri.parse("content://com.almero.app.notepad/Notepad");
            pcursor = gContext.getContentResolver().query(muri, null, null, null, null);
            Uri puri = Uri.parse("content://com.almero.app.notepadfolder/NotepadFolder");
            mcursor = gContext.getContentResolver().query(puri, null, null, null, null);
            
            long count = 0;
            int level = 0;
            int oldLevel = -1;
            long tablelevel = 1;
            // Both cursors advance count here, so with tot of 10 or more the loops reach level 10
            // on the last row; with fewer, for example 5 rows, the loops end at 50 and the publish
            // below supplies 100.
            long tot = pcursor.getCount() + mcursor.getCount();
            if(tot > 10)
            {
            	tablelevel = tot/10;
            }

            pcursor.moveToFirst();
            if(pcursor.isAfterLast() == false)
            {
	            do
	            {
	            	memovalue.put("_id", pcursor.getLong(pcursor.getColumnIndex("_id")));
	            	memovalue.put("key", pcursor.getString(pcursor.getColumnIndex("key")));
	            	memovalue.put("text", pcursor.getString(pcursor.getColumnIndex("text")));
	            	memovalue.put("time", pcursor.getLong(pcursor.getColumnIndex("time")));
	            	memovalue.put("sync_id", pcursor.getString(pcursor.getColumnIndex("sync_id")));
	            	memovalue.put("deleted", pcursor.getLong(pcursor.getColumnIndex("deleted")));
	
	            	gDB.sbInsert(gDB.gTableName_Memo, null, memovalue);
	            	memovalue.clear();
	            	
	            	count++;
	            	level = (int) (count / tablelevel);
	            	if(level > 10) level = 10;
	                if(level > oldLevel)
	                {
	                	publishProgress(level*10);
	                	oldLevel = level;
	                }
	            }while(pcursor.moveToNext());
            }
            
            mcursor.moveToFirst();
            if(mcursor.isAfterLast() == false)
            {
	            do
	            {
	            	memovalue.put("_id", mcursor.getLong(mcursor.getColumnIndex("_id")));
	            	memovalue.put("key", mcursor.getString(mcursor.getColumnIndex("key")));
	            	memovalue.put("name", mcursor.getString(mcursor.getColumnIndex("name")));
	            	memovalue.put("color", mcursor.getLong(mcursor.getColumnIndex("color")));
	            	memovalue.put("sort", mcursor.getString(mcursor.getColumnIndex("sort")));
	            	memovalue.put("sync_id", mcursor.getString(mcursor.getColumnIndex("sync_id")));
	            	memovalue.put("modi_time", mcursor.getLong(mcursor.getColumnIndex("modi_time")));
	            	memovalue.put("deleted", mcursor.getLong(mcursor.getColumnIndex("deleted")));
	            	
	            	gDB.sbInsert(gDB.gTableName_MemoFolders, null, memovalue);
	            	memovalue.clear();
	            	
	            	count++;
	            	level = (int) (count / tablelevel);
	            	if(level > 10) level = 10;
	                if(level > oldLevel)
	                {
	                	publishProgress(level*10);
	                	oldLevel = level;
	                }
	            }while(mcursor.moveToNext());
            }
            
            publishProgress(100);
            gDB.sbSetTransactionSuccessful();
			gDB.sbEndTransaction();
			
			pcursor.close();
			mcursor.close();
			gDB.sbDBClose();
			
			ret = true;
		}
		catch(Exception e)
		{
   	        // Returning from the catch still runs the finally block, so the cursors and database
   	        // are closed on failure as well.
   	        return false;
		}
		finally
		{
			if(memovalue != null)
			{
				memovalue.clear();
			}
			if(pcursor != null)
			{
				pcursor.close();
			}
			if(mcursor != null)
			{
				mcursor.close();
			}
			if(gDB != null && gDB.sbIsDBNotNull())
			{
				gDB.sbEndTransaction();
				gDB.sbDBClose();
			}
		}
		return ret;
	}
}
