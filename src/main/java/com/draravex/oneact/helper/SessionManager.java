/*
 * Stores and reads string values for one session in the app-private shared preferences file
 * "Onact": a spinner selection type, a retailer role and five sim swap fields. The constructor
 * opens the file and one editor that every setter reuses. Each setter puts its values and commits
 * them synchronously. Each getter builds a new map keyed by the public key constants, holding null
 * for any value never stored. Both clearing methods wipe the whole file, not only the session
 * keys.
 */
package com.draravex.oneact.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "Onact";

    private static final String IS_LOGIN = "IsLoggedIn";

    // All Shared Preferences Keys
    public static final String SELECTION_TYPE = "selection_typ";


    // All Shared Preferences Keys for Sim Swap
    public static final String RETAILER_ROLE = "retailer_role";
    public static final String CUSTOMER_MOBILE_NO = "customer_mobile_no";
    public static final String REASON_FOR_SIMSWAP = "reason_for_sim_swap";
    public static final String OLD_SIM_NO = "old_sim_no";
    public static final String NEW_SIM_NO = "new_sim_no";
    public static final String AADHAR_NO = "aadar_no";

    public static final String KEY_NAME = "name";


    // Constructor
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of the object and shared by every setter; each setter
        // commits before returning, so no change stays pending between calls.
        editor = pref.edit();
    }

    public void setSelectionSpinnerData(String type) {

        editor.putString(SELECTION_TYPE, type);

        editor.commit();
    }

    public HashMap<String, String> getSelectionSpinnerData() {
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(SELECTION_TYPE, pref.getString(SELECTION_TYPE, null));

        return user;
    }

    /**
     * The parameters take the new SIM before the old SIM; all five values go out in one commit, so
     * they are written together.
     */
    public void setSimSwapData(String custMobileNo, String reasonForSimSwap, String newSimNo, String oldSimNo, String aadarNo) {

        editor.putString(CUSTOMER_MOBILE_NO, custMobileNo);
        editor.putString(REASON_FOR_SIMSWAP, reasonForSimSwap);
        editor.putString(NEW_SIM_NO, newSimNo);
        editor.putString(OLD_SIM_NO, oldSimNo);
        editor.putString(AADHAR_NO, aadarNo);

        editor.commit();
    }

    public HashMap<String, String> getSimSwapData() {
        HashMap<String, String> simSwapData = new HashMap<String, String>();

        simSwapData.put(CUSTOMER_MOBILE_NO, pref.getString(CUSTOMER_MOBILE_NO, null));
        simSwapData.put(REASON_FOR_SIMSWAP, pref.getString(REASON_FOR_SIMSWAP, null));
        simSwapData.put(NEW_SIM_NO, pref.getString(NEW_SIM_NO, null));
        simSwapData.put(OLD_SIM_NO, pref.getString(OLD_SIM_NO, null));
        simSwapData.put(AADHAR_NO, pref.getString(AADHAR_NO, null));

        return simSwapData;
    }


    public void setRetailerRoleData(String role) {

        editor.putString(RETAILER_ROLE, role);

        editor.commit();
    }

    public HashMap<String, String> getRetailerRoleData() {
        HashMap<String, String> simSwapData = new HashMap<String, String>();


        simSwapData.put(RETAILER_ROLE, pref.getString(RETAILER_ROLE, null));

        return simSwapData;
    }

    /**
     * clear() drops every key in the file at commit, so SELECTION_TYPE and all other stored values
     * are removed, the same result as logoutUser.
     */
    public void clearPreferencesSession() {
        editor.remove(SELECTION_TYPE);
        editor.clear();
        editor.commit();
    }

    /**
     * Clear session details
     */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }
}
