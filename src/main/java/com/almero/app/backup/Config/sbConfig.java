/*
 * Runs the automatic-backup settings screen: a switch turns auto backup on or off, and while it is
 * on a three-row list shows the backup period, the backed-up items and the storage location.
 * Settings are loaded once through sbConfigOption into a single sbConfigData that every handler
 * edits in memory. Row clicks open a multi-choice item dialog, a storage dialog, or the period
 * activity, whose result comes back through onActivityResult. The mDialogType field tells the
 * shared dialog callbacks which dialog is open. Leaving through the back key or the home button
 * saves the settings, cancels and re-arms a daily alarm for sbAlarmBackupController, and shows a
 * toast chosen by comparing old and new values.
 */
package com.almero.app.backup.Config;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import com.almero.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.almero.app.backup.Controller.sbAlarmBackupController;
import com.almero.app.backup.CustomUI.Adapter.sbDualTextViewListAdapter;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;
import com.almero.app.backup.sbActivity;

import java.util.ArrayList;

/**
 * Acts as the listener for its own dialogs, the switch and the list's focus changes, so most
 * callbacks first check mDialogType or the source view to decide which control fired.
 */
public class sbConfig extends sbActivity implements DialogInterface.OnClickListener, 
													DialogInterface.OnMultiChoiceClickListener, 
													DialogInterface.OnDismissListener, 
													View.OnFocusChangeListener, 
													CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Log tag built from the simple class name.
	 */
	public static final String gTag	= sbConfig.class.getSimpleName();

	// 설정 리스트 항목 순서
	public static final int CONFIG_ORDER_BACKUP_PERIOD	= 0;
	/**
	 * These row indexes must match the order in which sbChageButtonState_AutoBackup adds rows; the
	 * title helpers write to rows 0, 1 and 2 by these positions.
	 */
	public static final int CONFIG_ORDER_BACKUP_ITEMS	= 1;
	public static final int CONFIG_ORDER_BACKUP_STROAGE	= 2;

	// 백업 주기 설정 화면 요청 코드
	private static final int REQ_CODE_CALL_BACKUP_INTERVAL = 0;

	// Dialog 타입
	private static final int DIALOG_NONE_DISPLAY					= 1000;
	/**
	 * Values stored in mDialogType; onDismiss resets it to DIALOG_NONE_DISPLAY, so at most one
	 * dialog type is tracked at a time.
	 */
	private static final int DIALOG_DATA_STORAGE_SELECT				= 1001;
	private static final int DIALOG_DATA_STORAGE_NOT_ENOUGH		= 1002;
	private static final int DIALOG_BACKUP_FACTOR_SELECT			= 1003;
	
	// 알람 반복 주기 (하루)
	private static final long fAlarmInterval_One_Day	= AlarmManager.INTERVAL_DAY;
	// 알람 PendingIntent 요청 코드
	private static final int gRequestCode				= 34790197;
	
	/**
	 * Set to this activity in onCreate; used to register and unregister the receivers and for the
	 * 24-hour format check.
	 */
	private Context				gContext;
	/**
	 * True between onPause and onResume; mReceiver saves settings on font, locale and
	 * configuration broadcasts only while this is true.
	 */
	private boolean 			gActivityPaused;
	
	/**
	 * Rows are changed in gSbConfigListFactor, then notifyDataSetChanged is called on this
	 * adapter, which was built from that list.
	 */
	sbDualTextViewListAdapter 			gSbDualTextViewAdapter; 
	ListView 							gSbConfigFactorListView;
	ArrayList<sbListViewWithDualTextFactor>	gSbConfigListFactor;	

	// Radio popup 
	private AlertDialog 	mRadioPopupList;
	/**
	 * One flag per item in dialog order: contacts, call log, SMS, memo. The flags are reloaded
	 * from the config each time the item dialog is built, and the positive button turns each true
	 * index i into "i;".
	 */
	private boolean[] 		mFactorCheckedList	= {true, true, true, true};
	
	// checkbox popup
	private AlertDialog			mFactorCheckPopupList;

	// checkbox popup 의 확인 버튼
	private Button		positiveButton;
	/**
	 * Mirrors the list's focusable state; onFocusChange sets it to true when the switch gains
	 * focus, so D-pad navigation can move down into the list.
	 */
	private boolean     enableListFocus;
	/**
	 * Set by a D-pad up key press and read in onFocusChange to tell that the switch lost focus by
	 * moving up, in which case the list becomes unfocusable again.
	 */
	private boolean     gEnterDPadUp;
	
	// 전반적인 Config 
	private sbConfigData 				gBackupConfigData;
	/**
	 * Loads and saves the sbConfigData held in gBackupConfigData.
	 */
	private sbConfigOption 				gSbConfigOption;
	
	
	// Layout 및 값 변경에 따른 컨트롤
	private View 						seperateLineView;
	
	private TextView 					gAutoBackupText;	// 자동백업 텍스트
	private Switch 						gSwtich_AutoBackup;	// 자동백업 버튼
	// 다이얼로그 타입 구분
	private int 						mDialogType;
	
	
	/**
	 * Init
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The option helper must exist before sbLoadBackupOption, and the config must be loaded
		// before initialize reads the auto-backup state from it.
		super.onCreate(savedInstanceState);
		gContext	= sbConfig.this;
		
		gSbConfigOption		= new sbConfigOption(this);
		
		sbLoadBackupOption(); //불러오기
		
		// Baseline font scale; mReceiver compares a later configuration against it to tell a
		// font-size change apart from other configuration changes.
		init_font_scale = gContext.getResources().getConfiguration().fontScale;
		// 리시버 등록
		setIntentFilters();
		
		// The row list and adapter are created once here rather than in initialize, so a
		// configuration change reuses them and only rebinds the views.
		gSbConfigListFactor = new	ArrayList<sbListViewWithDualTextFactor>();
		gSbDualTextViewAdapter = new sbDualTextViewListAdapter(this, 
																R.layout.sb_quickbackup_listview_dualtextrowfactor_vert, 
																gSbConfigListFactor, -1);		
		gSbDualTextViewAdapter.setDetailTextViewSingleLine(true);
		initialize();

	}

	/**
	 * Configuration 변경시 호출되는 메소드
	 */
	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);

		// Rebuilds the layout and rows from the in-memory config, so edits that have not been
		// saved survive the change.
		initialize();
	}


	/**
	 * Inflates the layout, binds views and listeners, resets the focus flags, and applies the
	 * current auto-backup state to the switch and the rows.
	 */
	private void initialize() {
	
		// Layout Content view
		setContentView(R.layout.sb_backupconfig);

		enableListFocus = false;
		gEnterDPadUp = false;
		// ActionBar
		ActionBar action = getActionBar();
		action.setTitle(R.string.sb_str_Config_Title);
		
		action.setDisplayHomeAsUpEnabled(true);
		
		// 타이틀
		gAutoBackupText	= (TextView)findViewById(R.id.sbId_Config_AutoBackup_Text2);
		
		// 자동백업
		gSwtich_AutoBackup = (Switch) findViewById(R.id.sbId_Config_AutoBackup_Switch);
		// Both the click and the checked-change listeners lead to sbChageButtonState_AutoBackup,
		// so one toggle can rebuild the rows twice; the rebuild gives the same result each time.
		gSwtich_AutoBackup.setOnClickListener(this);
		gSwtich_AutoBackup.setFocusable(true);
		gSwtich_AutoBackup.setOnFocusChangeListener(this);
		gSwtich_AutoBackup.setOnCheckedChangeListener(this);

		// Options ListView
		gSbConfigFactorListView		= (ListView)findViewById(R.id.sbId_Config_ListView);
		gSbConfigFactorListView.setAdapter(gSbDualTextViewAdapter);
		gSbConfigFactorListView.setOnFocusChangeListener(this);
		// The list starts unfocusable; it becomes focusable only after the switch gains focus.
		gSbConfigFactorListView.setFocusable(enableListFocus);
		gSbConfigFactorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sbOpenConfigDialog(position);
			}
		});
		
		// 구분선 (자동백업이 Off 라면, 안보여준다)
		seperateLineView		= 	findViewById(R.id.sbId_Config_End_Divide);
		// 자동백업 설정 값 초기화
		gSwtich_AutoBackup.setChecked(gBackupConfigData.getSbAutoBackupOnOffWithBoolean());
		// setChecked fires onCheckedChanged only when the state actually changes, so this explicit
		// call makes sure the rows and the divider are built even when the saved state is off.
		sbChageButtonState_AutoBackup(gBackupConfigData.getSbAutoBackupOnOffWithBoolean());
	}

	private float init_font_scale;

	/**
	 * pDialogIndex is the clicked row position, matched against the CONFIG_ORDER constants.
	 */
	private void sbOpenConfigDialog(int pDialogIndex) {
		/**
		 *  설정 리스트 항목 클릭 처리
		 *  - 백업주기 : 현재 설정 저장 후 백업주기 설정 화면 호출
		 *  - 백업항목 : 백업항목 선택 팝업
		 *  - 저장위치 : 저장위치 선택 팝업
		 */
		
		switch (pDialogIndex) {
		case CONFIG_ORDER_BACKUP_PERIOD:// 백업 주기
			// Saves the current values before launching the period screen; its result is merged
			// back in onActivityResult.
			sbSaveBackupOption();
			sbGotoBackupPeriodActivity();
			break;
			
		case CONFIG_ORDER_BACKUP_ITEMS:
			sbOpenBackupFactorDialog();
			break;
			
		case CONFIG_ORDER_BACKUP_STROAGE:
			sbOpenStorageOptionDialog();
			
		default:
			break;
		}
	}
	
	/**
	 * The home-up button saves, schedules the alarm, shows the toast and finishes; that case
	 * returns false, and every other item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue				= true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finishNDoSomethingBeforeThen();
				retValue = false;
				break;
		}
		return retValue;
	}
	
	@Override
    public void onResume() {
        Log.d("============test", "sbConfig - onResume");
        // Cleared so that receiver broadcasts arriving while the screen is visible do not trigger
        // a save.
        gActivityPaused = false;
		super.onResume();
	}
	
	@Override
	public void onPause(){
		Log.d("============test", "onPause");
		// Marks the activity as backgrounded for the receivers' save-on-change checks.
		gActivityPaused = true;
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Both receivers are registered once in onCreate through setIntentFilters, so they are
		// unregistered here exactly once.
		gContext.unregisterReceiver(mReceiver);
		gContext.unregisterReceiver(mMediaReceiver);

		// Clears the rows before the field is dropped; the adapter built from this list is dropped
		// as well.
		gSbConfigListFactor.clear();
		gSbConfigListFactor		= null;
		
		gSbDualTextViewAdapter	= null;

		gSbConfigFactorListView	= null;
		
		gBackupConfigData		= null;
		
		gSbConfigOption			= null;
	}
	
	/**
	 * The back key runs the same save, alarm and toast path as home-up and returns false. D-pad up
	 * only records a flag and also returns false without calling super. Every other key goes to
	 * the parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    
    {   
		boolean retValue				= false;
	
		if(keyCode==KeyEvent.KEYCODE_BACK) // BACK 키 라면 동작 
    	{
			Log.d(gTag, "KEYCODE_BACK");
			finishNDoSomethingBeforeThen();
    	}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			Log.d(gTag, "KEYCODE_DPAD_UP");

			// Consumed in onFocusChange to decide whether the list should stop being focusable
			// when the switch loses focus.
			gEnterDPadUp = true;
		}
		else
    	{
    		retValue				= super.onKeyDown(keyCode, event); //그렇지 않다면 부모의 onKeyDown 이벤트메소드를 호출
    	}
    
		return retValue;
    } 
	
	/**
	 * A switch click rebuilds the rows from the switch's current checked state.
	 */
	@Override	
	public void onClick(View pViewValue){
		int tOnclickViewId		= pViewValue.getId();
		
		switch (tOnclickViewId) {
			case R.id.sbId_Config_AutoBackup_Switch: {
				sbChageButtonState_AutoBackup(gSwtich_AutoBackup.isChecked());
				Log.d(gTag, "sbId_Config_AutoBackup_Button");				
			}
			break;
			
			default:
				break;
		}
	}
	
	/**
	 * The null check keeps a second storage dialog from opening; onDismiss clears the reference
	 * once the dialog closes.
	 */
	private void sbOpenStorageOptionDialog(){
		if (mRadioPopupList == null){
			// Dialog 타입 치환
			mDialogType = DIALOG_DATA_STORAGE_SELECT;
			mRadioPopupList = sbUtils.makeStorageOptionDialog(this, gBackupConfigData.getSbStorageOption(), this, this);		
			mRadioPopupList.show();
			mRadioPopupList.show();
		}
	}

	/**
	 * Builds the backup-item dialog only when none is open; the memo row is enabled only when
	 * sbUtils.memoPackageCheck reports the memo package as available.
	 */
	private void sbOpenBackupFactorDialog(){
		if (mFactorCheckPopupList == null){
			//check popup list
			boolean isMemoAva = sbUtils.memoPackageCheck(this);
			// Index 3 is the memo item; the other three items are always selectable.
			final boolean[] enableItems = {true, true, true, isMemoAva}; //백업 불가능한 항목들은 disable 처리
			// Dialog 타입 치환
			mDialogType = DIALOG_BACKUP_FACTOR_SELECT;
			CharSequence[]	backupItemOption = {gSbUtil.getResourceData(R.string.sb_str_BackupFactor1),
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor2),
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor3),
					gSbUtil.getResourceData(R.string.sb_str_BackupFactor5)};
			
			// The checked flags are reloaded from the stored config each time the dialog is built,
			// so choices cancelled in an earlier dialog are discarded.
			mFactorCheckedList[0] = (gBackupConfigData.getSbBackFactorOption_Add()==sbConfigData.TRUE)?true:false;
			mFactorCheckedList[1] = (gBackupConfigData.getSbBackFactorOption_Call()==sbConfigData.TRUE)?true:false;
			mFactorCheckedList[2] = (gBackupConfigData.getSbBackFactorOption_SMS()==sbConfigData.TRUE)?true:false;
			
			if (sbUtils.memoPackageCheck(this)){
				mFactorCheckedList[3] = (gBackupConfigData.getSbBackFactorOption_Memo()==sbConfigData.TRUE)?true:false;
			}
			else{
				// When memo cannot be backed up, its flag is forced off so it is not written back
				// on confirm.
				mFactorCheckedList[3] = false;
			}
			
			mFactorCheckPopupList = new AlertDialog.Builder(this)
			.setTitle(R.string.sb_str_Config_Textview3)
			.setMultiChoiceItems(backupItemOption, mFactorCheckedList, this)// 체크 아이템
			.setPositiveButton(R.string.sb_str_Normal_Button_Text1, this)// 확인 버튼
			.setNegativeButton(R.string.sb_str_Normal_Button_Text2, this)// 취소버튼
			.create();
			// Disables the memo row once the dialog is showing. getChildAt counts only views that
			// are currently laid out, so the null check covers a row that is not yet created.
			mFactorCheckPopupList.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
                public void onShow(DialogInterface dialog) {
                	// 메모 백업이 불가능하면 메모 항목을 비활성화
                	if(mFactorCheckPopupList != null && mDialogType == DIALOG_BACKUP_FACTOR_SELECT) {
                		if(!enableItems[3]) {
                			View v = mFactorCheckPopupList.getListView().getChildAt(3);
                    		if(v != null) {
                        		v.setEnabled(false);
                    		}
                		}
                	}
                }
            });
			// Replaces the dialog list's own click handling: toggles the flag for enabled rows and
			// keeps the positive button enabled only while at least one flag is true. For example,
			// unchecking the last checked item disables the button.
			mFactorCheckPopupList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(enableItems[position]) {
						mFactorCheckedList[position] = !mFactorCheckedList[position];	// check 변경
						boolean isChecked = false;
						for(int i=0; i<mFactorCheckedList.length; i++) {
							if(mFactorCheckedList[i]) {
								isChecked = true;
								positiveButton.setEnabled(true);
								break;
							}
						}
						if(!isChecked)
							positiveButton.setEnabled(false);
					}
					else {
						// 비활성화된 항목은 체크 표시를 해제한다.
						((ListView)parent).setItemChecked(3, false);
					}
				}
			});
			mFactorCheckPopupList.setOnDismissListener(this);
			mFactorCheckPopupList.show();
			// Fetched after show, once the dialog's buttons exist; both click handlers call
			// setEnabled on it and onDismiss clears it.
			positiveButton =  mFactorCheckPopupList.getButton(DialogInterface.BUTTON_POSITIVE);
		}
	}
	
	/**
	 * Computes the change flags first. When auto backup is on, a changed on/off state shows Toast1
	 * and otherwise a changed detail shows Toast3. When it is off, only a changed on/off state
	 * shows Toast2.
	 */
	private void sbShowToastAlarmMessage(){
		
		checkConfigChanged();
		if(gBackupConfigData.getSbAutoBackupOnOff() == sbConfigData.ON) {// 자동백업 on
			if(gBackupConfigData.isConfigOnOffChanged())
				sbShowToast(this, R.string.sb_str_Config_Toast1, true);	// on/off 값 변경
			else if(gBackupConfigData.isConfigDetailsChanged())
				sbShowToast(this, R.string.sb_str_Config_Toast3, true);	// auto backup config details value changed
			}
		else {// 자동백업 off
			if(gBackupConfigData.isConfigOnOffChanged())
				sbShowToast(this, R.string.sb_str_Config_Toast2, true);	// on/off 값 변경
		}
	}
	/**
	 * The fixed request code gives the same PendingIntent identity on every call, so cancel
	 * removes any alarm set earlier before a new one is armed; turning auto backup off therefore
	 * leaves no alarm.
	 */
	private void sbDoAlarmSetting(){
		ArrayList<Integer> tBackupDate	= gBackupConfigData.getSbBackPeriodDate();
		// 인텐트를 선언
		Intent tIntent 				= new Intent(this, sbAlarmBackupController.class);
		PendingIntent tSender 		= PendingIntent.getService(this, gRequestCode, tIntent, 0);		
		AlarmManager tAlarmMgr 		= (AlarmManager) getSystemService(ALARM_SERVICE);
		// 지금까지 구동된 Pending Intent를 삭제함
		tAlarmMgr.cancel(tSender);
		
		Log.d(gTag + " sbDoAlarmSetting ", "PeriodType :" + gBackupConfigData.getSbBackPeriodType() + " HourOfDay :" + gBackupConfigData.getSbBackupTime_HourOfDay() + " Minute :" + gBackupConfigData.getSbBackupTime_Minute() 
				+ " HourOfDay :" + gBackupConfigData.getSbBackPeriodDate() + " tBackupDate :" + tBackupDate.toString());
		// 자동백업 "On" 이라면 Alarm setting
		if (gBackupConfigData.getSbAutoBackupOnOff() == sbConfigData.ON){
			// Only the hour and minute go into the first trigger time, and the repeat interval is
			// one day. The period type and the dates are not passed to the alarm.
			long tNextAlarmTime	= sbUtils.getNextAlarmTime(gBackupConfigData.getSbBackupTime_HourOfDay()
					, gBackupConfigData.getSbBackupTime_Minute()
				);
			
			tAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP	// 지정된 절대시간에 wake up함
							, tNextAlarmTime
							, fAlarmInterval_One_Day
							, tSender);
		}
	}
	
	/**
	 * Records ON or OFF in the config, then either rebuilds the three rows with "-" placeholders
	 * and fills in their details, or clears the rows and hides the divider.
	 */
	private void sbChageButtonState_AutoBackup(boolean pCheckValue){
		gBackupConfigData.setSbAutoBackupOnOff(pCheckValue == true ? sbConfigData.ON:sbConfigData.OFF);
		// 자동백업 체크 여부. True 라면 백업내용 & 백업주기 설정 viewvisible 
		if (pCheckValue) {
			//title
			gSbConfigListFactor.clear();
			// Row order here defines the CONFIG_ORDER indexes: period, items, storage.
			gSbConfigListFactor.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_Config_Textview4), "-"));
			gSbConfigListFactor.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_Config_Textview3), "-"));
			gSbConfigListFactor.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_Config_Textview2), "-"));
			
			gAutoBackupText.setText(gSbUtil.getResourceData(R.string.sb_str_Config_Textview1_1));
			//Storage option
			if (sbConfigData.STORAGE_SD == gBackupConfigData.getSbStorageOption() && 
					!Environment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// An SD storage choice falls back to internal storage when the second external
				// storage is not mounted at the time the rows are built.
				gBackupConfigData.setSbStorageOption(sbConfigData.STORAGE_INTENAL);
			}
			sbChangeTitleBackupStorage(gBackupConfigData.getSbStorageOption());			
			// 백업항목
			sbChangeTitleBackupFactor(gBackupConfigData.getSbBackFactorOptionWithString());
			//백업 주기
			sbChangeTitleBackupPeriod();	
			seperateLineView.setVisibility(View.VISIBLE);
		}
		else{
			gAutoBackupText.setText(gSbUtil.getResourceData(R.string.sb_str_Config_Textview1_2));
			gSbConfigListFactor.clear();
			seperateLineView.setVisibility(View.GONE);
		}
		
		gSbDualTextViewAdapter.notifyDataSetChanged();
	
	}
	
	/**
	 * Writes to row 2; any value other than STORAGE_INTENAL shows the SD label. The rows must
	 * exist, which means auto backup must be on.
	 */
	private void sbChangeTitleBackupStorage(int pParam){
		if (pParam == sbConfigData.STORAGE_INTENAL){
			gSbConfigListFactor.get(2).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_BackupStorageText2));
		}
		else{
			gSbConfigListFactor.get(2).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_BackupStorageText3));
		}
	}
		
	/**
	 * Turns a semicolon-separated item string into labels joined by "/" for row 1. For example,
	 * with "0;2;", split drops the trailing empty token, giving two tokens; each token that equals
	 * a BACKUP_ITEM constant adds its label plus "/", and the last "/" is then cut.
	 */
	private void sbChangeTitleBackupFactor(String pParam) {
		try {
			String tButtonTitle 	= "";
			
			if (pParam.contains(";")) {
				String[] tValueArray = pParam.split(";");
				for (int i = 0; i < tValueArray.length; i++) {
					int tValue = Integer.parseInt(tValueArray[i].trim());
					switch (tValue) {
					case Constants.BACKUP_ITEM_CONTACT:
						tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor1) + "/";
						break;
					case Constants.BACKUP_ITEM_CALLLOG:
						tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor2) + "/";
						break;
					case Constants.BACKUP_ITEM_SMS:
						tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor3) + "/";
						break;
					case Constants.BACKUP_ITEM_MEMO:
						tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor5) + "/";
						break;
					}
				}
				// If no token matched, the title is empty and substring(0, -1) throws; the catch
				// below then shows the generic items label.
				tButtonTitle  = tButtonTitle.substring(0, tButtonTitle.length()-1);
			}
			else {
				// A string without ";" is parsed as a single item with no separator to trim.
				int tValue = Integer.parseInt(pParam.trim());
				switch (tValue) {
				case Constants.BACKUP_ITEM_CONTACT:
					tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor1);
					break;
				case Constants.BACKUP_ITEM_CALLLOG:
					tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor2);
					break;
				case Constants.BACKUP_ITEM_SMS:
					tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor3);
					break;
				case Constants.BACKUP_ITEM_MEMO:
					tButtonTitle += gSbUtil.getResourceData(R.string.sb_str_BackupFactor5);
					break;
				}
			}
			gSbConfigListFactor.get(1).setFactorDetail(tButtonTitle);
		}
		catch (Exception exception) {
			// Any failure, such as a non-numeric token or a null parameter, falls back to the
			// section title instead of crashing the screen.
			gSbConfigListFactor.get(1).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_Config_Textview3));
		}
	}
	
	
	/**
	 * Builds row 0 as period, then dates, then time, separated by spaces. Daily has no dates, so
	 * the text holds two spaces between the period and the time.
	 */
	private void sbChangeTitleBackupPeriod() {
		String tBackupPeriod 	= "";
		String tBackupDate 		= "";
		String tBackupTime 		= "";
		int tValue=0;
		
		if (gBackupConfigData.getSbBackPeriodType() == sbConfigData.PERIOD_TYPE_DAILY) {
			tBackupPeriod	= gSbUtil.getResourceData(R.string.sb_str_Config_Popup1);
		}
		else if (gBackupConfigData.getSbBackPeriodType() == sbConfigData.PERIOD_TYPE_WEEKLY) {
			tBackupPeriod = gSbUtil.getResourceData(R.string.sb_str_Config_Popup2);
			
			// The stored day list is turned into the same ";" string form that is sent to the
			// period activity.
			String tBackupDateArray = gSbUtil.getStringFromArrayList(gBackupConfigData.getSbBackPeriodDate());
			if (tBackupDateArray.contains(";")) {
				String[] tValueArray = tBackupDateArray.split(";");
				for (int i = 0; i < tValueArray.length; i++) {
					switch (Integer.parseInt(tValueArray[i].trim())) {
						case sbConfigData.DAY_OF_WEEK_SUNDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup12);
							break;
						case sbConfigData.DAY_OF_WEEK_MONDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup6);
							break;
						case sbConfigData.DAY_OF_WEEK_TUESDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup7);
							break;
						case sbConfigData.DAY_OF_WEEK_WEDNESDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup8);
							break;
						case sbConfigData.DAY_OF_WEEK_THURSDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup9);
							break;
						case sbConfigData.DAY_OF_WEEK_FRIDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup10);
							break;
						case sbConfigData.DAY_OF_WEEK_SATURDAY:
							tBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup11);
							break;
					}// switch (Integer.parseInt(tValueArray[i].trim()))
					// A "/" is added after every token, even one that matched no day, and the
					// final one is trimmed after the loop.
					tBackupDate += "/";
				}// for (int i = 0; i < tValueArray.length; i++)
				
				tBackupDate	= tBackupDate.substring(0, tBackupDate.length()-1);
			}
			else {
				// A single day with no ";" is shown without a separator.
				switch (Integer.parseInt(tBackupDateArray.trim())) {
					case sbConfigData.DAY_OF_WEEK_SUNDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup12);
						break;
					case sbConfigData.DAY_OF_WEEK_MONDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup6);
						break;
					case sbConfigData.DAY_OF_WEEK_TUESDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup7);
						break;
					case sbConfigData.DAY_OF_WEEK_WEDNESDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup8);
						break;
					case sbConfigData.DAY_OF_WEEK_THURSDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup9);
						break;
					case sbConfigData.DAY_OF_WEEK_FRIDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup10);
						break;
					case sbConfigData.DAY_OF_WEEK_SATURDAY:
						tBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup11);
						break;
				}
			}
		}
		else if (gBackupConfigData.getSbBackPeriodType() == sbConfigData.PERIOD_TYPE_MONTHLY) {
			tBackupPeriod	= gSbUtil.getResourceData(R.string.sb_str_Config_Popup3);
			
			// Monthly days are stored zero-based and shown one-based: for example, "0;14" becomes
			// 1 and 15, each followed by the day-of-month suffix and joined by "/".
			String tBackupDateArray = gSbUtil.getStringFromArrayList(gBackupConfigData.getSbBackPeriodDate());
			String[] tValueArray = tBackupDateArray.split(";");
			for(int i = 0 ; i < tValueArray.length ; i++){
				tValue 	= Integer.parseInt(tValueArray[i].trim());
				tBackupDate += (tValue+1) + gSbUtil.getResourceData(R.string.sb_str_Date_DayOfMon) + "/";
			}
			tBackupDate = tBackupDate.substring(0, tBackupDate.length()-1);
		}
		
		tValue = gBackupConfigData.getSbBackupTime_HourOfDay();
		if(DateFormat.is24HourFormat(gContext)) {
			// In 24-hour mode a stored hour of 24 is shown as 0; other hours are shown as stored.
			if(tValue==24) // 24시는 0시로 표시
				tValue = 0;
			tBackupTime = tBackupTime + tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Hour);
		}
		else {
			// 12-hour mapping: 0 shows as AM 12, 24 as AM 0, 12 as PM 12, 13 to 23 as PM minus 12
			// (for example, 15 becomes PM 3), and the rest as AM.
			if(tValue==0) {
				tValue = 12;
				tBackupTime = tBackupTime + gSbUtil.getResourceData(R.string.sb_str_Config_Popup4);//오전
			}
			else if(tValue==24) { //24시는 오전 0시로 표시
				tValue = 0;
				tBackupTime = tBackupTime + gSbUtil.getResourceData(R.string.sb_str_Config_Popup4);//오전
			}
			else if(tValue==12) { //12:00 PM
				tBackupTime = tBackupTime + gSbUtil.getResourceData(R.string.sb_str_Config_Popup5);//오후
			}
			else if(tValue>12) {
				tValue -= 12;
				tBackupTime = tBackupTime + gSbUtil.getResourceData(R.string.sb_str_Config_Popup5);//오후
			}
			else {
				tBackupTime = tBackupTime + gSbUtil.getResourceData(R.string.sb_str_Config_Popup4);//오전
			}
			tBackupTime = tBackupTime + " " + tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Hour);
		}
		
		tValue = gBackupConfigData.getSbBackupTime_Minute();
		// Minutes below 10 are zero-padded, so 5 shows as "05".
		if(tValue<10) {
			tBackupTime = tBackupTime + "0" + tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Minute);
		} else {
			tBackupTime = tBackupTime + tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Minute);
		}
		
		String tBackupPeriodText	= tBackupPeriod + " " + tBackupDate + " " + tBackupTime;
		gSbConfigListFactor.get(0).setFactorDetail(tBackupPeriodText);
	}
	
	private void sbLoadBackupOption() {
		gBackupConfigData	= gSbConfigOption.sbLoadBackupOption();
	}

	private void sbSaveBackupOption() {
		gSbConfigOption.sbSaveBackupOption(gBackupConfigData);
	}
	
	/**
	 * Sends the current period type, hour, minute and the ";" date string to the period screen;
	 * the result comes back through onActivityResult under REQ_CODE_CALL_BACKUP_INTERVAL.
	 */
	private void sbGotoBackupPeriodActivity() {
		Intent intent = new Intent(this, sbConfigAutoBackupPeriod.class);
		intent.putExtra(Constants.EXTRA_AUTO_BACKUP_PERIOD_TYPE, gBackupConfigData.getSbBackPeriodType());
		intent.putExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_HOUROFDAY, gBackupConfigData.getSbBackupTime_HourOfDay());
		intent.putExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_MINUTE, gBackupConfigData.getSbBackupTime_Minute());
		
		String tValue	= gSbUtil.getStringFromArrayList(gBackupConfigData.getSbBackPeriodDate());

		intent.putExtra(Constants.EXTRA_AUTO_BACKUP_SET_DATE, tValue);
		
		startActivityForResult(intent, REQ_CODE_CALL_BACKUP_INTERVAL);
	}
	
	/**
	 * Receives the button presses of the item dialog and the item clicks of the storage dialog.
	 * Android passes a negative constant for a button and the row index for an item click, so the
	 * final else branch handles storage rows.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean isAutoBackupOff = true;		
		
		if (gBackupConfigData.getSbAutoBackupOnOffWithBoolean()) {
			isAutoBackupOff = false;
		}
		
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Changes apply only while auto backup is on and the item dialog is the one open.
			if (isAutoBackupOff == false && DIALOG_BACKUP_FACTOR_SELECT == mDialogType){
				boolean itemChecked = false;
				// positive button
				String checkedItem = "";
				for(int i=0; i<mFactorCheckedList.length; i++) {
					if(mFactorCheckedList[i]) {
						itemChecked = true;
						// The checked indexes are joined with a trailing ";": flags true, false,
						// true, false give "0;2;", which sbChangeTitleBackupFactor then parses.
						checkedItem += i + ";";
					}
				}
				Log.d(gTag, "checkedItem : " + checkedItem);
				// When nothing is checked, the stored items stay unchanged.
				if(itemChecked) {
					gBackupConfigData.setSbBackFactorOptionWithString(checkedItem);
					sbChangeTitleBackupFactor(checkedItem);				
					gSbDualTextViewAdapter.notifyDataSetChanged();
				}
			}
		}
		else if(which == DialogInterface.BUTTON_NEGATIVE) {
			// cancel button
		}
		else if(which == DialogInterface.BUTTON_NEUTRAL) {
			// Switches to internal storage only when the second external storage is still not
			// mounted, then rebuilds the rows through the on-state path.
			if (isAutoBackupOff == false && DIALOG_DATA_STORAGE_NOT_ENOUGH == mDialogType){
				mDialogType = DIALOG_NONE_DISPLAY;
				
				// 외부 메모리가 마운트되어 있지 않으면 내장 메모리로 변경
				if (!Environment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					gBackupConfigData.setSbStorageOption(sbConfigData.STORAGE_INTENAL);
					sbChageButtonState_AutoBackup(true);
				}
			}
		}
		else {
			if (DIALOG_DATA_STORAGE_SELECT == mDialogType){
				Log.d(gTag, "DATA_STORAGE_SELECT_DIALOG - which : " + which);
				if (isAutoBackupOff){
					//자동 백업 설정이 off 일 경우
					mRadioPopupList.dismiss();
				}
				else{
					// The clicked row index is compared directly with the STORAGE constants.
					if (which == sbConfigData.STORAGE_INTENAL) {
						gBackupConfigData.setSbStorageOption(which);
						sbChangeTitleBackupStorage(which);
		   				gSbDualTextViewAdapter.notifyDataSetChanged();
					}
					else if (sbConfigData.STORAGE_SD == which) {							
						if (!Environment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// Returns without dismissing, so the dialog stays open and the stored
							// option is not changed.
							return;
						}
						else {
							gBackupConfigData.setSbStorageOption(which);
							sbChangeTitleBackupStorage(which);
			   				gSbDualTextViewAdapter.notifyDataSetChanged();
						}
					}
					mRadioPopupList.dismiss();
				}
			}
		}
	}


	/**
	 * 백업항목 checkbox 리스트 아이템 클릭 리스너
	 */
	
	@Override
	public void onClick(DialogInterface dialog, int which,
			boolean isChecked) {
		// The isChecked parameter is reused as an accumulator: if the clicked item was just
		// unchecked, it turns true only when some other flag is still set, and the positive button
		// is enabled or disabled to match.
		Log.d(gTag, "which : " + which + " isChecked : " + isChecked);
		mFactorCheckedList[which] = isChecked;
		for(int i=0; i<mFactorCheckedList.length; i++) {
			if(mFactorCheckedList[i]) {
				isChecked = true;
				positiveButton.setEnabled(true);
				break;
			}
		}
		if(!isChecked)
			positiveButton.setEnabled(false);
		
	}
	
	/**
	 * Clears the reference for whichever dialog the current type names, so the next row click
	 * builds a fresh dialog, then resets the type.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		if (DIALOG_DATA_STORAGE_SELECT == mDialogType){
			mRadioPopupList = null;
		}
		else if (DIALOG_BACKUP_FACTOR_SELECT == mDialogType){
			mFactorCheckPopupList	= null;
			positiveButton			= null;
		}
		mDialogType = DIALOG_NONE_DISPLAY;		
	}

	/**
	 * When the switch gains focus, the list becomes focusable so D-pad down can reach it. When the
	 * switch loses focus after a D-pad up press, the list is made unfocusable again. The up flag
	 * is consumed on every focus change of the switch.
	 */
	@Override
	public void onFocusChange(View pView, boolean isFocused) {
		if(!pView.equals(gSbConfigFactorListView) && pView.equals(gSwtich_AutoBackup)){
			if(isFocused) {
				enableListFocus = true;
				gSbConfigFactorListView.setFocusable(enableListFocus);
			}
			else {
				if(gEnterDPadUp) {
					enableListFocus = false;
					gSbConfigFactorListView.setFocusable(enableListFocus);
				}
			}
			gEnterDPadUp = false;
			Log.d(gTag, "gSwtich_AutoBackup - isFocused : " + isFocused + " enableListFocus : " + enableListFocus
					+ " gEnterDPadUp : " + gEnterDPadUp);
		}
		
		// If neither the switch nor the list holds focus, the list stops being focusable and both
		// flags are reset.
		if(!gSwtich_AutoBackup.hasFocus() && !gSbConfigFactorListView.hasFocus()) {//둘 다 포커스가 없으면 리스트 포커스 해제
			gEnterDPadUp = false;
			enableListFocus = false;
			gSbConfigFactorListView.setFocusable(enableListFocus);
		}
	}

	/**
	 * Called once from onCreate; both receivers are unregistered in onDestroy.
	 */
	private void setIntentFilters() {
		IntentFilter intentFilter	= new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);//언어 변경
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Constants.ACTION_CHANGE_FONT);//폰트 변경
		gContext.registerReceiver(mReceiver, intentFilter);
		
		IntentFilter tIntentFilter = new IntentFilter();
		tIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		tIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry a data URI, and a filter without a matching data scheme
		// would not receive them.
		tIntentFilter.addDataScheme(Constants.INTENT_DATA_SCHEME_FILE);
		gContext.registerReceiver(mMediaReceiver, tIntentFilter);
	}
	
	/**
	 * While the activity is paused, configuration, font and locale broadcasts trigger a save of
	 * the in-memory settings. A time change refreshes the period row whether the activity is
	 * paused or not.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			String action = pIntent.getAction();
			Log.d(gTag, "sbConfig - action : " + action);
			if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
				if(gActivityPaused){//백그라운드일때
					Configuration nCurConfig = sbConfig.this.gSbUtil.gResource.getConfiguration();//현재의 configuration
					// Only a configuration change whose font scale differs from the scale captured
					// in onCreate causes a save.
					if( init_font_scale != nCurConfig.fontScale ) {//폰트 사이즈 변경 이벤트인지 체크
						sbSaveBackupOption(); // 설정값 저장			          
					}
				}
			}
			else if (Constants.ACTION_CHANGE_FONT.equals(action)) {
				if(gActivityPaused)//백그라운드일때
					sbSaveBackupOption(); // 설정값 저장
			}
			else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				if(gActivityPaused)//백그라운드일때
					sbSaveBackupOption(); // 설정값 저장
			}
			else if(Intent.ACTION_TIME_CHANGED.equals(action)) {
				sbChangeTitleBackupPeriod();		// 백업 주기 다시 설정
				gSbDualTextViewAdapter.notifyDataSetChanged();
			}
		}		
	};

	/**
	 * When media is removed or unmounted, the storage option is forced to internal. The storage
	 * row is updated only if the rows exist, that is, when auto backup is on.
	 */
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			String action = pIntent.getAction();
	
			if (action != null) {
				Log.d(gTag, "sbConfig - mMediaReceiver - action : " + action);
				if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) ||
					Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
					gBackupConfigData.setSbStorageOption(sbConfigData.STORAGE_INTENAL);
					// 자동백업 Off 상태에서는 리스트 항목이 없다
					if (!gSbConfigListFactor.isEmpty()) {
						sbChangeTitleBackupStorage(sbConfigData.STORAGE_INTENAL);
					}
					gSbDualTextViewAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Only a RESULT_OK reply with data updates the config. Missing extras fall back to daily at
	 * hour 2, minute 0. The period row is then rebuilt, and super is called for every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if((resultCode == RESULT_OK) && (data != null)) {
			switch(requestCode) {
			case REQ_CODE_CALL_BACKUP_INTERVAL: {								
				gBackupConfigData.setSbBackPeriodType(data.getIntExtra(Constants.EXTRA_AUTO_BACKUP_PERIOD_TYPE, sbConfigData.PERIOD_TYPE_DAILY));
				gBackupConfigData.setSbBackupTime_HourOfDay(data.getIntExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_HOUROFDAY, 2));
				gBackupConfigData.setSbBackupTime_Minute(data.getIntExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_MINUTE, 0));
				gBackupConfigData.setSbBackPeriodDate(data.getStringExtra(Constants.EXTRA_AUTO_BACKUP_SET_DATE));
				
				sbChangeTitleBackupPeriod();
				gSbDualTextViewAdapter.notifyDataSetChanged();
				}break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Routes the switch's state change to the same row rebuild used by the click handler.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean desiredState) {
		sbChageButtonState_AutoBackup(desiredState);
	}
	
	/**
	 * The previous values are stored as strings and parsed for comparison; a non-numeric stored
	 * value throws NumberFormatException out of this method. The on/off flag is always set. The
	 * details flag is set true at the first field that differs, checked in order: storage,
	 * contact, call, SMS, memo, period type, hour, minute.
	 */
	private void checkConfigChanged(){
		boolean configOnOffChanged = false;
		int validValue = Integer.parseInt(gBackupConfigData.getPrevAutoBackupOnOff().trim());
		if(validValue != gBackupConfigData.getSbAutoBackupOnOff()) {
			configOnOffChanged = true;
		}
		gBackupConfigData.setConfigOnOffChanged(configOnOffChanged);
		validValue = Integer.parseInt(gBackupConfigData.getPrevStorageOption().trim());
		if(validValue != gBackupConfigData.getSbStorageOption())
			gBackupConfigData.setConfigDetailsChanged(true);
		else {
			validValue = Integer.parseInt(gBackupConfigData.getPrevBackFactorOption_Add().trim());
			if(validValue != gBackupConfigData.getSbBackFactorOption_Add())			
				gBackupConfigData.setConfigDetailsChanged(true);
			else {
				validValue = Integer.parseInt(gBackupConfigData.getPrevBackFactorOption_Call().trim());
				if(validValue != gBackupConfigData.getSbBackFactorOption_Call()) {				
					gBackupConfigData.setConfigDetailsChanged(true);
				}
				else {					
					validValue = Integer.parseInt(gBackupConfigData.getPrevBackFactorOption_SMS().trim());
					if(validValue != gBackupConfigData.getSbBackFactorOption_SMS()) {
						gBackupConfigData.setConfigDetailsChanged(true);
					}
					else {
						validValue = Integer.parseInt(gBackupConfigData.getPrevBackFactorOption_Memo().trim());
						if(validValue != gBackupConfigData.getSbBackFactorOption_Memo()) {
							gBackupConfigData.setConfigDetailsChanged(true);
						}
						else{
							validValue = Integer.parseInt(gBackupConfigData.getPrevBackPeriodType().trim());
							if(validValue != gBackupConfigData.getSbBackPeriodType()) {
								gBackupConfigData.setConfigDetailsChanged(true);
							}
							else{
								validValue = Integer.parseInt(gBackupConfigData.getPrevBackupTime_HourOfDay().trim());
								if(validValue != gBackupConfigData.getSbBackupTime_HourOfDay()) {
									gBackupConfigData.setConfigDetailsChanged(true);
								}
								else {
									validValue = Integer.parseInt(gBackupConfigData.getPrevBackupTime_Minute().trim());
									if(validValue != gBackupConfigData.getSbBackupTime_Minute()) {
										gBackupConfigData.setConfigDetailsChanged(true);
									}
									else{
										// Reached only when every earlier field matches, so this
										// date-string comparison is the only place the details
										// flag can be set to false.
										String strValidValue = gBackupConfigData.getPrevBackPeriodDate().trim();
										gBackupConfigData.setConfigDetailsChanged(!strValidValue.equals(
												gSbUtil.getStringFromArrayList(gBackupConfigData.getSbBackPeriodDate())));
									}
								}								
							}
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Order matters: the settings are saved, then the alarm is armed from the same in-memory
	 * values, then the toast compares those values with the previous ones, and finally the
	 * activity finishes.
	 */
	private void finishNDoSomethingBeforeThen(){
		sbSaveBackupOption();
		sbDoAlarmSetting();
		sbShowToastAlarmMessage();
		
		finish();
	}
}
