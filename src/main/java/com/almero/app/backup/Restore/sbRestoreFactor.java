/*
 * Lets the user pick which items of a backup file to restore, then hands off to
 * sbRestoreController. Two boolean arrays, indexed contact, call log, SMS, memo, hold the state.
 * gBackupHeld comes from the intent, never changes, and decides which check boxes are enabled.
 * gRestoreChecked starts equal to it, holds the user's picks, and is refreshed from the boxes
 * before each rebuild and before starting. The start button runs sbDoingRestore's checks, which
 * may show up to two yes/no dialogs; their answers come back through the shared DialogInterface
 * onClick, keyed by mDialogType, and end in sbGoToRestoreControllerActivity.
 */
package com.almero.app.backup.Restore;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.almero.app.backup.Backup.sbNowBackupOrRestoreDoingCheck;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.FileController.sbSDMemoryManage;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;
import com.almero.app.backup.sbActivity;

/**
 * Restore options: the user picks which of the items held by the backup to restore, answers
 * whether the phone's existing data for them is deleted first, and starts sbRestoreController.
 */
public class sbRestoreFactor extends sbActivity implements DialogInterface.OnClickListener {

	/**
	 * mDialogType takes one of these values to tell onClick which yes/no question is open; NONE
	 * means no question is waiting.
	 */
	private static final int DIALOG_NONE_DISPLAY = 1000;
	private static final int DIALOG_EXIST_BACKUP_OR_RESTORE_OPERATION = 1001;
	private static final int DIALOG_DELETE_OVERWRITE_ITEMS = 1002;

