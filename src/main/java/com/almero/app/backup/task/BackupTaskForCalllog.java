/*
 * Copies every row of the device call log into the call log table of the backup SQLite database on
 * a background thread, all in one transaction, and reports progress in steps of ten percent. When
 * the caller asked for UI updates, progress values and the final result go to the context through
 * CallBackToUpdateUI. When the task finishes, whatever its result, it starts the SMS backup task
 * with the same context, database, selection and file struct, and registers that task with the
 * backup controller, so the tasks run one after another. Cancelling instead deletes the database
 * files and stops an alarm-driven service, which ends the chain.
 */
package com.almero.app.backup.task;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;

import com.almero.app.backup.Controller.CallBackToUpdateUI;
import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.Utils.Constants;

import java.util.HashMap;

public class BackupTaskForCalllog extends AsyncTask<Void, Integer, Integer> {
    private static final String gTag = BackupTaskForContact.class.getSimpleName();

    private Context gContext;         // For caller
    private sbDBAccess gDB;         // For sqlite

    /**
     * Selection of items to back up, keyed by the Constants item ids; it is passed on unchanged to
     * the SMS task.
     */
    private HashMap<Integer, Boolean> mDoBackupMap;
    private boolean mNeedToUpdateUI;
    /**
     * Not read in this class; it is only handed to the next task in the chain.
     */
    private sbBackupFileStruct mBackupFileStruct;

    /**
     * Result codes sent to the UI callback: 0 when the copy completes, 1 when backupCalllog threw
     * and returned false, 2 when call logs were not selected.
     */
    private static final int fBACKUP_SUCCESS = 0;
    private static final int fBACKUP_FAIL = 1;
    private static final int fBACKUP_EXCEPT = 2;

