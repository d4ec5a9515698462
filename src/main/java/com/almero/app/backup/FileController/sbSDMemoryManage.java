/*
 * Reports free and total space for external and internal storage through StatFs, picks backup
 * folder paths, and formats byte counts for the logs. The Android version given to the constructor
 * chooses between the ICE_CREAM_SANDWICH-and-later and the older external paths. The size queries
 * and path getters overwrite the shared gPath field, and the no-argument sbGetPath returns
 * whatever the most recent of those calls set, so it has to be read right after the call whose
 * path is wanted. Any StatFs failure yields 0 instead of an exception.
 */
package com.almero.app.backup.FileController;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.almero.app.backup.Utils.Constants;

import java.io.File;

public class sbSDMemoryManage
{
	final String gTag = sbSDMemoryManage.class.getSimpleName();
	/**
	 * SDK level compared against Build.VERSION_CODES.ICE_CREAM_SANDWICH (API 14) to pick external
	 * paths.
	 */
	int gAndroidVer = 0;
	String gPath = null;
	public sbSDMemoryManage(int pAndroidVer){
		gAndroidVer = pAndroidVer;
		gPath = null;
	}
	
	/**
	 * 200 MB.
	 */
	public static final long gMinFreeSizeToBackup = 200L * 1024 * 1024;
	
	public boolean sbCheckSDMemoryMounted()
	{
		String tStr = Environment.getExternalStorageState();
		boolean rReturnValue = false;
		
		Log.d(gTag, "gAndroidVer : " + gAndroidVer + " : getExternalStorageState : "+tStr);
		// Both operands are MEDIA_MOUNTED, so only that exact state returns true; a read-only
		// mount returns false.
		if( tStr.equals(Environment.MEDIA_MOUNTED) || tStr.equals(Environment.MEDIA_MOUNTED))
			rReturnValue = true;
		
		return rReturnValue;
	}

	public long sbGetSDMemoryFreeSize()
	{
		long rReturnValue = 0;
        StatFs tExtStatFs = null;
		
        if( gAndroidVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) gPath = Constants.FILEPATH_ROOT_EXTERNAL;
        else					gPath = Constants.FILEPATH_ROOT_EXTERNAL_UNDER14;

        try {
			tExtStatFs = new StatFs(gPath);
			// Both factors are widened before multiplying: 4096-byte blocks times 1,000,000 blocks
			// is 4,096,000,000, above the int limit of 2,147,483,647.
			rReturnValue = (long)tExtStatFs.getBlockSize() * (long)tExtStatFs.getAvailableBlocks();
			
			// On versions below API 14, an external root reporting exactly the internal free space
			// is reported as 0.
			if ( rReturnValue != 0 && gAndroidVer<Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
				// This call sets gPath to the internal root, which is what the log line below and
				// a later sbGetPath() then show.
				long tInernalFreeSize = sbGetInternalFreeSize();
				if ( rReturnValue == tInernalFreeSize ) rReturnValue = 0;
			}
			
			Log.d(gTag, "sbGetSDMemoryFreeSize : "+rReturnValue+ " Path :"+gPath + " getAvailableBlocks : "+tExtStatFs.getAvailableBlocks() + " getBlockSize : "+tExtStatFs.getBlockSize() + " sbGetStringFreeSize : " + sbGetStringFreeSize(rReturnValue));
		} catch (Exception e) {
			rReturnValue = 0;
			Log.d(gTag, "sbGetSDMemoryFreeSize Error : "+rReturnValue);
		}
        
		return rReturnValue;
	}
	
	public long sbGetSDMemoryTotalSize()
	{
		long rReturnValue = 0;
        StatFs tExtStatFs = null;
		
        if( gAndroidVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) gPath = Constants.FILEPATH_ROOT_EXTERNAL;
        else					gPath = Constants.FILEPATH_ROOT_EXTERNAL_UNDER14;

        try {
			tExtStatFs = new StatFs(gPath);
			// Same as the free-size query but with getBlockCount, so reserved and used blocks are
			// counted.
			rReturnValue = (long)tExtStatFs.getBlockSize() * (long)tExtStatFs.getBlockCount();
			Log.d(gTag, "sbGetSDMemoryTotalSize : "+rReturnValue + " Path :"+gPath + " sbGetSDMemoryTotalSize : "+tExtStatFs.getBlockCount() + " getBlockSize : "+tExtStatFs.getBlockSize()+ " sbGetStringFreeSize : "+sbGetStringFreeSize(rReturnValue));
		} catch (Exception e) {
			rReturnValue = 0;
			Log.d(gTag, "sbGetSDMemoryTotalSize Error : "+rReturnValue);
		}
        
		return rReturnValue;
	}
	
