/*
 * Encrypts the backup database file into a .sbf file on a background thread and records it in the
 * backup metadata. For an automatic backup the write is wrapped in rename steps. onPreExecute
 * renames the earlier auto-backup files with an "_old" suffix. onPostExecute then deletes those
 * renamed files on success, or strips the suffix again on failure. On success sbSaveFileMetaData
 * stores the struct with the size that sbFileEncryptWrite left in gFileSize. When the context is
 * an sbAlarmBackupController, the task stops it after an automatic backup finishes and after any
 * cancel.
 */
package com.almero.app.backup.task;

import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.Controller.sbBackupFileMetaData;
import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.Security.sbCrypt;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SaveBackupFileTask extends AsyncTask<Void, Integer, Integer> {
	
	private static final String gTag = SaveBackupFileTask.class.getSimpleName();
	
	/**
	 * Suffix appended to earlier auto-backup names while a new one is written. Both removal and
	 * restore match on it.
	 */
	private static final String mAddedName = "_old";
	private static final int fBACKUP_SUCCESS = 0x00;
	private static final int fBACKUP_FAIL = 0x01;
	
	private Context gContext;
	private sbDBAccess gDB;
	private boolean mNeedToUpdateUI;
	private sbBackupFileStruct mBackupFileStruct;
	private boolean mIsAutoBackup;
	/**
	 * Byte count returned by sbFileWrite in doInBackground and read by sbSaveFileMetaData in
	 * onPostExecute. AsyncTask runs these in that order, so the value is set before it is read
	 * after a success.
	 */
	private int gFileSize;
	
	public SaveBackupFileTask(Context pContext, 
							  sbDBAccess pDB, 
							  HashMap<Integer, Boolean>pDoBackupMap, 
							  boolean pNeedToUpdateUI,
							  sbBackupFileStruct pBackupFileStruct) {
		super();
		gContext = pContext;
		gDB = pDB;
		mNeedToUpdateUI = pNeedToUpdateUI;
		mBackupFileStruct = pBackupFileStruct;
		// Read once here, this flag decides the rename, cleanup and service-stop steps in the
		// callbacks.
		mIsAutoBackup = mBackupFileStruct.getBackupIsAutoBackup();
	}
	
	@Override
	protected void onPreExecute() {
		
		// Runs on the main thread before doInBackground, so the older files are renamed before the
		// new file is written.
		if (mIsAutoBackup) {
			renameAllPreviousAutoBackupFiles(true);
		}
		
		super.onPreExecute();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int tResult = fBACKUP_FAIL;
		if (sbFileEncryptWrite() == true)  {
			tResult = fBACKUP_SUCCESS;
		}
		return tResult;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		Log.e(gTag, "onPostExecute - start");

		if (mNeedToUpdateUI) {
			if (gContext instanceof CallBackToUpdateUI) {
				((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_SAVE_BACKUPFILE, result);
			}
		}
		
		if (result == fBACKUP_SUCCESS) {
			
			if (mIsAutoBackup) {
				removeAllPreviousAutoBackupFiles();
			}
			
			sbSaveFileMetaData();
		} else {
			if (mIsAutoBackup) {
				renameAllPreviousAutoBackupFiles(false);
			}
		}
		
		if (mIsAutoBackup) {
			// Only a context that is an sbAlarmBackupController is stopped here, and only for an
			// automatic backup. onCancelled stops it regardless of the flag.
			if (gContext instanceof sbAlarmBackupController) {
				Log.e(gTag, "onPostExecute - mIsAutoBackup : ((Service)gContext).stopSelf() called");
				((Service)gContext).stopSelf();
			}
		}
		
		super.onPostExecute(result);
	}
	
	protected void onCancelled(Integer result) {
		// onPostExecute is not called after a cancel, so neither the metadata step nor the
		// post-write rename or removal runs.
		gDB.deleteDBFiles(gDB.sbGetDBFullPath());
		if (gContext instanceof sbAlarmBackupController) {
			((Service)gContext).stopSelf();
		}
		super.onCancelled(result);
	}
	
	private boolean sbFileEncryptWrite() {
		
        Log.e(gTag, "sbFileEncryptWrite - start");
		boolean tResult = false;
		// Starts as the plain database path and is rewritten below into the journal name and then
		// the output name.
		String tFileFullName = gDB.sbGetDBFullPath();
		
		try {
			
			sbFileController tFileManager = new sbFileController(gContext);
			sbCrypt tEncryted = new sbCrypt();

			tEncryted.sbCryptInit(true);

			// A missing or empty database file leaves tResult false, so the task reports
			// fBACKUP_FAIL and writes no file.
			if (tFileManager.sbFileExist(tFileFullName) == true) {

				byte[] tFileRead = tFileManager.sbFileRead(tFileFullName);

				if ((tFileRead != null) && (tFileRead.length != 0)) {

					tFileManager.testFileWrite("sbFileEncryptWrite", " sbFileRead");
					// Decoding as ISO-8859-1 maps each byte to one char. getBytes then re-encodes
					// with the platform default charset, so the array handed to the cipher can
					// differ in length from the file.
					String tFileText = new String(tFileRead, "ISO-8859-1");
					tFileRead = tFileText.getBytes();
					tFileManager.testFileWrite("sbFileEncryptWrite", " getBytes");
					
					tFileRead = tEncryted.sbEncryptGetByteArray(tFileRead);
					System.gc();
					tFileManager.testFileWrite("sbFileEncryptWrite", " sbEncryptGetByteArray");
					
					// The string form of the cipher output is what gets written, encoded again
					// with the default charset.
					tFileText = tEncryted.sbEncryptGetFinalString(tFileRead);
					tFileManager.testFileWrite("sbFileEncryptWrite", " sbEncryptGetFinalString");

					tFileRead = tFileText.getBytes();
				
					// remove the plain database and its journal, then write the encrypted file
					tFileManager.sbRemoveFile(tFileFullName);
					// String.replace changes every match, so "/d/bk.sql" becomes
					// "/d/bk.sql-journal" here and then "/d/bk.sbf" below.
					tFileFullName = tFileFullName.replace(".sql", ".sql-journal");
					tFileManager.sbRemoveFile(tFileFullName);
					
					tFileFullName = tFileFullName.replace(".sql-journal", ".sbf");
					System.gc();
					gFileSize = tFileManager.sbFileWrite(tFileFullName, tFileRead);
					
					tResult = true;
				}
			}
			
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to return
			// false instead of ending the task.
			e.printStackTrace();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return tResult;
	}
	
	private void sbSaveFileMetaData() {
	    
        Log.e(gTag, "sbSaveFileMetaData - start");
		sbBackupFileMetaData tMetaData = new sbBackupFileMetaData(gContext);
		
		// Loaded before the count check so that the index from checkHaveManualBackupFile can be
		// looked up in the same list.
		ArrayList<sbBackupFileStruct> tBackupFileStructArray = tMetaData.sbLoadBackupFileMetaData();
		
		mBackupFileStruct.setBackupFileSize(gFileSize);
		
		// This check runs for automatic backups too. Once the manual limit is reached, the entry
		// at the returned index is removed both from storage and from the metadata.
		if (tMetaData.getTotalManualBackupFile() >= sbBackupController.MAX_MANUAL_BACKUP_FILE) {
			try {
				int tDeleteFileIndex = tMetaData.checkHaveManualBackupFile();
				
				String tDeleteFileFullName = tBackupFileStructArray.get(tDeleteFileIndex).getBackupFilePath() + File.separator 
											 + tBackupFileStructArray.get(tDeleteFileIndex).getBackupFileName();
				
				sbFileController tFileManager = new sbFileController(gContext);
				tFileManager.sbRemoveFile(tDeleteFileFullName);
				
				tMetaData.removeFileMetaData(tBackupFileStructArray.get(tDeleteFileIndex).getBackupFileName());
				
			} catch (Exception e) {
				// A failure here, such as an index outside the list, is only printed, and the new
				// entry is still inserted and saved.
				e.printStackTrace();
			}
		}
		
		tMetaData.insertFileMetaData(mBackupFileStruct);
		// Writes the metadata back once, after both the removal and the insert.
		tMetaData.sbSaveBackupFileMetaData();
	}
	
	/**
	 * Deletes every listed file whose name contains both the auto-backup suffix and "_old", which
	 * are the files renamed in onPreExecute.
	 */
	private void removeAllPreviousAutoBackupFiles() {

		String[] tAllFullNameList = sbUtils.getAllFileFullNameListFromBackupFileStroages(gContext);
		
		if ((tAllFullNameList != null) && (tAllFullNameList.length > 0)) {
			
			for (int i=0;i<tAllFullNameList.length;i++) {
				
				String tFileFullName = tAllFullNameList[i];
				
				if ((tFileFullName != null) && (tFileFullName.length() > 0)) {
					if (tFileFullName.contains(Constants.FILENAME_SUFFIX_AUTO_BACKUP) && tFileFullName.contains(mAddedName)) {
						sbRemoveSavedRealFile(tFileFullName);
					}
				}
			}
		}
	
	}
	
	private boolean sbRemoveSavedRealFile(String pFullFileName) {
		sbFileController tFileController = new sbFileController(gContext);
		return tFileController.sbRemoveFile(pFullFileName);
	}
	
	/**
	 * With pForBackup true, each auto-backup file except the current database path gets "_old"
	 * appended. With false, names containing "_old" are cut at its last occurrence, so "name_old"
	 * returns to "name" but "name_old_old" only returns to "name_old".
	 */
	private void renameAllPreviousAutoBackupFiles(boolean pForBackup) {
		
		String[] tAllFullNameList = sbUtils.getAllFileFullNameListFromBackupFileStroages(gContext);
		
		if ((tAllFullNameList != null) && (tAllFullNameList.length > 0)) {
			
			for (int i=0;i<tAllFullNameList.length;i++) {
				
				String tFileFullName = tAllFullNameList[i];
				
				if ((tFileFullName != null) && (tFileFullName.length() > 0)) {
					// Skips the current database path. Restoring strips everything from the last
					// "_old" on, from the files that carry the suffix.
					if (tFileFullName.contains(Constants.FILENAME_SUFFIX_AUTO_BACKUP) && (!tFileFullName.contains(gDB.sbGetDBFullPath()))) {
						sbFileController tFileController = new sbFileController(gContext);
						if (pForBackup == true) {
							tFileController.sbRenameFile(tFileFullName, tFileFullName + mAddedName);
						} else if (tFileFullName.contains(mAddedName)) {
							tFileController.sbRenameFile(tFileFullName, tFileFullName.substring(0, tFileFullName.lastIndexOf(mAddedName)));
						}
					}
				}
			}
		}
	}
	
}
