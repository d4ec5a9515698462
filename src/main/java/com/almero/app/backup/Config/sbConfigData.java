/*
 * Plain data holder for the auto-backup settings: the on/off switch, storage, four item flags,
 * period type, time of day, a list of period dates, two change flags, and string snapshots of
 * earlier values. Yes/no settings are int codes, not booleans, and 0 means yes (TRUE = 0, ON = 0).
 * Most fields have an int setter and a String setter that trims and parses, which throws on null
 * or non-numeric text. The compound fields (item flags, time, period dates) also travel as
 * ';'-separated strings; their setters catch any failure and fall back to a fixed value instead of
 * throwing.
 */
package com.almero.app.backup.Config;

import com.almero.app.backup.Utils.Constants;

import java.util.ArrayList;

public class sbConfigData
{
	//*************************************************************************
	//*--------> BACKUP_CONFIG
	//*************************************************************************	
	public static final int TRUE = 0;
	/**
	 * Because TRUE is 0 and FALSE is 1, code must compare against these constants and never read 0
	 * as "no".
	 */
	public static final int FALSE = 1;
	
	/**
	 * Same 0-means-yes coding as TRUE/FALSE; OFF is 1.
	 */
	public static final int ON = 0;
	public static final int OFF = 1;
	
	/**
	 * Default storage code, also used as the preference default in sbSelectBackupOption.
	 */
	public static final int STORAGE_INTENAL = 0;
	public static final int STORAGE_SD = 1;
	
	//*************************************************************************
	//*--------> DayOfWeek
	//*************************************************************************	
	public static final int DAY_OF_WEEK_SUNDAY = 0;
	/**
	 * Days count from 0 for Sunday to 6 for Saturday, unlike java.util.Calendar, which numbers
	 * Sunday as 1.
	 */
	public static final int DAY_OF_WEEK_MONDAY = 1;
	public static final int DAY_OF_WEEK_TUESDAY = 2;
	public static final int DAY_OF_WEEK_WEDNESDAY = 3;
	public static final int DAY_OF_WEEK_THURSDAY = 4;
	public static final int DAY_OF_WEEK_FRIDAY = 5;
	public static final int DAY_OF_WEEK_SATURDAY = 6;

	//*************************************************************************
	//*--------> Period Type
	//*************************************************************************
	public static final int PERIOD_TYPE_DAILY = 0;
	/**
	 * Period type codes; the constructor starts with DAILY.
	 */
	public static final int PERIOD_TYPE_WEEKLY = 1;
	public static final int PERIOD_TYPE_MONTHLY = 2;
	
	//*************************************************************************
	//*--------> BackupConfig Data
	//*************************************************************************	
	private int sbAutoBackupOnOff;	
	private int sbStorageOption;	
	
	/**
	 * Each item flag holds a TRUE or FALSE code.
	 */
	private int sbBackFactorOption_Add;	
	private int sbBackFactorOption_Call;	
	private int sbBackFactorOption_SMS;	
	private int sbBackFactorOption_Memo;	
	
	private int sbBackPeriodType;
	/**
	 * Hour and minute of the backup time; the constructor starts at 0 and 0 (midnight).
	 */
	private int sbBackupTime_HourOfDay;
	private int sbBackupTime_Minute;
	
	/**
	 * Created once in the constructor; the setters clear and refill this same list rather than
	 * replacing it.
	 */
	private ArrayList<Integer> sbBackPeriodDate;
	
	//*************************************************************************
	//*--------> Constructor
	//*************************************************************************	
	public sbConfigData()
	{
		// A new instance starts with auto backup on.
		setSbAutoBackupOnOff(ON);
		
		setSbStorageOption(STORAGE_INTENAL);
		
		// All four items start selected.
		setSbBackFactorOption_Add(TRUE);
		setSbBackFactorOption_Call(TRUE);
		setSbBackFactorOption_SMS(TRUE);
		setSbBackFactorOption_Memo(TRUE);
		
		setSbBackPeriodType(PERIOD_TYPE_DAILY);	
		setSbBackupTime_HourOfDay(0);
		setSbBackupTime_Minute(0);
		
		sbBackPeriodDate = new ArrayList<Integer>();
	}
	