	public long sbGetInternalFreeSize()
	{
		long rReturnValue = 0;
        StatFs tStatFs = null;
        gPath = Constants.FILEPATH_ROOT_INTERNAL;
        
        try {
        	tStatFs = new StatFs(gPath);
		    rReturnValue = (long)tStatFs.getBlockSize() * (long)tStatFs.getAvailableBlocks();
		    Log.d(gTag, "sbGetInternalFreeSize : "+rReturnValue + " Path :"+gPath + " getAvailableBlocks : "+tStatFs.getAvailableBlocks() + " getBlockSize : "+tStatFs.getBlockSize() + " sbGetStringFreeSize : " + sbGetStringFreeSize(rReturnValue));
		} catch (Exception e) {
			rReturnValue = 0;
			Log.d(gTag, "sbGetInternalFreeSize Error : "+rReturnValue);
		}
        
		return rReturnValue;
	}
	
	public long sbGetInternalTotalSize()
	{
		long rReturnValue = 0;
        StatFs tStatFs = null;
        gPath = Constants.FILEPATH_ROOT_INTERNAL;
        
        try {
        	tStatFs = new StatFs(gPath);
		    rReturnValue = (long)tStatFs.getBlockSize() * (long)tStatFs.getBlockCount();
		    Log.d(gTag, "sbGetInternalTotalSize : "+rReturnValue + " Path :"+gPath + " getBlockCount : "+tStatFs.getBlockCount() + " getBlockSize : "+tStatFs.getBlockSize()+ " sbGetStringFreeSize : "+sbGetStringFreeSize(rReturnValue));
		} catch (Exception e) {
			rReturnValue = 0;
			Log.d(gTag, "sbGetInternalTotalSize Error : "+rReturnValue);
		}
        
		return rReturnValue;
	}

	public String sbGetPath()
	{
		return gPath;
	}
	
	// pStorageType 0: internal, otherwise external
	public String sbGetPath(int pStorageType) {
		// Type 0 selects the internal backup folder; any other value selects the version-specific
		// external folder.
		if (pStorageType == 0) 
			gPath = Constants.FILEPATH_BACKUP_INTERNAL;
		else {
			if (gAndroidVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) gPath = Constants.FILEPATH_BACKUP_EXTERNAL;
			else				   gPath = Constants.FILEPATH_BACKUP_EXTERNAL_UNDER14;
		}
		return gPath;
	}
	
	public String sbGetOldPath(int pStorageType) {
		if (pStorageType == 0) 
			gPath = Constants.FILEPATH_ROOT_INTERNAL + File.separator + "SKYBACKUP_BACKUPFOLDER";
		else {
			// On versions below API 14 an external request leaves gPath unchanged and returns its
			// previous value, which is null before any other path call.
			if (gAndroidVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				gPath = Constants.FILEPATH_ROOT_EXTERNAL + File.separator + "SKYBACKUP_BACKUPFOLDER";
		}
		return gPath;
	}
	
	// Internal Function
	public String sbGetStringFreeSize(long pParamValue)
	{
		String tReturnValue = String.valueOf(pParamValue);
		
		int tGigaValue = 1024 * 1024 * 1024;
		int tMegaValue = 1024 * 1024;
		int tKiloValue = 1024;
		
		// Units are chosen by decimal digit count, not powers of 1024: 5,000,000,000 has 10 digits
		// and becomes "4768.3MB", while 209,715,200 has 9 and becomes "200.0MB".
		if(tReturnValue.length() > 10) // GigaBytes
		{
			float tValue = (float)pParamValue / tGigaValue;
			tReturnValue = String.valueOf(tValue);
			// The string is cut one character after the point, so the decimal is truncated, not
			// rounded: 12345 gives 12.055664 and then "12.0KB".
			if(tReturnValue.length() >= tReturnValue.indexOf(".")+1)
				tReturnValue = tReturnValue.substring(0,tReturnValue.indexOf(".")+2);
			else
			{
				tReturnValue = tReturnValue.substring(0,tReturnValue.indexOf(".")+1) + "0";
			}
			tReturnValue += "GB";
		}
		else if(tReturnValue.length() > 7) // MegaBytes
		{
			float tValue = (float)pParamValue / tMegaValue;
			tReturnValue = String.valueOf(tValue);
			if(tReturnValue.length() >= tReturnValue.indexOf(".")+1)
				tReturnValue = tReturnValue.substring(0,tReturnValue.indexOf(".")+2);
			else
			{
				tReturnValue = tReturnValue.substring(0,tReturnValue.indexOf(".")+1) + "0";
			}
			tReturnValue += "MB";
		}
		else if(tReturnValue.length() > 4) // KiloBytes
		{
			float tValue = (float)pParamValue / tKiloValue;
			tReturnValue = String.valueOf(tValue);
			if(tReturnValue.length() >= tReturnValue.indexOf(".")+1)
				tReturnValue = tReturnValue.substring(0,tReturnValue.indexOf(".")+2);
			else
			{
				tReturnValue = tReturnValue.substring(0,tReturnValue.indexOf(".")+1) + "0";
			}
			tReturnValue += "KB";
		}
		else // Bytes
		{
			// Values of up to four digits, such as 1536, print raw as "1536Bytes".
			tReturnValue = pParamValue + "Bytes";
		}
		
		return tReturnValue;
	}

}
