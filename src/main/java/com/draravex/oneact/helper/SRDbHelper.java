/*
 * Keeps rows of type, subtype and sub-subtype text in their own SQLite database and returns
 * distinct values of one chosen column. Rows are appended one at a time or deleted all at once.
 * getSR filters rows with a caller-supplied where clause, and isDBexist decides whether usable
 * data exists from the type of the last row. The read and insert methods close the database in a
 * finally block and turn exceptions into a null or message result.
 */
package com.draravex.oneact.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SRDbHelper extends SQLiteOpenHelper {

	/**
	 * When the stored version is lower, onUpgrade drops and recreates the table, so every row is
	 * lost.
	 */
	private static final int DATABASE_VERSION =10;
	private static final String DATABASE_NAME = "SRCreation";
	private static final String TABLE_SR = "SRCreation";
	private static final String TYPE = "type";
	private static final String SUB_TYPE = "subtype";
	private static final String SUB_SUB_TYPE = "subsubtype";

	public SRDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// There is no key or uniqueness rule, so duplicate rows are kept; the distinct query in
		// getSR hides them.
		String sqlQueryToCreateSRTable = "CREATE TABLE IF NOT EXISTS " + TABLE_SR + " ("  
				+ TYPE + " TEXT," + SUB_TYPE + " TEXT,"+ SUB_SUB_TYPE +" TEXT  )";
		db.execSQL(sqlQueryToCreateSRTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SR);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Appends one row, and a null argument stores NULL in that column; returns "success" or the
	 * exception's message.
	 */
	public String addSR(String type, String subtype, String subsubtype) {
		SQLiteDatabase db = null;
		String response = "success";
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(TYPE, type);
			values.put(SUB_TYPE, subtype);
			values.put(SUB_SUB_TYPE, subsubtype);

			// Inserting Row
			db.insert(TABLE_SR, null, values);

		} catch (Exception e) {
			response = e.getLocalizedMessage();
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return response;
	}

	/**
	 * Runs a DISTINCT query with the given columns and where clause, then collects the queryType
	 * column from each row. queryType must be among the selected columns, or columns must be null;
	 * otherwise the read throws and null is returned. Example: rows (A,x), (A,x), (A,y), queried
	 * with columns {subtype} and type='A', yield {"x","y"}.
	 */
	public String[] getSR(String[] columns, String selection,
			String[] selectionArgs, String queryType ) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Only set once every row has been read; stays null on failure
		String[] result=null;
		try {
			db = this.getReadableDatabase();
			if (null != db) {
				cursor = db.query(true, TABLE_SR, columns, selection,
						selectionArgs, null, null, null, null);
				Log.d("debug", "SRcursor check ");
				if (null != cursor) {
					Log.d("debug", "SRcursor is not null ");
					Log.d("debug",
							"SRcursor Count " + cursor.getCount());
					Log.d("debug",
							"SRcursor Column Count  " + cursor.getColumnCount());
					int i=0, size=cursor.getCount();
					// The row count is taken first so the array fits exactly; no matching rows
					// gives a zero-length array, not null.
					String[] data=new String[size];
					while (cursor.moveToNext()) {
						
						data[i] = cursor.getString(cursor
								.getColumnIndex(queryType));
						
						Log.d("debug",
								"queryType::"+queryType+"data SRcursor is not null " + data[i]);
						i++;
					}
					result = data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * Removes every row but keeps the table, so isDBexist reports false until addSR runs again.
	 */
	public void deleteTable() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_SR, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
		}
	}

	/**
	 * Reports false when the last row's type is null, empty or the text "null", which covers an
	 * empty table and a read that fails before any row.
	 */
	public boolean isDBexist(){
		Log.d("debug","inside isDB exist::");
		boolean isExist = true;
		try {
			String getSrType = getSrData();
			Log.d("debug","getSrType::"+getSrType);
			if (null == getSrType || getSrType.equals("") || "null".equals(getSrType)) {
				isExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	
	}
	
	/**
	 * Overwrites srType for each row, so it returns the type of the last row, or null for an empty
	 * table.
	 */
	public String getSrData(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String srType = null;
		try {
			db = this.getReadableDatabase();
			if (null != db) {
				cursor = db.query(TABLE_SR, null, null, null, null,
						null, null, null);
				if (null != cursor) {
					Log.d("debug", "cursor is not null ");
					Log.d("debug",
							"cursor Count " + cursor.getCount());
					Log.d("debug",
							"cursor Column Count  " + cursor.getColumnCount());
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						Log.d("debug", "cursor Count " + i
								+ "  Value-- " + cursor.getColumnName(i));
					}
					while (cursor.moveToNext()) {
						Log.d("debug", "cursor.moveToNext() ");
						 srType = cursor.getString(cursor
								.getColumnIndex(TYPE));
						

						Log.d("debug", "srType-" + "-"
								+ srType);

						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return srType;
	}
}
