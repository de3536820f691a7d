package com.draravex.oneact.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Fetches a URL given as params[0] and passes the whole response body to the callback as one
 * string.
 */
public class VersionManager extends AsyncTask<Object, Void, Object> {

	private AsyncTaskCompleteListener<Object> callback;

	public VersionManager(AsyncTaskCompleteListener<Object> callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			Log.d("DEBUG", "result ::" + result);
			if (this.callback != null) {
				String.valueOf(result);
				this.callback.onTaskComplete(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error", "Exception ::" + e);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		String dataEncodedString;
		try {
			Log.d("Error", "url ::" + (String) params[0]);
			dataEncodedString = checkVersion((String) params[0]);
		} catch (Exception e) {
			Log.e("error", e.getLocalizedMessage());
			// The same text checkVersion returns on failure, so callers can test a single sentinel
			// value.
			dataEncodedString = "HTML URL Server Error";
			e.printStackTrace();
			Log.d("Error", "Exception ::" + e);
		}
		return dataEncodedString;
	}

	public String checkVersion(String url) {
		String line = "";
		try {
			// Create a URL for the desired page
			URL myUrl = new URL(url);
			// Read all the text returned by the server
			BufferedReader in = new BufferedReader(new InputStreamReader(
					myUrl.openStream()));
			String str;
			try {
				// Lines are joined with no separator, so a multi-line response "1.2\n3" arrives as
				// "1.23".
				while ((str = in.readLine()) != null) {
					// str is one line of text; readLine() strips the newline
					// character(s)
					line += str;
				}
			} finally {
				// Runs even if readLine throws, so the stream is always closed.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			line = "HTML URL Server Error";
			Log.d("Error", "Exception ::" + e);
		}
		return line;
	}
}
