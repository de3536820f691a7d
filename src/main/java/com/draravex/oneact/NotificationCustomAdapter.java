/*
 * Supplies one row per stored Notification to the ListView in NotificationActivity. getView reuses
 * the recycled row when one is given, fills title, description, type and a 1-based serial number,
 * and turns the generation time into a relative label through checkdays. The list is the one
 * passed in at construction and is not reloaded here.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.entity.Notification;
import com.draravex.oneact.helper.RegisterDbHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class NotificationCustomAdapter extends BaseAdapter implements ListAdapter {

	private ArrayList<Notification> list = new ArrayList<Notification>();
	private Context context;
	private Activity activity;
	AssetsPropertyReader assetsPropertyReader;

	Properties properties;
	RegisterDbHelper registerDBHelper;
	Notification notification;
	int deletedPosition;

	public NotificationCustomAdapter(ArrayList<Notification> list, Context context, Activity activity) {
		this.list = list;
		this.context = context;
		this.activity = activity;
	}

	public int getDeletedPosition() {
		return deletedPosition;
	}

	public void setDeletedPosition(int deletedPosition) {
		this.deletedPosition = deletedPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the row root's layout parameters are not resolved
			// against the list.
			view = inflater.inflate(R.layout.notification_item, null);
		}

		notification = new Notification();
		notification = list.get(position);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView des = (TextView) view.findViewById(R.id.description);
		TextView genDate = (TextView) view.findViewById(R.id.date);
		TextView type = (TextView) view.findViewById(R.id.notificationHeading);
		TextView serialNo =(TextView)view.findViewById(R.id.serialNo);
		
		
		title.setText(notification.getTitle());
		des.setText(notification.getDescription());
		
		// The generation time must be non-null; its text is parsed back to epoch milliseconds.
		Long value = Long.parseLong(notification.getGenDate().toString());

		String displayValue = checkdays(value);

		genDate.setText(displayValue);
		type.setText(notification.getType());
		// Position 0 shows "1.".
		serialNo.setText((position+1)+".");
		
		return view;
	}

	/**
	 * Under 24 hours old and on today's date shows the time only; under 24 hours but on an earlier
	 * date shows "yesterday at" plus the time; otherwise the full date and time. Generated at
	 * 22:00 and viewed at 08:00 the next morning: diff is 10 hours, noDays 0, dates differ, so
	 * "yesterday at 22:00:00". Viewed 30 hours after generation: 30 / 24 gives noDays 1, so the
	 * full date is shown.
	 */
	private String checkdays(Long value) {

		Date genDate = new Date(value);
		
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
		String dateText = df2.format(genDate).toUpperCase();
		
		// Getting Current Date
		Date myDate = new Date();
		DateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		String currentString = simpleDateFormat.format(myDate).toUpperCase();
		
		// 86,400,000 milliseconds.
		long oneDay = 24 * 60 * 60 * 1000;

		long diff = (myDate.getTime() - genDate.getTime());

		// Integer division rounds down, so 23 hours 59 minutes gives 0 days. A future date gives a
		// negative value once it is a day or more ahead, and then shows the full date.
		long noDays = diff / oneDay;
		Log.d("DEBUG", String.valueOf(diff));

		String dateTimeText;

		if (noDays == 0)
		{	Date genTime = new Date(value);
			String timeText =new SimpleDateFormat("HH:mm:ss").format(genTime).toUpperCase();
			if(dateText.equals(currentString))
				dateTimeText = timeText.toString();
			else
				dateTimeText = "yesterday at " + timeText.toString();
		}
		else {
			
			Date returnDate = new Date(value);
			
			SimpleDateFormat df3 = new SimpleDateFormat("dd-MMM-yyyy");
			SimpleDateFormat df4 = new SimpleDateFormat("HH:mm:ss");
			String retnDateText = df3.format(returnDate).toUpperCase();
			String retnTimeText = df4.format(returnDate);
			
			dateTimeText = retnDateText + " at " + retnTimeText;
		}
		return dateTimeText;
	}

}
