/*
 * Restores backed-up contacts on a background thread. doInBackground reads raw contact rows and
 * their data rows from the backup database through gDB, and writes each raw contact into the
 * Android contacts provider as one batch. Progress is published in steps of ten percent. It is
 * forwarded, along with the final state, to the context when UI updates were requested and the
 * context implements CallBackToUpdateUI. On completion, onPostExecute starts a
 * RestoreTaskForCalllog with the same arguments; on cancellation the backup file is removed
 * instead.
 */
package com.almero.app.backup.task;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.FileController.sbFileController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Progress values are percentages from 0 to 100, and the result is one of the three restore codes
 * declared below.
 */
public class RestoreTaskForContact extends AsyncTask<Void, Integer, Integer> {
	private static final String gTag = RestoreTaskForContact.class.getSimpleName();
	
	private Context gContext = null;
	private sbDBAccess gDB = null;
	
	/**
	 * Keyed by Constants backup item codes; it is handed unchanged to the chained call-log task.
	 */
	private HashMap<Integer,Boolean> mDoBackupMap = null;
	private boolean mNeedToUpdateUI = false;
	private String mBackupFilePath = null;
	private String mBackupFileName = null;
	
	/**
	 * Result codes returned by doInBackground and passed on to CallBackToUpdateUI.onPostExecute.
	 */
	private static final int fRESTORE_SUCCESS = 0;
	private static final int fRESTORE_FAIL = 1;
	private static final int fRESTORE_EXCEPT = 2;
	
	
	public RestoreTaskForContact(Context context, sbDBAccess db,HashMap<Integer,Boolean> doBackupMap, boolean updateUi,String backupFilePath, String backupFileName) {
		gContext = context;
		gDB = db;
		mDoBackupMap = doBackupMap;
		mNeedToUpdateUI = updateUi;
		mBackupFilePath = backupFilePath;
		mBackupFileName = backupFileName;		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int successState = fRESTORE_SUCCESS;
		
		// Key 0 selects contacts; when it is false or unset the task reports fRESTORE_EXCEPT, yet
		// onPostExecute still starts the call-log restore.
		if(Boolean.TRUE.equals(mDoBackupMap.get(Constants.BACKUP_ITEM_CONTACT))) {
			successState = !restoreContact() ? fRESTORE_FAIL : fRESTORE_SUCCESS;
		} else {
			successState = fRESTORE_EXCEPT;
		}
		
		return successState;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(gTag, "Contact Progress - level : "+values[0]);
		// Forwarding happens only when both the flag is set and the context implements the
		// callback; otherwise the percentage is only logged.
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI) {
			((CallBackToUpdateUI)gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_RESTORE_CONTACT, values[0]);
		}
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Integer successState) {
		if(mNeedToUpdateUI && gContext instanceof CallBackToUpdateUI) {
			((CallBackToUpdateUI)gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_RESTORE_CONTACT, successState);
		}
		
		System.gc();
		
		// Chain the call log restore after contacts
		RestoreTaskForCalllog restoreTaskForCalllog = new RestoreTaskForCalllog(gContext,gDB,mDoBackupMap,mNeedToUpdateUI,mBackupFilePath,mBackupFileName);
		restoreTaskForCalllog.execute();
		
		// Registers the new task with the controller when the context is one.
		if(gContext instanceof sbRestoreController) {
			((sbRestoreController)gContext).setRestoreTaskForCalllog(restoreTaskForCalllog);
		}
		super.onPostExecute(successState);
	}
	
	@Override
	protected void onCancelled(Integer result){
		// AsyncTask skips onPostExecute after cancellation, so a cancelled contact restore deletes
		// the backup file and never starts the call-log restore.
		sbFileController.removeSqlFile(gContext, mBackupFilePath, mBackupFileName);
		super.onCancelled(result);
	}
	
	private boolean restoreContact() {
		boolean result = false;
		// Progress is reported in max_level steps, and level is the number of raw contacts per
		// step.
		long max_level = 10;
		int progress = 0;
		int process = -1;
		long current_idx = 0;
		long level = 1;
		Cursor rawContactCursor = null;
		Cursor dataContactCursor = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		int backRefIndex;
		
		try {
			gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
			gDB.sbBeginTransaction();
			Log.d(gTag, "sbRestoreContact - sbBeginTransaction");
			
			// Backed-up raw contacts are inserted into ContactsContract.RawContacts
			rawContactCursor = gDB.sbQuery(gDB.gTableName_RawContacts, null, "deleted=0", null, null, null, null);
			Log.d(gTag, "sbRestoreContact - Get gCursor - Count : "+rawContactCursor.getCount());
			
			current_idx = 0;
			max_level = 10;
			process = -1;
			level = 1;
			// With 25 rows, level is 25 / 10 = 2. With 10 rows or fewer, level stays 1, so each
			// row is one step.
			if(rawContactCursor.getCount() > max_level) {
				level = rawContactCursor.getCount() / max_level;
			}
			for(rawContactCursor.moveToFirst(); !rawContactCursor.isAfterLast();rawContactCursor.moveToNext()) {
				try {
					
					// Each raw contact gets its own batch, so after clearing, backRefIndex is
					// always 0. That index points at the raw contact insert, and a failed batch
					// loses only this contact.
					operations.clear();
					backRefIndex = operations.size();					
					operations.add(ContentProviderOperation.newInsert( ContactsContract.RawContacts.CONTENT_URI)
						.withValue("version", rawContactCursor.getInt(rawContactCursor.getColumnIndex("version")))
						.withValue("dirty", rawContactCursor.getInt(rawContactCursor.getColumnIndex("dirty")))
						.withValue("deleted", rawContactCursor.getInt(rawContactCursor.getColumnIndex("deleted")))
						.withValue("aggregation_mode", rawContactCursor.getInt(rawContactCursor.getColumnIndex("aggregation_mode")))
						.withValue("send_to_voicemail", rawContactCursor.getString(rawContactCursor.getColumnIndex("send_to_voicemail")))
						.withValue("times_contacted", rawContactCursor.getInt(rawContactCursor.getColumnIndex("times_contacted")))
						.withValue("last_time_contacted", rawContactCursor.getLong(rawContactCursor.getColumnIndex("last_time_contacted")))
						.withValue("starred", rawContactCursor.getInt(rawContactCursor.getColumnIndex("starred")))
						.build()
					);
					
					// Data rows of this raw contact go into ContactsContract.Data, linked by back reference
					long raw_id = rawContactCursor.getLong(rawContactCursor.getColumnIndex("_id"));					
					// raw_id is the backup's own id and is used only to find the matching data
					// rows in the backup table.
					dataContactCursor = gDB.sbQuery(gDB.gTableName_DataContacts, null, "raw_contact_id="+raw_id, null, null, null, null);
					
					for(dataContactCursor.moveToFirst(); !dataContactCursor.isAfterLast(); dataContactCursor.moveToNext()) {
						// The back reference fills raw_contact_id with the id the provider returns
						// for the raw contact insert at backRefIndex in the same batch.
						operations.add(ContentProviderOperation.newInsert (ContactsContract.Data.CONTENT_URI)
							.withValueBackReference("raw_contact_id", backRefIndex)
							.withValue("mimetype", dataContactCursor.getString(dataContactCursor.getColumnIndex("mimetype")))
							.withValue("is_primary", dataContactCursor.getInt(dataContactCursor.getColumnIndex("is_primary")))
							.withValue("data1", dataContactCursor.getString(dataContactCursor.getColumnIndex("data1")))
							.withValue("data2", dataContactCursor.getString(dataContactCursor.getColumnIndex("data2")))
							.withValue("data3", dataContactCursor.getString(dataContactCursor.getColumnIndex("data3")))
							.withValue("data4", dataContactCursor.getString(dataContactCursor.getColumnIndex("data4")))
							.withValue("data5", dataContactCursor.getString(dataContactCursor.getColumnIndex("data5")))
							.withValue("data6", dataContactCursor.getString(dataContactCursor.getColumnIndex("data6")))
							.withValue("data7", dataContactCursor.getString(dataContactCursor.getColumnIndex("data7")))
							.withValue("data8", dataContactCursor.getString(dataContactCursor.getColumnIndex("data8")))
							.withValue("data9", dataContactCursor.getString(dataContactCursor.getColumnIndex("data9")))
							.withValue("data10", dataContactCursor.getString(dataContactCursor.getColumnIndex("data10")))
							.withValue("data11", dataContactCursor.getString(dataContactCursor.getColumnIndex("data11")))
							.withValue("data12", dataContactCursor.getString(dataContactCursor.getColumnIndex("data12")))
							.withValue("data13", dataContactCursor.getString(dataContactCursor.getColumnIndex("data13")))
							.withValue("data14", dataContactCursor.getString(dataContactCursor.getColumnIndex("data14")))
							.withValue("data15", dataContactCursor.getBlob(dataContactCursor.getColumnIndex("data15")))
							.build()
						);
					}
					
					// Any exception from building or applying the batch is caught per row and
					// printed, then the loop moves on. A skipped contact therefore does not make
					// the result false.
					gContext.getContentResolver().applyBatch("com.android.contacts", operations);
					
					current_idx++;
					// With level 2, the first row gives progress 0 and publishes 0, the second
					// gives 1 and publishes 10, and the twentieth publishes 100. Rows 21 to 25
					// compute 10 to 12, which is capped at 10, so nothing more is published.
					progress = (int)(current_idx / level);
					if(progress > max_level) progress = (int)max_level;
					if (process < progress) {
						process = progress;
						publishProgress(process * 10);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
				} finally {
					if(dataContactCursor != null) {
						dataContactCursor.close();
						dataContactCursor = null;
					}
				}
			}
			
			Log.d(gTag, "sbRestoreContact - make applyBatch Finish");
			
			// Needed when there are fewer than ten rows, for example 5 rows only reach 50 inside
			// the loop.
			publishProgress(100);
			
			gDB.sbSetTransactionSuccessful();
			gDB.sbEndTransaction();
			
			Log.d(gTag, "sbRestoreContact - Transaction Finish");
			result = true;
		} catch (Exception e) {

			// The finally block still runs before this returns, and doInBackground then reports
			// fRESTORE_FAIL.
			return false;
		} finally {
			
			if(operations != null) {
				operations.clear();
			}
			
			if(rawContactCursor != null) {
				rawContactCursor.close();
				rawContactCursor = null;
			}
			if(dataContactCursor != null) {
				dataContactCursor.close();
				dataContactCursor = null;
			}
			
			// Cleanup runs on both the success and the failure path, after the cursors are closed,
			// and closes the backup database.
			if(gDB != null && gDB.sbIsDBNotNull()) {
				gDB.sbEndTransaction();
				gDB.sbDBClose();
			}
		}
		
		return result;
	}
}
