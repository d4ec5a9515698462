/*
 * Deletes the data already on the device for each item chosen for restore (contacts, call log,
 * SMS, memos), then on success starts ReadBackupFileTask with the same six arguments to continue
 * the restore. doInBackground runs deleteOverwriteItems, which calls one delete method per
 * selected item and combines their results into a success or fail code. onPreExecute and
 * onPostExecute report this step to the context when UI updates were requested and it implements
 * CallBackToUpdateUI. Memo deletion chooses between two notepad providers by device model.
 */
package com.almero.app.backup.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

import java.util.HashMap;

public class DeleteLocalDataTask extends AsyncTask<Void, Integer, Integer> {
	private static final String gTag = DeleteLocalDataTask.class.getSimpleName(); 
	
	/**
	 * Context, database, selection map, UI flag and backup file path and name are kept only to be
	 * handed unchanged to ReadBackupFileTask.
	 */
	private Context gContext = null;
	private sbDBAccess gDB = null;
	private HashMap<Integer, Boolean> mDoBackupMap = null;
	private boolean mNeedToUpdateUI;
	private String mBackupFilePath = null;
	private String mBackupFileName = null;
	
	/**
	 * Result codes returned by doInBackground, passed to the UI callback and compared in
	 * onPostExecute to decide whether the restore continues.
	 */
	private final static int fRESTORE_SUCCESS	=	0;
	private final static int fRESTORE_FAIL		=	1;
	
	public DeleteLocalDataTask(Context context, sbDBAccess db, HashMap<Integer, Boolean> map, boolean needToUpdateUI, String backupFilePath, String backupFileName) {
		this.gContext = context;
		this.gDB = db;
		this.mDoBackupMap = map;
		this.mNeedToUpdateUI = needToUpdateUI;
		this.mBackupFilePath = backupFilePath;
		this.mBackupFileName = backupFileName;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The callback is made only when UI updates were requested and the context implements the
		// interface; otherwise the step runs silently.
		if (mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
			((CallBackToUpdateUI)gContext).onPreExecute(CallBackToUpdateUI.TASK_TYPE_DELETE_LOCAL_DATA);
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int ret = deleteOverwriteItems() ? fRESTORE_SUCCESS : fRESTORE_FAIL;
		return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The same step id identifies this deletion step to the UI callback in onPreExecute.
		if (mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
			((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_DELETE_LOCAL_DATA, result);
		
		System.gc();
		
		// Only a successful deletion starts the next task; on failure the chain stops here.
		if(result == fRESTORE_SUCCESS) {
			ReadBackupFileTask readBackupFileTask = new ReadBackupFileTask(gContext, gDB, mDoBackupMap, mNeedToUpdateUI, mBackupFilePath, mBackupFileName);
			readBackupFileTask.execute();
			
			// Handing the new task to an sbRestoreController context keeps a reference to the
			// running task in the controller.
			if(gContext instanceof sbRestoreController)
				((sbRestoreController)gContext).setReadBackupFileTask(readBackupFileTask);
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled(Integer result) {
		super.onCancelled(result);
	}
	

	
	/**
	 * Expects the map to hold an entry for every item checked below. The &= does not
	 * short-circuit, so a failed item does not stop later deletions; for example, if contacts fail
	 * and SMS succeeds, SMS is still deleted and the result is false.
	 */
	private boolean deleteOverwriteItems() {
		boolean result = true;
		
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_CONTACT)) {
			result &= deleteContactAll();
		}
		
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_CALLLOG)) {
			result &= deleteCalllogAll();
		}
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_SMS)) {
			result &= deleteSMSAll();
		}
		if(mDoBackupMap.get(Constants.BACKUP_ITEM_MEMO)) {
			result &= deleteMemoAll();
		}		
		