	//*************************************************************************
	//*--------> sbAutoBackupOnOff
	//*************************************************************************		
	public int getSbAutoBackupOnOff()
	{
		return sbAutoBackupOnOff;
	}
	
	/**
	 * Returns true only for ON; OFF and any other stored int give false.
	 */
	public boolean getSbAutoBackupOnOffWithBoolean()
	{
		if (sbAutoBackupOnOff == ON) {
			return true;
		}
		else {
			return false;
		}
	}
		
	public void setSbAutoBackupOnOff(int pSbAutoBackupOnOff)
	{
		this.sbAutoBackupOnOff = pSbAutoBackupOnOff;
	}	

	public void setSbAutoBackupOnOff(String pParamValue)
	{
		// The value is not range-checked, so any int is stored; a null argument or non-numeric
		// text throws out of this method.
		int tValue = Integer.parseInt(pParamValue.trim());
		sbAutoBackupOnOff = tValue;
	}
	
	//*************************************************************************
	//*--------> sbStorageOption
	//*************************************************************************		
	
	public int getSbStorageOption()
	{
		return sbStorageOption;
	}
	
	public void setSbStorageOption(int pSbStorageOption)
	{
		this.sbStorageOption = pSbStorageOption;
	}
	
	public void setSbStorageOption(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbStorageOption = tValue;
	}
	
	//*************************************************************************
	//*--------> sbBackFactorOption_*
	//*************************************************************************		
	
	public ArrayList<Integer> getSbBackFactorOptionWithArray()
	{
		// The list order is contact, call log, SMS, memo, each a TRUE (0) or FALSE (1) code; a new
		// list is built on each call.
		ArrayList<Integer> tBackupFactor = new ArrayList<Integer>();
		
		tBackupFactor.add(sbBackFactorOption_Add);
		tBackupFactor.add(sbBackFactorOption_Call);
		tBackupFactor.add(sbBackFactorOption_SMS);
		tBackupFactor.add(sbBackFactorOption_Memo);
		return tBackupFactor;
	}
	
	public String getSbBackFactorOptionWithString()
	{
		// Lists the selected items, each followed by ';'. For example, with contact and SMS
		// selected the result is "0;2;", and with none selected it is an empty string.
		String tBackupFactor = "";
		
		if (sbBackFactorOption_Add == TRUE) {
			tBackupFactor += "0;"; 
		}
		
		if (sbBackFactorOption_Call == TRUE) {
			tBackupFactor += "1;"; 
		}
		
		if (sbBackFactorOption_SMS == TRUE) {
			tBackupFactor += "2;"; 
		}
		
		if (sbBackFactorOption_Memo == TRUE) {
			tBackupFactor += "3;"; 
		}
		return tBackupFactor;
	}
	
