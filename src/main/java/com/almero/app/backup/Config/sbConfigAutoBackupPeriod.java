/*
 * Lets the user pick an automatic backup schedule (daily, weekly or monthly, a time of day, and
 * for weekly or monthly the days) and hands the choice back as extras on its own launching intent.
 * Starting values come in as intent extras. A spinner selects the period, and a two-row list shows
 * the time and day labels. Tapping a row opens a time picker, a weekday multi-choice dialog or a
 * 35-cell month grid. The label builders also parse: rendering a time or day string stores the
 * parsed hour, minute and normalised day string in the fields that are later returned. A font,
 * locale or configuration broadcast while paused, or on some models a destroy without a normal
 * finish, saves the current choice through gSbUtil, and the next onCreate restores it.
 */
package com.almero.app.backup.Config;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.almero.app.backup.CustomUI.Adapter.sbDualTextViewListAdapter;
import com.almero.app.backup.CustomUI.Adapter.sbGridViewAdapter;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithCheckFactor;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;
import com.almero.app.backup.sbActivity;
import com.almero.widget.SkyWheelTimePicker;
import com.almero.widget.SkyWheelTimePickerDialog;

import java.util.ArrayList;

/**
 * Implements the dialog callbacks itself, so the one mDialogType field decides which open dialog a
 * click or dismiss belongs to.
 */
