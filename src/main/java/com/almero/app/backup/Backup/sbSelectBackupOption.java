/*
 * Keeps the user's choice of backup storage and of which four item kinds (contacts, call log, SMS,
 * memo) to back up, mirrored in a private SharedPreferences file. sbLoadSelectBackupOption fills
 * the fields from that file, callers then read or change them through the getters and setters
 * keyed by Constants.BACKUP_ITEM_* values, and sbSaveSelectBackupOption writes all five values
 * back in one commit. Until the first load, the fields hold Java defaults (0 and false), not the
 * stored choices.
 */
package com.almero.app.backup.Backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.almero.app.backup.Config.sbConfigData;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

//************************************************************************************
// *--------> selectBackup Option
//************************************************************************************
public class sbSelectBackupOption
{ 
    //*************************************************************************
    //*--------> selectBackup Option field Declare
    //*************************************************************************
	private Context gContext;
	/**
	 * Holds one of the sbConfigData.STORAGE_* codes; STORAGE_INTENAL is the default when nothing
	 * is stored yet.
	 */
	private int gBackupStorageOption;
	private boolean gBackFactorOption_Add;
	private boolean gBackFactorOption_Call;
	private boolean gBackFactorOption_SMS;
	private boolean gBackFactorOption_Memo;
	
    //*************************************************************************
    //*--------> selectBackup Option Constructor
    //*************************************************************************	
	public sbSelectBackupOption(Context pContext)
	{
		gContext = pContext;
	}
	
    //*************************************************************************
    //*--------> SharedPerference Load, Save
    //*************************************************************************
	public void sbLoadSelectBackupOption()
	{
		SharedPreferences prefs;
		prefs = gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_SELECT_BACKUP_OPTION, Activity.MODE_PRIVATE);
		
		gBackupStorageOption = prefs.getInt(Constants.PREF_KEY_SELECT_BACKUP_STORAGE, sbConfigData.STORAGE_INTENAL);

		// A missing key reads as true, so on a first run every item counts as selected.
		gBackFactorOption_Add = prefs.getBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_CONTACT, true);
		gBackFactorOption_Call = prefs.getBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_CALLLOG, true);
		gBackFactorOption_SMS = prefs.getBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_SMS, true);
		
		// Memo is only selectable when the memo package is installed
		if(sbUtils.memoPackageCheck(gContext)){
			gBackFactorOption_Memo = prefs.getBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_MEMO, true);
		}
		else {
			// Forcing false here also means the next save overwrites any stored true for memo
			// while the package is absent.
			gBackFactorOption_Memo = false;
		}
	}

	public void sbSaveSelectBackupOption()
	{
		SharedPreferences prefs;
		prefs = gContext.getSharedPreferences(Constants.SHARED_PREF_FILENAME_SELECT_BACKUP_OPTION, Activity.MODE_PRIVATE);

		// All five keys go into one editor so they are written together rather than one by one.
		SharedPreferences.Editor editor = prefs.edit();
		{
			editor.putInt(Constants.PREF_KEY_SELECT_BACKUP_STORAGE, gBackupStorageOption);
			
			editor.putBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_CONTACT, gBackFactorOption_Add);
			editor.putBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_CALLLOG, gBackFactorOption_Call);
			editor.putBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_SMS, gBackFactorOption_SMS);
			editor.putBoolean(Constants.PREF_KEY_SELECT_BACKUP_ITEM_MEMO, gBackFactorOption_Memo); 
			
			// commit writes synchronously before returning, so a load made right after this call
			// sees the new values.
			editor.commit();
		}
	}
	
	//*************************************************************************
	//*--------> getter / setter
	//*************************************************************************	
	public int getSelectBackupStorageOption()
	{
		return gBackupStorageOption;
	}
	
	public void setSelectBackupStorageOption(int pParamValue)
	{		
		gBackupStorageOption = pParamValue;
	}
	
	/**
	 * A key that matches none of the four BACKUP_ITEM constants falls through the switch and
	 * returns the initial true.
	 */
	public boolean getSelectBackupFactor(int pParamValue)
	{
		boolean tReturnValue = true;
		
		switch(pParamValue)
		{
		case Constants.BACKUP_ITEM_CONTACT  : tReturnValue = gBackFactorOption_Add;  break;
		case Constants.BACKUP_ITEM_CALLLOG  : tReturnValue = gBackFactorOption_Call; break;
		case Constants.BACKUP_ITEM_SMS  : tReturnValue = gBackFactorOption_SMS;  break;
		case Constants.BACKUP_ITEM_MEMO  : tReturnValue = gBackFactorOption_Memo; break;
		}
		
		return tReturnValue;
	}
	
	/**
	 * A key that matches no case is ignored and no field changes.
	 */
	public void setSelectBackupFactor(int pParamKey, boolean pParamValue)
	{
		switch(pParamKey)
		{
		case Constants.BACKUP_ITEM_CONTACT  : gBackFactorOption_Add = pParamValue;  break;
		case Constants.BACKUP_ITEM_CALLLOG  : gBackFactorOption_Call = pParamValue; break;
		case Constants.BACKUP_ITEM_SMS  : gBackFactorOption_SMS = pParamValue;  break;
		case Constants.BACKUP_ITEM_MEMO  : gBackFactorOption_Memo = pParamValue; break;
		}
	}
	
	/**
	 * The order is contact, call log, SMS, memo; a new array is built on each call, so writing
	 * into it does not change the fields.
	 */
	public boolean[] getBackupFactorArray()
	{
		boolean[] tReturnValue = {
				gBackFactorOption_Add, 
				gBackFactorOption_Call, 
				gBackFactorOption_SMS, 
				gBackFactorOption_Memo};
		
		return tReturnValue;
	}
}
