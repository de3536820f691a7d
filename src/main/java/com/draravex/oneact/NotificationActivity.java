/*
 * Fetches promotional notifications for the registered retailer, stores them in the local database
 * and shows them in a list. onCreate and the refresh button both call callGetNotification, which
 * posts the retailer number and the last saved refresh time; the reply comes back in
 * onTaskComplete. A successful PROMONOTIFY reply goes to refreshNotificationDB, which inserts
 * three groups of notifications, saves the pending refresh time to SharedPreferences, passes the
 * current time to the delete call and redraws the list through NotificationCustomAdapter.
 * pendingRefresh is the shared state between the request and the stored reply.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.Notification;
import com.draravex.oneact.helper.RegisterDbHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists promotional notifications. The first fetch replaces the local table, later fetches add the
 * server reply to it, and the list is then redrawn from the database.
 */
public class NotificationActivity extends Activity implements AsyncTaskCompleteListener<Object>, View.OnClickListener {
	Context appContext;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	RegisterDbHelper registerDBHelper;
	Notification notification;
	/**
	 * Name of the SharedPreferences file that holds the refresh time.
	 */
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	/**
	 * Key under which the refresh time is written and read; SaveLastRefresh and getLastRefresh use
	 * the same key, which is what links one fetch to the next.
	 */
	String LastNtfRefresh;
	/**
	 * Refresh time captured while the request is built and held until the reply has been stored.
	 */
	String pendingRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(appContext);