public class sbConfigAutoBackupPeriod extends sbActivity implements 
	DialogInterface.OnMultiChoiceClickListener,
	SkyWheelTimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	final String gTag = sbConfigAutoBackupPeriod.class.getSimpleName();

    /**
     * Values for mDialogType; DIALOG_NONE_DISPLAY marks that no tracked dialog is open and is
     * restored in onDismiss.
     */
    private static final int DIALOG_NONE_DISPLAY = 1000;
    private static final int DIALOG_TIME_PICKER = 1001;
    private static final int DIALOG_WEEKDAY_SELECT = 1002;
    private static final int DIALOG_MONTHLY_SELECT = 1003;
    
    private int  gBackPeriodType; // 0:everyday, 1:everyweek, 2:everymonth
    /**
     * gBackupTime and gBackupDate hold the last label built by the two title builders; each
     * builder resets its field to "-" first, so a null input leaves "-" there.
     */
    private String gBackupTime;
    private String gBackupDate;
    private int gBackupTime_HourOfDay;
    private int gBackupTime_Minute;
    /**
     * Chosen days as semicolon-separated zero-based indices, e.g. "1;3" for the second and fourth
     * weekday entries or "0;14" for the 1st and 15th of the month; set to "" when daily removes
     * the day row, and null if the launching intent had no extra.
     */
    private String gBackupPeriodDate;
    
    /**
     * mFirstSelection and mScreenRotate tell the spinner callback that a selection is programmatic
     * rather than made by the user, so the incoming day string is kept; whichever branch runs
     * clears both.
     */
    private boolean mFirstSelection;
    private boolean mScreenRotate;
    /**
     * Set only in setBackupInervalNFinish; onDestroy checks it to tell a normal exit from any
     * other.
     */
    private boolean normalFinish;
    
    Context gContext;
    Dialog gDialog_BackupDatePicker;	// Grid View를 가지고 있는 팝업
	ListView gSbConfigFactorListView;
    ArrayList<sbListViewWithDualTextFactor> gSbConfigListFactor;
    sbDualTextViewListAdapter gSbDualTextViewAdapter;
    
    /**
     * Which of the three dialogs is showing; the shared onClick and onDismiss callbacks branch on
     * it, so only one dialog is tracked at a time.
     */
    private int mDialogType;
	private SkyWheelTimePickerDialog mTimePickerDialog;
	private AlertDialog mWeekdaySelectPopup;
	private AlertDialog mMonthlySelectPopup;
	/**
	 * Check state of the weekday dialog, indexed in the same order as its labels; rebuilt from the
	 * day string each time the dialog opens.
	 */
	private boolean[] mWeekdayItemCheckedList = new boolean[7];
	private Button mWeeklyPositiveButton;
	private Button mMontlyPositiveButton;
	/**
	 * Month grid cells of the open monthly dialog, shared by the grid click listener and the
	 * positive-button handler.
	 */
	private ArrayList<sbListViewWithCheckFactor> tDataArray;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_backupconfigperiod);
        gContext = this;
        // Font scale at creation; the receiver compares against it to tell a font size change from
        // other configuration changes.
        init_font_scale = gContext.getResources().getConfiguration().fontScale;

    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Constants.ACTION_CHANGE_FONT);
    	// Registered here and unregistered in onDestroy, so the receiver stays active while
    	// paused, which is when its save paths run.
    	gContext.registerReceiver(mReceiver, filter);
    	
        Intent tIntent = getIntent();

        // Defaults when extras are absent: daily at 2:00.
        gBackPeriodType = tIntent.getIntExtra(Constants.EXTRA_AUTO_BACKUP_PERIOD_TYPE,sbConfigData.PERIOD_TYPE_DAILY);
        gBackupTime_HourOfDay = tIntent.getIntExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_HOUROFDAY,2);
        gBackupTime_Minute = tIntent.getIntExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_MINUTE,0);
        gBackupPeriodDate = tIntent.getStringExtra(Constants.EXTRA_AUTO_BACKUP_SET_DATE);
        
        // A previous instance was ended by a font, locale or configuration change while paused, or
        // was destroyed on an IM-A830 or IM-A840 without a normal finish. Its unsaved choice is
        // restored here, and the flag is then cleared with -1 sentinels so it is used only once.
        if(gSbUtil.getAutoBackupForceFinish()){
        	gBackupTime_HourOfDay = gSbUtil.getAutoBackupHour();
            gBackupTime_Minute = gSbUtil.getAutoBackupMinute();
            gBackupPeriodDate = gSbUtil.getAutoBackupDate();
            mScreenRotate = true;
        	gSbUtil.setAutoBackupItemSelected(false, -1, -1, "");
        }
        
        // Lets the spinner callback fired by initialize() keep the incoming day string.
        mFirstSelection = true;
        
        gSbConfigListFactor = new ArrayList<sbListViewWithDualTextFactor>();
        
        // Row 0 is the time row. Building its label also calls setBackupTime_HourOfDay and
        // setBackupTime_Minute, so the parsed values are written back into the fields, e.g. from
        // "2;0".
        gSbConfigListFactor.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_Config_Textview5), 
        		sbGetTitleTextTimePicker(gBackupTime_HourOfDay + ";" + gBackupTime_Minute)));
        
        // Only weekly and monthly have a day row.
        if(sbConfigData.PERIOD_TYPE_WEEKLY == gBackPeriodType || sbConfigData.PERIOD_TYPE_MONTHLY == gBackPeriodType){
        	// sbGetTitleTextBackupDate branches on gBackPeriodType, already set above, and
        	// rewrites gBackupPeriodDate in normalised form; for a null date it returns "-" and
        	// leaves the field null.
        	gSbConfigListFactor.add(new sbListViewWithDualTextFactor(
        			gSbUtil.getResourceData(R.string.sb_str_Config_Textview7),
        			sbGetTitleTextBackupDate(gBackupPeriodDate) ));
        }
        
        // Created once here and reattached by every initialize() call, so the rows survive layout
        // rebuilds.
        gSbDualTextViewAdapter = new sbDualTextViewListAdapter(this, R.layout.sb_quickbackup_listview_dualtextrowfactor_vert, gSbConfigListFactor, -1);	
        normalFinish = false;
        initialize();
    }
    
    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
        // Marks the spinner callback that follows the rebuild as a restore, so it keeps the day
        // string instead of resetting it to "0".
        mScreenRotate = true;
        initialize();
    }
    
    /**
     * Initialize main layout and Action Bar Elements
     */
    public void initialize() {
        
    	// Inflates the layout afresh, so the listeners and adapters below are reattached on each
    	// call, from onCreate and from onConfigurationChanged.
    	setContentView(R.layout.sb_backupconfigperiod);
    	ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.sb_str_Config_Textview4);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
        Spinner mPeriodSpinner = (Spinner) findViewById(R.id.backupPeriod);
        mPeriodSpinner.setOnItemSelectedListener(mPeriodSpinnerChanged);
        
        // Create an ArrayAdapter using the string array and a default spinner layout
        
        String[] states = new String[3];
        
        Resources r = getResources();
        // Spinner positions are used directly as period type values by mPeriodSpinnerChanged and
        // setSelection, so these three strings must stay in this order.
        states[0] = r.getString(R.string.period_everyday);
        states[1] = r.getString(R.string.period_everyweek);
        states[2] = r.getString(R.string.period_everymonth);
                
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                        android.R.layout.simple_spinner_item, states);
        
	   	gSbConfigFactorListView = (ListView)findViewById(R.id.sbId_ConfigPeriod_ListView);
	   	gSbConfigFactorListView.setAdapter(gSbDualTextViewAdapter);
	   	gSbConfigFactorListView.setScrollingCacheEnabled(false);

	   	// Row position decides the dialog: 0 for time, 1 for days.
	   	gSbConfigFactorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				sbOpenConfigPeriodDialog(position);		
			}});
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPeriodSpinner.setAdapter(adapter);
        // Selecting the stored type triggers mPeriodSpinnerChanged, which rebuilds row 1 for that
        // type.
        mPeriodSpinner.setSelection(gBackPeriodType);	
        gSbDualTextViewAdapter.notifyDataSetChanged();
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
            case android.R.id.home:
            	// Home and back both end the screen through setBackupInervalNFinish, so either one
            	// returns the current choice.
            	setBackupInervalNFinish();
            	return false;
    	}
    	return true;
    }
    
    private float init_font_scale;
    @Override
	public void onResume() {
    	gActivityPaused = false;
		super.onResume();
	}

	@Override
	public void onPause() {
    	gActivityPaused = true;
		super.onPause();
	}

    /**
     * True between onPause and onResume; the receiver saves the current choice only while this is
     * true.
     */
    private boolean gActivityPaused;
    /**
     * Three of the four broadcasts store the choice through saveCurrentSelect for the next
     * onCreate to restore; a time change only re-renders the time row.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action)){
    			if (gActivityPaused){
    				Configuration configuration = gSbUtil.gResource.getConfiguration();
    				Log.d(gTag, "ACTION_CONFIGURATION_CHANGED - init_font_scale : "+init_font_scale+" configuration.fontScale : " + configuration.fontScale);
    				// A configuration change counts only when the font scale differs from
    				// init_font_scale, e.g. 1.0 at creation and 1.15 now; other changes while
    				// paused save nothing.
    				if (init_font_scale != configuration.fontScale) {
    					saveCurrentSelect();
    				}
    			}
    		} else if(Constants.ACTION_CHANGE_FONT.equals(action)) {
    			if (gActivityPaused){
    				Log.d(gTag, "ACTION_CHANGE_FONT - onReceive :: gActivityPaused  : " + gActivityPaused);
    				saveCurrentSelect();
    			}
    		} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
    			if (gActivityPaused){
    				Log.d(gTag, "ACTION_LOCALE_CHANGED - onReceive :: gActivityPaused  : " + gActivityPaused);
    				saveCurrentSelect();
    			}
    		} else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
    			// Re-renders row 0 from the stored hour and minute, so the label follows the 12-
    			// or 24-hour setting that sbGetTitleTextTimePicker reads on each call.
    			sbChangeTitleTimePicker(
    					sbGetTitleTextTimePicker(
    							gBackupTime_HourOfDay + ";" + gBackupTime_Minute));
  				gSbDualTextViewAdapter.notifyDataSetChanged();
    		}
    	}
    };

    @Override
    public void onDestroy() {
    	super.onDestroy();

    	int modelId = gSbUtil.getModelDefinition();
    	// On the IM-A830 and IM-A840 series, destroying the activity without going through
    	// setBackupInervalNFinish keeps the current choice for the next instance.
    	if((sbUtils.MODEL_IM_A_830_SERIES == modelId || sbUtils.MODEL_IM_A_840_SERIES == modelId) && !normalFinish){
    		saveCurrentSelect();
    	}
    	// Pairs with the registration in onCreate.
    	gContext.unregisterReceiver(mReceiver);
    	gDialog_BackupDatePicker = null;
		gBackupPeriodDate = null;
		gBackupTime = null;
		gBackupDate = null;
		gSbConfigListFactor = null;
		gSbDualTextViewAdapter = null;
		gSbConfigFactorListView = null;
    }
    
    
    /**
     * Each branch sets gBackPeriodType first, because sbGetTitleTextBackupDate branches on it when
     * the day row is rebuilt.
     */
    private AdapterView.OnItemSelectedListener mPeriodSpinnerChanged = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> av, View v, int period, long id) {
            if( period == sbConfigData.PERIOD_TYPE_DAILY) {
                setBackPeriodType(sbConfigData.PERIOD_TYPE_DAILY);
                // Removing row 1 also clears the day string; if there was no day row,
                // gBackupPeriodDate keeps its value.
                if(gSbConfigListFactor.size() > 1){
                	gSbConfigListFactor.remove(1);
                	gBackupPeriodDate = "";
                }
                // A first or restored selection of daily uses up both flags as well.
                mFirstSelection = false;
                mScreenRotate = false;
                gSbDualTextViewAdapter.notifyDataSetChanged();
            } else if ( sbConfigData.PERIOD_TYPE_WEEKLY == period ) {
                setBackPeriodType(sbConfigData.PERIOD_TYPE_WEEKLY);
                // Drops any existing day row, so the list holds at most two rows whatever type was
                // shown before.
                if(2 == gSbConfigListFactor.size()){
                	gSbConfigListFactor.remove(1);
                }
                // Weekly titles its row with Textview8, monthly with Textview7.
                gSbConfigListFactor.add(new sbListViewWithDualTextFactor(
            			gSbUtil.getResourceData(R.string.sb_str_Config_Textview8),
            			sbGetTitleTextBackupDate(gBackupPeriodDate) ));
                // The first selection comes from setSelection in initialize(), and a restore after
                // rotation or a forced finish comes the same way. Both keep the incoming date and
                // use up both flags. Only a real user change resets the date to "0".
                if(mFirstSelection || mScreenRotate){
                	mFirstSelection = false;
                	mScreenRotate = false;
                }else{
	                // A user switch resets the day string to "0" through sbGetTitleTextBackupDate,
	                // which stores it, and writes the new label into row 1.
	                sbChangeButtonTitle_DateSetup(sbGetTitleTextBackupDate("0"));
                }
                gSbDualTextViewAdapter.notifyDataSetChanged();
            } else if ( sbConfigData.PERIOD_TYPE_MONTHLY == period) {
                setBackPeriodType(sbConfigData.PERIOD_TYPE_MONTHLY);
                if(2 == gSbConfigListFactor.size()){
                	gSbConfigListFactor.remove(1);
                }
                gSbConfigListFactor.add(new sbListViewWithDualTextFactor(
            			gSbUtil.getResourceData(R.string.sb_str_Config_Textview7),
            			sbGetTitleTextBackupDate(gBackupPeriodDate) ));
            	if(mFirstSelection || mScreenRotate){
                	mFirstSelection = false;
                	mScreenRotate = false;
                }else{
	                // For monthly, "0" becomes the 1st of the month on the label, since indices
	                // are shown plus one.
	                sbChangeButtonTitle_DateSetup(sbGetTitleTextBackupDate("0"));
                }
                gSbDualTextViewAdapter.notifyDataSetChanged();
            } 
        }
        
        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean retValue = false;
    	// Back finishes with a result and returns false; other keys go to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		setBackupInervalNFinish();
    	} else {
    		retValue = super.onKeyDown(keyCode, event);
    	}

    	return retValue;
    }

    /**
     * Writes type, hour, minute and day string onto the launching intent, which is then returned
     * as the result; normalFinish is set before finish() so onDestroy stores no restore snapshot.
     */
    private void setBackupInervalNFinish(){
        Intent intent = getIntent();
        intent.putExtra(Constants.EXTRA_AUTO_BACKUP_PERIOD_TYPE,gBackPeriodType);
        intent.putExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_HOUROFDAY,gBackupTime_HourOfDay);
        intent.putExtra(Constants.EXTRA_AUTO_BACKUP_SET_TIME_MINUTE,gBackupTime_Minute);
        intent.putExtra(Constants.EXTRA_AUTO_BACKUP_SET_DATE,gBackupPeriodDate);
        setResult(RESULT_OK, intent);
        normalFinish = true;
        finish();
    }

    /**
     * Opens the dialog for the tapped row; for row 1 only the weekly and monthly types open
     * anything.
     */
    public void sbOpenConfigPeriodDialog(int pParam) {
    	switch (pParam) {
    	case 0:
    		sbDialog_BackupTimePicker();
    		break;
    	case 1:
    		Log.i("Tag", "-------------------------- = " + gBackPeriodType);
    		if(gBackPeriodType == sbConfigData.PERIOD_TYPE_WEEKLY){
    			
    			sbDialog_BackupPeriodWeekly(gBackupPeriodDate);
    		}
    		else if(gBackPeriodType == sbConfigData.PERIOD_TYPE_MONTHLY){
    			sbDialog_BackupPeriodMonthly(gBackupPeriodDate);
    		}
    		break;
    	default:
    		break;
    	}    	
    }

    public void onClick(View pViewValue) {
        pViewValue.getId();
    }
    
    /**
     * Builds the time label from "hour;minute" and stores both parsed numbers. In 24-hour mode
     * "14;5" gives 14 plus the hour suffix, then "05" plus the minute suffix; in 12-hour mode it
     * gives the Popup5 string, a space, 2 and the same minute part. Hours 0 and 24 take the Popup4
     * string, 0 shown as 12 and 24 as 0.
     */
    private String sbGetTitleTextTimePicker(String pParamValue) {
        gBackupTime = "-";

    	if(pParamValue == null) {
    		return gBackupTime;
    	}

		try {
			gBackupTime = "";
			String[] tValueArray = pParamValue.split(";");
			
			for(int i = 0; i < tValueArray.length; i++ ) {
				int tValue = Integer.parseInt(tValueArray[i].trim());
				if(i == 0) {
					// The raw hour is stored before any 12-hour conversion, so the field keeps the
					// value as parsed.
					setBackupTime_HourOfDay(tValue);
					if (DateFormat.is24HourFormat(gContext)) {
						if (tValue == 24) {
							tValue = 0;
						}
						gBackupTime += tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Hour);
					} else {
						if (tValue == 0) {
							tValue = 12;
							gBackupTime += gSbUtil.getResourceData(R.string.sb_str_Config_Popup4);
						} else if (tValue == 24) {
							tValue = 0;
							gBackupTime += gSbUtil.getResourceData(R.string.sb_str_Config_Popup4);
						} else if (tValue == 12) {
							gBackupTime += gSbUtil.getResourceData(R.string.sb_str_Config_Popup5);
						} else if (tValue > 12) {
							tValue -= 12;
							gBackupTime += gSbUtil.getResourceData(R.string.sb_str_Config_Popup5);
						} else {
							gBackupTime += gSbUtil.getResourceData(R.string.sb_str_Config_Popup4);
						}
						gBackupTime += " " + tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Hour);
					}
				}else{
					setBackupTime_Minute(tValue);
					// Minutes below 10 are padded to two digits, e.g. 5 becomes "05".
					if(tValue < 10){
						gBackupTime += "0" + tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Minute);
					}else{
						gBackupTime += tValue + gSbUtil.getResourceData(R.string.sb_str_Date_Minute);
					}
				}
			}

		} catch (Exception e) {
			// A parse failure gives "-", but an hour parsed before the failure stays stored.
			gBackupTime = "-";
		}        
        return gBackupTime;
    }

    /**
     * Writes the time label into row 0; any label shorter than two characters, including the "-"
     * failure label, shows as "-". Callers refresh the adapter.
     */
    private void sbChangeTitleTimePicker(String pParamValue){
    	if(pParamValue == null||pParamValue.length() < 2) {
    		gSbConfigListFactor.get(0).setFactorDetail("-");
        	Log.d("tag", "@@@@@@@@@@@@@@@@@");
    	}else{
    		gSbConfigListFactor.get(0).setFactorDetail(pParamValue);
        	Log.d("tag", "@@@@@@@@@@@@@@@@2222@");
    	}
	}
    
    
    /**
     * Builds the day label for the current gBackPeriodType and stores a normalised day string
     * through setBackupPeriodDate. A null input returns "-" and stores nothing. Daily gives the
     * Popup1 label and stores "0".
     */
    private String sbGetTitleTextBackupDate(String pParamValue) {
    	String tBackupDateNum = "0";
    	gBackupDate = "-";
    	
    	if(pParamValue == null) {
    		return gBackupDate;
    	}
    	
		try {
			gBackupDate = "";

			if(gBackPeriodType == sbConfigData.PERIOD_TYPE_DAILY){
				gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup1);
				tBackupDateNum = "0";
				
			}else if(gBackPeriodType == sbConfigData.PERIOD_TYPE_WEEKLY){
				// Several weekdays: "1;3;" from the weekday dialog splits to 1 and 3, because
				// split drops the trailing empty piece; labels are joined with "/" and the last
				// separator of both outputs is cut, so "1;3" is stored.
				if(pParamValue.contains(";")){
					String[] tValueArray = pParamValue.split(";");
					tBackupDateNum = "";
					for(int i = 0; i < tValueArray.length; i++ ) {
						int tValue = Integer.parseInt(tValueArray[i].trim());
						tBackupDateNum += tValue + ";";
						switch(tValue){
						case sbConfigData.DAY_OF_WEEK_SUNDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup12);
							break;
						case sbConfigData.DAY_OF_WEEK_MONDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup6);
							break;
						case sbConfigData.DAY_OF_WEEK_TUESDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup7);
							break;
						case sbConfigData.DAY_OF_WEEK_WEDNESDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup8);
							break;
						case sbConfigData.DAY_OF_WEEK_THURSDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup9);
							break;
						case sbConfigData.DAY_OF_WEEK_FRIDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup10);
							break;
						case sbConfigData.DAY_OF_WEEK_SATURDAY:
							gBackupDate += gSbUtil.getResourceData(R.string.sb_str_Config_Popup11);
						default:
							break;
						}
						gBackupDate += "/";
					}
					tBackupDateNum = tBackupDateNum.substring(0, tBackupDateNum.length()-1);
					gBackupDate = gBackupDate.substring(0, gBackupDate.length()-1);
				}else{
					// A single weekday with no separator, such as "0" after a user type change.
					int tValue = Integer.parseInt(pParamValue.trim());
					tBackupDateNum = String.valueOf(tValue);
					switch(tValue){
					case sbConfigData.DAY_OF_WEEK_SUNDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup12);
						break;
					case sbConfigData.DAY_OF_WEEK_MONDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup6);
						break;
					case sbConfigData.DAY_OF_WEEK_TUESDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup7);
						break;
					case sbConfigData.DAY_OF_WEEK_WEDNESDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup8);
						break;
					case sbConfigData.DAY_OF_WEEK_THURSDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup9);
						break;
					case sbConfigData.DAY_OF_WEEK_FRIDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup10);
						break;
					case sbConfigData.DAY_OF_WEEK_SATURDAY:
						gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup11);
					default:
						break;
					}
				}
			}else if(gBackPeriodType == sbConfigData.PERIOD_TYPE_MONTHLY){
				// Month days are stored as zero-based indices and shown plus one, so "0;14" labels
				// the 1st and 15th.
				String[] tValueArray = pParamValue.split(";");
				for(int i = 0; i < tValueArray.length; i++ ) {
					int tValue = Integer.parseInt(tValueArray[i].trim());
					tBackupDateNum += tValue + ";";
					gBackupDate += (tValue+1) + gSbUtil.getResourceData(R.string.sb_str_Date_DayOfMon) + "/";
				}
				tBackupDateNum = tBackupDateNum.substring(0, tBackupDateNum.length()-1);
				gBackupDate = gBackupDate.substring(0, gBackupDate.length()-1);
			}

		} catch (Exception e) {
			// On a parse failure, weekly falls back to the Popup12 label, monthly appends day 1 to
			// whatever label was built so far, and both store "0".
			if(sbConfigData.PERIOD_TYPE_WEEKLY == gBackPeriodType){
				gBackupDate = gSbUtil.getResourceData(R.string.sb_str_Config_Popup12);
			}else if(sbConfigData.PERIOD_TYPE_MONTHLY == gBackPeriodType){
				gBackupDate += 1 + gSbUtil.getResourceData(R.string.sb_str_Date_DayOfMon);
			}
			tBackupDateNum = "0";
		}

		// Reached on every non-null path, so each such call replaces gBackupPeriodDate.
		setBackupPeriodDate(tBackupDateNum);
        return gBackupDate;
    }
    
    /**
     * Writes the day label into row 1, so the day row must exist, which holds only for weekly and
     * monthly; both branches do the same work.
     */
    private void sbChangeButtonTitle_DateSetup(String pParamValue){

    	if(pParamValue == null || pParamValue.length() < 2) {
    		gSbConfigListFactor.get(1).setFactorDetail(pParamValue);
        	Log.d("tag", "@@@@@@@@@@@@@@@@@");
        	gSbDualTextViewAdapter.notifyDataSetChanged();
    	}else{
    		gSbConfigListFactor.get(1).setFactorDetail(pParamValue);
        	Log.d("tag", "@@@@@@@@@@@@@@@@@22222222222");
        	gSbDualTextViewAdapter.notifyDataSetChanged();
    	}
    }
    
    public void sbDialog_BackupTimePicker() {
    	
		// A non-null reference means the picker is open; onCancel and onDismiss clear it, so a
		// second tap does not stack another dialog.
		if (mTimePickerDialog == null) {
			mDialogType = DIALOG_TIME_PICKER;
			mTimePickerDialog = new SkyWheelTimePickerDialog(this, this, gBackupTime_HourOfDay,
					gBackupTime_Minute, DateFormat.is24HourFormat(gContext) );
			mTimePickerDialog.setOnCancelListener(this);
			mTimePickerDialog.setOnDismissListener(this);
			mTimePickerDialog.show();
            // The positive label is changed after show(), once the button exists.
            mTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.sb_str_Normal_Button_Text1);
		}
    }

    /**
     * @param pBackupDateParam <String> : String of backup periods. Formatted with semicolon between each weekday.
     */
    public void sbDialog_BackupPeriodWeekly(String pBackupDateParam) {
    	
		if (mWeekdaySelectPopup == null) {
			
	    	CharSequence[] weekItemOption = {
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup12),
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup6),
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup7),
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup8),
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup9),
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup10),
					gSbUtil.getResourceData(R.string.sb_str_Config_Popup11)};

		    // Each index in the day string checks one entry; indices must lie in 0 to 6 to fit the
		    // seven-item array, and every entry is cleared first so no check from an earlier
		    // opening survives.
		    ArrayList<Integer> tBackupDate = gSbUtil.getArrayListFromString(pBackupDateParam);
			int i;
		    for (i = 0; i < mWeekdayItemCheckedList.length; i++) {
		    	mWeekdayItemCheckedList[i] = false;
			}
		    for (i = 0; i < tBackupDate.size(); i++) {
		    	mWeekdayItemCheckedList[tBackupDate.get(i)] = true;
			}

			mDialogType = DIALOG_WEEKDAY_SELECT;
			// The same array is passed to the dialog and updated in the multi-choice onClick; the
			// positive handler reads it to build the day string.
			mWeekdaySelectPopup = new AlertDialog.Builder(this)
									.setTitle(R.string.sb_str_Config_Textview8)
									.setMultiChoiceItems(weekItemOption, mWeekdayItemCheckedList, this)
									.setPositiveButton(R.string.sb_str_Normal_Button_Text1, this)
									.setNegativeButton(R.string.sb_str_Normal_Button_Text2, this)
									.create();
			
			mWeekdaySelectPopup.setOnDismissListener(this);
			mWeekdaySelectPopup.show();
			// Kept so the multi-choice callback can disable confirming when no day is checked.
			mWeeklyPositiveButton = mWeekdaySelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
		}
    }
    
    /**
     * Joins the indices of checked rows in the checkbox list of gDialog_BackupDatePicker with ";",
     * drops the final separator, and enables the monthly confirm button only if at least one row
     * is checked.
     */
    public String getSelectedPosInCheckBoxListView() {
    	String retValue = "";
		boolean isChecked = false;
       	ListView tListView = (ListView)gDialog_BackupDatePicker.findViewById(R.id.sbId_Dialog_Checkbox_Listview);
        for (int i=0; i<tListView.getAdapter().getCount(); i++) {
        	sbListViewWithCheckFactor tFactor = (sbListViewWithCheckFactor)tListView.getAdapter().getItem(i);
            if (tFactor.getFactorCheck()) {
            	retValue += i + ";"; 
            	mMontlyPositiveButton.setEnabled(true);
            	Log.d("tag", "************");
            	isChecked = true;
            }
        }
        if(!isChecked)	mMontlyPositiveButton.setEnabled(false);
        
        retValue = retValue.substring(0,retValue.length()-1);
        Log.d(gTag, "getSelectedPosInCheckBoxListView() : " + retValue);
		
		return retValue;
    }

    public void sbDialog_BackupPeriodMonthly(String pBackupDateParam) {
    	
    	ArrayList<sbListViewWithCheckFactor> tBackupDateList = new ArrayList<sbListViewWithCheckFactor>();
        ArrayList<Integer> tBackupDate = gSbUtil.getArrayListFromString(pBackupDateParam);
        
        int i;
    	// Builds 35 cells: 1 to 31 labelled by day, then 4 blank cells, all unchecked.
    	for(i = 0; i < 35; i++)
    	{
    		if(i < 31){
    			tBackupDateList.add(new sbListViewWithCheckFactor(String.valueOf(i+1),false));
    		}else{
    			tBackupDateList.add(new sbListViewWithCheckFactor("",false));
    		}
    	}
        // Checks the cell for each stored index; indices must be below 35.
        for (i = 0; i < tBackupDate.size(); i++) {
        	tBackupDateList.get(tBackupDate.get(i)).setFactorCheck(true);
		}
    	
    	sbDialog_BackupPeriodMonthly(gContext,
    			gSbUtil.getResourceData(R.string.sb_str_Config_Popup13),
    			tBackupDateList);
    }
    
    /**
     * Shows the month grid once, guarded by the null check; cell taps toggle tDataArray directly,
     * and the positive button reads it in onClick.
     */
    public void sbDialog_BackupPeriodMonthly(Context pContext, String pTitle, ArrayList<sbListViewWithCheckFactor> pDataArray) {
    	if (mMonthlySelectPopup == null) {
    		mDialogType = DIALOG_MONTHLY_SELECT;
    		tDataArray = pDataArray;
    		
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     		final GridView tGridView = (GridView)layoutInflater.inflate(R.layout.sb_calendar_grid, null);
            tGridView.setFocusable(false);
            tGridView.setSoundEffectsEnabled(false);
            final sbGridViewAdapter tSbMontAdapter = new sbGridViewAdapter(this, R.layout.sb_gridview_textview_cellfactor, pDataArray);
	        tGridView.setAdapter(tSbMontAdapter);
            
            final AdapterView.OnItemClickListener tOnItemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                        View pView, int position, long id) {  
                	// Only the first 31 cells are days; the rest are blank padding
                	if(position < 31){
                		tDataArray.get(position).setFactorCheckInverse();
                		tSbMontAdapter.notifyDataSetChanged();
                		boolean existCheck = false;
                		for(int i=0;i<tDataArray.size();i++){
                			if(tDataArray.get(i).getFactorCheck()) existCheck = true;
                		}
                		// The confirm button is enabled only while at least one day is checked, so
                		// an empty selection cannot be confirmed by tapping cells.
                		mMontlyPositiveButton.setEnabled(existCheck);
                	}                	
                }
            };
            
            tGridView.setOnItemClickListener(tOnItemClickListener);
            
	    	mMonthlySelectPopup = new AlertDialog.Builder(this)
										.setTitle(R.string.sb_str_Config_Textview7)
										.setView(tGridView)
										.setPositiveButton(R.string.sb_str_Normal_Button_Text1, this)
										.setNegativeButton(R.string.sb_str_Normal_Button_Text2, this)
										.create();
			mMonthlySelectPopup.setOnDismissListener(this);
			mMonthlySelectPopup.show();
			mMontlyPositiveButton = mMonthlySelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
        }    	
    }

    /**
     * Like the checkbox variant, but reads the grid in gDialog_BackupDatePicker and leaves the
     * confirm button alone.
     */
    public String getSelectedPosInGridView() {
    	String retValue = "";
        GridView tGridView = (GridView)gDialog_BackupDatePicker.findViewById(R.id.sbId_Gridview);
        for (int i=0; i<tGridView.getAdapter().getCount(); i++) {
        	sbListViewWithCheckFactor tFactor = (sbListViewWithCheckFactor)tGridView.getAdapter().getItem(i);
            if (tFactor.getFactorCheck()) {
            	retValue += i + ";"; 
            }
        }
        retValue = retValue.substring(0,retValue.length()-1);
        Log.d(gTag, "getSelectedPosInGridView() : " + retValue);
    	return retValue;
    }
    
    public int getBackPeriodType() {
		return gBackPeriodType;
	}

	public void setBackPeriodType(int pBackPeriodType) {
		this.gBackPeriodType = pBackPeriodType;
	}

	public int getBackupTime_HourOfDay() {
		return gBackupTime_HourOfDay;
	}

	public void setBackupTime_HourOfDay(int pBackupTime_HourOfDay) {
		this.gBackupTime_HourOfDay = pBackupTime_HourOfDay;
	}

	public int getBackupTime_Minute() {
		return gBackupTime_Minute;
	}

	public void setBackupTime_Minute(int pBackupTime_Minute) {
		this.gBackupTime_Minute = pBackupTime_Minute;
	}

	public String getBackupPeriodDate() {
		return gBackupPeriodDate;
	}

	/**
	 * Also called by sbGetTitleTextBackupDate on each non-null render, which is how dialog choices
	 * reach the returned result.
	 */
	public void setBackupPeriodDate(String pBackupPeriodDate) {
		this.gBackupPeriodDate = pBackupPeriodDate;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		Log.d(gTag, "which : " + which + " isChecked : " + isChecked + " mDialogType : " + mDialogType);
		if (DIALOG_WEEKDAY_SELECT == mDialogType) {
			mWeekdayItemCheckedList[which] = isChecked;
			boolean existChecked = false;
			for (int i = 0; i < mWeekdayItemCheckedList.length; i++) {
				if (mWeekdayItemCheckedList[i])	existChecked = true;
			}
			mWeeklyPositiveButton.setEnabled(existChecked);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button builds a day string; negative just closes, and onDismiss cleans
		// up for both.
		if (which == DialogInterface.BUTTON_POSITIVE) {
    		if (DIALOG_MONTHLY_SELECT == mDialogType) {
    			String rValue = "";
		    	for(int i = 0;i<tDataArray.size(); i++){
		    		if(tDataArray.get(i).getFactorCheck()){
		    			rValue += i + ";";
		    		}
		    	}
		    	// Drops the trailing separator, e.g. "0;14;" becomes "0;14"; this relies on at
		    	// least one checked cell.
		    	rValue = rValue.substring(0, rValue.length()-1);
		        sbChangeButtonTitle_DateSetup(sbGetTitleTextBackupDate(rValue));
				gSbDualTextViewAdapter.notifyDataSetChanged();

			} else if (DIALOG_WEEKDAY_SELECT == mDialogType) {
				StringBuilder CheckedItemsTextBuilder = new StringBuilder();
				for (int i = 0; i < mWeekdayItemCheckedList.length; i++) {
					if (mWeekdayItemCheckedList[i]) {
						CheckedItemsTextBuilder.append(i).append(';');
					}
				}
				// Keeps the trailing ";", e.g. "1;3;" or "2;"; sbGetTitleTextBackupDate takes its
				// split branch and strips it.
				String checkedItemsText = CheckedItemsTextBuilder.toString();
				
				Log.d(gTag, "DIALOG_WEEKDAY_SELECT - checkedItemsText : " + checkedItemsText);
				sbChangeButtonTitle_DateSetup(sbGetTitleTextBackupDate(checkedItemsText));
				gSbDualTextViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onTimeSet(SkyWheelTimePicker pView, int pHourOfDay, int pMinute) {
		// Rendering the label stores the picked hour and minute.
		sbChangeTitleTimePicker(sbGetTitleTextTimePicker(pHourOfDay 
				+ ";" + pMinute));
		gSbDualTextViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancelled dialog is also dismissed, and onDismiss clears this reference too.
		mTimePickerDialog = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the reference of the dialog named by mDialogType so its opener can show it again,
		// then marks no dialog open.
		if (DIALOG_TIME_PICKER == mDialogType) {
			mTimePickerDialog = null;
		} else if (DIALOG_WEEKDAY_SELECT == mDialogType) {
			mWeekdaySelectPopup = null;
			mWeeklyPositiveButton = null;
		} else if (DIALOG_MONTHLY_SELECT == mDialogType) {
			mMonthlySelectPopup = null;
			mMontlyPositiveButton = null;
		}
		mDialogType = DIALOG_NONE_DISPLAY;
	}

    /**
     * Sets the force-finish flag with the current hour, minute and day string; the period type is
     * not saved, so onCreate takes it from the intent.
     */
    private void saveCurrentSelect(){
    	gSbUtil.setAutoBackupItemSelected(true, gBackupTime_HourOfDay, gBackupTime_Minute, gBackupPeriodDate);
    }
}
