/*
 * Wraps one SQLite backup file that holds copies of contacts, call log, SMS and memo data. The
 * constructor makes sure the target folder exists and builds the full file path. Callers then open
 * the file with sbOpenDataBase, which falls back to sbCreateDataBase when opening fails. The
 * remaining methods pass queries, inserts, raw SQL and transaction calls straight to the single
 * shared handle gSQLiteDb. sbDBClose releases the last query cursor and the handle, and
 * sbIsDBNotNull reports whether a handle is open.
 */
package com.almero.app.backup.DBAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.almero.app.backup.Utils.sbUtils;

import java.io.File;

public class sbDBAccess {
	final String gTag = "sbDBAccess";

	/**
	 * Each CREATE statement below is built from these same constants, so renaming one changes both
	 * the created table and any lookup made through the constant.
	 */
	public final String gTableName_RawContacts = "sbTableRawContacts";
	public final String gTableName_DataContacts = "sbTableDataContacts";
	public final String gTableName_CallLog = "sbTableCallLog";
	public final String gTableName_SMS = "sbTableSMS";
	public final String gTableName_MMS = "sbTableMMS";
	public final String gTableName_MMSPart = "sbTableMMSPart";
	public final String gTableName_MMSAddress = "sbTableMMSAddress";
	public final String gTableName_Memo = "sbTableMemoNote";
	public final String gTableName_MemoFolders = "sbTableMemoFolders";
	public final String gTableName_MemoSettings = "sbTableMemoNoteSettings";

	/**
	 * Most flag and counter columns are NOT NULL with a default, so an insert that omits them
	 * still succeeds; they are stored as 0, or as 1 for version and aggregation_needed.
	 */
	private final String DATABASE_CREATE_RAW_CONTCTS = "CREATE TABLE "
			+ gTableName_RawContacts
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ "is_restricted INTEGER DEFAULT 0,"

			+ "account_name STRING DEFAULT NULL, "
			+ "account_type STRING DEFAULT NULL, "
			+ "sourceid TEXT,"
			+ "version INTEGER NOT NULL DEFAULT 1,"
			+ "dirty INTEGER NOT NULL DEFAULT 0,"
			+ "deleted INTEGER NOT NULL DEFAULT 0,"
			+ "contact_id INTEGER REFERENCES contacts(_id),"
			+ "aggregation_mode INTEGER NOT NULL DEFAULT 0,"
			+ "aggregation_needed INTEGER NOT NULL DEFAULT 1,"
			+ "custom_ringtone TEXT," + "send_to_voicemail INTEGER NOT NULL DEFAULT 0,"
			+ "times_contacted INTEGER NOT NULL DEFAULT 0,"
			+ "last_time_contacted INTEGER,"
			+ "starred INTEGER NOT NULL DEFAULT 0," + "display_name TEXT,"
			+ "display_name_source INTEGER NOT NULL DEFAULT 0" + ","
			+ "sync1 TEXT, " + "sync2 TEXT, " + "sync3 TEXT, " + "sync4 TEXT" + ");";

	/**
	 * raw_contact_id is NOT NULL with no default, so an insert without it fails; data1 to data15
	 * and the data_sync columns are plain TEXT with no defaults.
	 */
	private final String DATABASE_CREATE_DATA = "CREATE TABLE "
			+ gTableName_DataContacts
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ "package_id INTEGER REFERENCES package(_id),"
			+ "mimetype TEXT," + "raw_contact_id INTEGER REFERENCES raw_contacts(_id) NOT NULL,"
			+ "is_primary INTEGER NOT NULL DEFAULT 0," + "is_super_primary INTEGER NOT NULL DEFAULT 0,"
			+ "data_version INTEGER NOT NULL DEFAULT 0," + "data1 TEXT,"
			+ "data2 TEXT," + "data3 TEXT," + "data4 TEXT," + "data5 TEXT,"
			+ "data6 TEXT," + "data7 TEXT," + "data8 TEXT," + "data9 TEXT,"
			+ "data10 TEXT," + "data11 TEXT," + "data12 TEXT," + "data13 TEXT,"
			+ "data14 TEXT," + "data15 TEXT" + "," + "data_sync1 TEXT, "
			+ "data_sync2 TEXT, " + "data_sync3 TEXT, " + "data_sync4 TEXT" + ");";
	
	// call log
	private final String DATABASE_CREATE_CALLS =
		"CREATE TABLE " + gTableName_CallLog + " (" +
			"_id INTEGER primary key autoincrement," +
			"number TEXT," +
			"date INTEGER," +
			"duration INTEGER," +
			"type INTEGER," +
			"new INTEGER," +
			"name TEXT," +
			"numbertype INTEGER, " +
			"numberlabel TEXT, " +
			"type_ex INTEGER, " +
			"feature INTEGER, " +
			"msgid INTEGER, " +
			"msgtype TEXT, " +
			"roaming INTEGER, " +
			"grouptype INTEGER " +
		");";
	
