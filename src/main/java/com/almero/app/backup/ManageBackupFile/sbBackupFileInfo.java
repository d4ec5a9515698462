/*
 * Shows the details of one backup file without changing anything. Every value arrives as a string
 * extra of the starting intent and is written straight into a text view of the sb_backupfileinfo
 * layout. onCreate and onConfigurationChanged both call initialize, which rebuilds the whole
 * screen and refills it from the same intent, so the screen keeps no other state. The home button
 * closes it.
 */
package com.almero.app.backup.ManageBackupFile;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.sbActivity;

/**
 * Shows one backup file's name, date, size, phone model, software version and items, as handed
 * over by sbUtils.makeIntentForBackupFileInfoActivity.
 */
public class sbBackupFileInfo extends sbActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		// initialize calls setContentView again, so every text view is looked up afresh and
		// refilled; the old view tree is dropped.
		initialize();
	}

	private void initialize() {
		setContentView(R.layout.sb_backupfileinfo);
		ActionBar action = getActionBar();
		action.setTitle(R.string.sb_str_BackupFileInfo_Title);
		action.setDisplayHomeAsUpEnabled(true);

		// A missing extra gives null, and TextView shows null as empty text.
		Intent tIntent = getIntent();
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Filename_Text)).setText(tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILE_INFO_FILENAME));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Date_Detail)).setText(tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILE_INFO_BACKUPDATE));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_FileSize_Detail)).setText(tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILE_INFO_FILESIZE));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Model_Detail)).setText(tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILE_INFO_PHONEMODEL));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Version_Detail)).setText(tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILE_INFO_PHONE_SW_VERSION));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_BackupFactor_Detail)).setText(tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILE_INFO_BACKITEMS));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up arrow does anything, but every item is reported as handled by returning
		// true.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
