/*
 * Turns the encrypted backup file into a plain file the following restore tasks read, then starts
 * RestoreTaskForContact on success. sbFileDecryptRead reads the file as text, decrypts it through
 * sbCrypt in two steps and writes the bytes to the same path with ".sbf" replaced by ".sql".
 * onPostExecute reports the result to a CallBackToUpdateUI context when UI updates were requested
 * and hands the next task to an sbRestoreController context. Cancelling removes the written file
 * through sbFileController.removeSqlFile.
 */
package com.almero.app.backup.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.Security.sbCrypt;

import java.io.File;
import java.util.HashMap;

public class ReadBackupFileTask  extends AsyncTask<Void, Integer, Integer> {
	private static final String gTag = ReadBackupFileTask.class.getSimpleName();
	
	private Context gContext = null;
	private sbDBAccess gDB = null;
	private HashMap<Integer, Boolean> mDoBackupMap = null;
	private boolean mNeedToUpdateUI;
	private String mBackupFilePath = null;
	private String mBackupFileName = null;
	
	private final static int fRESTORE_SUCCESS	=	0;
	private final static int fRESTORE_FAIL		=	1;
	
	public ReadBackupFileTask(Context context, sbDBAccess db, HashMap<Integer, Boolean> map, boolean needToUpdateUI, String backupFilePath, String backupFileName) {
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
		
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
			((CallBackToUpdateUI)gContext).onPreExecute(CallBackToUpdateUI.TASK_TYPE_READ_BACKUPFILE);
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int ret = sbFileDecryptRead() ? fRESTORE_SUCCESS : fRESTORE_FAIL;
		return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI)
			((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_READ_BACKUPFILE, result);
		
		System.gc();
		
		// Only a successful decrypt and write continues the chain; on failure no restore task
		// runs.
		if(result == fRESTORE_SUCCESS) {
			RestoreTaskForContact restoreTask = new RestoreTaskForContact(gContext, gDB, mDoBackupMap, mNeedToUpdateUI, mBackupFilePath, mBackupFileName);
			restoreTask.execute();

			if(gContext instanceof sbRestoreController)
				((sbRestoreController)gContext).setRestoreTaskForContact(restoreTask);
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled(Integer result) {
		// Cancelling removes the decrypted file through sbFileController so it is not left on
		// storage.
		sbFileController.removeSqlFile(gContext, mBackupFilePath, mBackupFileName);
		
		super.onCancelled(result);
	}
		
	
	/*
	 * read backup file and decrypt
	 */
	private boolean sbFileDecryptRead() {
		// Stays false unless the file exists, its text is longer than 10 characters and the write
		// returns a positive value.
		boolean tResult = false;
		String tFileFullName = mBackupFilePath + File.separator + mBackupFileName;
		Log.d(gTag, "sbFileDecryptRead - start : tFileFullName = " + tFileFullName);
		
		try {
			sbFileController tFileManager;
			tFileManager = new sbFileController(gContext);
			sbCrypt tEncryted = new sbCrypt();
			tEncryted.sbCryptInit(false);
			
			if(tFileManager.sbFileExist(tFileFullName))
			{
				String tFileText = tFileManager.sbFileReadToString(tFileFullName);
				System.gc();
			
				// Text of 10 characters or fewer is not decrypted and the method returns false.
				if(tFileText.length() > 10)
				{
					byte[] tFileRead = tEncryted.sbDecryptGetByteArray(tFileText);
					System.gc();
					
					tFileRead = tEncryted.sbDecryptGetFinalByteArray(tFileRead);
					System.gc();
					
					// The decrypted bytes become a String in the platform default charset and are
					// then encoded as ISO-8859-1, which maps each char to one byte, so these bytes
					// are what gets written.
					String tFileDecoded = new String(tFileRead);
					System.gc();
					
					tFileRead = tFileDecoded.getBytes("ISO-8859-1");
					System.gc();
					
					// replace changes every ".sbf" in the full path, not only the extension.
					tFileFullName = tFileFullName.replace(".sbf", ".sql");
					
					if(tFileManager.sbFileWrite(tFileFullName, tFileRead) > 0) {
						tResult = true;
					}
				}
			}
	
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			tResult = false;
			
		} catch (Exception e) {
			e.printStackTrace();
			tResult = false;
		}
		
		return tResult;
	}


}
