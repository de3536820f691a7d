package com.draravex.oneact.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * One location fix from Android's LocationManager: the last known location of the GPS or the
 * network provider, whichever is enabled.
 */
public class GPSTracker {

	private final Context context;
	private boolean canGetLocation;
	private double latitude, longitude;

	public GPSTracker(Context context) {
		this.context = context;
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						break;
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Asks the user to turn location on in the settings. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context).setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
