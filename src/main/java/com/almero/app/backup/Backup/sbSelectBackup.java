/*
 * Lets the user choose a storage target and which data kinds (address book, call log, SMS, memo)
 * go into a manual backup, then hands off to the backup screen. Choices are loaded from
 * sbSelectBackupOption in onCreate. They are edited through a radio dialog for storage and a
 * checkbox dialog for data kinds, and saveBackupOptions writes them back after dialog button
 * clicks. The activity itself is the listener for view clicks and every dialog callback, so
 * mDialogType must name the open dialog for onClick and onDismiss to route correctly.
 * mNowDoingSomethig keeps a second selection dialog from opening. Mount and unmount events close
 * the storage dialog or switch the selection back to internal memory.
 */
package com.almero.app.backup.Backup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import com.almero.os.Environment;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.backup.Controller.sbBackupController;
import com.almero.app.backup.Controller.sbBackupFileMetaData;
import com.almero.app.backup.FileController.sbSDMemoryManage;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;
import com.almero.app.backup.sbActivity;

public class sbSelectBackup extends sbActivity implements DialogInterface.OnClickListener,
		DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener{
	public static final String gTag = sbSelectBackup.class.getSimpleName();
	private Context mContext;
	
	private final static int BACKUP_USE_INTERNAL_MEMORY = 0;
	private final static int BACKUP_USE_EXTERNAL_MEMORY = 1;
	
	private final static int   sbBackupFactor_Type_AddressBook = 0;
	private final static int   sbBackupFactor_Type_CallLog = 1;
	private final static int   sbBackupFactor_Type_SMS = 2;
	private final static int   sbBackupFactor_Type_Memo = 3;
	/**
	 * Selected data kinds, indexed by the sbBackupFactor_Type constants 0 to 3. It is replaced by
	 * the array loaded in onCreate and changes only when the factor dialog's positive button is
	 * pressed with at least one box ticked.
	 */
	private boolean[] gSbFactorArray = new boolean[4];
	
	/**
	 * Holds BACKUP_USE_INTERNAL_MEMORY or BACKUP_USE_EXTERNAL_MEMORY. onClick compares the storage
	 * dialog's tapped item index against these values directly, so item 0 must be internal and
	 * item 1 external.
	 */
	private int  gSelectBackupStorageOption;
	
	
	private RelativeLayout gSbStorageLayout;
	private RelativeLayout gSbFactorLayout;
	private TextView       gSbStorageDetail;
	private TextView       gSbFactorDetail;
	private Button         gBtn_StartBackup;
	private sbSelectBackupOption gSbSBackupOption = null;
	private sbSDMemoryManage sdManage = null;
	
	/**
	 * Values for mDialogType; DIALOG_NONE_DISPLAY means no selection dialog is being tracked.
	 */
	private static final int DIALOG_NONE_DISPLAY = 1000;
	private static final int DIALOG_DATA_STORAGE_SELECT = 1001;
	private static final int DAILOG_DATA_STORAGE_NOT_ENOUGH_SPACE = 1002;
	private static final int DIALOG_EXIST_SCHEDULED_BACKUP_OPERATION = 1003;
	private static final int DIALOG_BACKUP_FACTOR_SELECT = 1004;
	private static final int DIALOG_BACKUP_FACTOR_NOT_SELECTED = 1005;
	
	/**
	 * True from the moment a storage or factor dialog is shown until onDismiss runs. While it is
	 * set, neither dialog can open and sbDoingSelectBackup does nothing.
	 */
	private boolean mNowDoingSomethig;
	private int mDialogType;
    /**
     * Set in onPause and cleared in onResume; the configuration receiver saves options only while
     * it is true.
     */
    private boolean gActivityPaused;
    /**
     * Font scale at creation, compared with the current scale when a configuration broadcast
     * arrives while paused.
     */
    private float init_font_scale;
	
	//add for mount/unmount event
	private AlertDialog mRadioPopupList;
	private StorageManager mStorageManager;
	private AlertDialog mFactorCheckboxPopupList;
	/**
	 * Per-item enable state of the factor dialog, refreshed each time it opens; index 3 is the
	 * memo row.
	 */
	private boolean[] mEnableItems = {true, true, true, false};
    
    /**
     * Working copy that the factor dialog edits. It reaches gSbFactorArray only through the
     * positive button, so cancelling keeps the previous choice.
     */
    private boolean[] mFactorCheckedList = new boolean[4];
    /**
     * The factor dialog's OK button, fetched after show and cleared in onDismiss; the checkbox
     * handlers disable it whenever no box is ticked.
     */
    private Button positiveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Recorded once here so the configuration receiver can tell a real font-size change from
		// other configuration changes.
		init_font_scale = mContext.getResources().getConfiguration().fontScale;
        // Both receivers are registered before anything else and stay registered until onDestroy,
        // not only while resumed.
        setIntentFilters();
		
		gSbSBackupOption = new sbSelectBackupOption(this);
		// Options must be loaded before the factor array and storage option are read from the
		// object.
		gSbSBackupOption.sbLoadSelectBackupOption();
		
		gSbFactorArray = gSbSBackupOption.getBackupFactorArray();
		sdManage = new sbSDMemoryManage(gSbUtil.sbGetAndroidVerInt());
		
		gSelectBackupStorageOption = gSbSBackupOption.getSelectBackupStorageOption();
		// A saved external choice is dropped when the second external storage is not mounted. The
		// fallback is persisted at once, so the stored option matches what the screen shows.
		if (BACKUP_USE_EXTERNAL_MEMORY == gSelectBackupStorageOption &&  !Environment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			gSelectBackupStorageOption = BACKUP_USE_INTERNAL_MEMORY;
			gSbSBackupOption.setSelectBackupStorageOption(gSelectBackupStorageOption);
		}
		
		initialize();
	}
	
	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		// When this callback runs, the activity is not recreated. The layout is inflated again and
		// the views are rebound, and the current choices survive because initialize redraws both
		// labels from the fields.
		initialize();
	}
	
	/**
	 * Inflates the layout, wires the two rows and the start button to onClick(View), fills both
	 * labels from gSelectBackupStorageOption and gSbFactorArray, and registers the storage
	 * listener. It must run after those fields have been set.
	 */
	public void initialize()
	{
		setContentView(R.layout.sb_selectbackup);
		ActionBar action = getActionBar();
    	action.setTitle(R.string.sb_str_SelectBackup_Title);
    	action.setDisplayHomeAsUpEnabled(true);
    	
    	gSbStorageLayout = (RelativeLayout)findViewById(R.id.sb_select_backup_storage_layout);	
    	gSbStorageLayout.setOnClickListener(this);
    	gSbStorageLayout.setClickable(true);
    	gSbStorageLayout.setFocusable(true);
	    gSbStorageDetail = (TextView)findViewById(R.id.sb_select_backup_storage_detail);
    	
	    gSbFactorLayout = (RelativeLayout)findViewById(R.id.sb_select_backup_factor_layout);
	    gSbFactorLayout.setOnClickListener(this);
	    gSbFactorLayout.setClickable(true);
	    gSbFactorLayout.setFocusable(true);
	    gSbFactorDetail = (TextView)findViewById(R.id.sb_select_backup_factor_detail);
	    
    	gBtn_StartBackup = (Button)findViewById(R.id.sb_select_backup_start_btn);
		gBtn_StartBackup.setOnClickListener(this);
		
    	sbChangeListviewText_Storage(gSelectBackupStorageOption);
    	sbChangeListviewText_BackupFactor();
    	mStorageManager = StorageManager.from(mContext);
		if (mStorageManager != null && mStorageListener != null) {
			// One left from an earlier layout is taken off first, so the listener is held once.
			mStorageManager.unregisterListener(mStorageListener);
			mStorageManager.registerListener(mStorageListener);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
 		// The home arrow finishes the screen and returns false; any other item returns true and
 		// does nothing else.
 		switch (item.getItemId()) {
                case android.R.id.home:
                      this.finish();
                      result = false;
                      break;
         }
        return result;
    }
	
	@Override
	public void onResume(){
		gActivityPaused = false;
		
		// Storage may have been removed while paused. Only the label is reset here; the stored
		// option changes at the next save.
		if (BACKUP_USE_EXTERNAL_MEMORY == gSelectBackupStorageOption &&  !Environment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			gSelectBackupStorageOption = BACKUP_USE_INTERNAL_MEMORY;
			sbChangeListviewText_Storage(gSelectBackupStorageOption);
		}
		// onPause always unregisters the storage listener, so it is registered again here; the
		// one from initialize() is taken off first, so it is held once.
		if (mStorageManager != null) {
			mStorageManager.unregisterListener(mStorageListener);
			mStorageManager.registerListener(mStorageListener);
		}
		super.onResume();
	}
	
	@Override
	public void onPause(){
		gActivityPaused = true;
		super.onPause();
		if (mStorageManager != null && mStorageListener != null) {
			mStorageManager.unregisterListener(mStorageListener);
		}
	}
	
	@Override 
	public void onDestroy(){
		super.onDestroy();
		// Pairs with setIntentFilters, called from onCreate.
		mContext.unregisterReceiver(mReceiver);
        mContext.unregisterReceiver(mMediaReceiver);
		gBtn_StartBackup = null;
		sdManage = null;
	    gSbFactorArray = null;
	    gSbSBackupOption = null;
	}
	
	/**
	 * Any storage state change closes an open storage dialog, so the choice has to be made again
	 * against the new mount state.
	 */
	private StorageEventListener mStorageListener = new StorageEventListener() {
		 @Override
		public void onStorageStateChanged(String path, String oldState, String newState) {
			Log.i(gTag, "Received storage state changed notification that " +
					path + " changed state from " + oldState +
					" to " + newState);
			if (mRadioPopupList != null) {
				mRadioPopupList.dismiss();
			}
		}
	};
	
	public void sbOpenStorageOptionDialog(){
		// Both the null reference and the busy flag must be clear. onDismiss resets both, so until
		// then a second tap does nothing.
		if(mRadioPopupList == null && !mNowDoingSomethig) { //prevent duplicate dialog
			// The type is set before the dialog appears because onClick(DialogInterface, int)
			// relies on it to read a tapped index as a storage choice.
			mDialogType = DIALOG_DATA_STORAGE_SELECT;
			mRadioPopupList = sbUtils.makeStorageOptionDialog(this, gSelectBackupStorageOption, this, this );
			mRadioPopupList.show();
			mNowDoingSomethig = true;
		}
	}
	
	public void sbOpenBackupFactorDialog(){
		if(mFactorCheckboxPopupList == null && !mNowDoingSomethig) { //prevent duplicate dialog
			mDialogType = DIALOG_BACKUP_FACTOR_SELECT;
			
			CharSequence[] backupItemOption = {
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor1), 
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor2),
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor3),
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor5)
					};
			// The dialog edits a copy, so the stored selection changes only when OK is pressed.
			for(int i=0; i<mFactorCheckedList.length; i++) {
				mFactorCheckedList[i] = gSbFactorArray[i];
			}   
			// The memo row is enabled only when memoPackageCheck reports true; the other three
			// rows are always enabled.
			boolean memoPkgCheck = sbUtils.memoPackageCheck(this);
			boolean[] enableItems = {true, true, true, memoPkgCheck};
			for(int i=0; i<mEnableItems.length; i++) {
				mEnableItems[i] = enableItems[i];
			}
			
			mFactorCheckboxPopupList = new AlertDialog.Builder(this)
			.setTitle(R.string.sb_str_Config_Textview3)
			.setMultiChoiceItems(backupItemOption, mFactorCheckedList, this)
			.setPositiveButton(R.string.sb_str_Normal_Button_Text1, this)
	        .setNegativeButton(R.string.sb_str_Normal_Button_Text2, this)
	        .create();
			
			// Row views exist only after the dialog is shown, so the fourth row is disabled here.
			// getChildAt can still return null, in which case the row stays enabled.
			mFactorCheckboxPopupList.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if(mFactorCheckboxPopupList != null) {
						if(mDialogType == DIALOG_BACKUP_FACTOR_SELECT) {
							if(!enableItems[sbBackupFactor_Type_Memo]) {
								//disable 4th item
								View v = mFactorCheckboxPopupList.getListView().getChildAt(sbBackupFactor_Type_Memo);
								if(v != null)
									v.setEnabled(false);
							}
						}
					}
				}
			});
			// This replaces the list's item click handler, so the code toggles the working array
			// itself. It keeps OK enabled only while an entry is ticked; for example, unticking
			// the last of {true,false,false,false} leaves all false and disables OK.
			mFactorCheckboxPopupList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A tap on a disabled row still flips the ListView's check mark, so the
						// else branch clears it again. The memo row is the only row that can be
						// disabled.
						if(enableItems[position]) {
							mFactorCheckedList[position] = !(mFactorCheckedList[position]);
							boolean atLeastOne =false;
							for(int i=0; i<mFactorCheckedList.length; i++) {
								if(mFactorCheckedList[i]){
									atLeastOne = true;
									positiveButton.setEnabled(true);
									break;
								}
							}
							if(!atLeastOne){
								positiveButton.setEnabled(false);
							}
						} else{
							((ListView)parent).setItemChecked(sbBackupFactor_Type_Memo, false);
						}
					}
				});
			mFactorCheckboxPopupList.setOnDismissListener(this);
			mFactorCheckboxPopupList.show();
			mNowDoingSomethig = true;
			
			// The button is fetched only after show, once the dialog has set up its buttons; both
			// checkbox handlers rely on it being non-null.
			positiveButton = mFactorCheckboxPopupList.getButton(AlertDialog.BUTTON_POSITIVE);
		}
	}
	
	@Override
	public void onClick(View pViewValue){
		// Routes taps on the two rows and the start button; any other id is ignored.
		int tOnclickViewId = pViewValue.getId();
		switch(tOnclickViewId){
			case R.id.sb_select_backup_start_btn:
				sbDoingSelectBackup();
				break;
			case R.id.sb_select_backup_factor_layout:
				sbOpenBackupFactorDialog();
				break;
			case R.id.sb_select_backup_storage_layout:
				sbOpenStorageOptionDialog();
				break;
			default :
				break;
		}
	}
	
	public void sbDoingSelectBackup(){
		Log.d(gTag, "==============   sbDoingSelectBackup()   ===================");
		// Starting is blocked while a selection dialog is open. The choices are saved first, so
		// they persist even when a check below refuses the backup.
		if (!mNowDoingSomethig) {
			gSbSBackupOption.setSelectBackupStorageOption(gSelectBackupStorageOption); 
			gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_AddressBook, gSbFactorArray[sbBackupFactor_Type_AddressBook]);
			gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_CallLog, gSbFactorArray[sbBackupFactor_Type_CallLog]);
			gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_SMS, gSbFactorArray[sbBackupFactor_Type_SMS]);
			gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_Memo, gSbFactorArray[sbBackupFactor_Type_Memo]);
			gSbSBackupOption.sbSaveSelectBackupOption();
			
			// Checks run in order: battery, free space on the chosen storage, then the number of
			// existing manual backups, each stopping with a one-button notice. After that comes
			// whether a backup or restore is already running.
			int tBatteryLevel = gSbUtil.sbGetBatteryState();
			long tFreeSize = 0;
			if(gSelectBackupStorageOption == BACKUP_USE_INTERNAL_MEMORY){                       
				tFreeSize = sdManage.sbGetInternalFreeSize();
			}else{
				tFreeSize = sdManage.sbGetSDMemoryFreeSize();
			}
			
			// Counts stored manual backups against sbBackupController.MAX_MANUAL_BACKUP_FILE; at
			// that count or above, the backup is refused.
			sbBackupFileMetaData tMetaData = new sbBackupFileMetaData(mContext);
			tMetaData.sbLoadBackupFileMetaData();
			int tManualBackFileCount = tMetaData.getTotalManualBackupFile();
			
			Log.d(gTag, "tBatteryLevel : "+tBatteryLevel 
					+ " tFreeSize : "+tFreeSize 
					+ " tManualBackFileCount : "+tManualBackFileCount);
			
			// A level of 29 is refused and 30 passes. This notice leaves mDialogType unchanged, so
			// its button falls to the default branch in onClick.
			if(tBatteryLevel < 30){
				//30% 미만의 경우 차단
				new AlertDialog.Builder(this)
				   						.setMessage(R.string.alert_dialog_backup_low_battery)
				   						.setTitle(R.string.sb_str_SelectBackup_Title)
				   						.setNeutralButton(R.string.sb_str_Normal_Button_Text1, this)  
				   						.show();
				
			}else{
				
				// Backup is refused below 200 MB free on the chosen storage.
				if(tFreeSize < sbSDMemoryManage.gMinFreeSizeToBackup){
					// Marks the low-space notice so that pressing its button resets mDialogType in
					// onClick.
					mDialogType = DAILOG_DATA_STORAGE_NOT_ENOUGH_SPACE;
					new AlertDialog.Builder(this)
					   						.setMessage(R.string.alert_dialog_backup_low_stroage)
					   						.setTitle(R.string.sb_str_SelectBackup_Title)
					   						.setNeutralButton(R.string.sb_str_Normal_Button_Text1, this)  
					   						.show();
				}else if(tManualBackFileCount >= sbBackupController.MAX_MANUAL_BACKUP_FILE){
					new AlertDialog.Builder(this)
					   						.setMessage(R.string.alert_dialog_backup_overflow_backup_list)
					   						.setTitle(R.string.sb_str_SelectBackup_Title)
					   						.setNeutralButton(R.string.sb_str_Normal_Button_Text1, this)  
					   						.show();
				}else{
					sbNowBackupOrRestoreDoingCheck tNowSomeThingDoingChk = new sbNowBackupOrRestoreDoingCheck(this);
					// When another backup or restore is reported running, the user is asked. The
					// positive answer, handled in onClick, sets the flag and starts anyway.
					if(tNowSomeThingDoingChk.sbGetNowBackupOrRestoreDoingCheck()){
						mDialogType = DIALOG_EXIST_SCHEDULED_BACKUP_OPERATION;
						String dialogText = gSbUtil.getResourceData(R.string.sb_str_PopupText13)
									 + "\n"
									 + gSbUtil.getResourceData(R.string.sb_str_PopupText14);
	
						new AlertDialog.Builder(this)
						.setMessage(dialogText)
						.setTitle(R.string.sb_str_RestoreInfo_Title)
						.setPositiveButton(R.string.sb_str_Normal_Button_Text4, this)
						.setNegativeButton(R.string.sb_str_Normal_Button_Text5,	this)
						.show();
					}else{
						// The running flag is set before launching, so later checks see this
						// backup as in progress.
						tNowSomeThingDoingChk.sbSetNowBackupOrRestoreDoingCheck(true);
						sbGoToBackupControllerActivity();
					}
				}
			}
			Log.d(gTag, "==============   sbDoingSelectBackup()   ===================");
		}
	}
	
	/**
	 * Packs the storage path, file name, date, storage kind and the four data-kind flags into the
	 * intent and marks it as a manual backup. It then finishes this screen so the user does not
	 * return to it.
	 */
	public void sbGoToBackupControllerActivity(){
		gIntent = new Intent(this, sbBackupController.class);
		gSbUtil.setBackupControllerForceFinish(false);
		gIntent.putExtra(Constants.EXTRA_CALLER_ACTIVITY, sbSelectBackup.class.getSimpleName());
		// sbGetPath receives the storage option value as it is: 0 for internal, 1 for external.
		gIntent.putExtra(Constants.EXTRA_BACKUP_FILEPATH, sdManage.sbGetPath(gSelectBackupStorageOption));
		gIntent.putExtra(Constants.EXTRA_BACKUP_FILENAME, sbSetSelectBackupFileName());
		gIntent.putExtra(Constants.EXTRA_BACKUP_DATE, gSbUtil.sbGetBackupDate(false));
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_INTERNAL_SD, (gSelectBackupStorageOption == BACKUP_USE_INTERNAL_MEMORY));
		
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_AUTO_BACKUP, false);
		
    	gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT, gSbFactorArray[sbBackupFactor_Type_AddressBook]);
    	gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG, gSbFactorArray[sbBackupFactor_Type_CallLog]);
    	gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS, gSbFactorArray[sbBackupFactor_Type_SMS]);
    	gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO, gSbFactorArray[sbBackupFactor_Type_Memo]);
		startActivity(gIntent);
		finish();
	}
	
	/**
	 * Any value other than internal shows the external label.
	 */
	public void sbChangeListviewText_Storage(int pParamValue){  // not data string!! just for display
		if(pParamValue == BACKUP_USE_INTERNAL_MEMORY){
			gSbStorageDetail.setText(R.string.sb_str_BackupStorageText2);
		}else{
			gSbStorageDetail.setText(R.string.sb_str_BackupStorageText3); // 외부 메모리 Label 기입
		}
	}
	
	public void sbChangeListviewText_BackupFactor(){
		gSbFactorDetail.setText(getBackupFactorString());
	}
	
	public String sbSetSelectBackupFileName(){
		// The date part comes from its own sbGetBackupDate(true) call, separate from the date sent
		// in EXTRA_BACKUP_DATE.
		return gSbUtil.sbGetBackupDate(true) + Constants.FILENAME_SUFFIX_SELECT_BACKUP + ".sql";
	}
	
	/**
	 * Joins the labels of the selected data kinds in fixed order with "/" and drops the trailing
	 * separator. With address book and SMS selected it yields label 1, "/", label 3; with none
	 * selected it yields "-".
	 */
	public String getBackupFactorString() { 
		StringBuilder returnValue = new StringBuilder();
		if(gSbFactorArray[sbBackupFactor_Type_AddressBook]){
			returnValue.append(gSbUtil.getResourceData(R.string.sb_str_BackupFactor1));
			returnValue.append("/");
		}
		if(gSbFactorArray[sbBackupFactor_Type_CallLog]){
			returnValue.append(gSbUtil.getResourceData(R.string.sb_str_BackupFactor2));
			returnValue.append("/");
		}
		if(gSbFactorArray[sbBackupFactor_Type_SMS]){
			returnValue.append(gSbUtil.getResourceData(R.string.sb_str_BackupFactor3));
			returnValue.append("/");
		}
		if(gSbFactorArray[sbBackupFactor_Type_Memo]){
			returnValue.append(gSbUtil.getResourceData(R.string.sb_str_BackupFactor5));
			returnValue.append("/");
		}
		
		if(returnValue.length() == 0){
			returnValue.append("-");
		}else{
			returnValue.deleteCharAt(returnValue.length() - 1);
		}

		
		return returnValue.toString();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) 
	{
		Log.d(gTag, "which : " + which + " isChecked : " + isChecked);
		// For a checkbox change the dialog reports, updates only the working copy and keeps OK
		// enabled while at least one box stays ticked.
		mFactorCheckedList[which] = isChecked;
		
		boolean atLeastOne =false;
		for(int i=0; i<mFactorCheckedList.length; i++) {
			if(mFactorCheckedList[i]){
				atLeastOne = true;
				positiveButton.setEnabled(true);
				break;
			}
		}
		if(!atLeastOne){
			positiveButton.setEnabled(false);
		}
	}
	
	/**
	 * Shared handler for every dialog built with this activity as listener. The button values are
	 * negative DialogInterface constants, so a non-negative which in the last branch is a tapped
	 * radio item index.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which == DialogInterface.BUTTON_POSITIVE) {
			switch(mDialogType){
				case DIALOG_EXIST_SCHEDULED_BACKUP_OPERATION:
					mDialogType = DIALOG_NONE_DISPLAY;
					sbNowBackupOrRestoreDoingCheck tNowSomeThingDoingChk = new sbNowBackupOrRestoreDoingCheck(this);
					tNowSomeThingDoingChk.sbSetNowBackupOrRestoreDoingCheck(true);
					
					sbGoToBackupControllerActivity();
					break;
				case DIALOG_BACKUP_FACTOR_SELECT:
					boolean atLeastOneFactorEnabled = false;
					for(int i=0; i<mFactorCheckedList.length; i++) {
						if(mFactorCheckedList[i]) {
							atLeastOneFactorEnabled = true;
						}
					}
					// Pressing OK with nothing ticked keeps the previous selection.
					if(atLeastOneFactorEnabled) {
						for(int i=0; i<mFactorCheckedList.length; i++) {
							gSbFactorArray[i] = mFactorCheckedList[i];
						}
						sbChangeListviewText_BackupFactor();
					}
					break;
				default:
					break;
			}
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			switch (mDialogType) {
			case DIALOG_BACKUP_FACTOR_NOT_SELECTED:
				mDialogType = DIALOG_NONE_DISPLAY;
				sbOpenBackupFactorDialog();
				break;
			case DAILOG_DATA_STORAGE_NOT_ENOUGH_SPACE:
				mDialogType = DIALOG_NONE_DISPLAY;
				break;
			default:
				break;
			}
		} else {
			// A negative button (which is -2) matches neither storage index. In the storage dialog
			// it only dismisses; for the other dialogs nothing happens here.
			if (DIALOG_DATA_STORAGE_SELECT == mDialogType) {
				Log.d(gTag, "DIALOG_DATA_STORAGE_SELECT - which : " + which);
				if (which == BACKUP_USE_INTERNAL_MEMORY) {
					gSelectBackupStorageOption = which;
					sbChangeListviewText_Storage(gSelectBackupStorageOption);
				} else if (BACKUP_USE_EXTERNAL_MEMORY == which) {
					// An external tap while the second external storage is not mounted returns
					// early, so the dialog stays open and nothing is saved.
					if (!Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState())) {
						return;
					}
					gSelectBackupStorageOption = which;
					sbChangeListviewText_Storage(gSelectBackupStorageOption);
				}
				mRadioPopupList.dismiss();
			}
		}
		// Every path except that early return persists the current choices, even when nothing
		// changed.
		saveBackupOptions();
	}
	 
	@Override
	public void onDismiss(DialogInterface dialog){
		// Clears only the reference for the dialog named by mDialogType, so that value must still
		// be set when dismissal arrives. The busy flag is then cleared, and both dialogs can open
		// again.
		if(DIALOG_DATA_STORAGE_SELECT == mDialogType){		
			mRadioPopupList = null;
		}else if(DIALOG_BACKUP_FACTOR_SELECT == mDialogType) {
			mFactorCheckboxPopupList = null;
			positiveButton = null;
		}
		mDialogType = DIALOG_NONE_DISPLAY;
		mNowDoingSomethig = false;
	}
	 
	/**
	 * Copies the storage option and the four data-kind flags into the option object, then persists
	 * them in one save.
	 */
	private void saveBackupOptions(){
		gSbSBackupOption.setSelectBackupStorageOption(gSelectBackupStorageOption); 
		gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_AddressBook, gSbFactorArray[sbBackupFactor_Type_AddressBook]);
		gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_CallLog, gSbFactorArray[sbBackupFactor_Type_CallLog]);
		gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_SMS, gSbFactorArray[sbBackupFactor_Type_SMS]);
		gSbSBackupOption.setSelectBackupFactor(sbBackupFactor_Type_Memo, gSbFactorArray[sbBackupFactor_Type_Memo]);
		gSbSBackupOption.sbSaveSelectBackupOption();
	}
	
    private void setIntentFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Constants.ACTION_CHANGE_FONT);
        mContext.registerReceiver(mReceiver, filter);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a data URI, and a filter that names no scheme matches no intent
        // with data, so the scheme must be added for these actions to arrive.
        mediaFilter.addDataScheme(Constants.INTENT_DATA_SCHEME_FILE);
        mContext.registerReceiver(mMediaReceiver, mediaFilter);
    }

    /**
     * Acts only while the activity is paused. A font-scale, font or locale change then saves the
     * current choices, so onCreate, which reloads them, sees the latest ones if the activity
     * starts again.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                if (gActivityPaused) {
                    Configuration configuration = gSbUtil.gResource.getConfiguration();
                    Log.d(gTag, "ACTION_CONFIGURATION_CHANGED - init_font_scale : " + init_font_scale
                            + " configuration.fontScale : " + configuration.fontScale);
                    // Comparing with the scale from onCreate ignores configuration broadcasts that
                    // did not change the font size.
                    if (init_font_scale != configuration.fontScale) {
                        saveBackupOptions();
                    }
                }
            } else if (Constants.ACTION_CHANGE_FONT.equals(action)) {
                if (gActivityPaused) {
                    Log.d(gTag, "ACTION_CHANGE_FONT - onReceive :: gActivityPaused  : "
                            + gActivityPaused);
                    saveBackupOptions();
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                if (gActivityPaused) {
                    Log.d(gTag, "ACTION_LOCALE_CHANGED - onReceive :: gActivityPaused  : "
                            + gActivityPaused);
                    saveBackupOptions();
                }
            }
        }
    };
    /**
     * Any unmount or bad removal, whatever the volume, switches the selection to internal and
     * redraws the label. The stored option changes only at the next save.
     */
    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                Log.d(gTag, "mMediaReceiver - action : " + action);
                if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                        || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                    gSelectBackupStorageOption = BACKUP_USE_INTERNAL_MEMORY;
                    sbChangeListviewText_Storage(gSelectBackupStorageOption);
                }
            }
        }
    };
}
