/*
 * Copies memo folders, their notes and memo settings from the database that gDB opens into the
 * device's note-pad content providers, running on an AsyncTask background thread. doInBackground
 * checks the memo entry of the selection map; restoreMemo then takes a key-based path for two
 * model series, or an id-based path followed by a settings pass. Each path opens gDB and begins a
 * transaction, walks the folder table and copies each folder's notes, publishing progress in steps
 * of ten percent. onPostExecute and onCancelled both delete the backup SQL file, after the UI
 * callback where one is wanted.
 */
package com.almero.app.backup.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.Utils.sbUtils;

import java.util.HashMap;

public class RestoreTaskForMemo extends AsyncTask<Void,Integer,Integer> {

	private static final String gTag = RestoreTaskForMemo.class.getSimpleName();	
	private Context gContext = null;
	private sbDBAccess gDB;
	/**
	 * Result codes returned by doInBackground: 0 when the restore returned true, 1 when it
	 * returned false, 2 when memo was not selected in the map.
	 */
	private static final int fRESTORE_SUCCESS = 0;
	private static final int fRESTORE_FAIL= 1;
	private static final int fRESTORE_EXCEPT = 2;
	
	/**
	 * UI callbacks are forwarded only when this is true and the context also implements
	 * CallBackToUpdateUI.
	 */
	private boolean mNeedToUpdateUI;
	/**
	 * Keyed by backup item constant; only the BACKUP_ITEM_MEMO entry is read, and it must be
	 * present because a null Boolean fails when unboxed in the if test.
	 */
	private HashMap<Integer, Boolean> mDoBackupMap = null;
	
	/**
	 * Location of the backup SQL file, removed once the task finishes or is cancelled.
	 */
	private String mBackupFilePath;
	private String mBackupFileName;
	