		/*
		 * Action Bar Customization
		 */
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);// #ffffff
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		Button homeButton = (Button) findViewById(R.id.home);
		Button refreshButton = (Button) findViewById(R.id.refresh);
		homeButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		// calling notification service
		callGetNotification();

	}

	private void goToHome() {

		Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
		startActivity(posIntent);

	}

	@Override
	public void onTaskComplete(Object result) {
		String resStr = String.valueOf(result);
		Log.d("DEBUG", "resStr::" + resStr);

		try {
			// A null result arrives as "null"; on that or "Server Error" only the toast is shown,
			// and since the list is drawn only from refreshNotificationDB, a screen with no
			// successful reply shows no stored notifications.
			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {
				Toast.makeText(appContext, "Unable to Refresh Notifications", Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsonResult = new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				boolean isSuccess = jsonResult.getBoolean("success");

				// Replies with another service_id or with success false are ignored without a
				// message.
				if ("PROMONOTIFY".equals(calledService) && isSuccess) {
					// getting records from web-service & adding them to local
					// database
					refreshNotificationDB(resStr);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	private void getSqliteNotification() {
		// Does nothing when isNotiifcationAvailable is false; when it is true but the read list is
		// empty, the list view is hidden and the noNotification text is shown.
		if (registerDBHelper.isNotiifcationAvailable()) {
			ArrayList<Notification> notificationList = new ArrayList<Notification>();
			notificationList = registerDBHelper.getNotification();
			ListView listView = (ListView) findViewById(R.id.list);
			TextView txtView = (TextView) findViewById(R.id.noNotification);
			if (notificationList.size() > 0) {
				// Each redraw builds a new adapter over the freshly read list.
				NotificationCustomAdapter adapter = new NotificationCustomAdapter(notificationList, NotificationActivity.this,
						NotificationActivity.this);
				listView.setAdapter(adapter);
			} else {
				listView.setVisibility(View.GONE);
				txtView.setVisibility(View.VISIBLE);

			}

		}
	}

	private void callGetNotification() {
		try {

			String pattern = "ekyc/rest/getnotification";
			JSONObject json = new JSONObject();
			json.put("service_id", "PROMONOTIFY");
			// If reading the retailer fails, the catch shows the generic toast and no request is
			// sent.
			json.put("r_msisdn", registerDBHelper.getUser().getRetailerNum());
			// Empty on the first fetch because nothing is saved yet, and refreshNotificationDB
			// checks the same value to decide whether to clear the table first.
			json.put("last_modified_date", getLastRefresh());

			// noting Refresh date
			Date myDate = new Date();
			// Same pattern and English locale that converDatetoLong parses, so the saved text can
			// be read back the same way.
			DateFormat dateform = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			String currentRefresh = dateform.format(myDate).toUpperCase();
			// Saved only after a successful reply has been stored, so a failed or offline request
			// leaves the stored refresh time as it is.
			pendingRefresh = currentRefresh;

			// Checking for Internet
			NetworkConnectionManager connectionManager = new NetworkConnectionManager(appContext);
			if (connectionManager.checkInternetConenction()) {
				// With no connection only a toast is shown; pendingRefresh stays set but is not
				// saved, and the next request overwrites it.
				new NetworkConnectionManager(NotificationActivity.this, NotificationActivity.this)
						.execute((properties.getProperty("urlhttp") + pattern), json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	private void refreshNotificationDB(String resStr) {

		try {

			// Deleting Previous Notification when the full list was requested
			if ("".equals(getLastRefresh())) {
				deleteAllNotification();
			}
			// Creating JSON Object from WebResponse
			JSONObject jsonObject = new JSONObject(resStr);
			// adding pan-india Notifications
			JSONArray panIndia = jsonObject.getJSONArray("panindia_notifications");

			// getJSONArray throws if any of the three arrays is missing; the catch then skips
			// saving the refresh time and the redraw, while rows already inserted stay in the
			// table.
			for (int i = 0; i < panIndia.length(); i++) {
				// creating Notification from Web-Service
				JSONObject panNotificationObject = new JSONObject(panIndia.getString(i));
				// Each element's text is parsed again as an object; heading, text, active_dt and
				// expiry_dt are required, and both dates go through converDatetoLong, so an
				// unparseable date is stored as null.
				Notification notification = new Notification();
				notification.setTitle(panNotificationObject.getString("heading"));
				notification.setDescription(panNotificationObject.getString("text"));
				notification.setGenDate(converDatetoLong(panNotificationObject.getString("active_dt")));
				notification.setExpiryDate(converDatetoLong(panNotificationObject.getString("expiry_dt")));
				notification.setType("Pan India Notification");

				// adding into Local DB
				registerDBHelper.addNotification(notification);
			}

			// adding circle specific Notifications

			JSONArray circle = jsonObject.getJSONArray("circle_notifications");
			// Same mapping as the pan-India loop; only the type label differs.
			for (int i = 0; i < circle.length(); i++) {
				// creating Notification from Web-Service
				JSONObject circleNotificationObject = new JSONObject(circle.getString(i));
				Notification notification = new Notification();
				notification.setTitle(circleNotificationObject.getString("heading"));
				notification.setDescription(circleNotificationObject.getString("text"));
				notification.setGenDate(converDatetoLong(circleNotificationObject.getString("active_dt")));
				notification.setExpiryDate(converDatetoLong(circleNotificationObject.getString("expiry_dt")));
				notification.setType("Circle Specific Notification");

				// adding into Local DB
				registerDBHelper.addNotification(notification);
			}

			// adding retailer specific Notifications

			JSONArray retailerNotification = jsonObject.getJSONArray("retailer_notifications");
			// Same mapping again, labelled as retailer specific.
			for (int i = 0; i < retailerNotification.length(); i++) {
				// creating Notification from Web-Service
				JSONObject retailerNotificationObject = new JSONObject(retailerNotification.getString(i));
				Notification notification = new Notification();
				notification.setTitle(retailerNotificationObject.getString("heading"));
				notification.setDescription(retailerNotificationObject.getString("text"));
				notification.setGenDate(converDatetoLong(retailerNotificationObject.getString("active_dt")));
				notification.setExpiryDate(converDatetoLong(retailerNotificationObject.getString("expiry_dt")));
				notification.setType("Retailer Specific Notification");

				// adding into Local DB
				registerDBHelper.addNotification(notification);
			}

			// saving Refresh date once the whole reply is stored
			SaveLastRefresh(pendingRefresh);
			// Runs after the inserts so the rows just added are also passed through the time-based
			// delete, then the list is redrawn from the database rather than from the reply.
			deleteExpNotification();
			getSqliteNotification();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void SaveLastRefresh(String currentRefresh) {
		try {

			SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			// commit writes synchronously, so the new time is in place before the next
			// getLastRefresh call.
			editor.commit(); // commit changes
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLastRefresh() {
		SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
		// Returns "" when nothing was saved, which makes the next fetch a full one.
		String date = sharedPref.getString(LastNtfRefresh, "");
		return date;

	}

	/**
	 * Compares the saved refresh day with today as upper-cased dd-MMM-yyyy text; parse reads only
	 * the date part of the saved text, and the result is false when nothing is saved or parsing
	 * fails.
	 */
	private boolean CheckLastRefresh() {
		boolean isSameDay = false;

		try {
			String LastString = getLastRefresh();

			Date myDate = new Date();
			DateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			String currentString = simpleDateFormat.format(myDate).toUpperCase();
			if (LastString.equals("")) {
				Log.d("DEBUG", "Last Refresh date is not present");
			} else {
				Date LastModifieddate = simpleDateFormat.parse(LastString);
				String lastModifiedString = simpleDateFormat.format(LastModifieddate).toUpperCase();

				Log.d("DEBUG", "lastModifiedString::" + lastModifiedString);
				if (lastModifiedString.compareTo(currentString) == 0) {
					Log.d("DEBUG", "last::Login same" + currentString);
					isSameDay = true;
				} else {
					Log.d("DEBUG", "last::Login different" + currentString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSameDay;
	}

	private void deleteExpNotification() {
		try {

			Date myDate = new Date();
			// Passes the current time in epoch milliseconds, the same unit converDatetoLong
			// produces for stored dates.
			registerDBHelper.deleteNotification(myDate.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteAllNotification() {

		try {
			registerDBHelper.deleteNotificationRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh) {

			callGetNotification();

		} else if (v.getId() == R.id.home) {
			goToHome();
		}
	}

	/**
	 * Parses dd-MMM-yyyy HH:mm:ss English text into epoch milliseconds in the device time zone; on
	 * a parse failure the error is printed and null is returned.
	 */
	private Long converDatetoLong(String getDate) {
		Long dateLong = null;
		try {
			DateFormat dateform = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = dateform.parse(getDate.toUpperCase());
			dateLong = date.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateLong;

	}
}
