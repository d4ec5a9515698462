/*
 * Collects helper routines for the backup app. An instance built from a Context caches the display
 * metrics and the Resources object, and its methods use them for unit conversion, string lookup
 * and locale-dependent date formatting. A backup date moves as a comma-separated
 * "yyyy,MM,dd,HH,mm" string from sbGetBackupDate(false) into the display formatters. A
 * four-element boolean array (contact, call log, SMS, memo, in that order) carries the chosen
 * backup items into sbGetBackupFactor and the Intent builders. Getter and setter methods keep
 * flags and the auto-backup schedule in private SharedPreferences, under file names and keys from
 * Constants. Static methods build Intents and a storage-choice dialog, count provider records and
 * compute the next daily alarm time.
 */
package com.almero.app.backup.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import com.almero.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.CustomUI.Adapter.CustomArrayAdapterSingleChoiceItem;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.ManageBackupFile.sbBackupFileInfo;
import com.almero.app.backup.R;
import com.almero.app.backup.Restore.sbRestoreFactor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class sbUtils
{
	/**
	 * Log tag for every message written by this class.
	 */
	static final String gTag = sbUtils.class.getSimpleName();
	
	/**
	 * Series ids returned by getModelDefinition, which picks one by comparing Build.MODEL against
	 * fixed model strings.
	 */
	public static final int MODEL_IM_A_860_SERIES = 0;
	public static final int MODEL_EF52_SERIES = 1;
	public static final int MODEL_IM_A_850_SERIES = 2;
	public static final int MODEL_IM_A_830_SERIES = 3;
	public static final int MODEL_IM_A_840_SERIES = 4;
	public static final int MODEL_UNDEFINE = 5;	// 정의되지 않음.
	
	/**
	 * Exact package name that memoPackageCheck looks for among the installed packages.
	 */
	private final static String MEMOPKG_NAME = "com.almero.app.notepad";
	
	/**
	 * Set only in the constructor and never refreshed, so after a rotation getWidth and getHeight
	 * still report the size measured when the instance was built.
	 */
	private Context gContext = null;
	private int gWidth = 0, gHeight = 0, gDensityDpi = 0;
	private float gDensity = 0;
	/**
	 * Public Resources used for string lookup, density values and the locale checks in the date
	 * formatters.
	 */
	public Resources gResource = null;

	public sbUtils(Context pContext)
	{
		gContext = pContext;
		gResource = gContext.getResources();
		gWidth 		= gResource.getDisplayMetrics().widthPixels;
		gHeight 	= gResource.getDisplayMetrics().heightPixels;
		gDensityDpi = gResource.getDisplayMetrics().densityDpi;
		gDensity 	= gResource.getDisplayMetrics().density;
		// Logs the cached metrics together with the release string from sbGetMyPhoneBuildVer.
		Log.d(gTag, "gWidth : "+gWidth+" gHeight : "+gHeight+" gDensityDpi : "+gDensityDpi+" gDensity : "+gDensity+" BuildVer : "+sbGetMyPhoneBuildVer());
	}
	/**
	 * Method Name 	: getResourceData(int pResID)
	 * Description 	: 리소스 정보를 가져오기 위한 메소드   
	 * @return String
	 */
	public String getResourceData(int pResID)
	{
		return gResource.getString(pResID);
	}
	/**
	 * Method Name 	: sbGetBatteryState()
	 * Description 	: 배터리 정보 조회 
	 * @return int
	 */
	public int sbGetBatteryState()
	{
		// 배터리 잔량을 가져옵니다. 
		int tRetValue = gContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		return tRetValue; 
	}

	/**
	 * Method Name 	: getStringFromArrayList(ArrayList<?> pArray)
	 * Description 	: ArrayList를 ';'을 경계로 나눈 String Type으로 변환해줍니다. 
	 * @return String
	 */
	public String getStringFromArrayList(ArrayList<?> pArray)
	{
		// Each element is followed by ";" and the final separator is cut off, so [3, 5] becomes
		// "3;5;" and then "3;5". An empty list returns "" unchanged.
		String tStrValue = "";
		for(int i = 0; i< pArray.size(); i++)
		{
			tStrValue += pArray.get(i)+";";
		}
		if(tStrValue.length() == 0)
			return tStrValue;
		return tStrValue.substring(0, tStrValue.length()-1);
	}
	
	/**
	 * Method Name 	: getArrayListFromString(String pParamValue)
	 * Description 	: 전달받은 String을 ArrayList로 변환하기 위한 메소드
	 * @return ArrayList<Integer>
	 */
	public ArrayList<Integer> getArrayListFromString(String pParamValue)
	{
		String tStrValue;
		ArrayList<Integer> tBackupDate = new ArrayList<Integer>();
		
		try
		{
			// A value without ";" is parsed as a single integer. Otherwise pieces are trimmed and
			// blank ones are skipped, so "1; 3;;5" gives [1, 3, 5].
			if(pParamValue.contains(";"))
			{
				String[] tValueArray = pParamValue.split(";");
				for(int i = 0 ; i<tValueArray.length; i++)
				{
					tStrValue = tValueArray[i].trim();
					if(tStrValue == null || tStrValue.length() == 0)
						continue;
					else
					{
						int tIntValue = Integer.parseInt(tStrValue);
						tBackupDate.add(tIntValue);
					}
				}
			}
			else
			{
				int tIntValue = Integer.parseInt(pParamValue);
				tBackupDate.add(tIntValue);
			}
		}
		catch(Exception e)
		{
			// Any unparsable piece, an empty string or a null argument lands here, and the whole
			// result collapses to the single element [0] rather than a partial list.
			tBackupDate.clear();
			tBackupDate.add(0);
		}
		return tBackupDate;
	}
	
	public int getPixelValueFromDpValue(int pDpValue)
	{
		// Multiplies by the cached density and truncates: 10 dp at density 1.5 gives 15 px.
		if(gResource.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return (int)(pDpValue*gDensity);
		else
			return (int)(pDpValue*gDensity);
	}
	
	public int getDpValueFromPixelValue(int pPixelValue)
	{
		gResource.getDisplayMetrics();
		// Float division followed by truncation, so 25 px at density 1.5 gives 16 dp rather than
		// 16.67.
		return (int)(pPixelValue / gDensity);
	}

	public int getWidth()
	{
		return gWidth;
	}

	public int getHeight()
	{
		return gHeight;
	}

	public int getDensityDpi()
	{
		return gDensityDpi;
	}

	public float getDensity()
	{
		return gDensity;
	}
	/**
	 * Method Name 	: sbGetMyPhoneNumber()
	 * Description 	: 전화번호 정보 얻기 
	 * @return String
	 */
	public String sbGetMyPhoneNumber()
	{
		String rPhoneNumber = null;
		TelephonyManager tManager = (TelephonyManager)gContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number needs phone-state permission and can return null or an empty string when
		// the SIM does not expose the number. The result is passed through as is.
		rPhoneNumber = tManager.getLine1Number();
		return  rPhoneNumber;
	}
	/**
	 * Method Name 	: sbGetMyPhoneModel()
	 * Description 	: 단말기 정보 얻어오기  
	 * @return String
	 */
	public String sbGetMyPhoneModel()
	{
		return Build.MODEL;
	}
	/**
	 * Method Name 	: sbGetAndroidVerInt()
	 * Description 	: Android Version 정보 Return 
	 * @return int
	 */
	public int sbGetAndroidVerInt()
	{
		int retValue = Build.VERSION.SDK_INT;
		Log.d(gTag, "VERSION : "+retValue);
		return retValue;
	}
	
	public String sbGetMyPhoneBuildVer()
	{
		return Build.VERSION.RELEASE;
	}
	/**
	 * Method Name 	: sbGetLocale()
	 * Description 	: Locale(Language) 정보 얻기 
	 * @return String
	 */
	public String sbGetLocale()
	{
		// Concatenating the Locale yields its toString form, such as "ko_KR" or "en_US".
		String rValue = ""+gResource.getConfiguration().locale;
		return rValue;
	}
	
	
	
	/**
	 * Method Name 	: sbGetGoogleAccountArray()
	 * Description 	: Google Account 정보 얻기 
	 * @return String[]
	 */
	public String[] sbGetGoogleAccountArray()
	{
		AccountManager tAm = AccountManager.get(gContext);
		Account[] tAcs = tAm.getAccounts();
		String[] rValue;
		
		ArrayList<String> tValue = new ArrayList<String>();
		int i=0;
		while(i < tAcs.length)
		{
			// The account type is lowercased before the comparison with "com.google". Only
			// matching accounts contribute their names, in the order AccountManager returns them,
			// but every account is logged.
			if(tAcs[i].type.toLowerCase().equals("com.google"))
			{
				tValue.add(tAcs[i].name);
			}
			Log.d(gTag+" "+"Account : ", " tAcs["+i+"] : "+tAcs[i].name+" "+tAcs[i].type);
			i++;
		}
		// Copies the filtered names into an exactly sized array; the array is empty when no
		// matching account exists.
		rValue = new String[tValue.size()];
		
		i=0;
		while(i < tValue.size())
		{
			rValue[i] = tValue.get(i);
			Log.d(gTag+" "+"Account : ", " rValue["+i+"] : "+rValue[i]);
			i++;
		}
		return rValue;
	}
	
	/**
	 * Method Name : sbGetBackupDate()
	 * Description : 현재 날짜와 시간을 구해준다.
	 *               파일명용이면 yyMMdd, 아니면 yyyy,MM,dd,HH,mm 형식
	 * @param pFileName : 파일명 구성일때만 사용해야 함.
	 * @return String
	 */
	public String sbGetBackupDate(boolean pFileName)
	{
		String rBackupFileName = null, tYear = null, tMonth = null, tDay = null, tHourOfDay = null, tMinuteOfHour = null;
		Calendar tCalendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 for the month below. Each field becomes a
		// decimal string before padding.
		tYear 			= tCalendar.get(Calendar.YEAR)+"";
		tMonth 			= (tCalendar.get(Calendar.MONTH)+1)+"";
		tDay 			= tCalendar.get(Calendar.DAY_OF_MONTH)+"";
		tHourOfDay 		= tCalendar.get(Calendar.HOUR_OF_DAY)+"";
		tMinuteOfHour 	= tCalendar.get(Calendar.MINUTE)+"";

		// Pads one-digit values with a leading zero: month index 2 becomes "03", day 5 becomes
		// "05", hour 9 becomes "09" and minute 7 becomes "07".
		if(tMonth.length() == 1)
			tMonth = "0"+tMonth;
		if(tDay.length() == 1)
			tDay = "0"+tDay;
		if(tHourOfDay.length() == 1)
			tHourOfDay = "0"+tHourOfDay;
		if(tMinuteOfHour.length() == 1)
			tMinuteOfHour = "0"+tMinuteOfHour;
		
		if(pFileName)	// 파일명에 사용될때
		{
			// The file-name form drops the first two digits of the four-digit year and has no
			// time, giving yyMMdd. The other form keeps all five fields joined by commas, which
			// the two display formatters below split apart.
			rBackupFileName = tYear.substring(2)+tMonth+tDay;
		}
		else
		{
			rBackupFileName = tYear+","+tMonth+","+tDay+","+tHourOfDay+","+tMinuteOfHour;
		}
		return rBackupFileName;
	}
	/**
	 * Method Name 	: sbGetBackupDate(String pParam)
	 * Description 	: 전달받은 파라미터를 화면에 표출할수 있는 형식의 String으로 변환해줍니다. 
	 * @return String
	 */
	public String sbGetBackupDate(String pParam)
	{
		String rBackupDate = null;
		// Expects at least five comma-separated fields, as produced by sbGetBackupDate(false).
		// "yyyy,MM,dd,HH,mm" becomes "yyyy-MM-dd HH:mm", and fewer fields throw
		// ArrayIndexOutOfBoundsException.
		String[] tSplitText = pParam.split(",");
		rBackupDate = tSplitText[0]+"-"+tSplitText[1]+"-"+tSplitText[2]+" "+tSplitText[3]+":"+tSplitText[4];
		return rBackupDate;
	}

	/**
	 * Method Name 	: sbGetBackupDateWithTime(String pParam)
	 * Description 	: 전달받은 파라미터를 화면에 표출할수 있는 Format으로 변경해줌(시간 데이터 포함) 
	 * @return String
	 */
	public String sbGetBackupDateWithTime(String pParam)
	{
		String rBackupDate = null;
		String[] tSplitText = pParam.split(",");	// Year, Month, Day, HourOfDay, Minute(각각 만들때 두자리로 만든다)
		
		Configuration configuration = gResource.getConfiguration();
		 
		// Locale.equals compares language, country and variant, so only ko_KR takes the
		// resource-suffix branch. A plain "ko" locale or any other locale gets "yyyy-MM-dd,
		// HH:mm", with a comma before the time.
		if(!Locale.KOREA.equals(configuration.locale))
		{
			rBackupDate = tSplitText[0]+"-"+tSplitText[1]+"-"+tSplitText[2]+", "+tSplitText[3]+":"+tSplitText[4];
		}
		else
		{
			rBackupDate = tSplitText[0]+getResourceData(R.string.sb_str_Date_Year)+" "+tSplitText[1]+getResourceData(R.string.sb_str_Date_Month)+" "+tSplitText[2]+getResourceData(R.string.sb_str_Date_Day)+" "+tSplitText[3]+":"+tSplitText[4];
		}
		return rBackupDate;
	}
	

	/**
	 * Method Name : sbGetBackupFactor()
	 * Description : 백업에서 사용하는 백업 종류를 String Type으로 돌려줍니다.
	 * @param boolean pParam[] : 백업 종류를 나타내는 변수 
	 * @return String : 백업 종류 String
	 */
	public String sbGetBackupFactor(boolean pParam[])
	{
		String rBackupFactor = null;
		
		// The array needs at least four entries, indexed contact, call log, SMS, memo. Selected
		// items are joined with "/", so {true, false, true, false} gives factor1 + "/" + factor3.
		// The result stays null when nothing is selected.
		if(pParam[0])
			rBackupFactor = getResourceData(R.string.sb_str_BackupFactor1);
		
		// Each later item either starts the string or is appended after a "/", depending on
		// whether an earlier item was already chosen.
		if(pParam[1])
		{
			if(rBackupFactor == null)
				rBackupFactor = getResourceData(R.string.sb_str_BackupFactor2);
			else
				rBackupFactor += "/"+getResourceData(R.string.sb_str_BackupFactor2);
		}

		if(pParam[2])
		{
			if(rBackupFactor == null)
				rBackupFactor = getResourceData(R.string.sb_str_BackupFactor3);
			else
				rBackupFactor += "/"+getResourceData(R.string.sb_str_BackupFactor3);
		}

		// Index 3 is shown with the sb_str_BackupFactor5 string.
		if(pParam[3])
		{
			if(rBackupFactor == null)
				rBackupFactor = getResourceData(R.string.sb_str_BackupFactor5);
			else
				rBackupFactor += "/"+getResourceData(R.string.sb_str_BackupFactor5);
		}
		return rBackupFactor;
	}

	/**
	 * Method Name 	: getModelDefinition() 
	 * Description 	: Build.MODEL에 따라 모델 시리즈 값을 돌려줌 (기본값 MODEL_EF52_SERIES)
	 * @return int
	 */
	public int getModelDefinition()
	{
		// Starts from MODEL_EF52_SERIES, so both the 870 strings and any model not listed below
		// return that id.
		int model_id = MODEL_EF52_SERIES;
		
		if ((android.os.Build.MODEL.equals("IM-A860S")) || (android.os.Build.MODEL.equals("IM-A860K")) || (android.os.Build.MODEL.equals("IM-A860L")) ) 
			model_id = MODEL_IM_A_860_SERIES;
		else if ((android.os.Build.MODEL.equals("IM-A870S")) || (android.os.Build.MODEL.equals("IM-A870K")) || (android.os.Build.MODEL.equals("IM-A870L")) )
			model_id = MODEL_EF52_SERIES;
		else if ((android.os.Build.MODEL.equals("IM-A850S")) || (android.os.Build.MODEL.equals("IM-A850K")) || (android.os.Build.MODEL.equals("IM-A850L")) )
			model_id = MODEL_IM_A_850_SERIES;
		else if ((android.os.Build.MODEL.equals("IM-A830S")) || (android.os.Build.MODEL.equals("IM-A830K")) 
				|| (android.os.Build.MODEL.equals("IM-A830L")) || (android.os.Build.MODEL.equals("IM-A830KE")) )
			model_id = MODEL_IM_A_830_SERIES;
		else if ((android.os.Build.MODEL.equals("IM-A840S")) || (android.os.Build.MODEL.equals("IM-A840SP")) )
			model_id = MODEL_IM_A_840_SERIES;
			
		return model_id;
	}
	/**
	 * Method Name 	: getBackupControllerForceFinish() 
	 * Description 	: 백업 Controller의 강제 종료 유무를 확인하기 위함.
	 * @return boolean
	 */
	public boolean getBackupControllerForceFinish()
	{
		// The file and key names must match those in the setter.
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONTROLLER_FORCE_FINISH_INFO, Context.MODE_PRIVATE);
		// Returns false when the flag was never written.
		boolean forceFinished= prefs.getBoolean(Constants.PREF_KEY_BACKUP_CONTROLLER_FORCE_FINISH_INFO, false);
		return forceFinished;
	}
	
	/**
	 * Method Name 	: setBackupControllerForceFinish(boolean forceFinished) 
	 * Description 	: 파라미터 값을 기입 해 줌으로써 관리함
	 * @return void
	 */
	public void setBackupControllerForceFinish(boolean forceFinished)
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONTROLLER_FORCE_FINISH_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= prefs.edit();
		editor.putBoolean(Constants.PREF_KEY_BACKUP_CONTROLLER_FORCE_FINISH_INFO, forceFinished);
		// commit writes synchronously, so a getter called immediately afterwards sees the new
		// value.
		editor.commit();
	}
	
	/**
	 * Method Name 	: getRestoreControllerForceFinish() 
	 * Description 	: 복원 Controller의 강제 종료 유무를 확인하기 위함.
	 * @return boolean
	 */
	public boolean getRestoreControllerForceFinish()
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_RESTORE_CONTROLLER_FORCE_FINISH_INFO, Context.MODE_PRIVATE);
		boolean forceFinished= prefs.getBoolean(Constants.PREF_KEY_RESTORE_CONTROLLER_FORCE_FINISH_INFO, false);
		return forceFinished;
	}
	
	/**
	 * Method Name 	: setRestoreControllerForceFinish(boolean forceFinished) 
	 * Description 	: 파라미터 값을 기입 해 줌으로써 관리함
	 * @return void
	 */
	public void setRestoreControllerForceFinish(boolean forceFinished)
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_RESTORE_CONTROLLER_FORCE_FINISH_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= prefs.edit();
		editor.putBoolean(Constants.PREF_KEY_RESTORE_CONTROLLER_FORCE_FINISH_INFO, forceFinished);
		editor.commit();
	}
	
	/**
	 * Method Name : setAutoBackupItemSelected()
	 * Description : 자동 백업 설정 상태(강제 종료 여부, 시, 분, 날짜)를 저장한다.
	 * @return void
	 */
	public void setAutoBackupItemSelected(boolean forceClose, int hour, int minute, String Date)
	{
		// The flag, hour, minute and date share one preference file and are written in a single
		// commit, which the four getters below read back.
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONFIG_PERIOD_STATUS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= prefs.edit();
		editor.putBoolean(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_FORCE_FINISH_INFO, forceClose);
		editor.putInt(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_HOUR, hour);
		editor.putInt(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_MINUTE, minute);
		editor.putString(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_DATE, Date);
		editor.commit();
	}
	/**
	 * Method Name 	: getAutoBackupForceFinish() 
	 * Description 	: 자동 백업 설정에서 SetButton을 누르지 않은채 종료하였는지 확인하기 위해 Config_Period
	 * 				  화면이 launching될때마다 확인해 보기 위함 
	 * @return boolean
	 */
	public boolean getAutoBackupForceFinish()
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONFIG_PERIOD_STATUS, Context.MODE_PRIVATE);
		// Returns false until setAutoBackupItemSelected has stored a value.
		boolean forceFinish= prefs.getBoolean(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_FORCE_FINISH_INFO, false);
		return forceFinish;
	}
	public int getAutoBackupHour()
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONFIG_PERIOD_STATUS, Context.MODE_PRIVATE);
		// -1 means no hour was ever saved; getAutoBackupMinute uses -1 and getAutoBackupDate uses
		// "" in the same way.
		int hour= prefs.getInt(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_HOUR, -1);
		return hour;
	}
	public int getAutoBackupMinute()
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONFIG_PERIOD_STATUS, Context.MODE_PRIVATE);
		int minute= prefs.getInt(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_MINUTE, -1);
		return minute;
	}
	public String getAutoBackupDate()
	{
		SharedPreferences prefs= gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_BACKUP_CONFIG_PERIOD_STATUS, Context.MODE_PRIVATE);
		String date= prefs.getString(Constants.PREF_KEY_AUTO_BACKUP_CONFIG_PERIOD_DATE, "");
		return date;
	}

	/**
	 * Method Name : makeIntentForBackupFileInfoActivity()
	 * Description : 백업 파일정보 Activity를 실행시키기 위한 Intent를 생성한다.
	 * @param context
	 * @param pBackupFileInfo_FileName
	 * @param pBackupFileInfo_FullFileName
	 * @param pBackupFileInfo_BackupDate
	 * @param pBackupFileInfo_FileSize
	 * @param pBackupFileInfo_Account
	 * @param pBackupFileInfo_PhoneModel
	 * @param pBackupFileInfo_PhoneSwVersion
	 * @param pBackupFileInfo_BackupFactor
	 * @return Intent
	 */
	public static Intent makeIntentForBackupFileInfoActivity(Context context, String pBackupFileInfo_FileName, String pBackupFileInfo_FullFileName, String pBackupFileInfo_BackupDate, String pBackupFileInfo_FileSize
			, String pBackupFileInfo_Account, String pBackupFileInfo_PhoneModel, String pBackupFileInfo_PhoneSwVersion, boolean pBackupFileInfo_BackupFactor[])
	{
		// Callers must handle a null Intent: it is returned when the factor array is missing or
		// shorter than four, because indexes 0 to 3 are read below.
		if(pBackupFileInfo_BackupFactor == null || pBackupFileInfo_BackupFactor.length < 4)	// 오동작 방지
			return null;
		
		Intent intent = new Intent(context, sbBackupFileInfo.class);

		// A temporary instance is needed because the factor and date formatters are instance
		// methods that depend on Resources.
		sbUtils utils = new sbUtils(context);
		String tBackupFactor = utils.sbGetBackupFactor(pBackupFileInfo_BackupFactor);

		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_FILENAME,			pBackupFileInfo_FileName);		
		// The backup date must be in the comma-separated five-field form; it is converted here to
		// the "yyyy-MM-dd HH:mm" display text.
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_BACKUPDATE,		utils.sbGetBackupDate(pBackupFileInfo_BackupDate));		
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_FILESIZE,			pBackupFileInfo_FileSize);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_ACCOUNT,			pBackupFileInfo_Account);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_PHONEMODEL,		pBackupFileInfo_PhoneModel);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_PHONE_SW_VERSION,	pBackupFileInfo_PhoneSwVersion);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_BACKITEMS,		tBackupFactor);		
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_FULLFILENAME,		pBackupFileInfo_FullFileName);
		
		// Besides the joined factor text, each item is sent as its own boolean so that the
		// receiving screen can read every choice separately.
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_IS_CHECK_CONTACT,			pBackupFileInfo_BackupFactor[0]);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_IS_CHECK_CALLLOG,			pBackupFileInfo_BackupFactor[1]);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_IS_CHECK_SMS,				pBackupFileInfo_BackupFactor[2]);
		intent.putExtra(Constants.EXTRA_BACKUP_FILE_INFO_IS_CHECK_MEMO,				pBackupFileInfo_BackupFactor[3]);
		
		return intent;
	}
	/**
	 * Method Name : makeIntentForRestoreFactorActivity()
	 * Description : 복원 종류(복원 요소) Activity를 실행시키기 위한 Intent를 생성한다.
	 * @param context
	 * @param backupFileStructArray
	 * @param fileName
	 * @return Intent
	 */
	public static Intent makeIntentForRestoreFactorActivity(Context context, ArrayList<sbBackupFileStruct> backupFileStructArray, String fileName)
	{		
		// Returns null for an empty list or empty name so that callers never start the restore
		// screen without a file to restore.
		if(backupFileStructArray == null || backupFileStructArray.size() == 0 || fileName == null || fileName.length() <= 0)	// 오동작 방지
			return null;
		
		int i=0;
		sbBackupFileStruct backupFileStruct;
		String restoreFileName = null, restoreFilePath = null;
		boolean[] backupChecked = new boolean[4];
		
		while(i < backupFileStructArray.size())
		{
			backupFileStruct = backupFileStructArray.get(i);
			restoreFileName = backupFileStruct.getBackupFileName();
			// Entries are matched against the base name plus the ".sbf" extension. The first match
			// supplies the path and the four factor flags, and the break ends the search there.
			if(!restoreFileName.equals(fileName+".sbf"))
			{
				i++;
				continue;
			}
			restoreFilePath = backupFileStruct.getBackupFilePath();
			backupChecked[0] = backupFileStruct.getBackupFactor_Contact();
			backupChecked[1] = backupFileStruct.getBackupFactor_CallLog();
			backupChecked[2] = backupFileStruct.getBackupFactor_SMS();
			backupChecked[3] = backupFileStruct.getBackupFactor_Memo();
			break;
		}
		
        // The Intent carries the matched file's path and name together with the per-item flags in
        // contact, call log, SMS, memo order.
        Intent intent = new Intent(context, sbRestoreFactor.class);
        intent.putExtra(Constants.EXTRA_RESTORE_FILEPATH,	restoreFilePath);
    	intent.putExtra(Constants.EXTRA_RESTORE_FILENAME,	restoreFileName);
    	intent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT,	backupChecked[0]);
    	intent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG,	backupChecked[1]);
    	intent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS,		backupChecked[2]);
    	intent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO,		backupChecked[3]);

    	return intent;
	}
	
	public static AlertDialog makeStorageOptionDialog(Context context, int defaultChoiceItem, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener)
	{
		// Index 0 is always enabled. Index 1 is enabled only when the secondary external storage
		// reports MEDIA_MOUNTED.
		CharSequence[] storageOption = {context.getString(R.string.sb_str_PopupText2), context.getString(R.string.sb_str_PopupText3)};/** 저장 위치 옵션 Option*/
		boolean isSDCardMounted = Environment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean[] enableItems = new boolean[]{true, isSDCardMounted};	// SD card(external storage) is mounted? 
		
		// Reads the theme's single-choice item layout through the internal AlertDialog styleable,
		// so that the custom adapter rows look like the platform's. It falls back to
		// select_dialog_singlechoice, and the TypedArray is recycled right after reading.
		TypedArray alertDialogStyle = context.obtainStyledAttributes(null, com.android.internal.R.styleable.AlertDialog, android.R.attr.alertDialogStyle, 0);
        // AlertDialog의 single choice item layout 속성 index
        int layout = alertDialogStyle.getResourceId(com.android.internal.R.styleable.AlertDialog_singleChoiceItemLayout, android.R.layout.select_dialog_singlechoice);
        alertDialogStyle.recycle();
        CustomArrayAdapterSingleChoiceItem adapter = new CustomArrayAdapterSingleChoiceItem(context, layout, android.R.id.text1, storageOption, enableItems);
        
	    AlertDialog storageOptionDialog = new AlertDialog.Builder(context)
	    .setTitle(R.string.sb_str_PopupText1)
	    .setSingleChoiceItems(storageOption, defaultChoiceItem, onClickListener)
	    .setNeutralButton(R.string.sb_str_Normal_Button_Text2, onClickListener)
	    .setAdapter(adapter, onClickListener)
	    .create();
	    
	    // The dismiss listener can only be attached to the created dialog, not through the builder
	    // chain above.
	    storageOptionDialog.setOnDismissListener(onDismissListener);
	    
	    // Replaces the ListView's item click handling. The caller's listener receives the position
	    // with a null dialog argument, so it must not dereference that argument.
	    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
        {
	        @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
	        	onClickListener.onClick(null, position);
	        	// When a disabled item, such as an unmounted SD card, is tapped, the check mark is
	        	// moved back to item 0.
	        	if(enableItems[position] == false)
	    	    {
		    		ListView listView = (ListView)parent;
		    		listView.setItemChecked(0, true);
	    	    }
            }
        };
        
	    ListView listView = storageOptionDialog.getListView();
	    listView.setOnItemClickListener(itemClickListener);
	    
	    return storageOptionDialog;
	}

	public static int getContactCount(Context context)
	{
	    // count stays -1 when the query throws, which lets callers tell a failure from an empty
	    // table.
	    Cursor cursor = null;
        int count = -1;
        
	    try
        {
	        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
	        // Excludes raw contacts whose DELETED column is 1, that is, rows already marked for
	        // deletion.
	        String selection = ContactsContract.RawContacts.DELETED + "<>1";
	        cursor = context.getContentResolver().query(uri, null, selection, null, null);
	        count = cursor.getCount();
        }
        catch(Exception e)
        {
	        e.printStackTrace();
        }
	    finally
        {
	        if(cursor != null)
	        {
	            cursor.close();
            }
        }
	    return count;
	}
	
	public static int getCallLogCount(Context context)
	{
	    Cursor cursor = null;
        int count = -1;
        
	    try
        {
	        Uri uri = CallLog.Calls.CONTENT_URI;
	        cursor = context.getContentResolver().query(uri, null, null, null, null);
	        count = cursor.getCount();
        }
        catch(Exception e)
        {
	        e.printStackTrace();
        }
	    finally
        {
	        if(cursor != null)
            {
	            cursor.close();
            }
        }
	    return count;
	}
	
	public static int getSMSCount(Context context)
	{
	    Cursor cursor = null;
        int count = -1;
        
	    try
        {
	    	// Queries the SMS provider through its content URI string and counts every row it
	    	// returns.
	    	cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
	    	
	        count = cursor.getCount();
        }
        catch(Exception e)
        {
	        e.printStackTrace();
        }
	    finally
        {
	        if(cursor != null)
	        {
	            cursor.close();
            }
        }
	    return count;
	}
	
	public static int getMemoCount(Context context)
	{
	    Cursor cursor = null;
        int count = -1;
        
	    try
        {
	        // Tries one notepad provider URI first. If that query throws, the cursor is closed and
	        // a second authority and path is tried, and count stays -1 when both fail.
	        Uri uri = Uri.parse("content://com.almero.app.NotePad/notes");
	        cursor = context.getContentResolver().query(uri, null, null, null, null);
	        count = cursor.getCount();
        }
        catch(Exception e)
        {
	        e.printStackTrace();
	        if(cursor != null)
	            cursor.close();
	        try
            {
		        Uri uri = Uri.parse("content://com.almero.app.notepad/Notepad");
		        cursor = context.getContentResolver().query(uri, null, null, null, null);
		        count = cursor.getCount();
            }
            catch(Exception e2)
            {
	            e2.printStackTrace();
            }
        }
	    finally
        {
	        if(cursor != null)
	        {
	            cursor.close();
            }
        }
	    return count;
	}
	
	public static boolean isFuture(long timeInMillis)
	{
	    // The comparison is strict, so a time equal to the current instant is not treated as
	    // future.
	    return timeInMillis > getCalendar().getTimeInMillis();
	}
	
    public static Calendar
    getCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar;
    }
    
	public static long getNextAlarmTime(int tHour, int tMinute)
	{
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0, but Calendar.set leaves the current milliseconds in place. If that
        // time today has already passed, one day is added: at 10:30 a request for 9:00 yields 9:00
        // tomorrow.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),  tHour, tMinute, 0);
	    if(!isFuture(calendar.getTimeInMillis()))
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
	    return calendar.getTimeInMillis();
	}
	
	public static int[] sbGetOverWriteCheck(Context context)
	{
	    // Slots follow the backup factor order (contact, call log, SMS, memo). A slot keeps -1
	    // when its count could not be read.
	    int rReturnValue[] = {-1, -1, -1, -1};
        try
        {
            rReturnValue[0] = getContactCount(context);
            rReturnValue[1] = getCallLogCount(context);
            rReturnValue[2] = getSMSCount(context);
            rReturnValue[3] = getMemoCount(context);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rReturnValue;
    }
	
	public static String[] getAllFileFullNameListFromBackupFileStroages(Context context)
	{
		// Internal, external and the third external directory are scanned in that order. A
		// directory is skipped when sbGetFileList returns null.
		String[] paths = {Constants.FILEPATH_BACKUP_INTERNAL, Constants.FILEPATH_BACKUP_EXTERNAL, Constants.FILEPATH_BACKUP_EXTERNAL_UNDER14};
		sbFileController fileContrller = new sbFileController(context);
		ArrayList<String> allFileNameList = new ArrayList<String>();
		
		for(int i=0; i<paths.length; i++)
		{
			String[] fileList = fileContrller.sbGetFileList(paths[i]);
			if(fileList == null) continue;
			
			for(int j=0; j<fileList.length; j++)
			{
				// Each entry becomes a full path built from its directory and File.separator.
				allFileNameList.add(paths[i] + File.separator + fileList[j]);
			}
		}
		return allFileNameList.toArray(new String[0]);
	}
	
	// 노트패드(메모) 패키지가 설치되어 있는지 확인
	public static boolean memoPackageCheck(Context context)
	{
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so those
		// count as installed here. The scan returns true on the first exact name match.
		List<PackageInfo> appInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		PackageInfo pi;

		int end = appInfoList.size();
		for(int i = 0; i < end; i++)
		{
			pi = appInfoList.get(i);
			if(pi.packageName.equals(MEMOPKG_NAME))
            {
				return true;
            }
		}
		return false;
	}
}