	private String gRestoreFilePath;
	private String gRestoreFileName;
	// contact, call log, SMS, memo: what the backup holds
	private boolean[] gBackupHeld = new boolean[4];
	/**
	 * gRestoreChecked holds the user's picks, indexed like gBackupHeld; sbReadCheckedItems ANDs it
	 * with gBackupHeld, so after any read it is true only for held items.
	 */
	private boolean[] gRestoreChecked = new boolean[4];
	/**
	 * Refilled by every initialize, because each setContentView creates new boxes.
	 */
	private CheckBox[] gFactorCheckBox = new CheckBox[4];
	private int mDialogType = DIALOG_NONE_DISPLAY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent tIntent = getIntent();
		gRestoreFilePath = tIntent.getStringExtra(Constants.EXTRA_RESTORE_FILEPATH);
		gRestoreFileName = tIntent.getStringExtra(Constants.EXTRA_RESTORE_FILENAME);
		gBackupHeld[0] = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT, false);
		gBackupHeld[1] = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG, false);
		gBackupHeld[2] = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS, false);
		// Memo counts as held only if sbUtils.memoPackageCheck also passes; otherwise its box ends
		// up disabled and unchecked.
		gBackupHeld[3] = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO, false) && sbUtils.memoPackageCheck(this);
		// Every held item starts checked.
		for (int i = 0; i < gRestoreChecked.length; i++) {
			gRestoreChecked[i] = gBackupHeld[i];
		}
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		// Picks are read from the old boxes before initialize replaces them; without this, a
		// rotation would lose changes made since the last read.
		sbReadCheckedItems();
		initialize();
	}

	private void initialize() {
		setContentView(R.layout.sb_restorefactor);
		ActionBar action = getActionBar();
		action.setTitle(R.string.sb_str_RestoreFactor_Title1);
		action.setDisplayHomeAsUpEnabled(true);

		gFactorCheckBox[0] = (CheckBox)findViewById(R.id.sb_restore_factor_item_contact_btn);
		gFactorCheckBox[1] = (CheckBox)findViewById(R.id.sb_restore_factor_item_call_log_btn);
		gFactorCheckBox[2] = (CheckBox)findViewById(R.id.sb_restore_factor_item_message_btn);
		gFactorCheckBox[3] = (CheckBox)findViewById(R.id.sb_restore_factor_item_memo_btn);
		for (int i = 0; i < gFactorCheckBox.length; i++) {
			// A box for an item the backup lacks stays disabled, and the AND in sbReadCheckedItems
			// keeps that item out even if the box is checked.
			gFactorCheckBox[i].setEnabled(gBackupHeld[i]);
			gFactorCheckBox[i].setChecked(gRestoreChecked[i]);
		}
		((Button)findViewById(R.id.sb_restore_factor_start_btn)).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View pViewValue) {
		if (pViewValue.getId() == R.id.sb_restore_factor_start_btn) {
			sbDoingRestore();
		}
	}

	private void sbReadCheckedItems() {
		for (int i = 0; i < gFactorCheckBox.length; i++) {
			gRestoreChecked[i] = gBackupHeld[i] && gFactorCheckBox[i].isChecked();
		}
	}

	/**
	 * The same checks as a backup, in the same order: battery, free space where the file is, then
	 * another job flagged as running.
	 */
	public void sbDoingRestore() {
		// Reading the boxes first means the overwrite question and the extras both use the picks
		// as they are now.
		sbReadCheckedItems();
		sbSDMemoryManage tSdManage = new sbSDMemoryManage(gSbUtil.sbGetAndroidVerInt());
		long tFreeSize;
		// Free space is measured where the backup file lives: internal storage when the path
		// equals FILEPATH_BACKUP_INTERNAL, the SD card for any other path.
		if (Constants.FILEPATH_BACKUP_INTERNAL.equals(gRestoreFilePath)) {
			tFreeSize = tSdManage.sbGetInternalFreeSize();
		} else {
			tFreeSize = tSdManage.sbGetSDMemoryFreeSize();
		}

		// Only the first failing check shows anything; for example, a battery value of 25 shows
		// the battery message and skips the space and running-job checks. These two messages only
		// inform, so the user must tap start again.
		if (gSbUtil.sbGetBatteryState() < 30) {
			sbShowAlertDialog(R.string.alert_dialog_restore_low_battery);
		} else if (tFreeSize < sbSDMemoryManage.gMinFreeSizeToBackup) {
			sbShowAlertDialog(R.string.alert_dialog_restore_low_stroage);
		} else if (new sbNowBackupOrRestoreDoingCheck(this).sbGetNowBackupOrRestoreDoingCheck()) {
			// Set before the dialog shows, so onClick can tell this question from the overwrite
			// one. Yes goes on to the overwrite question; no drops the restore.
			mDialogType = DIALOG_EXIST_BACKUP_OR_RESTORE_OPERATION;
			String dialogText = gSbUtil.getResourceData(R.string.sb_str_PopupText13)
					+ "\n"
					+ gSbUtil.getResourceData(R.string.sb_str_PopupText14);
			new AlertDialog.Builder(this)
					.setMessage(dialogText)
					.setTitle(R.string.sb_str_RestoreInfo_Title)
					.setPositiveButton(R.string.sb_str_Normal_Button_Text4, this)
					.setNegativeButton(R.string.sb_str_Normal_Button_Text5, this)
					.show();
		} else {
			sbAskDeleteOverwriteItems();
		}
	}

	private void sbShowAlertDialog(int pMessageResID) {
		new AlertDialog.Builder(this)
				.setMessage(pMessageResID)
				.setTitle(R.string.sb_str_RestoreFactor_Title1)
				.setNeutralButton(R.string.sb_str_Normal_Button_Text1, null)
				.show();
	}

	/**
	 * Asks only when a chosen item already has data on the phone; otherwise starts at once.
	 */
	private void sbAskDeleteOverwriteItems() {
		// One count per item, in the same order as gRestoreChecked; the loop runs to this array's
		// length, so it must not hold more than four entries.
		int[] tLocalCounts = sbUtils.sbGetOverWriteCheck(this);
		boolean tHaveLocalData = false;
		for (int i = 0; i < tLocalCounts.length; i++) {
			// Only picked items count. For example, unpicked contacts with a count of 50 and
			// picked SMS with a count of 0 raise no question.
			if (gRestoreChecked[i] && tLocalCounts[i] > 0) {
				tHaveLocalData = true;
			}
		}
		if (tHaveLocalData) {
			mDialogType = DIALOG_DELETE_OVERWRITE_ITEMS;
			new AlertDialog.Builder(this)
					.setMessage(R.string.sb_str_RestoreInfo_Textview1)
					.setTitle(R.string.sb_str_RestoreInfo_Title)
					.setPositiveButton(R.string.sb_str_Normal_Button_Text4, this)
					.setNegativeButton(R.string.sb_str_Normal_Button_Text5, this)
					.show();
		} else {
			sbGoToRestoreControllerActivity(false);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The type is cleared before acting, so a later callback that no new dialog has keyed does
		// nothing.
		int tDialogType = mDialogType;
		mDialogType = DIALOG_NONE_DISPLAY;
		// A no on the running-job question ends here without restoring.
		if (tDialogType == DIALOG_EXIST_BACKUP_OR_RESTORE_OPERATION && which == DialogInterface.BUTTON_POSITIVE) {
			sbAskDeleteOverwriteItems();
		} else if (tDialogType == DIALOG_DELETE_OVERWRITE_ITEMS) {
			// Positive passes true; every other button passes false.
			sbGoToRestoreControllerActivity(which == DialogInterface.BUTTON_POSITIVE);
		}
	}

	/**
	 * All four item extras are always sent, since sbRestoreController takes a missing one as true.
	 */
	public void sbGoToRestoreControllerActivity(boolean pDeleteOverwriteItems) {
		// The running flag is set before sbRestoreController starts, so a later sbDoingRestore
		// sees it and asks the running-job question.
		gSbUtil.setRestoreControllerForceFinish(false);
		new sbNowBackupOrRestoreDoingCheck(this).sbSetNowBackupOrRestoreDoingCheck(true);

		gIntent = new Intent(this, sbRestoreController.class);
		gIntent.putExtra(Constants.EXTRA_RESTORE_FILEPATH, gRestoreFilePath);
		gIntent.putExtra(Constants.EXTRA_RESTORE_FILENAME, gRestoreFileName);
		gIntent.putExtra(Constants.EXTRA_RESTORE_DELETE_OVERWRITE_ITEMS, pDeleteOverwriteItems);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT, gRestoreChecked[0]);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG, gRestoreChecked[1]);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS, gRestoreChecked[2]);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO, gRestoreChecked[3]);
		startActivity(gIntent);
		// RESULT_OK goes back to the screen that opened this one for a result, and this screen
		// then closes so back does not return to it.
		setResult(RESULT_OK);
		finish();
	}
}
