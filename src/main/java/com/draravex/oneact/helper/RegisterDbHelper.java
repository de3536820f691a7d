/*
 * Keeps one retailer registration and a list of notifications in a local SQLite database. The
 * platform helper creates both tables on first use and drops and recreates them when the version
 * rises. Each read or write method opens the database and does one operation. The methods that
 * close the handle do so in a finally block, and any exception becomes a returned message or
 * placeholder object rather than being thrown. The retailer methods act as if there is one row:
 * updates have no where clause and getUser keeps the last row it reads. Notifications are read
 * newest first and pruned by expiry against a time the caller supplies.
 */
package com.draravex.oneact.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draravex.oneact.entity.Notification;
import com.draravex.oneact.entity.RetailerRegister;

import java.util.ArrayList;

public class RegisterDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade drop and recreate both tables, discarding every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "EKYC";
	private static final String TABLE_RETAILER = "retailerRegister";
	/**
	 * Primary key of the retailer table, so SQLite rejects a second row with the same value.
	 */
	private static final String RETAILER_NUM = "retailer_num";
	private static final String OTP = "otp";
	private static final String POS_CODE = "pos_code";
	private static final String POS_NAME = "pos_name";
	private static final String POS_ADD1 = "pos_address1";
	private static final String POS_ADD2 = "pos_address2";
	private static final String POS_ADD3 = "pos_address3";
	private static final String POS_VTC = "pos_vtc";
	private static final String POS_STATE = "pos_state";
	private static final String POS_PIN = "pos_pin";
	private static final String AGENT_UIDAI = "agent_uidai";
	private static final String CONN_TYPE = "conn_type";

	// Notification column
	private static final String TABLE_NOTIFICATION = "Notification";
	private static final String NOTIFICATION_TITLE = "title";
	private static final String NOTIFICATION_DES = "description";
	/**
	 * Declared as LONG, which SQLite gives numeric affinity, so whole-number times are stored and
	 * compared as integers by the ordering and delete methods below.
	 */
	private static final String NOTIFICATION_GENDATE = "genDate";
	private static final String NOTIFICATION_EXPDATE = "expiryDate";
	private static final String NOTIFICATION_TYPE = "type";

	/**
	 * Every instance uses the same file name and version, so all of them open the same database.
	 */
	public RegisterDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The platform calls this when the database file is first created; IF NOT EXISTS keeps the
	 * call from onUpgrade from failing on a table that is still present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlQueryToCreateRetailerTable = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_RETAILER + " (" + RETAILER_NUM + " TEXT primary key,"
				+ OTP + " TEXT," + POS_CODE + " TEXT," + POS_NAME + " TEXT,"
				+ POS_ADD1 + " TEXT," + POS_ADD2 + " TEXT," + POS_ADD3
				+ " TEXT," + POS_VTC + " TEXT," + POS_STATE + " TEXT,"
				+ POS_PIN + " TEXT," + AGENT_UIDAI + " TEXT," + CONN_TYPE
				+ " TEXT)";

		String sqlQueryToCreateNotifyTable = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NOTIFICATION + " (" + NOTIFICATION_TITLE + " TEXT,"
				+ NOTIFICATION_DES + " TEXT," + NOTIFICATION_GENDATE + " LONG,"
				+ NOTIFICATION_EXPDATE + " LONG," + NOTIFICATION_TYPE
				+ " TEXT)";
		db.execSQL(sqlQueryToCreateRetailerTable);
		db.execSQL(sqlQueryToCreateNotifyTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RETAILER);
		// Both tables are dropped before onCreate runs, so the schema is rebuilt from the
		// constants above and no rows are carried over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		// Create tables again
		onCreate(db);
	}

	// ////////////////////all method for retailer table//////////////////////
	public String addRetailer(RetailerRegister retailer) {
		// Starts null so that finally closes only a handle that was actually opened; if
		// getWritableDatabase throws, there is nothing to close.
		SQLiteDatabase db = null;
		// Stays "success" unless an exception is thrown, in which case it becomes the exception's
		// message, which may itself be null.
		String response = "success";
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(RETAILER_NUM, retailer.getRetailerNum());
			values.put(OTP, retailer.getOtp());
			values.put(POS_CODE, retailer.getPosCode());
			values.put(POS_NAME, retailer.getPosName());
			values.put(POS_ADD1, retailer.getPosAdd1());
			values.put(POS_ADD2, retailer.getPosAdd2());
			values.put(POS_ADD3, retailer.getPosAdd3());
			values.put(POS_VTC, retailer.getVtc());
			values.put(POS_STATE, retailer.getState());
			values.put(POS_PIN, retailer.getPin());
			values.put(AGENT_UIDAI, retailer.getUidai());
			values.put(CONN_TYPE, retailer.getConnType());

			// Inserting Row
			db.insert(TABLE_RETAILER, null, values);

		} catch (Exception e) {
			// SQLiteDatabase.insert reports constraint failures, such as a duplicate retailer
			// number, by returning -1 instead of throwing, so that case does not reach this
			// handler and the method still returns "success".
			response = e.getLocalizedMessage();
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return response;
	}

	/**
	 * Overwrites every column except the key in every row, because the update has no where clause;
	 * a null getter result stores NULL in that column.
	 */
	public String updateRetailer(RetailerRegister retailer) {
		SQLiteDatabase db = null;
		String response = "success";
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The retailer number is left unchanged
			values.put(OTP, retailer.getOtp());
			values.put(POS_CODE, retailer.getPosCode());
			values.put(POS_NAME, retailer.getPosName());
			values.put(POS_ADD1, retailer.getPosAdd1());
			values.put(POS_ADD2, retailer.getPosAdd2());
			values.put(POS_ADD3, retailer.getPosAdd3());
			values.put(POS_VTC, retailer.getVtc());
			values.put(POS_STATE, retailer.getState());
			values.put(POS_PIN, retailer.getPin());
			values.put(AGENT_UIDAI, retailer.getUidai());
			values.put(CONN_TYPE, retailer.getConnType());

			// Updating Row
			db.update(TABLE_RETAILER, values, null, null);

		} catch (Exception e) {
			response = e.getLocalizedMessage();
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close(); // Closing database connection
		}
		return response;
	}

	/**
	 * Changes only the agent column, on every row, and leaves the other columns as they are.
	 */
	public String updateAgentList(String uidAgent) {
		SQLiteDatabase db = null;
		String response = "success";
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(AGENT_UIDAI, uidAgent);
			db.update(TABLE_RETAILER, values, null, null);
		} catch (Exception e) {
			response = e.getLocalizedMessage();
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close(); // Closing database connection
		}
		return response;
	}
	/**
	 * Builds a new entity for each row, so the object returned holds the last row the cursor
	 * yields, and the result stays null for an empty table. After an exception it instead returns
	 * a fresh entity whose only set field is the response message, so a non-null result alone does
	 * not prove a row was read.
	 */
	public RetailerRegister getUser() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		RetailerRegister sqlRetailer = null;
		try {
			db = this.getReadableDatabase();
			if (null != db) {
				cursor = db.query(TABLE_RETAILER, null, null, null, null, null,
						null, null);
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
						// getColumnIndex returns -1 for an unknown name, and reading column -1
						// throws, which ends up in the catch below.
						String retailerNum = cursor.getString(cursor
								.getColumnIndex(RETAILER_NUM));
						String opt = cursor.getString(cursor
								.getColumnIndex(OTP));
						String posCode = cursor.getString(cursor
								.getColumnIndex(POS_CODE));
						String posName = cursor.getString(cursor
								.getColumnIndex(POS_NAME));
						String posAdd1 = cursor.getString(cursor
								.getColumnIndex(POS_ADD1));
						String posAdd2 = cursor.getString(cursor
								.getColumnIndex(POS_ADD2));
						String posAdd3 = cursor.getString(cursor
								.getColumnIndex(POS_ADD3));
						String posVtc = cursor.getString(cursor
								.getColumnIndex(POS_VTC));
						String posState = cursor.getString(cursor
								.getColumnIndex(POS_STATE));
						String posPin = cursor.getString(cursor
								.getColumnIndex(POS_PIN));
						String agentUidai = cursor.getString(cursor
								.getColumnIndex(AGENT_UIDAI));
						String connType = cursor.getString(cursor
								.getColumnIndex(CONN_TYPE));

						// Every field except the connection type is logged only as null or a fixed
						// mask, so presence shows without the content.
						Log.d("debug", "retailerNum-"
								+ "-" + (retailerNum == null ? null : "****"));
						// The OTP itself is never written to the log
						Log.d("debug", "opt-" + "-"
								+ (opt == null ? null : "****"));
						Log.d("debug", "posCode-" + "-"
								+ (posCode == null ? null : "****"));
						Log.d("debug", "posName-" + "-"
								+ (posName == null ? null : "****"));
						Log.d("debug", "posAdd1-" + "-"
								+ (posAdd1 == null ? null : "****"));
						Log.d("debug", "posAdd2-" + "-"
								+ (posAdd2 == null ? null : "****"));
						Log.d("debug", "posAdd3-" + "-"
								+ (posAdd3 == null ? null : "****"));
						Log.d("debug", "posVtc-" + "-"
								+ (posVtc == null ? null : "****"));
						Log.d("debug", "posState-" + "-"
								+ (posState == null ? null : "****"));
						Log.d("debug", "posPin-" + "-"
								+ (posPin == null ? null : "****"));
						Log.d("debug", "agentUidai-" + "-"
								+ (agentUidai == null ? null : "****"));
						Log.d("debug", "connType-" + "-"
								+ connType);
						// Each row replaces the previous object, which is why the last row is the
						// one returned.
						sqlRetailer = new RetailerRegister();
						sqlRetailer
								.setRetailerNum(retailerNum);
						sqlRetailer.setOtp(opt);
						sqlRetailer.setPosName(posName);
						sqlRetailer.setPosCode(posCode);
						sqlRetailer.setPosAdd1(posAdd1);
						sqlRetailer.setPosAdd2(posAdd2);
						sqlRetailer.setPosAdd3(posAdd3);
						sqlRetailer.setVtc(posVtc);
						sqlRetailer.setState(posState);
						sqlRetailer.setPin(posPin);
						sqlRetailer.setUidai(agentUidai);
						sqlRetailer.setConnType(connType);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
			sqlRetailer = new RetailerRegister();
			sqlRetailer.setResponse(e.getLocalizedMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null){
				db.close();
			}
		}
		return sqlRetailer;
	}

	/**
	 * Starts true and turns false only when getUser returns null, that is, for an empty table; a
	 * read that fails still yields a non-null object and so reports true.
	 */
	public boolean isRetailerExist() {
		boolean isExist = true;
		try {
			RetailerRegister retailer = getUser();
			if (null == retailer) {
				isExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;

	}

	/**
	 * Removes every retailer row, after which isRetailerExist reports false until addRetailer runs
	 * again.
	 */
	public void deleteRecord() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_RETAILER, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
		}
	}

	// ///////////////****** All methods for notification table ******////////////////

	public String addNotification(Notification notification) {
		// The notification table has no key, so adding the same notification twice stores two
		// rows.
		SQLiteDatabase db = null;
		String response = "success";
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(NOTIFICATION_TITLE, notification.getTitle());
			values.put(NOTIFICATION_DES, notification.getDescription());
			values.put(NOTIFICATION_GENDATE, notification.getGenDate());
			values.put(NOTIFICATION_EXPDATE, notification.getExpiryDate());
			values.put(NOTIFICATION_TYPE, notification.getType());

			// Inserting Row
			db.insert(TABLE_NOTIFICATION, null, values);

		} catch (Exception e) {
			response = e.getLocalizedMessage();
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return response;
	}

	public ArrayList<Notification> getNotification() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Replaced by an empty list before the query runs, so an empty table gives an empty list
		// rather than null.
		ArrayList<Notification> notificationList = null;
		Notification notification=null;
		
		try {
			db = this.getReadableDatabase();
			notificationList = new ArrayList<Notification>();
			if (null != db) {
				// Sorted on the generation column in descending order, so stored values 200, 500
				// and 300 come back as 500, 300, 200.
				cursor = db.query(TABLE_NOTIFICATION, null, null, null, null,
						null, NOTIFICATION_GENDATE +" DESC", null);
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
						String notTitle = cursor.getString(cursor
								.getColumnIndex(NOTIFICATION_TITLE));
						String notDes = cursor.getString(cursor
								.getColumnIndex(NOTIFICATION_DES));
						Long notGenDate = cursor.getLong(cursor
								.getColumnIndex(NOTIFICATION_GENDATE));
						Long notExpDate = cursor.getLong(cursor
								.getColumnIndex(NOTIFICATION_EXPDATE));
						String notTyp = cursor.getString(cursor
								.getColumnIndex(NOTIFICATION_TYPE));

						Log.d("debug", "notTitle-" + "-"
								+ notTitle);
						Log.d("debug", "notDes-" + "-"
								+ notDes);
						Log.d("debug", "notGenDate-" + "-"
								+ notGenDate.toString());
						Log.d("debug", "notExpDate-" + "-"
								+ notExpDate.toString());
						Log.d("debug", "notTyp-" + "-"
								+ notTyp);
						notification=new Notification();
						notification.setTitle(notTitle);
						notification.setDescription(notDes);
						notification.setGenDate(notGenDate);
						notification.setExpiryDate(notExpDate);
						notification.setType(notTyp);
						// Every row is added as its own object, so all rows are returned, unlike
						// getUser, which keeps only one.
						notificationList.add(notification);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
			// On failure any rows already read are dropped, and the list becomes a single entry
			// that carries only the error message.
			notificationList = new ArrayList<Notification>();
			notification=new Notification();
			notification.setResponse(e.getLocalizedMessage());
			notificationList.add(notification);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null){
				db.close();
			}
		}
		return notificationList;
	}

	/**
	 * Returns false only for a null or empty list; after an error getNotification returns a
	 * one-entry list, so a failed read counts as available.
	 */
	public boolean isNotiifcationAvailable() {
		boolean isExist = true;
		try {
			ArrayList<Notification> notificationList = getNotification();
			if ((null == notificationList) || (notificationList.size() == 0)) {
				isExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;

	}

	/**
	 * Deletes all notifications from the table whose expiry date is
	 * earlier than the given current date.
	 */
	 
	public void deleteNotification(Long currentDate) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The comparison is strict, so with currentDate 1000 a row whose expiry is 999 is
			// removed and a row at exactly 1000 stays.
			String whereClause=NOTIFICATION_EXPDATE+"<"+currentDate; // all notifications that have expiry date less than current time will be deleted
			db.delete(TABLE_NOTIFICATION, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
		}
	}
	// delete notification Table
	public void deleteNotificationRecord() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_NOTIFICATION, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", e.getLocalizedMessage());
		}
	}

}