	// sbTableSMS
	private final String DATABASE_CREATE_SMS =
		"CREATE TABLE " + gTableName_SMS + " (" +
			"_id INTEGER primary key autoincrement," +
			"thread_id INTEGER," +
			"address TEXT," +
			"person INTEGER," +
			"date INTEGER," +
			"protocol INTEGER," +
			"read INTEGER," +
			"status INTEGER," +
			"type INTEGER," +
			"reply_path_present INTEGER," +
			"subject TEXT," +
			"body TEXT," +
			"service_center TEXT," +
			"locked INTEGER," +
			"error_code INTEGER," +
			"seen INTEGER" +
		");";
	
	// sb MemoNote
	private final String DATABASE_CREATE_MEMO_NOTES =
		"CREATE TABLE " + gTableName_Memo + " (" +
			"sync_id TEXT," +
			"font_size INTEGER," +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"deleted INTEGER," +
			"folder_index INTEGER," +
			"title TEXT," +
			"note TEXT," +
			"modified TEXT" +
		");";
	
	/**
	 * Newer folder layout, which stores its timestamp as modified TEXT, while the old layout uses
	 * modi_time INTEGER.
	 */
	private final String DATABASE_CREATE_MEMO_FOLDERS=
		"CREATE TABLE " + gTableName_MemoFolders + " (" +
			"sync_id TEXT," +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"color INTEGER," +
			"name TEXT," +
			"lock INTEGER," +
			"sort_order INTEGER," +
			"deleted INTEGER," +
			"modified TEXT," +
			"arrenge INTEGER" +
		");";
	
	/**
	 * Settings table exists only for the newer memo layout; the old-schema branch never creates
	 * it.
	 */
	private final String DATABASE_CREATE_MEMO_SETTINGS =
		"CREATE TABLE " + gTableName_MemoSettings + " (" +
			"NoteListMode INTEGER," +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"Password_off INTEGER," +
			"SortMode INTEGER," +
			"Password TEXT" +
		");";

	// sb MemoNote
	private final String DATABASE_CREATE_MEMO_NOTES_OLD_DB =
		"CREATE TABLE " + gTableName_Memo + " ("+
			"sync_id TEXT, " + //sync_id
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
			"deleted INTEGER," + 
			"text TEXT, " +
			"key TEXT, " +
			"time INTEGER"+
		");";
	
	/**
	 * Old folder layout, created instead of the newer one for the models checked in
	 * sbCreateDataBase.
	 */
	private final String DATABASE_CREATE_MEMO_FOLDERS_OLD_DB=
		"CREATE TABLE " + gTableName_MemoFolders + " (" +
			"sync_id TEXT," + //sync_id
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"color INTEGER,"+
			"name TEXT,"+
			"key TEXT,"+
			"sort TEXT," +
			"deleted INTEGER, "+
			"modi_time INTEGER"+
		");";
	private Context gContext;
	/**
	 * Single handle shared by every method; it is null before opening, after sbDBClose, and after
	 * a failed creation.
	 */
	SQLiteDatabase gSQLiteDb;
	/**
	 * Holds only the most recent cursor from sbQuery, which is the one sbDBClose closes.
	 */
	Cursor gDBCursor;

	String gDBPath;
	String gDBFileName;

	/**
	 * Joined once in the constructor, for example "/data/bk" and "b.db" give "/data/bk/b.db".
	 */
	String gDBFullPathFileName;

	/**
	 * Stores paths and creates the folder with mkdirs, whose result is not checked, but opens no
	 * database, so sbOpenDataBase or sbCreateDataBase must run before any query.
	 */
	public sbDBAccess(String tPath, String pFileName, Context pContext) {
		Log.d(gTag, "sbCreateDataBase ");
		this.gDBPath = tPath;
		this.gDBFileName = pFileName;

		File tFolderPath = new File(this.gDBPath);
		if (!tFolderPath.exists())
			tFolderPath.mkdirs();

		this.gDBFullPathFileName = gDBPath + File.separator + gDBFileName;
		this.gContext = pContext;
	}
	
	public String sbGetDBFullPath() {
		return gDBFullPathFileName;
	}
	
