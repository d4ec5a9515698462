/*
 * Main screen of the backup app, with three buttons that open the backup-selection, configuration
 * and restore screens. On a launch without the "AlmeroSkyBackupActivity" intent extra, it first
 * moves two data folders from their old storage paths to the current ones. onCreate and
 * onConfigurationChanged both call initialize, which inflates the layout, binds the buttons and
 * restores the focus that getCurrentFocusedView recorded. initialize also sets the OP_WRITE_SMS
 * app op to allowed for this app, and onDestroy sets it back to ignored.
 */
package com.almero.app.backup;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.almero.app.backup.Backup.sbSelectBackup;
import com.almero.app.backup.Config.sbConfig;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.FileController.sbSDMemoryManage;
import com.almero.app.backup.Restore.sbRestore;

import java.io.File;

public class AlmeroSkyBackupActivity extends sbActivity {
	public final static String gTag = AlmeroSkyBackupActivity.class.getSimpleName();

	/**
	 * Holds the id of the view to refocus after a rebuild, with -1 meaning none.
	 * getCurrentFocusedView sets it and setFocusView uses it and then clears it.
	 */
	private int currentFocusViewId;

	Button gBtn_SelectBackup;
	Button gBtn_BackupConfig;
	Button gBtn_Restore;
	
	ImageView gImageView_SelectBackup;
	ImageView gImageView_BackupConfig;
	ImageView gImageView_Restore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a null result starts the folder migration below; any value in the extra skips it.
		String gIntentParam = getIntent().getStringExtra("AlmeroSkyBackupActivity");

		ActivityManager tActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		// The memory class values are only logged and are not used anywhere else.
		int tgetMemoryClass = tActivityManager.getMemoryClass();
		Log.d(gTag, "tgetMemoryClass : " + tgetMemoryClass + " system mem : " + Runtime.getRuntime().totalMemory() + " free mem : " + Runtime.getRuntime().freeMemory() + " used mem : " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
		tgetMemoryClass = tActivityManager.getLargeMemoryClass();
		Log.d(gTag, "tgetMemoryClass : " + tgetMemoryClass + " system mem : " + Runtime.getRuntime().totalMemory() + " free mem : " + Runtime.getRuntime().freeMemory() + " used mem : " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
		
		if(gIntentParam == null){
			Log.d(gTag, "Check the Folder about data-file saved with last version.");
			
			sbFileController tFileController = new sbFileController(this);
			sbSDMemoryManage tSDMemoryManage = new sbSDMemoryManage(gSbUtil.sbGetAndroidVerInt());

			// Indexes 0 and 1 are handled the same way: if the old path exists, it is renamed to
			// the new path. Whether the new path already exists is not checked.
			if(tFileController.sbFileExist(tSDMemoryManage.sbGetOldPath(0))){
				// renameTo needs the new folder's parent, Almero/backup, to exist.
				new File(tSDMemoryManage.sbGetPath(0)).getParentFile().mkdirs();
				tFileController.sbRenameFile(tSDMemoryManage.sbGetOldPath(0), tSDMemoryManage.sbGetPath(0));
			}
			if(tFileController.sbFileExist(tSDMemoryManage.sbGetOldPath(1))){
				new File(tSDMemoryManage.sbGetPath(1)).getParentFile().mkdirs();
				tFileController.sbRenameFile(tSDMemoryManage.sbGetOldPath(1), tSDMemoryManage.sbGetPath(1));
			}
		}
		// A fresh start has no focus to restore, so setFocusView in initialize does nothing on
		// this path.
		currentFocusViewId = -1;
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		// The focused id must be read before initialize calls setContentView, because that
		// replaces the views and the old focus is lost.
		getCurrentFocusedView();
		initialize();
	}

	/**
	 * Each call inflates a new view tree and rebinds all three button fields, so references to the
	 * previous layout are dropped.
	 */
	public void initialize(){
		setContentView(R.layout.sb_main);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		gBtn_SelectBackup = (Button)findViewById(R.id.sbId_Main_SelectBackup_btn);
		gBtn_SelectBackup.setOnClickListener(this);

		gBtn_BackupConfig = (Button)findViewById(R.id.sbId_Main_BackupConfig_btn);
		gBtn_BackupConfig.setOnClickListener(this);

		gBtn_Restore = (Button)findViewById(R.id.sbId_Main_Restore_btn);
		gBtn_Restore.setOnClickListener(this);
		
		// This has to run after the buttons are bound, since it calls requestFocus on them.
		setFocusView();

		// Allow OP_WRITE_SMS for this app while the main screen is alive
		AppOpsManager appOps= (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		appOps.setMode(AppOpsManager.OP_WRITE_SMS, getApplicationInfo().uid, getApplicationInfo().packageName, AppOpsManager.MODE_ALLOWED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AppOpsManager appOps= (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		 // Reverses the MODE_ALLOWED set in initialize.
		 appOps.setMode(AppOpsManager.OP_WRITE_SMS, getApplicationInfo().uid, getApplicationInfo().packageName, AppOpsManager.MODE_IGNORED);
		
		gBtn_SelectBackup = null;
		gBtn_BackupConfig = null;
		gBtn_Restore = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();			
	}

	@Override
	public void onClick(View pViewValue) {
		int tOnclickViewId = pViewValue.getId();
		// Each case stores a new Intent in the inherited gIntent and starts the matching screen.
		// Ids of other views fall through and are ignored.
		switch (tOnclickViewId) {
		case R.id.sbId_Main_SelectBackup_btn:
			Log.d(gTag, "selectbackup Pressed");
			gIntent = new Intent(this, sbSelectBackup.class);
			startActivity(gIntent);
			break;

		case R.id.sbId_Main_BackupConfig_btn:
			Log.d(gTag, "backupConfig Pressed");
			gIntent = new Intent(this, sbConfig.class);
			startActivity(gIntent);
			break;

		case R.id.sbId_Main_Restore_btn:
			Log.d(gTag, "restore Pressed");
			gIntent = new Intent(this, sbRestore.class);
			startActivity(gIntent);
			break;
		}
	}

	private void getCurrentFocusedView(){
		View currentFocusView = getCurrentFocus();

		if(currentFocusView != null){
			currentFocusViewId = currentFocusView.getId();
		}else{
			currentFocusViewId = -1;
		}
	}

	private void setFocusView(){
		// Example: the Restore button has focus when the device rotates, so the id is saved and
		// the newly inflated Restore button gets focus. Resetting to -1 keeps a later initialize
		// from applying it again.
		if(-1 != currentFocusViewId){
			switch (currentFocusViewId) {
			case R.id.sbId_Main_SelectBackup_btn:
				gBtn_SelectBackup.requestFocus();
				break;
			case R.id.sbId_Main_BackupConfig_btn:
				gBtn_BackupConfig.requestFocus();
				break;
			case R.id.sbId_Main_Restore_btn:
				gBtn_Restore.requestFocus();
				break;
			default:
				break;
			}
			currentFocusViewId = -1;
		}
	}
}
