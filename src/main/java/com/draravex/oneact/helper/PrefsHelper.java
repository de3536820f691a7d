package com.draravex.oneact.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags (is_for_rd_service, is_for_sim_swap, is_user_first_time) in one preferences
 * file, which logout clears.
 */
public class PrefsHelper {

	private static final String PREF_NAME = "oneact_prefs";

	private SharedPreferences pref;

	public PrefsHelper(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void savePref(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public Boolean getPref(String key, Boolean defaultValue) {
		return pref.getBoolean(key, defaultValue);
	}

	public boolean isPrefExists(String key) {
		return pref.contains(key);
	}

	public void clearAllPref() {
		pref.edit().clear().commit();
	}
}