	public void setSbBackFactorOptionWithString(String pParamValue)
	{		
		try
		{
			//*--------> reset BackupFactor
			sbBackFactorOption_Add = FALSE;
			sbBackFactorOption_Call = FALSE;
			sbBackFactorOption_SMS = FALSE;
			sbBackFactorOption_Memo = FALSE;
			
			if(pParamValue.contains(";"))
			{
				// String.split drops trailing empty entries, so "0;2;" gives ["0","2"].
				String[] tValueArray = pParamValue.split(";");
				for(int i = 0; i < tValueArray.length; i++)
				{
					// An empty inner entry (as in "0;;2") or non-numeric text throws here, and the
					// catch below clears every flag, including ones already set in this loop.
					int tValue = Integer.parseInt(tValueArray[i].trim());
					
					// Numbers that match no BACKUP_ITEM constant are skipped without error.
					switch(tValue)
					{
					case Constants.BACKUP_ITEM_CONTACT : sbBackFactorOption_Add = TRUE; break;
					case Constants.BACKUP_ITEM_CALLLOG : sbBackFactorOption_Call = TRUE; break;
					case Constants.BACKUP_ITEM_SMS : sbBackFactorOption_SMS = TRUE; break;
					case Constants.BACKUP_ITEM_MEMO : sbBackFactorOption_Memo = TRUE; break;
					}
				}
			}
			else 
			{
				// Handles a single value such as "3". It is not trimmed, so " 3" or an empty
				// string throws and ends with every flag FALSE.
				int tValue = Integer.parseInt(pParamValue);
				switch(tValue)
				{
				case Constants.BACKUP_ITEM_CONTACT : sbBackFactorOption_Add = TRUE; break;
				case Constants.BACKUP_ITEM_CALLLOG : sbBackFactorOption_Call = TRUE; break;
				case Constants.BACKUP_ITEM_SMS : sbBackFactorOption_SMS = TRUE; break;
				case Constants.BACKUP_ITEM_MEMO : sbBackFactorOption_Memo = TRUE; break;
				}
			}
		}
		catch(Exception e)
		{
			// Also reached for a null argument, since contains then throws; the result is always
			// "nothing selected".
			sbBackFactorOption_Add = FALSE;
			sbBackFactorOption_Call = FALSE;
			sbBackFactorOption_SMS = FALSE;
			sbBackFactorOption_Memo = FALSE;
		}
	}

	public int getSbBackFactorOption_Add()
	{
		return sbBackFactorOption_Add;
	}
	
	public void setSbBackFactorOption_Add(int pSbBackFactorOption_Add)
	{
		this.sbBackFactorOption_Add = pSbBackFactorOption_Add;
	}
	
	public void setSbBackFactorOption_Add(String pParamValue)
	{
		// Stores the parsed number as it is, so values other than TRUE or FALSE are accepted.
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackFactorOption_Add = tValue;
	}
	
	public int getSbBackFactorOption_Call()
	{
		return sbBackFactorOption_Call;
	}
	
	public void setSbBackFactorOption_Call(int pSbBackFactorOption_Call)
	{
		this.sbBackFactorOption_Call = pSbBackFactorOption_Call;
	}
	
	public void setSbBackFactorOption_Call(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackFactorOption_Call = tValue;
	}
	
	public int getSbBackFactorOption_SMS()
	{
		return sbBackFactorOption_SMS;
	}
	
	public void setSbBackFactorOption_SMS(int pSbBackFactorOption_SMS)
	{
		this.sbBackFactorOption_SMS = pSbBackFactorOption_SMS;
	}

	public void setSbBackFactorOption_SMS(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackFactorOption_SMS = tValue;
	}
	
	public int getSbBackFactorOption_Memo()
	{
		return sbBackFactorOption_Memo;
	}
	
	public void setSbBackFactorOption_Memo(int pSbBackFactorOption_Memo)
	{
		this.sbBackFactorOption_Memo = pSbBackFactorOption_Memo;
	}
	
	public void setSbBackFactorOption_Memo(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackFactorOption_Memo = tValue;
	}
	
	//*************************************************************************
	//*--------> sbBackPeriodType
	//*************************************************************************		
	public int getSbBackPeriodType()
	{
		return sbBackPeriodType;
	}
	
	public void setSbBackPeriodType(int pSbBackPeriodType)
	{
		this.sbBackPeriodType = pSbBackPeriodType;
	}

	public void setSbBackPeriodType(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackPeriodType = tValue;
	}
	
	//*************************************************************************
	//*--------> sbBackupTime_HourOfDay
	//*************************************************************************		
	public int getSbBackupTime_HourOfDay()
	{
		return sbBackupTime_HourOfDay;
	}
	
	public void setSbBackupTime_HourOfDay(int pSbBackupTime_HourOfDay)
	{
		this.sbBackupTime_HourOfDay = pSbBackupTime_HourOfDay;
	}
	