	/**
	 * Runs every CREATE TABLE on a file that may already exist. If any statement fails, the catch
	 * logs it and closes the handle, so sbIsDBNotNull reports false rather than a half-built schema.
	 */
	public void sbCreateDataBase(String pDbfile) {
		Log.d(gTag, "sbCreateDataBase ");
		try {
			// openOrCreateDatabase makes the file if it is absent. The statements below have no IF
			// NOT EXISTS, so on a file that already has these tables the first execSQL throws and
			// the catch closes the handle.
			gSQLiteDb = SQLiteDatabase.openOrCreateDatabase(pDbfile, null);
			gSQLiteDb.execSQL(DATABASE_CREATE_RAW_CONTCTS);
			gSQLiteDb.execSQL(DATABASE_CREATE_DATA);

			gSQLiteDb.execSQL(DATABASE_CREATE_CALLS);
			gSQLiteDb.execSQL(DATABASE_CREATE_SMS);

			sbUtils sb = new sbUtils(gContext);
			// The model is read on every creation and decides which memo layout gets created.
			int tModel = sb.getModelDefinition();
			
			// the IM-A830 and IM-A840 series use the old memo schema
			if(sbUtils.MODEL_IM_A_830_SERIES == tModel || sbUtils.MODEL_IM_A_840_SERIES == tModel){
				gSQLiteDb.execSQL(DATABASE_CREATE_MEMO_NOTES_OLD_DB);
	 			gSQLiteDb.execSQL(DATABASE_CREATE_MEMO_FOLDERS_OLD_DB);
			} else {
				gSQLiteDb.execSQL(DATABASE_CREATE_MEMO_NOTES);
 			  	gSQLiteDb.execSQL(DATABASE_CREATE_MEMO_FOLDERS);
 			  	gSQLiteDb.execSQL(DATABASE_CREATE_MEMO_SETTINGS);
			}			
		} catch (Exception e) {
			Log.d(gTag, "sbOpenDataBase : Exception Open DB,, Create DB Now!!");
			sbDBClose();
		}
	}

	public void sbOpenDataBase(String pDbfile) {
		try {
			// Any failure, such as a missing file, goes to sbCreateDataBase, which either builds
			// the file and schema or leaves the handle null.
			gSQLiteDb = SQLiteDatabase.openDatabase(pDbfile, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			Log.d(gTag, "sbOpenDataBase : Exception Open DB,, Create DB Now!!");
			sbCreateDataBase(pDbfile);
		}
	}

	public void sbBeginTransaction() {
		// Needs an open handle. Pair this call with sbSetTransactionSuccessful and then
		// sbEndTransaction, because ending without the success mark rolls the work back.
		gSQLiteDb.beginTransaction();
	}

	public Cursor sbQuery(String pTable, String[] pColums,
			String pSelection, String[] pSelectionArgs, String pGroupBy,
			String pHaving, String pOrderBy) {
		// Overwrites gDBCursor without closing the previous cursor. The caller uses the returned
		// cursor, and sbDBClose later closes only this latest one.
		gDBCursor = gSQLiteDb.query(pTable, pColums, pSelection, pSelectionArgs,
				pGroupBy, pHaving, pOrderBy);
		return gDBCursor;
	}
	

	public long sbInsert(String pTable, String pNullColumnHack, ContentValues pValues) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert hits a constraint or other
		// error, since insert logs the error instead of throwing.
		long rReturnValue = gSQLiteDb.insert(pTable, pNullColumnHack,
				pValues);
		return rReturnValue;
	}

	public void sbExecSql(String pQueryText, Object[] pQbjArray) {
		// Bind values in the array fill the ? placeholders of the statement in order.
		gSQLiteDb.execSQL(pQueryText, pQbjArray);
	}

	public void sbSetTransactionSuccessful() {
		try {
			// Errors, such as calling this with no open transaction, are only logged, so the
			// caller still reaches sbEndTransaction.
			gSQLiteDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(gTag, "sbSetTransactionSuccessful : Exception ");
		}
	}

	public void sbEndTransaction() {
		try {
			// Commits if the success mark was set, otherwise rolls back; any exception is logged
			// and swallowed.
			gSQLiteDb.endTransaction();
		} catch (Exception e) {
			Log.d(gTag, "sbEndTransaction : Exception ");
		}
	}

	public void sbDBClose() {
		try {
			// The cursor closes before the database. The finally block nulls both fields even if a
			// close throws, so sbIsDBNotNull reports false afterwards.
			if (gDBCursor != null) {
				gDBCursor.close();
			}

			if (gSQLiteDb != null) {
				gSQLiteDb.close();
			}

		} catch (Exception e) {
			Log.d(gTag, "sbDBClose : Exception ");
		} finally {
			gDBCursor = null;
			gSQLiteDb = null;
		}
	}

	public boolean sbIsDBNotNull(){
		boolean rReturn = false;
		if(gSQLiteDb != null) rReturn = true;		
		
		return rReturn;
	}

	public boolean deleteDBFiles(String filename){
 	  	boolean mSuccess =false;
 	  	File file = new File(filename);
 	  	if(file.exists()){
 	  		// deleteDatabase removes the file together with its SQLite side files, such as the
 	  		// journal. A path that does not exist returns false without any call.
 	  		mSuccess = SQLiteDatabase.deleteDatabase(file);
 	  	}
 	  	return mSuccess;
    }
}
