/*
 * Defines the callback a backup or restore task uses to report its start, progress and result to
 * the UI, each call tagged with one of these task-type codes.
 */
package com.almero.app.backup.Controller;

public interface CallBackToUpdateUI {
	
	public int TASK_TYPE_BACKUP_CONTACT = 0;
	public int TASK_TYPE_BACKUP_CALLLOG = 1;
	public int TASK_TYPE_BACKUP_SMS = 2;
	public int TASK_TYPE_BACKUP_MEMO = 3;
	
	/**
	 * Restore codes reuse the values 0 to 3 of the matching backup codes.
	 */
	public int TASK_TYPE_RESTORE_CONTACT = 0;
	public int TASK_TYPE_RESTORE_CALLLOG = 1;
	public int TASK_TYPE_RESTORE_SMS = 2;
	public int TASK_TYPE_RESTORE_MEMO = 3;
	
	public int TASK_TYPE_SAVE_BACKUPFILE = 100;//for backup
	public int TASK_TYPE_READ_BACKUPFILE = 102;//for restore
	public int TASK_TYPE_DELETE_LOCAL_DATA = 101; // delete all local data

	public void onPreExecute(int pTaskType);
	public void onProgressUpdate(int pTaskType, int pProgress);
	public void onPostExecute(int pTaskType, int pResult);
	
}
