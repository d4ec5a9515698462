/*
 * Copies the device contacts into two tables of the backup SQLite database on a background thread:
 * every raw contact row into the raw contacts table, then every contact data row into the data
 * table, all in one transaction. Progress is counted over both sets together and, when UI updates
 * were requested, sent to the context through CallBackToUpdateUI in steps of ten percent. On
 * finish, for any result, it starts the call log backup task with the same context, database,
 * selection and file struct and registers it with the backup controller, which carries the chain
 * on. Cancelling deletes the database files and stops an alarm-driven service.
 */
package com.almero.app.backup.task;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;

import java.util.HashMap;

public class BackupTaskForContact extends AsyncTask<Void, Integer, Integer> {
    private static final String gTag = BackupTaskForContact.class.getSimpleName();

    private Context gContext;    // For caller
    private sbDBAccess gDB;      // For sqlite

    /**
     * Selection of items to back up, keyed by the Constants item ids; it is passed on unchanged to
     * the call log task.
     */
    private HashMap<Integer, Boolean> mDoBackupMap;
    private boolean mNeedToUpdateUI;
    /**
     * Not read in this class; it is only handed to the call log task.
     */
    private sbBackupFileStruct mBackupFileStruct;

    /**
     * Result codes sent to the UI callback: 0 when the copy completes, 1 when backupContact threw
     * and returned false, 2 when contacts were not selected.
     */
    private static final int fBACKUP_SUCCESS = 0;
    private static final int fBACKUP_FAIL = 1;
    private static final int fBACKUP_EXCEPT = 2;