	public RestoreTaskForMemo (Context context, sbDBAccess db, HashMap<Integer, Boolean> DoBackupMap, boolean NeedToUpdateUI, String BackupFilePath, String BackupFileName) {
		gContext = context;
		gDB = db;
		mDoBackupMap = DoBackupMap;
		mNeedToUpdateUI = NeedToUpdateUI;
		mBackupFilePath = BackupFilePath;
		mBackupFileName = BackupFileName;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// Starts as failure so any path that sets nothing reports failure.
		int result = fRESTORE_FAIL;
		// 3 is the memo backup type
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_MEMO)){			
			if(restoreMemo()){
				result = fRESTORE_SUCCESS;
			}else{
				result = fRESTORE_FAIL;
			}
		} else {
			// A distinct code lets the caller tell "memo not selected" apart from "restore
			// failed".
			result = fRESTORE_EXCEPT;
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// values[0] is a percentage from 0 to 100 in steps of ten, as sent by the restore loops.
		Log.d(gTag, "Memo Progress - level : " + values[0]);
		
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI) {
			((CallBackToUpdateUI) gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_RESTORE_MEMO, values[0]);
		}
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI) {
			((CallBackToUpdateUI) gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_RESTORE_MEMO, result);
		}
		
		System.gc();
		// The file is removed whatever the result, and only after the UI has been told.
		sbFileController.removeSqlFile(gContext, mBackupFilePath, mBackupFileName);		
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled(Integer result) {
		// A cancelled task does not get onPostExecute, so the file must also be removed here.
		sbFileController.removeSqlFile(gContext, mBackupFilePath, mBackupFileName);
		super.onCancelled(result);
	}

	private boolean restoreMemo(){	
		
		sbUtils sbUtil = new sbUtils(gContext);		
		// the IM-A830 and IM-A840 series use the old memo database layout
		if(sbUtils.MODEL_IM_A_830_SERIES == sbUtil.getModelDefinition()||sbUtils.MODEL_IM_A_840_SERIES == sbUtil.getModelDefinition()){
			return sbRestoreMemoAll_OLD_DB();
		} else{
			boolean isSuccess = false;
			isSuccess = sbRestoreMemoAll();
			
			// Settings are attempted only when folders and notes succeeded; each step opens and
			// closes gDB on its own.
			if(isSuccess) {
				isSuccess = sbRestoreMemoSettings();
			}
			return isSuccess;
		}
		
	}
	
	public boolean sbRestoreMemoAll(){
        
		Cursor cursorFolders = null;
		Cursor cursorFolderInserted = null;
		ContentValues contentValues = new ContentValues();
		Uri uriFolders;
		Uri uriFolderInserted;
		
		long tSrcID;
		long tTargetID;		
		//Folder Insert Var[S]
		String[] tStringValue = new String[]{"_id"};		
		//Folder Insert Var[E]
		
		// for progress bar
		long total_count = 0;
		long current_count = 0;
		int min_level = -1;
				
		try {	
			
			// The database is opened here and closed in the finally block, so each public restore
			// method owns the whole open/close cycle.
			gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
			gDB.sbBeginTransaction();
			cursorFolders = gDB.sbQuery(gDB.gTableName_MemoFolders, null, null, null, null, null, null);					
			
			// for progress bar
			total_count = cursorFolders.getCount();
			// With more than ten folders each level covers total/10 folders, e.g. 25 folders give
			// unit 2 and levels 0..12, capped at 10; with ten or fewer, each folder is one level,
			// so 4 folders publish 10, 20, 30, 40 and then 100.
			long unit_count = 1;
			if(total_count > 10) {
				unit_count = total_count / 10;
			}
				
			for(cursorFolders.moveToFirst(); !cursorFolders.isAfterLast(); cursorFolders.moveToNext()){
				tTargetID = 0;
				tSrcID = cursorFolders.getLong(cursorFolders.getColumnIndex("_id")); //ID backup.
				
				// Folder ids of 1 or less are not inserted; their notes go to the folder with the
				// same id on the target.
				if( tSrcID > 1 ){ //mId is not 1
					try {

						contentValues.put("sync_id",cursorFolders.getString(cursorFolders.getColumnIndex("sync_id")));
						contentValues.put("color",cursorFolders.getLong(cursorFolders.getColumnIndex("color")));
						contentValues.put("name",cursorFolders.getString(cursorFolders.getColumnIndex("name")));
						contentValues.put("lock",cursorFolders.getLong(cursorFolders.getColumnIndex("lock")));
						contentValues.put("sort_order",cursorFolders.getLong(cursorFolders.getColumnIndex("sort_order")));
						contentValues.put("deleted",cursorFolders.getLong(cursorFolders.getColumnIndex("deleted")));
						contentValues.put("modified",cursorFolders.getString(cursorFolders.getColumnIndex("modified")));
						contentValues.put("arrenge",cursorFolders.getLong(cursorFolders.getColumnIndex("arrenge")));

						uriFolders = Uri.parse("content://com.almero.app.NotePad/folders");

						uriFolderInserted = gContext.getContentResolver().insert(uriFolders, contentValues);
						// The inserted folder's URI is queried back to learn its new _id, which
						// the notes must reference instead of the source id.
						cursorFolderInserted = gContext.getContentResolver().query(uriFolderInserted, tStringValue, null, null, null);

						if(cursorFolderInserted.moveToNext()){
							tTargetID = cursorFolderInserted.getLong(cursorFolderInserted.getColumnIndex("_id"));
						}else{
							tTargetID = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if( cursorFolderInserted != null) cursorFolderInserted.close();
						// Cleared so values from this folder cannot carry over into the next
						// insert.
						if(contentValues != null) contentValues.clear();
					}			
				}else{
					tTargetID = tSrcID;
				}
				// Any note failure stops the whole restore with false; the finally block still
				// closes the cursors and the database.
				if(!sbRestoreMemoNote(tSrcID, tTargetID))return false;
				
				// for progress bar
				current_count++;
				int tmp_level = (int)(current_count/unit_count);
				if(tmp_level > 10) tmp_level = 10;
				// Progress is published only when the level rises, so several folders in one unit
				// send a single update.
				if( tmp_level > min_level) {
					min_level = tmp_level;
					publishProgress(min_level * 10);
				}
				
			}// for		
			// Sent after the loop even when the last level was below 10, e.g. with 25 folders.
			publishProgress(100);
			gDB.sbSetTransactionSuccessful();
			gDB.sbEndTransaction();
		
		} catch (Exception e) {
			// Returning here still runs the finally block below before the caller sees false.
			return false;
		} finally{
			if(contentValues != null) contentValues.clear();
			if( cursorFolders != null) cursorFolders.close();
			if( cursorFolderInserted != null) cursorFolderInserted.close();
			// Runs on every exit, including early returns from a failed note restore.
			if(gDB != null && gDB.sbIsDBNotNull()){				
				gDB.sbEndTransaction();
				gDB.sbDBClose();
			}
		}
		return true;
	}
	/**
	 * Copies every note whose folder_index equals the source folder id, rewriting folder_index to
	 * the target id.
	 */
	private boolean sbRestoreMemoNote(long pSrcID, long tTargetID) { 

		Cursor cursorNotes = null;
		ContentValues contentValues = new ContentValues();
		Uri uriNotes;
		
		try {
			uriNotes = Uri.parse("content://com.almero.app.NotePad/notes");

			cursorNotes = gDB.sbQuery(gDB.gTableName_Memo, null, "folder_index=" + pSrcID, null, null, null, null);
			for (cursorNotes.moveToFirst(); !cursorNotes.isAfterLast(); cursorNotes.moveToNext()) {	//Note Select		   
				contentValues.put("sync_id", cursorNotes.getString(cursorNotes.getColumnIndex("sync_id")));
				contentValues.put("font_size", cursorNotes.getLong(cursorNotes.getColumnIndex("font_size")));
				contentValues.put("deleted", cursorNotes.getLong(cursorNotes.getColumnIndex("deleted")));
				contentValues.put("folder_index", tTargetID);
				contentValues.put("note", cursorNotes.getString(cursorNotes.getColumnIndex("note")));
				contentValues.put("modified", cursorNotes.getString(cursorNotes.getColumnIndex("modified")));
				
				//Note Title Select				
				try{
					String strTitle = cursorNotes.getString(cursorNotes.getColumnIndex("title"));
					if(strTitle!= null && !strTitle.equals("")){
						contentValues.put("title", strTitle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The returned URI is not checked; only an exception makes this method return
				// false.
				gContext.getContentResolver().insert(uriNotes, contentValues);
				contentValues.clear();				
			}
		} catch (Exception e) {
			return false;
		} finally{
			if(contentValues != null) contentValues.clear();
			if( cursorNotes != null) cursorNotes.close();
		}
		return true;
	}
	/**
	 * Copies each row of the memo settings table onto the target settings provider, inside its own
	 * open/transaction/close cycle.
	 */
	public boolean sbRestoreMemoSettings(){
		
		Cursor cursorSettings = null;		
		ContentValues contentValues = new ContentValues();
		Uri uriSettings;
		
		try {	
				
			gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
			gDB.sbBeginTransaction();
			
			uriSettings = Uri.parse("content://com.almero.app.NotePad/settings");
			cursorSettings = gDB.sbQuery(gDB.gTableName_MemoSettings, null, null, null, null, null, null);
			for (cursorSettings.moveToFirst(); !cursorSettings.isAfterLast(); cursorSettings.moveToNext()) {
				contentValues.put("NoteListMode",cursorSettings.getLong(cursorSettings.getColumnIndex("NoteListMode")));
				contentValues.put("_id",cursorSettings.getLong(cursorSettings.getColumnIndex("_id")));
				contentValues.put("Password_off",cursorSettings.getLong(cursorSettings.getColumnIndex("Password_off")));
				contentValues.put("SortMode",cursorSettings.getLong(cursorSettings.getColumnIndex("SortMode")));
				contentValues.put("Password",cursorSettings.getString(cursorSettings.getColumnIndex("Password")));	
				
				// No selection is passed, so which target rows change is left to the provider;
				// with several source rows, each one is written in turn.
				gContext.getContentResolver().update(uriSettings, contentValues, null, null);
				contentValues.clear();
			}

			gDB.sbSetTransactionSuccessful();
			gDB.sbEndTransaction();
			
		} catch (Exception e) {
			return false;
		} finally{
		
			if(contentValues != null) contentValues.clear();
			if( cursorSettings != null) cursorSettings.close();

			if(gDB != null && gDB.sbIsDBNotNull()){
				gDB.sbEndTransaction();
				gDB.sbDBClose();				
			}
		}
		return true;
	}
	/**
	 * Key-based restore for the old layout: folders are matched to notes by their "key" string
	 * rather than by numeric id.
	 */
	public boolean sbRestoreMemoAll_OLD_DB(){
        
		Cursor cursorFolders = null;
		ContentValues contentValues = new ContentValues();
		Uri uriFolders;
		
		// for progress bar
		long total_count = 0;
		long current_count = 0;
		int min_level = -1;
						
		String[] tStringValue = new String[]{"_id"};
			
		try {				
			gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
			gDB.sbBeginTransaction();
			cursorFolders = gDB.sbQuery(gDB.gTableName_MemoFolders, null, null, null, null, null, null);
			
			// for progress bar
			total_count = cursorFolders.getCount();
			long unit_count = 1;
			if(total_count > 10) {
				unit_count = total_count / 10;
			}
			
			
			for(cursorFolders.moveToFirst(); !cursorFolders.isAfterLast(); cursorFolders.moveToNext()){		
						
				// A null key makes equals throw, which the outer catch turns into false.
				String tSrcKey = cursorFolders.getString(cursorFolders.getColumnIndex("key"));
										
				// "P1" is not inserted, because the target already has that folder. Its notes are
				// restored once, after the loop.
				if(!tSrcKey.equals("P1")){										
					try {					
						contentValues.put("key",cursorFolders.getString(cursorFolders.getColumnIndex("key")));
						contentValues.put("name",cursorFolders.getString(cursorFolders.getColumnIndex("name")));
						contentValues.put("color",cursorFolders.getLong(cursorFolders.getColumnIndex("color")));
						contentValues.put("sort",cursorFolders.getString(cursorFolders.getColumnIndex("sort")));
						contentValues.put("sync_id",cursorFolders.getString(cursorFolders.getColumnIndex("sync_id")));
						contentValues.put("modi_time",cursorFolders.getLong(cursorFolders.getColumnIndex("modi_time")));
						contentValues.put("deleted",cursorFolders.getLong(cursorFolders.getColumnIndex("deleted")));
						
						uriFolders = Uri.parse("content://com.almero.app.notepadfolder/NotepadFolder");
						gContext.getContentResolver().insert(uriFolders, contentValues);
						contentValues.clear();
						
					} catch (Exception e) {
						// Unlike the id-based path, a failed folder insert here aborts the whole
						// restore.
						return false;
					}
				}				
				// Notes are copied right after their folder; "P1" is skipped here so its notes are
				// inserted only once.
				if(!tSrcKey.equals("P1") && !sbRestoreMemoNote(tSrcKey))return false;
				
				// for progress bar
				current_count++;
				int tmp_level = (int)(current_count/unit_count);
				if(tmp_level > 10) tmp_level = 10;
				if( tmp_level > min_level) {
					min_level = tmp_level;
					publishProgress(min_level * 10);
				}
				
			}// for
			
			// notes of the default folder "P1"
			if(!sbRestoreMemoNote("P1"))return false;
			
			publishProgress(100);
			gDB.sbSetTransactionSuccessful();
			gDB.sbEndTransaction();
		} catch (Exception e) {
			return false;
		} finally{
			if(contentValues != null) contentValues.clear();
			if( cursorFolders != null) cursorFolders.close();
			if(gDB != null && gDB.sbIsDBNotNull()){				
				gDB.sbEndTransaction();
				gDB.sbDBClose();
			}
		}
		return true;
	}
	/**
	 * Copies every note whose key equals pSrcKEY into the old note provider, keeping the key so it
	 * links to the restored folder.
	 */
	private boolean sbRestoreMemoNote(String pSrcKEY) { 

		Cursor tCursor = null;
		ContentValues contentValues = new ContentValues();
		Uri uriNotes;
		
		try {
			uriNotes = Uri.parse("content://com.almero.app.notepad/Notepad");
			// No selection is given, so each call scans the whole note table and filters by key
			// here; the cost grows with folders times notes.
			tCursor = gDB.sbQuery(gDB.gTableName_Memo, null, null, null, null, null, null);
			for (tCursor.moveToFirst(); !tCursor.isAfterLast(); tCursor.moveToNext()) {	//Note Select					
				
				String tTargetKEY = tCursor.getString(tCursor.getColumnIndex("key"));				
				
				if(tTargetKEY.equals(pSrcKEY)){
					
					contentValues.put("key", tCursor.getString(tCursor.getColumnIndex("key")));
					contentValues.put("text", tCursor.getString(tCursor.getColumnIndex("text")));
					contentValues.put("time", tCursor.getLong(tCursor.getColumnIndex("time")));
					contentValues.put("sync_id", tCursor.getString(tCursor.getColumnIndex("sync_id")));
					// Unlike the folder copy, deleted is read and written as a string here.
					contentValues.put("deleted", tCursor.getString(tCursor.getColumnIndex("deleted")));

					gContext.getContentResolver().insert(uriNotes, contentValues);
					contentValues.clear();
				}
			}
		} catch (Exception e) {
			return false;
		} finally{
			if(contentValues != null) contentValues.clear();
			if( tCursor != null) tCursor.close();
		}
		return true;
	}
}