	public void setSbBackupTime_HourOfDay(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackupTime_HourOfDay = tValue;
	}
	
	//*************************************************************************
	//*--------> sbBackupTime_Minute
	//*************************************************************************		
	public int getSbBackupTime_Minute()
	{
		return sbBackupTime_Minute;
	}
	
	public void setSbBackupTime_Minute(int pSbBackupTime_Minute)
	{
		this.sbBackupTime_Minute = pSbBackupTime_Minute;
	}

	public void setSbBackupTime_Minute(String pParamValue)
	{
		int tValue = Integer.parseInt(pParamValue.trim());
		sbBackupTime_Minute = tValue;
	}
	
	//*************************************************************************
	//*--------> sbBackupTime_HourAndMinute
	//*************************************************************************			
	public String getSbBackupTime_HourAndMinute()
	{
		// No zero padding: hour 7 and minute 5 give "7;5".
		return ""+sbBackupTime_HourOfDay+";"+sbBackupTime_Minute;
	}
	
	public void setSbBackupTime_HourAndMinute(String pParamValue)
	{
		try
		{
			// "7;30" sets the hour to 7 and the minute to 30. "7" alone sets only the hour and
			// keeps the old minute. Every entry after the first goes to the minute, so "7;30;45"
			// ends with minute 45.
			String[] tValueArray = pParamValue.split(";");
			for(int i = 0; i < tValueArray.length; i++)
			{
				int tValue = Integer.parseInt(tValueArray[i].trim());
				
				if(i == 0){ sbBackupTime_HourOfDay = tValue; }
				else{ sbBackupTime_Minute = tValue; }
			}
		}
		catch(Exception e)
		{
			// Any parse failure resets both parts to 0, even when the hour was already parsed, as
			// with "7;x".
			sbBackupTime_HourOfDay = 0;
			sbBackupTime_Minute = 0;
		}
	}
	
	//*************************************************************************
	//*--------> sbBackPeriodDate
	//*************************************************************************		
	public ArrayList<Integer> getSbBackPeriodDate()
	{
		// An empty list gets a single 0 added to the stored list itself, so the result is never
		// empty. The caller receives the live list, and changing it changes this object.
		if(sbBackPeriodDate.size() == 0)
		{
			sbBackPeriodDate.add(0);
		}
		
		return sbBackPeriodDate;
	}
	
	public void setSbBackPeriodDate(ArrayList<String> pParamValue)
	{
		// There is no catch here: if a later entry fails to parse, the exception escapes and the
		// list keeps only the entries parsed before it.
		sbBackPeriodDate.clear();
		
		for(int i = 0; i < pParamValue.size(); i++)
		{
			int tValue = Integer.parseInt(pParamValue.get(i).trim());
			sbBackPeriodDate.add(tValue);
		}
	}
	
	public void setSbBackPeriodDate(String pParamValue)
	{
		try
		{
			sbBackPeriodDate.clear();
			
			if(pParamValue.contains(";"))
			{
				// "1;3;" becomes [1, 3]; blank entries are skipped below instead of failing.
				String[] tValueArray = pParamValue.split(";");
				
				for(int i = 0; i < tValueArray.length; i++)
				{
					String tStrValue = tValueArray[i].trim();	
					if(tStrValue == null || tStrValue.length() == 0) continue;	
					
					int tIntValue = Integer.parseInt(tStrValue);
					sbBackPeriodDate.add(tIntValue);
				}
			}
			else 
			{
				// A single value such as "15" is parsed untrimmed, so " 15" or an empty string
				// throws and goes to the fallback.
				int tIntValue = Integer.parseInt(pParamValue);
				sbBackPeriodDate.add(tIntValue);
			}
		}
		catch(Exception e)
		{
			// Any failure, including a null argument, leaves the list as [0], the same one-zero
			// fallback the getter uses.
			sbBackPeriodDate.clear();
			sbBackPeriodDate.add(0);
		}
	}

