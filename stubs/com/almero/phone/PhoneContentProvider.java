/*
 * Stand-in for the phone's own content providers, which the host lacks: contacts, call log, SMS,
 * the maker's notepad app (new and old) and the media scanner. Each table is an SQLite table, in
 * memory, with the columns that the backup and restore tasks read and write; the call log has the
 * stock columns only, without the maker's own (type_ex, feature and the rest). A Uri's first path
 * segment names the table ("content://sms" is the sms table), and a second one is a row's _id.
 */
package com.almero.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneContentProvider extends ContentProvider {

	private static final String[] TABLES = {
		"raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, sourceid TEXT,"
			+ " version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, contact_id INTEGER,"
			+ " aggregation_mode INTEGER DEFAULT 0, send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
			+ " last_time_contacted INTEGER, starred INTEGER DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
		"data (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT, raw_contact_id INTEGER, is_primary INTEGER DEFAULT 0,"
			+ " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
			+ " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT,"
			+ " data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT,"
			+ " data_sync4 TEXT)",
		"calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
			+ " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)",
		"sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
			+ " protocol INTEGER, read INTEGER, status INTEGER, type INTEGER, reply_path_present INTEGER, subject TEXT,"
			+ " body TEXT, service_center TEXT, locked INTEGER, error_code INTEGER, seen INTEGER)",
		"notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id TEXT, font_size INTEGER, deleted INTEGER,"
			+ " folder_index INTEGER, title TEXT, note TEXT, modified TEXT)",
		"folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id TEXT, color INTEGER, name TEXT, lock INTEGER,"
			+ " sort_order INTEGER, deleted INTEGER, modified TEXT, arrenge INTEGER)",
		"settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, NoteListMode INTEGER, Password_off INTEGER, SortMode INTEGER,"
			+ " Password TEXT)",
		"Notepad (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id TEXT, deleted INTEGER, text TEXT, key TEXT, time INTEGER)",
		"NotepadFolder (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id TEXT, color INTEGER, name TEXT, key TEXT,"
			+ " sort TEXT, deleted INTEGER, modi_time INTEGER)",
	};

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			mDb.execSQL("CREATE TABLE " + table);
		}
		return true;
	}

	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return segments.isEmpty() ? uri.getAuthority() : segments.get(0);
	}

	// A row Uri narrows the selection to that _id.
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDb.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	/**
	 * As on the phone, deleting raw contacts also deletes their data rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		String where = where(uri, selection);
		if ("raw_contacts".equals(table)) {
			ArrayList<Object> args = new ArrayList<Object>();
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			mDb.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
					+ (where == null ? "" : " WHERE " + where) + ")", args.toArray());
		}
		return mDb.delete(table, where, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri gives null in this stub, whereas Android's stock providers answer with a MIME
		// type, such as vnd.android.cursor.dir/calls for the call log.
		return null;
	}

	/**
	 * The media scanner's scan call: nothing to index here, so it answers with an empty result.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		return new Bundle();
	}
}
