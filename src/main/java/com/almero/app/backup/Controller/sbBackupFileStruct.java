/*
 * Holds the details of one backup file: name, path, date text, size in bytes, account, phone model
 * and version, an internal-SD flag, an auto-backup flag, and four flags named for contacts, call
 * log, SMS and memos. Values come in through the full constructor, through sbInitBackupFileStruct
 * to refill an existing instance, or through the single-field setters. The getters return the
 * stored values unchanged, except that the size can also be formatted with a unit and the four
 * flags can be read together as an array. No value is checked anywhere.
 */
package com.almero.app.backup.Controller;

public class sbBackupFileStruct {
	/**
	 * Fields have package access, so classes in this package can change them without the setters.
	 * The default constructor leaves the strings null, the size 0 and the flags false.
	 */
	String  gBackupFileName               ;
	String  gBackupFilePath				  ;
	String  gBackupDate					  ;
	long    gBackupFileSize				  ;
	String  gBackupAccount			      ;
	String  gBackupPhoneModel			  ;
	String  gBackupPhoneVersion		      ;
	boolean gBackupIsInternalSD	          ;
	boolean gBackupIsAutoBackup           ;
	
	/**
	 * The four data-kind flags start false. The full constructor and sbInitBackupFileStruct set
	 * them together; each setter sets one.
	 */
	boolean gBackupFactor_Contact   = false;
	boolean gBackupFactor_CallLog   = false;
	boolean gBackupFactor_SMS       = false;
	boolean gBackupFactor_Memo      = false;
	
	/**
	* @brief 기본 생성자
	*/
	public sbBackupFileStruct() {		
	}
	
	/**
	* @brief 생성자
	*/
    public sbBackupFileStruct(String   pBackupFileName
    		                , String   pBackupFilePath
    		                , String   pBackupDate
    		                , long     pBackupFileSize
    		                , String   pBackupAccount
    		                , String   pBackupPhoneModel
    		                , String   pBackupPhoneVersion
    		                , boolean  pBackupIsInternalSD
    		                , boolean  pBackupIsAutoBackup
    		                , boolean  pBackupFactor_Contact
    						, boolean  pBackupFactor_CallLog
    						, boolean  pBackupFactor_SMS
    						, boolean  pBackupFactor_Memo
    		                ) {
    	// Strings are stored as given, with no null or format check. The date stays text and is
    	// never parsed here.
    	gBackupFileName     = pBackupFileName     ;
    	gBackupFilePath		= pBackupFilePath	    ;
    	gBackupDate			= pBackupDate		    ;
    	gBackupFileSize	    = pBackupFileSize	    ;
    	gBackupAccount	    = pBackupAccount	    ;
    	gBackupPhoneModel	= pBackupPhoneModel	    ;
    	gBackupPhoneVersion	= pBackupPhoneVersion	;
    	gBackupIsInternalSD	= pBackupIsInternalSD	;
    	gBackupIsAutoBackup = pBackupIsAutoBackup   ;
    	
    	// The flags go through their setters, which only store the value, so the result is the
    	// same as direct assignment.
    	setBackupFactor_Contact(pBackupFactor_Contact);
        setBackupFactor_CallLog(pBackupFactor_CallLog);
        setBackupFactor_SMS(pBackupFactor_SMS);
        setBackupFactor_Memo(pBackupFactor_Memo);  
    }
    
    /**
	* @brief 모든 필드를 다시 설정
	*/    
    public void sbInitBackupFileStruct(String   pBackupFileName
                                     , String   pBackupFilePath
                                     , String   pBackupDate
                                     , long     pBackupFileSize
                                     , String   pBackupAccount
                                     , String   pBackupPhoneModel
                                     , String   pBackupPhoneVersion
                                     , boolean  pBackupIsInternalSD
                                     , boolean  pBackupIsAutoBackup 
                                     , boolean  pBackupFactor_Contact
                                     , boolean  pBackupFactor_CallLog
                                     , boolean  pBackupFactor_SMS
                                     , boolean  pBackupFactor_Memo
    		                         ) {

    	// Makes the same assignments as the full constructor, so one instance can be reused for
    	// another file. No earlier value survives.
    	gBackupFileName     = pBackupFileName     ;
    	gBackupFilePath		= pBackupFilePath	    ;
    	gBackupDate			= pBackupDate		    ;
    	gBackupFileSize	    = pBackupFileSize	    ;
    	gBackupAccount	    = pBackupAccount	    ;
    	gBackupPhoneModel	= pBackupPhoneModel	    ;
    	gBackupPhoneVersion	= pBackupPhoneVersion	;
    	gBackupIsInternalSD	= pBackupIsInternalSD	;
    	gBackupIsAutoBackup = pBackupIsAutoBackup ;
    	
    	setBackupFactor_Contact(pBackupFactor_Contact);
        setBackupFactor_CallLog(pBackupFactor_CallLog);
        setBackupFactor_SMS(pBackupFactor_SMS);
        setBackupFactor_Memo(pBackupFactor_Memo);
		
    }
    
	public String getBackupFileName() {

		return gBackupFileName;
	}