    public BackupTaskForContact(Context context, sbDBAccess DB, HashMap<Integer, Boolean> doMap,
            boolean needToUpdateUI, sbBackupFileStruct fileStruct) {
        this.gContext = context;
        this.gDB = DB;
        this.mDoBackupMap = doMap;
        this.mNeedToUpdateUI = needToUpdateUI;
        this.mBackupFileStruct = fileStruct;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Starts as success and is set to failure only when backupContact returns false. The map
        // must hold the contact key, because a missing entry is unboxed from null and throws
        // NullPointerException.
        int result = fBACKUP_SUCCESS;

        // Key 0 is the contact entry of the backup selection
        if (mDoBackupMap.get(Constants.BACKUP_ITEM_CONTACT) == true) {
            if (backupContact() == false)
                result = fBACKUP_FAIL;
        } else {
            result = fBACKUP_EXCEPT;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.d(gTag, "Contact Progress - level : " + progress[0]);

        // Runs on the UI thread; the context is cast to the callback only when it implements it,
        // so any other context just gets the log line.
        if (mNeedToUpdateUI && (gContext instanceof CallBackToUpdateUI)) {
            ((CallBackToUpdateUI) gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_BACKUP_CONTACT, progress[0]);
        }
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mNeedToUpdateUI && (gContext instanceof CallBackToUpdateUI))
            ((CallBackToUpdateUI) gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_BACKUP_CONTACT, result);

        System.gc();

        // Runs for success, failure and an unselected item alike, so the call log step always
        // follows; a cancelled task gets onCancelled instead and the chain stops here.
        BackupTaskForCalllog backupTaskForCalllog = new BackupTaskForCalllog(gContext, gDB, mDoBackupMap, mNeedToUpdateUI,mBackupFileStruct);
        backupTaskForCalllog.execute();

        // The controller is given the running call log task only when the context is a backup
        // controller.
        if(gContext instanceof sbBackupController) {
            ((sbBackupController)gContext).setBackupTaskForCalllog(backupTaskForCalllog);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Integer result) {
        // Cancelling drops the partly written backup database; an alarm controller context is cast
        // to Service to stop itself, which relies on that controller being a Service.
        gDB.deleteDBFiles(gDB.sbGetDBFullPath());

        if (gContext instanceof sbAlarmBackupController)
            ((Service) gContext).stopSelf();
        super.onCancelled(result);
    }

    private boolean backupContact() {
        boolean bResult = false;
        Cursor rawContactCursor = null;
        Cursor dataContactCursor = null;
        ContentValues values = null;

        try {
            values = new ContentValues();
            // The database is opened and the transaction begun before the queries, so if a query
            // fails, the finally block still ends the transaction and closes the database.
            gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
            gDB.sbBeginTransaction();
            Log.d(gTag,"sbBackupFullContactData - sbBeginTransaction");

            Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
            // A null projection, selection and sort order return every column of every raw contact
            // row.
            rawContactCursor = gContext.getContentResolver().query(rawContactUri, null, null, null, null);

            Uri dataContactUri = ContactsContract.Data.CONTENT_URI;
            dataContactCursor = gContext.getContentResolver().query(dataContactUri, null, null, null, null);

            Log.d(gTag,"sbBackupFullContactData - rawContactsCursor.Count : " + rawContactCursor.getCount() + " - dataCursor.Count : " + dataContactCursor.getCount());
            long nProgLevelCount = 0;
            // Both cursors count toward one total, so progress runs from 0 to 100 once across the
            // two loops: 40 raw contacts and 60 data rows give a unit of 10, the raw loop ends at
            // 40 percent and the data loop carries on to 100.
            long nMaxItemCount = rawContactCursor.getCount() + dataContactCursor.getCount();
            // -1 so that the first computed level is published even when it is 0.
            int  nProgThigh = -1;
            long nProgLevelUnit = (nMaxItemCount > 10 ? (nMaxItemCount / 10) : 1);

            Log.d(gTag,"sbBackupFullContactData - Insert RawContact Start");
            for (rawContactCursor.moveToFirst(); !rawContactCursor.isAfterLast(); rawContactCursor.moveToNext()) {
                // The source _id is kept, so the raw_contact_id copied with each data row still
                // matches the _id of its copied raw contact.
                values.put("_id", rawContactCursor.getInt(rawContactCursor.getColumnIndex("_id")));
                values.put("account_name", rawContactCursor.getString(rawContactCursor.getColumnIndex("account_name")));
                values.put("account_type", rawContactCursor.getString(rawContactCursor.getColumnIndex("account_type")));
                values.put("sourceid", rawContactCursor.getString(rawContactCursor.getColumnIndex("sourceid")));
                values.put("version", rawContactCursor.getInt(rawContactCursor.getColumnIndex("version")));
                values.put("dirty", rawContactCursor.getInt(rawContactCursor.getColumnIndex("dirty")));
                values.put("deleted", rawContactCursor.getInt(rawContactCursor.getColumnIndex("deleted")));
                values.put("contact_id", rawContactCursor.getInt(rawContactCursor.getColumnIndex("contact_id")));
                values.put("aggregation_mode", rawContactCursor.getInt(rawContactCursor.getColumnIndex("aggregation_mode")));
                values.put("send_to_voicemail", rawContactCursor.getInt(rawContactCursor.getColumnIndex("send_to_voicemail")));
                values.put("times_contacted", rawContactCursor.getInt(rawContactCursor.getColumnIndex("times_contacted")));
                values.put("last_time_contacted", rawContactCursor.getLong(rawContactCursor.getColumnIndex("last_time_contacted")));
                values.put("starred", rawContactCursor.getInt(rawContactCursor.getColumnIndex("starred")));
                values.put("sync1", rawContactCursor.getString(rawContactCursor.getColumnIndex("sync1")));
                values.put("sync2", rawContactCursor.getString(rawContactCursor.getColumnIndex("sync2")));
                values.put("sync3", rawContactCursor.getString(rawContactCursor.getColumnIndex("sync3")));
                values.put("sync4", rawContactCursor.getString(rawContactCursor.getColumnIndex("sync4")));
                gDB.sbInsert(gDB.gTableName_RawContacts, null, values);
                // Empties the reused values before the next row; because the data loop uses the
                // same object, leftover raw contact keys would otherwise also be inserted into the
                // data table.
                values.clear();

                nProgLevelCount++;
                // Integer division can overshoot 10: 25 rows give a unit of 2 and row 24 gives 12,
                // hence the cap.
                int nProgTHigh = (int)(nProgLevelCount / nProgLevelUnit);
                if(nProgTHigh > 10) nProgTHigh = 10;
                if(nProgTHigh > nProgThigh) {
                    publishProgress(nProgTHigh*10);
                    nProgThigh = nProgTHigh;
                }

            }
            Log.d(gTag,"sbBackupFullContactData - Insert RawContact Finish");

            Log.d(gTag,"sbBackupFullContactData - Insert DataContact Start");
            // The counter and last published level are not reset, so this loop continues the
            // percentage from where the raw contacts left off.
            for (dataContactCursor.moveToFirst(); !dataContactCursor.isAfterLast(); dataContactCursor.moveToNext()) {
                values.put("_id", dataContactCursor.getInt(dataContactCursor.getColumnIndex("_id")));
                values.put("mimetype", dataContactCursor.getString(dataContactCursor.getColumnIndex("mimetype")));
                values.put("raw_contact_id", dataContactCursor.getInt(dataContactCursor.getColumnIndex("raw_contact_id")));
                values.put("is_primary", dataContactCursor.getInt(dataContactCursor.getColumnIndex("is_primary")));
                values.put("is_super_primary", dataContactCursor.getInt(dataContactCursor.getColumnIndex("is_super_primary")));
                values.put("data_version", dataContactCursor.getInt(dataContactCursor.getColumnIndex("data_version")));

                // DataSync1 ~ DataSync4
                values.put("data_sync1", dataContactCursor.getString(dataContactCursor.getColumnIndex("data_sync1")));
                values.put("data_sync2", dataContactCursor.getString(dataContactCursor.getColumnIndex("data_sync2")));
                values.put("data_sync3", dataContactCursor.getString(dataContactCursor.getColumnIndex("data_sync3")));
                values.put("data_sync4", dataContactCursor.getString(dataContactCursor.getColumnIndex("data_sync4")));

                // Data1 ~ Data15
                values.put("data1", dataContactCursor.getString(dataContactCursor.getColumnIndex("data1")));
                values.put("data2", dataContactCursor.getString(dataContactCursor.getColumnIndex("data2")));
                values.put("data3", dataContactCursor.getString(dataContactCursor.getColumnIndex("data3")));
                values.put("data4", dataContactCursor.getString(dataContactCursor.getColumnIndex("data4")));
                values.put("data5", dataContactCursor.getString(dataContactCursor.getColumnIndex("data5")));
                values.put("data6", dataContactCursor.getString(dataContactCursor.getColumnIndex("data6")));
                values.put("data7", dataContactCursor.getString(dataContactCursor.getColumnIndex("data7")));
                values.put("data8", dataContactCursor.getString(dataContactCursor.getColumnIndex("data8")));
                values.put("data9", dataContactCursor.getString(dataContactCursor.getColumnIndex("data9")));
                values.put("data10", dataContactCursor.getString(dataContactCursor.getColumnIndex("data10")));
                values.put("data11", dataContactCursor.getString(dataContactCursor.getColumnIndex("data11")));
                values.put("data12", dataContactCursor.getString(dataContactCursor.getColumnIndex("data12")));
                values.put("data13", dataContactCursor.getString(dataContactCursor.getColumnIndex("data13")));
                values.put("data14", dataContactCursor.getString(dataContactCursor.getColumnIndex("data14")));
                // data15 is the only column read as bytes; data1 to data14 are all read as
                // strings.
                values.put("data15", dataContactCursor.getBlob(dataContactCursor.getColumnIndex("data15")));
                gDB.sbInsert(gDB.gTableName_DataContacts, null, values);
                values.clear();

                nProgLevelCount++;
                int nProgTHigh = (int)(nProgLevelCount / nProgLevelUnit);
                if(nProgTHigh > 10) nProgTHigh = 10;
                if(nProgTHigh > nProgThigh) {
                    publishProgress(nProgTHigh*10);
                    nProgThigh = nProgTHigh;
                }
            }
            Log.d(gTag,"sbBackupFullContactData - Insert DataContact Finish");

            // Sends 100 even when the combined count is 10 or less and the last level stayed below
            // 10, for example 3 raw plus 4 data rows stop at 70.
            publishProgress( 100 );

            gDB.sbSetTransactionSuccessful();
            gDB.sbEndTransaction();
            Log.d(gTag,"sbBackupFullContactData - Transaction Finish");
            bResult = true;
        }catch(Exception exception) {
            bResult = false;
        } finally {
            if(values!=null) {
                values.clear();
                values=null;
            }

            if(rawContactCursor!=null){
                rawContactCursor.close();
                rawContactCursor=null;
            }

            if(dataContactCursor!=null){
                dataContactCursor.close();
                dataContactCursor=null;
            }

            // Runs on both paths: after an exception it ends the open transaction without a
            // successful mark, and it closes the database whenever sbIsDBNotNull reports it open.
            if(gDB!=null && gDB.sbIsDBNotNull()) {
                gDB.sbEndTransaction();
                gDB.sbDBClose();
            }
        }

        return bResult;
    }

}
