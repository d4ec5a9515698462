package com.almero.app.backup.ManageBackupFile;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.almero.app.backup.R;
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
		initialize();
	}

	private void initialize() {
		setContentView(R.layout.sb_backupfileinfo);
		ActionBar action = getActionBar();
		action.setTitle(R.string.sb_str_BackupFileInfo_Title);
		action.setDisplayHomeAsUpEnabled(true);

		Intent tIntent = getIntent();
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Filename_Text)).setText(tIntent.getStringExtra("gBackupFileInfo_FileName"));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Date_Detail)).setText(tIntent.getStringExtra("gBackupFileInfo_BackupDate"));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_FileSize_Detail)).setText(tIntent.getStringExtra("gBackupFileInfo_FileSize"));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Model_Detail)).setText(tIntent.getStringExtra("gBackupFileInfo_PhoneModel"));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_Version_Detail)).setText(tIntent.getStringExtra("gBackupFileInfo_PhoneSwVersion"));
		((TextView)findViewById(R.id.sbId_BackupFileInfo_BackupFactor_Detail)).setText(tIntent.getStringExtra("gBackupFileInfo_BackupFactor"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