    public BackupTaskForCalllog(Context context, sbDBAccess db, HashMap<Integer, Boolean> doMap,
            boolean needToUpdateUI, sbBackupFileStruct fileStruct) {
        this.gContext = context;
        this.gDB = db;
        this.mDoBackupMap = doMap;
        this.mNeedToUpdateUI = needToUpdateUI;
        this.mBackupFileStruct = fileStruct;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Starts as failure, so only a completed copy turns it into success. The map must hold the
        // call log key, because a missing entry is unboxed from null and throws
        // NullPointerException.
        int result = fBACKUP_FAIL;

        // Key 1 is the call log entry of the backup selection
        if (mDoBackupMap.get(Constants.BACKUP_ITEM_CALLLOG) == true) {
            if (backupCalllog() == true)
                result = fBACKUP_SUCCESS;
        } else {
            result = fBACKUP_EXCEPT;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.d(gTag, "Call Log Progress - level : " + progress[0]);

        // Runs on the UI thread; the context is cast to the callback only when it implements it,
        // so any other context just gets the log line.
        if (mNeedToUpdateUI && (gContext instanceof CallBackToUpdateUI)) {
            ((CallBackToUpdateUI) gContext).onProgressUpdate(CallBackToUpdateUI.TASK_TYPE_BACKUP_CALLLOG, progress[0]);
        }

        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mNeedToUpdateUI && (gContext instanceof CallBackToUpdateUI))
            ((CallBackToUpdateUI) gContext).onPostExecute(CallBackToUpdateUI.TASK_TYPE_BACKUP_CALLLOG, result);

        System.gc();

        // Runs for success, failure and an unselected item alike, so the SMS step always follows;
        // a cancelled task gets onCancelled instead of onPostExecute and never reaches this.
        BackupTaskForSMS backupTaskForSMS = new BackupTaskForSMS(gContext, gDB,mDoBackupMap, mNeedToUpdateUI,mBackupFileStruct);
        backupTaskForSMS.execute();

        if (gContext instanceof sbBackupController) {
            ((sbBackupController) gContext).setBackupTaskForSMS(backupTaskForSMS);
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

    private boolean backupCalllog() {
        boolean bResult = false;
        Cursor cursor = null;
        ContentValues values = null;

        try {
            values = new ContentValues();

            Uri uri = CallLog.Calls.CONTENT_URI;
            // A null projection, selection and sort order return every column of every call log
            // row.
            cursor = gContext.getContentResolver().query(uri, null, null, null, null);

            gDB.sbOpenDataBase(gDB.sbGetDBFullPath());
            gDB.sbBeginTransaction();

            long nProgLevelCount = 0;
            long nMaxItemCount = cursor.getCount();
            // -1 so that the first computed level is published even when it is 0.
            int nProgThigh = -1;

            // Rows per tenth of the total: 250 rows give 25, so progress moves by 10 every 25
            // rows; with 10 rows or fewer the unit is 1 and each row adds 10.
            long nProgLevelUnit = (nMaxItemCount > 10 ? (nMaxItemCount / 10) : 1);

            // On an empty cursor isAfterLast is true at once, so the loop is skipped and only the
            // final 100 is published.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                values.put("number", cursor.getString(
                        cursor.getColumnIndex("number")));
                values.put("date", cursor.getLong(
                        cursor.getColumnIndex("date")));
                values.put("duration", cursor.getLong(
                        cursor.getColumnIndex("duration")));
                values.put("type", cursor.getLong(
                        cursor.getColumnIndex("type")));
                values.put("new", cursor.getLong(
                        cursor.getColumnIndex("new")));
                values.put("name", cursor.getString(
                        cursor.getColumnIndex("name")));
                values.put("numbertype", cursor.getLong(
                        cursor.getColumnIndex("numbertype")));
                values.put("numberlabel", cursor.getString(
                        cursor.getColumnIndex("numberlabel")));

                // The maker's own columns are copied only where the call log has them.
                if (cursor.getColumnIndex("type_ex") >= 0)
                    values.put("type_ex", cursor.getLong(
                            cursor.getColumnIndex("type_ex")));
                if (cursor.getColumnIndex("feature") >= 0)
                    values.put("feature", cursor.getLong(
                            cursor.getColumnIndex("feature")));
                if (cursor.getColumnIndex("msgid") >= 0)
                    values.put("msgid", cursor.getLong(
                            cursor.getColumnIndex("msgid")));
                if (cursor.getColumnIndex("msgtype") >= 0)
                    values.put("msgtype", cursor.getString(
                            cursor.getColumnIndex("msgtype")));
                if (cursor.getColumnIndex("roaming") >= 0)
                    values.put("roaming", cursor.getLong(
                            cursor.getColumnIndex("roaming")));
                if (cursor.getColumnIndex("grouptype") >= 0)
                    values.put("grouptype", cursor.getLong(
                            cursor.getColumnIndex("grouptype")));

                gDB.sbInsert(gDB.gTableName_CallLog, null, values);
                // The same values object is reused for every row, so without clearing, an optional
                // column from one row would be written into a later row that lacks it.
                values.clear();

                nProgLevelCount++;
                // The level can go past 10 when the row count is not a multiple of the unit (with
                // 27 rows the unit is 2, and row 26 gives 13), so it is capped at 10.
                int nProgTHigh = (int)(nProgLevelCount / nProgLevelUnit);
                if(nProgTHigh > 10) nProgTHigh = 10;
                if(nProgTHigh > nProgThigh) {
                    publishProgress(nProgTHigh*10);
                    nProgThigh = nProgTHigh;
                }
            }
            // Needed for small logs whose level never reaches 10: with 4 rows the loop stops at
            // 40, and this jumps to 100.
            publishProgress( 100 );

            gDB.sbSetTransactionSuccessful();
            gDB.sbEndTransaction();

            bResult = true;
        } catch(Exception exception) {
            bResult = false;            
        } finally {
            if(values!=null) {
                values.clear();
                values=null;
            }

            if( cursor != null ) {
                cursor.close();
                cursor = null;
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
