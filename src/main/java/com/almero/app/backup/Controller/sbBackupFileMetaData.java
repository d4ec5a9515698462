package com.almero.app.backup.Controller;

import android.content.Context;

import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the list of backup records read from and written to ".sbm" metadata files, each paired
 * with a ".sbf" backup file.
 */
public class sbBackupFileMetaData {
	
	sbBackupFileStruct gBackupFileStruct = null;		// add or delete file data
	
	private Context gContext;
	
	public sbBackupFileMetaData (Context pContext) {
		this.gContext = pContext;
		// The list field is initialised before the constructor body runs, so this clear() is on an
		// empty list.
		gBackupFileStructArray.clear();
	}
	
	public sbBackupFileMetaData (Context pContext, sbBackupFileStruct pBackupFileStruct) {
		this.gContext = pContext;
		this.gBackupFileStruct = pBackupFileStruct;
		
		insertFileMetaData( gBackupFileStruct );
	}

	public void setBackupFileMetaData(sbBackupFileStruct pBackupFileStruct) {
		gBackupFileStruct = pBackupFileStruct;
	}
	
	public void setBackupFileMetaDataArray(ArrayList<sbBackupFileStruct> pBackupFileStructArray) {
		gBackupFileStructArray = pBackupFileStructArray;
	}

	public ArrayList<sbBackupFileStruct> getBackupFileMetaDataArray() {
		return gBackupFileStructArray;
	}

	/**
	 * Instance field, so each object starts with its own empty list; a load adds to it without
	 * clearing it first.
	 */
	ArrayList<sbBackupFileStruct> gBackupFileStructArray = new ArrayList<sbBackupFileStruct>();
	int gBackupFileCount;
	
