/*
 * Wraps java.io file operations for the backup code: whole-file reads as bytes or as trimmed text,
 * whole-file overwrite, existence checks, deletion, directory listing and renaming. Each method
 * opens and closes its own stream, so calls share no state, and the stored Context is not used by
 * these methods. Failures come back as return values rather than exceptions: null or an empty
 * string for reads, -1 for writes, false for delete and rename. removeSqlFile is a static helper
 * that builds an instance and deletes the .sql file paired with a .sbf backup name.
 */
package com.almero.app.backup.FileController;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class sbFileController
{
	final static String gTAG = sbFileController.class.getSimpleName();

	Context gContext;
	public sbFileController(Context pContext){
		gContext = pContext;
		Log.d(gTAG, gTAG);
	}
	// 파일 읽기.
	public byte[] sbFileRead(String pFileName)
	{
		FileInputStream fis = null;
		byte[] tData = null;
		try
		{
			File tFile = new File(pFileName);
			fis = new FileInputStream(tFile);
			// The buffer is sized from available() and filled by reads until read returns 0 or -1;
			// if another exception hits after this allocation, the partly filled buffer is still
			// returned.
			tData = new byte[fis.available()];
			while (fis.read(tData) > 0) {};
			fis.close();
			fis = null;

		}
		catch(OutOfMemoryError oom)
		{
			// On OutOfMemoryError a marker file is written through testFileWrite and null is
			// returned.
			testFileWrite("OutOfMemoryError", "");
			tData = null;
		}
		catch(Exception e)
		{
			Log.d(gTAG, "Exception : "+ e);
		}
		finally
		{
			// Runs only when the try failed before fis was nulled, so a stream is never closed
			// twice.
			if(fis != null)
			{
				try {
					fis.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tData;
	}	

	public String sbFileReadToString(String pFileName)
	{
		FileInputStream fis = null;
		byte[] tData = new byte[128];
		int tLoadSize = 0;
		int tOffset = 0;
		int tLoadRestSize = tData.length;
		String tReturnStr = "";
		ByteArrayOutputStream tReadStr = new ByteArrayOutputStream();
		try
		{
			File tFile = new File(pFileName);
			fis = new FileInputStream(tFile);
			tLoadSize = fis.available();
			// Read in 128-byte chunks, the last chunk sized to what is left
			while ( true )
			{
				fis.read(tData, 0, tLoadRestSize);
				// The chunks are gathered as bytes and decoded once at the end, so a multibyte
				// character split across a 128-byte boundary decodes intact.
				tReadStr.write(tData);
				tOffset += 128;
				// For a 300-byte file the reads are 128, 128 and then 300 - 256 = 44 bytes; at
				// offset 384 the rest is -84, is clamped to 0, and the loop ends.
				tLoadRestSize = tLoadSize - tOffset >= 128 ? 128 : tLoadSize - tOffset;
				if ( tLoadRestSize < 0 ) tLoadRestSize = 0;
				// Forces a collection every 100 chunks (12800 bytes).
				if ( tOffset%12800 == 0 )
					System.gc();
				if ( tLoadRestSize > 0 ) tData = new byte[tLoadRestSize];
				else
					break;
			}
			fis.close();
			fis = null;
			// Trimming also strips the trailing zero bytes written when the file is shorter than
			// the first 128-byte buffer.
			tReturnStr = tReadStr.toString().trim();
		}
		catch(OutOfMemoryError oom)
		{
			// Any failure gives an empty string, the same result as an empty file.
			tReturnStr = "";
		}
		catch(Exception e)
		{
			tReturnStr = "";
		}
		finally
		{
			if(fis != null)
			{
				try {
					fis.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tReturnStr;
	}
	
	
	// 파일 쓰기.
	public int sbFileWrite(String pFileName, byte[] pBuffer)
	{
		FileOutputStream fos = null;
		int rValue = 0;
		try
		{
			File tFile = new File(pFileName);
			fos = new FileOutputStream(tFile);
			fos.write(pBuffer);
			fos.close();
			// The count is the whole buffer, so an empty buffer returns 0; a null buffer throws
			// inside the try and yields -1.
			rValue = pBuffer.length;
		}
		catch(Exception Ex)
		{
			if(fos != null)
			{
				try {
					fos.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			rValue = -1;
		}
			
		return rValue;
	}
	
	public boolean sbFileExist(String pFullFileName)
	{
		boolean retValue = false;
		File tFile = new File(pFullFileName);
		if (tFile.exists())
			retValue = true;
		
		return retValue;
	}
	public boolean sbRemoveFile(String pFileName)
	{
		boolean retValue = false;
		File tFile = new File(pFileName);
		// False both when the file is missing and when delete fails.
		if (tFile.exists())
			retValue = tFile.delete();
		
		return retValue;
	}
	
	public String[] sbGetFileList(String pPath)
	{
		File tFile = new File(pPath);
		// File.list gives bare names, not full paths, and null when the path is not a readable
		// directory.
		String[] retValue = tFile.list();
		
		return retValue;
	}
	
	public boolean sbRenameFile(File pOldFile, File pNewFile){
		boolean retValue = false;
		// A null or missing source returns false without trying; an exception from renameTo, such
		// as a null target, is swallowed and also gives false.
		if(pOldFile != null && pOldFile.exists()){
			
			try{
				retValue = pOldFile.renameTo(pNewFile);				
			}catch(Exception e){
				
			}
		}
		return retValue;
	}
	
	public boolean sbRenameFile(String pOldFile, String pNewFile){
		boolean retValue = false;
		if(pOldFile != null && pNewFile != null){
			
			try{
				File tOldFile = new File(pOldFile);
				if(tOldFile.exists()){
					File tNewFile = new File(pNewFile);
					retValue = tOldFile.renameTo(tNewFile);
				}
				
			}catch(Exception e){
				
			}
		}
		return retValue;
	}
	
	
	public int testFileWrite(String pFileName, String pValue)
	{
		FileOutputStream fos = null;
		int rValue = 0;
		
		byte[] tBuffer = ("sbMemTest " + pValue).getBytes();
		
		// Writes "sbMemTest " plus pValue to MemTst_<pFileName>.txt and returns the byte count, or
		// -1 on failure.
		String tFileFullName = "mnt" + File.separator + "sdcard" + File.separator + "SKY_BACKUP_DB_TEST" + File.separator +"MemTst_"+ pFileName+".txt";
		
		try
		{
			File tFile = new File(tFileFullName);
			fos = new FileOutputStream(tFile);
			fos.write(tBuffer);
			fos.close();
			rValue = tBuffer.length;
		}
		catch(Exception e)
		{
			if(fos != null)
			{
				try {
					fos.close();
				}
				catch (Exception e1) {
					e.printStackTrace();
				}
			}
			rValue = -1;
		}
			
		return rValue;
	}
	
	static public void removeSqlFile(Context context, String backupFilePath, String backupFileName) {
		String backupFileFullPath = backupFilePath + File.separator + backupFileName;
		// Every ".sbf" in the joined path is replaced, so "/a/b" and "x.sbf" become "/a/b/x.sql".
		backupFileFullPath = backupFileFullPath.replace(".sbf", ".sql");
		
		try {
			sbFileController fileManager = new sbFileController(context);
			fileManager.sbRemoveFile(backupFileFullPath);
		}
		catch(Exception e) {
			Log.e(gTAG, "sbRemoveSqlFile Exception ", e);
		}
	}
}
