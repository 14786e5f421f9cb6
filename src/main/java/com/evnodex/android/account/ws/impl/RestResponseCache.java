/*
 * Persists REST responses in a local SQLite table keyed by URL, storing each response's ETag and
 * body bytes. MyOpenHelper creates the table on first open. Reads and writes go through readable
 * and writable database handles that are opened lazily from that helper and kept in fields. put
 * replaces any earlier row for the same URL, get rebuilds a RestResponse from the stored row, and
 * shutdown closes the helper.
 */
package com.evnodex.android.account.ws.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RestResponseCache {

	private final static String RESPONSES_TABLE = "responses";
	private final static String URL = "url";
	private final static String ETAG = "etag";
	private final static String DATA = "data";
	
	/**
	 * Database file name used by the one-argument constructor.
	 */
	private final static String ACCOUNTS = "accounts";
	
	public static class MyOpenHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		
		public MyOpenHelper(String name, Context context) {
			super(context, name, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Making url the primary key is what lets put overwrite an existing entry through
			// CONFLICT_REPLACE.
			db.execSQL("CREATE TABLE " + RESPONSES_TABLE + " ("
					+ URL + " TEXT PRIMARY KEY, "
					+ ETAG + " TEXT, "
					+ DATA + " BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
	private Context context;
	
	private SQLiteDatabase inputDatabase;

	private SQLiteDatabase outputDatabase;

	private String databaseName;

	private MyOpenHelper openHelper;
	
	public RestResponseCache(Context context, String databaseName) {
		setDatabaseName(databaseName);
		setContext(context);
		
		setOpenHelper(new MyOpenHelper(getDatabaseName(), getContext()));
	}
	
	public RestResponseCache(Context context) {
		this(context, ACCOUNTS);
	}

	public RestResponse get(String url) {
		RestResponse response = null;

		// If the handle has been closed, the query is skipped and null is returned, the same
		// result as a URL with no row.
		if (getInputDatabase().isOpen()) {
			Cursor c = null;
			String[] cols = new String[] {ETAG, DATA};
			String[] args = new String[] {url};
			c = getInputDatabase().query(RESPONSES_TABLE, cols, URL + " = ?", args, null, null, null);
			// url is unique, so at most one row can match, and columns 0 and 1 follow the order
			// given in cols.
			if (c.moveToFirst()) {
				response = new RestResponse();
				response.setUrl(url);
				response.setEtag(c.getString(0));
				response.setData(c.getBlob(1));
			}
			c.close();
		}
		return response;
	}
	
	public void put(RestResponse response) {
		ContentValues values = new ContentValues();
		values.put(URL, response.getUrl());
		values.put(ETAG, response.getEtag());
		values.put(DATA, response.getData());

		getOutputDatabase().beginTransaction();
		try {
			// Replacing keeps a single row per URL, so storing the same URL twice leaves only the
			// second ETag and data.
			getOutputDatabase().insertWithOnConflict(RESPONSES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			getOutputDatabase().setTransactionSuccessful();
		} finally {
			getOutputDatabase().endTransaction();
		}
	}
	
	public void shutdown() {
		this.getOpenHelper().close();
	}

	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getInputDatabase() {
		// The first call opens the database, which runs onCreate if the file is new, and later
		// calls reuse the cached handle.
		if (null == inputDatabase) {
			inputDatabase = getOpenHelper().getReadableDatabase();
		}
		return inputDatabase;
	}

	public void setInputDatabase(SQLiteDatabase db) {
		this.inputDatabase = db;
	}

	public SQLiteDatabase getOutputDatabase() {
		if (null == outputDatabase) {
			outputDatabase = getOpenHelper().getWritableDatabase();
		}
		return outputDatabase;
	}

	public void setOutputDatabase(SQLiteDatabase db) {
		this.outputDatabase = db;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public MyOpenHelper getOpenHelper() {
		return openHelper;
	}

	public void setOpenHelper(MyOpenHelper openHelper) {
		this.openHelper = openHelper;
	}


}