	/*
	 * function : sbLoadBackupFileMetaData
	 * 
	 * Description : load the metadata
	 * return : ArrayList<sbBackupFileStruct> has metadata
	 */
	public ArrayList<sbBackupFileStruct> sbLoadBackupFileMetaData() {
		
		sbFileController tFileController = new sbFileController(gContext);
		
		int i, j, k;
		//backup file path is 3
		String [] tPath = new String[]{
				Constants.FILEPATH_BACKUP_INTERNAL, 
				Constants.FILEPATH_BACKUP_EXTERNAL,
				Constants.FILEPATH_BACKUP_EXTERNAL_UNDER14};
		
		gBackupFileCount = 0;
		
		// Fixed at 3 to match tPath; a folder whose listing throws is skipped.
		for( i=0; i<3; i++) {
			String [] tFileData = null;
			
			try{
				tFileData = tFileController.sbGetFileList(tPath[i]);
			}catch(Exception e){
				continue;
			}
			
			for( j=0 ; tFileData != null && j<tFileData.length  ; j++) {
				
				if( tFileData[j].contains(".sbm")) {

					// A ".sbm" file counts only if a ".sbf" with the same base name sits in the
					// same folder.
					for(k=0 ; k<tFileData.length ; k++) {
						//if meta file have backup file, then add metadata
						if(tFileData[k].equals( tFileData[j].replace(".sbm", ".sbf") ) ) {
							
							// 0KB check
							File tFile = new File(tPath[i] + File.separator + tFileData[j]);
							// The length checked is that of the ".sbm" file, not the ".sbf"; an
							// empty ".sbm" is skipped.
							if ( tFile.length() <= 0 ) {
								break;
							}

							gBackupFileStruct = new sbBackupFileStruct();
							
							try{
								// Counted before parsing, so a file that fails to parse still adds
								// to gBackupFileCount but not to the list.
								gBackupFileCount++;
								
								//read the metafile
								byte[] tFileRead = tFileController.sbFileRead(tPath[i] + File.separator + tFileData[j]);
								// Field order matches sbSaveBackupFileMetaData: 0 name, 1 path, 2
								// date, 3 size, 4 account, 5 model, 6 version, 7 internal, 8 auto,
								// 9 to 12 factors. Fields 1 and 7 are ignored and taken from the
								// folder instead.
								String [] tFileStructData = new String(tFileRead).split(";");
								
								// set data
								gBackupFileStruct.setBackupFileName(tFileStructData[0]);
								gBackupFileStruct.setBackupFilePath(tPath[i]);
								gBackupFileStruct.setBackupDate(tFileStructData[2]);
								gBackupFileStruct.setBackupFileSize(Long.parseLong(tFileStructData[3].trim()));
								gBackupFileStruct.setBackupAccount(tFileStructData[4]);
								
								gBackupFileStruct.setBackupPhoneModel(tFileStructData[5]);
								gBackupFileStruct.setBackupPhoneVersion(tFileStructData[6]);
								
								gBackupFileStruct.setBackupIsInternalSD(i==0 ? true:false);
								
								gBackupFileStruct.setBackupIsAutoBackup(Boolean.parseBoolean(tFileStructData[8].trim()));
								
								gBackupFileStruct.setBackupFactor_Contact(Boolean.parseBoolean(tFileStructData[9].trim()));
								gBackupFileStruct.setBackupFactor_CallLog(Boolean.parseBoolean(tFileStructData[10].trim()));
								gBackupFileStruct.setBackupFactor_SMS(Boolean.parseBoolean(tFileStructData[11].trim()));
								gBackupFileStruct.setBackupFactor_Memo(Boolean.parseBoolean(tFileStructData[12].trim()));
								
								//add the backup file's metadata
								gBackupFileStructArray.add(gBackupFileStruct);
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// Cleared so the field does not keep pointing at a record that is now
							// held by the list.
							gBackupFileStruct = null; //replaced new... object
							
							break;
						}
					}
				}
			}
		}
		
		return gBackupFileStructArray;
	}
	/*
	 * function : sbSaveBackupFileMetaData
	 * 
	 * Description : save the metadata
	 */
	public void sbSaveBackupFileMetaData() {
		
		sbFileController tFileController = new sbFileController(gContext);
		
		// Also resets the count to the list size, replacing the count from the last load.
		gBackupFileCount = gBackupFileStructArray.size();
		
		StringBuffer gBuf;
		
		for( int i = 0; i < gBackupFileCount; i++ ) {
			gBuf = new StringBuffer();

			gBuf.append(gBackupFileStructArray.get(i).getBackupFileName()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupFilePath()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupDate()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupFileSize()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupAccount()+";");
			
			gBuf.append(gBackupFileStructArray.get(i).getBackupPhoneModel()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupPhoneVersion()+";");
			
			gBuf.append(gBackupFileStructArray.get(i).getBackupIsInternalSD()+";");
			
			gBuf.append(gBackupFileStructArray.get(i).getBackupIsAutoBackup()+";");
			
			gBuf.append(gBackupFileStructArray.get(i).getBackupFactor_Contact()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupFactor_CallLog()+";");
			gBuf.append(gBackupFileStructArray.get(i).getBackupFactor_SMS()+";");
			// The last field has no trailing ";", so split(";") in the loader still yields 13
			// fields.
			gBuf.append(gBackupFileStructArray.get(i).getBackupFactor_Memo());
			
			// The path is built from the record's own path, and the ".sbf" name becomes ".sbm"
			// next to it.
			tFileController.sbFileWrite(gBackupFileStructArray.get(i).getBackupFilePath() +
					File.separator + 
					gBackupFileStructArray.get(i).getBackupFileName().replace(".sbf", ".sbm"), 
					gBuf.toString().getBytes());
		}
	}
	
	/*
	 * function : removeFileMetaData
	 * 
	 * Description : remove metadata in the ArrayList(gBackupFileStructArray by same file name
	 * 
	 * return true : success remove
	 * return false : otherwise
	 * 
	 */
	public boolean removeFileMetaData(String pFileName) {
		boolean rResult = false;
		
		// Only the first record with that name is removed.
		for ( int i=0; i<gBackupFileStructArray.size(); i++) {
			if ( gBackupFileStructArray.get(i).getBackupFileName().equals(pFileName) ) {
				gBackupFileStructArray.remove(i);
				rResult = true;
				break;
			}
		}
		
		return rResult;
	}
	
	/**
	 * Returns null when no record has that file name.
	 */
	public String getFullFileName( String pFileName ) {
		String rResult = null;

		for ( int i=0; i < gBackupFileStructArray.size(); i++ ) {
			if ( gBackupFileStructArray.get(i).getBackupFileName().equals(pFileName) ) {
				rResult = gBackupFileStructArray.get(i).getBackupFilePath() + 
							File.separator + 
							pFileName;
				break;
			};
		}
		
		return rResult;
	}
	
	/*
	 * function : insertFileMetaData
	 * 
	 * Description : insert metadata in ArrayList(gBackupFileStructArray)
	 * 
	 * return : true or false ; it's a result to insert meta data
	 * 
	 */
	public boolean insertFileMetaData(sbBackupFileStruct pBackupFileStruct) {
		boolean rResult = false;
		
		// The list is set at construction, so this is false only after
		// setBackupFileMetaDataArray(null).
		if ( gBackupFileStructArray != null ) {
			gBackupFileStructArray.add(pBackupFileStruct);
			rResult = true;
		}
		
		return rResult;
	}
	
	/*
	 * function : checkHaveAutoBackupFile
	 * 
	 * Description : check there are a autobackup file in arraylist meta data
	 * 
	 * return : index of the first auto backup file. if we can't find out, value will be -1
	 */
	public int checkHaveAutoBackupFile() {
		int rResult = -1;
		
		for( int i=0; i< gBackupFileStructArray.size(); i++) {
			if( gBackupFileStructArray.get(i).getBackupIsAutoBackup() ) {
				rResult = i;
				break;
			}
		}
		
		return rResult;
	}
	
	/*
	 * function : checkHaveManualBackupFile
	 * 
	 * Description : check there are a manualbackup file in arraylist meta data
	 * 
	 * return : index of the first manual backup file. if we can't find out, value will be -1
	 */
	public int checkHaveManualBackupFile() {
		int rResult = -1;
		
		for( int i=0; i< gBackupFileStructArray.size(); i++) {
			if( !gBackupFileStructArray.get(i).getBackupIsAutoBackup() ) {
				rResult = i;
				break;
			}
		}
		
		return rResult;
	}
	
	/*
	 * function : getTotalManualBackupFile
	 * Description : get a total Manual back up file from meta data file
	 */
	public int getTotalManualBackupFile() {
		int i, rResult;
		
		rResult = 0;
		
		for( i=0 ; i<gBackupFileStructArray.size() ; i++) {
			if( !gBackupFileStructArray.get(i).getBackupIsAutoBackup() ) {
				rResult++;
			}
		}
		
		return rResult;
	}
	
	/*
	 * function : getTotalAutoBackupFile
	 * Description : get a total Auto back up file from meta data file
	 */
	public int getTotalAutoBackupFile() {
		int i, rResult;
		
		rResult = 0;
		
		for( i=0 ; i<gBackupFileStructArray.size() ; i++) {
			if( gBackupFileStructArray.get(i).getBackupIsAutoBackup() ) {
				rResult++;
			}
		}
		
		return rResult;
	}
	
	/*
	 * function : getBackupFileCount
	 * 
	 * Description : how many is backup file?? return gBackupFileCount
	 */
	public int getBackupFileCount() {
		// Set by the last load or save, and not updated by insert or remove.
		return gBackupFileCount;
	}
}