	public String getBackupFilePath() {

		return gBackupFilePath;
	}

	public String getBackupDate() {

		return gBackupDate;
	}
	
	public long getBackupFileSize() {
		
		return gBackupFileSize;
	}

	// Divides by 1024 while the number has more than 4 digits, then appends the unit
	public String getBackupFileSizeWithString() {
		String rReturnValue = "";
		long tFileSizeNum = gBackupFileSize;
		
		// The start value is the raw byte count. Its character length, which also counts a minus
		// sign, decides whether to scale.
		rReturnValue = Long.toString(gBackupFileSize);
		
		if ( rReturnValue.length() > 4 )
		{		
			// Integer division drops the remainder. For example, 123456 bytes (6 digits) becomes
			// 120, which returns "120KB".
			tFileSizeNum = tFileSizeNum / 1024;
			rReturnValue = Long.toString(tFileSizeNum);
			if ( rReturnValue.length() > 4 )
			{
			    // For example, 1500000000 bytes gives 1464843 after the first step, which is still
			    // 7 digits. This step gives 1430, which returns "1430MB".
			    tFileSizeNum = tFileSizeNum / 1024;
			    rReturnValue = Long.toString(tFileSizeNum);
			    if ( rReturnValue.length() > 4 )
			    {
			    	// GB is the largest unit, so the length is not checked again and the number
			    	// may have more than four digits.
			    	tFileSizeNum = tFileSizeNum / 1024;
			    	rReturnValue = Long.toString(tFileSizeNum);
			    	rReturnValue += "GB";
			    }
			    else
			    {
			    	rReturnValue += "MB";
			    }
			}
		    else
		    {
		    	rReturnValue += "KB";
		    }
		}
		else
		{
			// Any size up to 9999 is shown unscaled. For example, 9999 gives "9999Byte".
			rReturnValue += "Byte";
		}
		
		return rReturnValue;
	}
	
	public String getBackupAccount() {

		return gBackupAccount;
	}

	public String getBackupPhoneModel() {

		return gBackupPhoneModel;
	}
	
	public String getBackupPhoneVersion() {

		return gBackupPhoneVersion;
	}

	public boolean getBackupIsInternalSD() {

		return gBackupIsInternalSD;
	}

	public boolean getBackupIsAutoBackup() {

		return gBackupIsAutoBackup;
	}
	
	public boolean[] getBackupFactor() {
		
		// A new array is built on each call, so writing to it leaves this object unchanged. Index
		// 0 is contacts, 1 call log, 2 SMS and 3 memo.
		boolean[] rBackupFactor = new boolean[5]; 
		
		rBackupFactor[0] = gBackupFactor_Contact;
		rBackupFactor[1] = gBackupFactor_CallLog;
		rBackupFactor[2] = gBackupFactor_SMS;
		rBackupFactor[3] = gBackupFactor_Memo;
		
		return rBackupFactor;
	}
	
	public boolean getBackupFactor_Contact() {
		
		return gBackupFactor_Contact;
	}
	
	public boolean getBackupFactor_CallLog() {
		
		return gBackupFactor_CallLog;
	}
	
	public boolean getBackupFactor_SMS() {
		
		return gBackupFactor_SMS;
	}
	
	public boolean getBackupFactor_Memo() {
		
		return gBackupFactor_Memo;
	}
	
	public void setBackupFileName(String pParam) {
		
		gBackupFileName = pParam;
	}
	
	public void setBackupFilePath(String pParam) {
		
		gBackupFilePath = pParam;
	}
	public void setBackupDate(String pParam) {
		
		gBackupDate = pParam;
	}
	
	/**
	 * getBackupFileSizeWithString formats this value fresh on every call, so a new size shows in
	 * the next string.
	 */
	public void setBackupFileSize(long pParam) {
		
		gBackupFileSize = pParam;
	}
	
	public void setBackupAccount(String pParam) {
		
		gBackupAccount = pParam;
	}
	
	public void setBackupPhoneModel(String pParam) {
		
		gBackupPhoneModel = pParam;
	}
	
	public void setBackupPhoneVersion(String pParam) {
		
		gBackupPhoneVersion = pParam;
	}
	
	public void setBackupIsInternalSD(boolean pParam) {
		
		gBackupIsInternalSD = pParam;
	}
	
	public void setBackupIsAutoBackup(boolean pParam) {
		
		gBackupIsAutoBackup = pParam;
	}	
	
	public void setBackupFactor_Contact(boolean pBackupFactor_Contact) {
		
		gBackupFactor_Contact = pBackupFactor_Contact;
	}
	
	public void setBackupFactor_CallLog(boolean pBackupFactor_CallLog) {
		
		gBackupFactor_CallLog = pBackupFactor_CallLog;
	}
	
	public void setBackupFactor_SMS(boolean pBackupFactor_SMS) {
		
		gBackupFactor_SMS = pBackupFactor_SMS;
	}
	
	public void setBackupFactor_Memo(boolean pBackupFactor_Memo) {
		
		gBackupFactor_Memo = pBackupFactor_Memo;
	}
	
}