	/**
	 * Flags that callers set and read; this class never sets them, so they start false.
	 */
	private boolean mConfigOnOffChanged;
	private boolean mConfigDetailsChanged;
	
	public boolean isConfigOnOffChanged() {
		return mConfigOnOffChanged;
	}

	public void setConfigOnOffChanged(boolean configOnOffChanged) {
		mConfigOnOffChanged = configOnOffChanged;
	}

	public boolean isConfigDetailsChanged() {
		return mConfigDetailsChanged;
	}

	public void setConfigDetailsChanged(boolean configDetailsChanged) {
		this.mConfigDetailsChanged = configDetailsChanged;
	}

	/**
	 * Earlier values kept as strings for callers; nothing here fills them, so each stays null
	 * until its setter is called.
	 */
	private String mPrevAutoBackupOnOff;
	private String mPrevStorageOption ;
	private String mPrevBackFactorOption_Add;
	private String mPrevBackFactorOption_Call;
	private String mPrevBackFactorOption_SMS;
	private String mPrevBackFactorOption_Memo;
	private String mPrevBackPeriodType;
	private String mPrevBackupTime_HourOfDay;
	private String mPrevBackupTime_Minute;
	private String mPrevBackPeriodDate;
	
	public String getPrevAutoBackupOnOff() {
		return mPrevAutoBackupOnOff;
	}

	public void setPrevAutoBackupOnOff(String mPrevAutoBackupOnOff) {
		this.mPrevAutoBackupOnOff = mPrevAutoBackupOnOff;
	}

	public String getPrevStorageOption() {
		return mPrevStorageOption;
	}

	public void setPrevStorageOption(String mPrevStorageOption) {
		this.mPrevStorageOption = mPrevStorageOption;
	}

	public String getPrevBackFactorOption_Add() {
		return mPrevBackFactorOption_Add;
	}

	public void setPrevBackFactorOption_Add(String mPrevBackFactorOption_Add) {
		this.mPrevBackFactorOption_Add = mPrevBackFactorOption_Add;
	}

	public String getPrevBackFactorOption_Call() {
		return mPrevBackFactorOption_Call;
	}

	public void setPrevBackFactorOption_Call(String mPrevBackFactorOption_Call) {
		this.mPrevBackFactorOption_Call = mPrevBackFactorOption_Call;
	}

	public String getPrevBackFactorOption_SMS() {
		return mPrevBackFactorOption_SMS;
	}

	public void setPrevBackFactorOption_SMS(String mPrevBackFactorOption_SMS) {
		this.mPrevBackFactorOption_SMS = mPrevBackFactorOption_SMS;
	}

	public String getPrevBackFactorOption_Memo() {
		return mPrevBackFactorOption_Memo;
	}

	public void setPrevBackFactorOption_Memo(String mPrevBackFactorOption_Memo) {
		this.mPrevBackFactorOption_Memo = mPrevBackFactorOption_Memo;
	}

	public String getPrevBackPeriodType() {
		return mPrevBackPeriodType;
	}

	public void setPrevBackPeriodType(String mPrevBackPeriodType) {
		this.mPrevBackPeriodType = mPrevBackPeriodType;
	}

	public String getPrevBackupTime_HourOfDay() {
		return mPrevBackupTime_HourOfDay;
	}

	public void setPrevBackupTime_HourOfDay(String mPrevBackupTime_HourOfDay) {
		this.mPrevBackupTime_HourOfDay = mPrevBackupTime_HourOfDay;
	}

	public String getPrevBackupTime_Minute() {
		return mPrevBackupTime_Minute;
	}

	public void setPrevBackupTime_Minute(String mPrevBackupTime_Minute) {
		this.mPrevBackupTime_Minute = mPrevBackupTime_Minute;
	}

	public String getPrevBackPeriodDate() {
		return mPrevBackPeriodDate;
	}

	public void setPrevBackPeriodDate(String mPrevBackPeriodDate) {
		this.mPrevBackPeriodDate = mPrevBackPeriodDate;
	}
	
	
}
