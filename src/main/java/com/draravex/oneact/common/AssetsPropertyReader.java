package com.draravex.oneact.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets.
 */
public class AssetsPropertyReader {

	private Context context;

	public AssetsPropertyReader(Context context) {
		this.context = context;
	}

	/** Returns the properties of the named asset, empty when it can't be read. */
	public Properties getProperties(String fileName) {
		Properties properties = new Properties();
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			properties.load(inputStream);
			inputStream.close();
		} catch (Exception e) {
			Log.e("AssetsPropertyReader", "cannot read " + fileName, e);
		}
		return properties;
	}
}