		return result;
	}
	
	private boolean deleteContactAll() {
		boolean bRet = false;
		int deleteCounts = 0;
		// A null selection deletes every raw contact; any returned count, zero included, counts as
		// success.
		deleteCounts = this.gContext.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);

		if(deleteCounts >= 0) {
			bRet = true;
		}
		
		Log.d(gTag,	"sbDeleteContact : " + deleteCounts + " deleted");
		
		return bRet;
	}
	
	private boolean deleteCalllogAll() {
		boolean bRet = false;
		int deleteCounts = 0;
		
		Uri callLogUri = CallLog.Calls.CONTENT_URI;
		deleteCounts = this.gContext.getContentResolver().delete(callLogUri, null, null); 
		
		Log.d(gTag,	"sbDeleteCallLog : " + deleteCounts + " deleted");
		
		if(deleteCounts >= 0)
			bRet = true;
	
		return bRet;
	}
	
	private boolean deleteSMSAll() {
		boolean bRet = false;
		int deleteCounts = 0;
		
		// A null selection removes every message under this URI.
		Uri smsUri = Uri.parse("content://sms");
		deleteCounts = this.gContext.getContentResolver().delete(smsUri, null, null);

		Log.d(gTag,	"sbDeleteSMS : " + deleteCounts + " deleted");
		
		if(deleteCounts >= 0)
			bRet = true;

		return bRet;		
	}
	
	private boolean deleteMemoAll() {
		boolean bRet = false;
		sbUtils utils = new sbUtils(gContext);
		
		// the IM-A830 and IM-A840 series still use the old notepad provider
		if (sbUtils.MODEL_IM_A_830_SERIES == utils.getModelDefinition()
				|| sbUtils.MODEL_IM_A_840_SERIES == utils.getModelDefinition()) {
			bRet = sbDeleteMemo_OLD_DB();
			
		} else {
			boolean bDelFolder = false;
			boolean bDelNote = false;
			int deleteCounts = 0;
			
			Uri folderUri = Uri.parse("content://com.almero.app.NotePad/folders");
			// Only folders whose _id is above 1 are deleted; folders with _id 1 or lower are kept.
			String where = "_id > 1";
			
			try {
				deleteCounts = this.gContext.getContentResolver().delete(folderUri, where, null);
				if(deleteCounts >= 0)
					bDelFolder = true;
					
				String logMessage = "delete folder : " + deleteCounts;
				
				// Notes are deleted only after the folder delete returned without throwing.
				if(bDelFolder) {
					Uri noteUri = Uri.parse("content://com.almero.app.NotePad/notes");
					deleteCounts = this.gContext.getContentResolver().delete(noteUri, null, null);
					
					logMessage += " deleted note : " + deleteCounts;
					Log.d(gTag,	"sbDeleteMemo : " + logMessage);
					
					if(deleteCounts >= 0)
						bDelNote = true;
				}
			} catch(Exception e) {
				Log.d(gTag, "sbDeleteMemo - Exception : " + e);
			}

			// An exception leaves one or both flags false, so the memo step reports failure.
			if(bDelFolder && bDelNote)
				bRet = true;
		}
		
		return bRet;
	}
	
	private boolean sbDeleteMemo_OLD_DB() {
		boolean bRet = false;
		boolean bDelFolder = false, bDelNote = false;
		int deleteCounts = 0;
		
		Uri folderUri = Uri.parse("content://com.almero.app.notepadfolder/NotepadFolder");
		
		try {
			// Unlike the newer provider, every folder is deleted here because no selection is
			// given.
			deleteCounts = this.gContext.getContentResolver().delete(folderUri, null, null);
			if(deleteCounts >= 0)
				bDelFolder = true;
				
			String logMessage = "delete folder : " + deleteCounts;
			
			if(bDelFolder) {
				Uri noteUri = Uri.parse("content://com.almero.app.notepad/Notepad");
				deleteCounts = this.gContext.getContentResolver().delete(noteUri, null, null);
				
				logMessage += " deleted note : " + deleteCounts;
				Log.d(gTag,	"sbDeleteMemo : " + logMessage);
				
				if(deleteCounts >= 0)
					bDelNote = true;
			}
		} catch(Exception e) {
			Log.d(gTag, "sbDeleteMemo_OLD_DB - Exeception e : " + e);
		}
	
		if(bDelFolder && bDelNote)
			bRet = true;
		
		return bRet;
	}
}
