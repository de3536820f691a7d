/*
 * Keeps two independent boolean flags in the app-private preferences file "is_simswap". One is the
 * local sim swap flag under key IS_SIMSWAP, set by setTrueSimSwap and cleared by resetSimSwap; the
 * other is the server tag under key SIMSWAP. Both read as false until written. Writes commit
 * synchronously, and any exception is printed and swallowed, leaving the stored value as it was.
 */
package com.draravex.oneact.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SimSwapHelper {
    private SharedPreferences sharedPref;
    private Context context;

    public static final String IS_SIMSWAP = "is_simswap";
    public static final String SIMSWAP = "simswap";


    public SimSwapHelper(Context context) {
        this.context = context;
        sharedPref = context.getSharedPreferences(IS_SIMSWAP, Context.MODE_PRIVATE);
    }

    public boolean getValueIsSimSwap() {
        boolean isverify = sharedPref.getBoolean(IS_SIMSWAP, false);
        return isverify;
    }

    public void setTrueSimSwap() {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(IS_SIMSWAP, true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Sim Swap Server
    public void setSimSwapServerTag(boolean isSimSwap) {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(SIMSWAP, isSimSwap);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getSimSwapServerTag() {
        boolean isverify = sharedPref.getBoolean(SIMSWAP, false);
        return isverify;
    }

    /**
     * Only the local flag is cleared; the server tag under SIMSWAP keeps its last value.
     */
    public void resetSimSwap() {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(IS_SIMSWAP, false);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
