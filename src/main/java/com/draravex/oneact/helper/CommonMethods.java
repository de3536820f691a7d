/*
 * Helpers shared by screens: decrypting a registered device's stored key, hashing text, and
 * tracking the time between logins. getStartekDeviceKey reads a JSON device list from shared
 * preferences and passes the first entry's key to getPassword, which Base64-decodes and
 * DESede-decrypts it before bytes2String turns the bytes into text. CheckOTPDaysValidaity reads
 * the previous timestamp with getLastLogin, overwrites it through SavelastLogin, and compares the
 * two. Every preference access goes through the Context given to the constructor.
 */
package com.draravex.oneact.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.draravex.oneact.R;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonMethods {

    private Context context;
    /**
     * Preference file for the last-login timestamp; getLastLogin and SavelastLogin both open this
     * same file.
     */
    private String PREFS_NAME = "Last_login";
    private String LastLogin;

    // decrypts the stored key of a registered Startek device
    public String getStartekDeviceKey() {
        String encriptedKetData = null;
        // The empty default is not valid JSON, so with no stored list the JSONArray constructor
        // throws and the method ends in the catch, returning null.
        String deviceString = context
                .getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE)
                .getString("regdeviceList", "");
        try {
            JSONArray deviceArray = new JSONArray(deviceString);
            // Only the first registered device is examined; later entries are ignored.
            JSONObject deviceData = deviceArray.getJSONObject(0);
            String tempVid = deviceData.getString("vid");
            String tempPid = deviceData.getString("pid");
            // Any other vid/pid pair leaves the result null without showing an error.
            if (tempVid.equals("3018") && tempPid.equals("33317")) {
                String encrypted = getPassword(deviceData.getJSONArray("key")
                        .getString(0));
                encriptedKetData = String.valueOf(encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.CommonException), Toast.LENGTH_LONG).show();
        }
        return encriptedKetData;

    }


    public String getPassword(String _encrString) {
        String encriptedKetData = "";
        String encrypted = _encrString;
        // Blank input is rejected up front instead of being decoded to an empty array.
        if (encrypted == null || encrypted.trim().length() <= 0) {
            throw new IllegalArgumentException(
                    "encrypted string was null or empty");
        }

        String encryptionScheme = "DESede";
        String encryptionKey = "YOUR_24_BYTE_DESEDE_KEY_";
        String UNICODE_FORMAT = "UTF8";
        try {
            // Uses the UTF-8 bytes of the key text; DESedeKeySpec needs at least 24 bytes,
            // otherwise it throws InvalidKeyException.
            byte[] rawKey = encryptionKey.getBytes(UNICODE_FORMAT);
            KeySpec keySpec = new DESedeKeySpec(rawKey);
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(encryptionScheme);
            Cipher cipher = Cipher.getInstance(encryptionScheme);
            SecretKey key = keyFactory.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] cleartext = Base64.decode(encrypted,
                    Base64.DEFAULT);
            byte[] ciphertext = cipher.doFinal(cleartext);
            encriptedKetData = bytes2String(ciphertext);
            return encriptedKetData;
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeySpecException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (IOException e) {
        }
        // Reached only when a checked exception was swallowed above, including the
        // UnsupportedEncodingException (an IOException) that getBytes can throw, so callers get an
        // empty string.
        return encriptedKetData;
    }

    /**
     * Casts each byte straight to a char, so ASCII bytes map to themselves (0x41 becomes 'A')
     * while bytes of 0x80 and above sign-extend, e.g. 0xC3 becomes U+FFC3; no charset decoding is
     * done.
     */
    private String bytes2String(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            stringBuffer.append((char) bytes[i]);
        }
        return stringBuffer.toString();
    }

    public CommonMethods(Context _context) {
        context = _context;
    }


    /**
     * Hashes the UTF-8 bytes and returns the 32-byte digest as unwrapped Base64, always 44
     * characters; a null argument or any digest error is rethrown as a RuntimeException.
     */
    public String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            return convertToBase64(hash);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * NO_WRAP keeps the result on one line with no trailing newline; on failure an empty string is
     * returned.
     */
    private String convertToBase64(byte[] hash) {
        String encStr = "";
        try {
            encStr = Base64.encodeToString(hash,
                    Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encStr;
    }

    /**
     * Returns true only when more than seven days passed since the previous call. Example: a
     * stored time eight days back gives diff 691200000, above 604800000, so true; exactly seven
     * days is not greater and gives false.
     */
    public boolean CheckOTPDaysValidaity() {
        boolean status = false;
        try {
            // seven days in milliseconds
            long TimeValidity = 604800000L;
            String LastString = getLastLogin();
            Calendar current = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String currentString = simpleDateFormat.format(current.getTime());
            // The current time is saved before comparing, so every call restarts the window even
            // when it reports expiry.
            SavelastLogin(currentString);

            // On the first run no timestamp exists, so the current time is used and diff becomes
            // zero, giving false.
            if (LastString.equals("dummy")) {
                LastString = currentString;
            }

            Date date = null;
            try {
                date = simpleDateFormat.parse(LastString);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.CommonException), Toast.LENGTH_LONG).show();
            }

            Calendar last = Calendar.getInstance();
            // An unparsable stored value falls back to now, which likewise yields a near-zero diff
            // and false.
            if (date == null) {
                date = last.getTime();
            }
            last.setTime(date);


            long lastms = last.getTimeInMillis();
            long currentms = current.getTimeInMillis();


            long diff = currentms - lastms;


            if (diff > TimeValidity) {
                status = true;
            } else {
                status = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure reports not expired.
            return false;
        }
        return status;
    }

    /**
     * commit writes synchronously; its success flag is ignored and exceptions are only logged.
     */
    public void SavelastLogin(String currentlogin) {
        try {

            SharedPreferences sharedPref = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(LastLogin, currentlogin);
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the marker "dummy" when nothing has been saved yet, which CheckOTPDaysValidaity
     * treats as the first run.
     */
    public String getLastLogin() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        String date = sharedPref.getString(LastLogin, "dummy");

        return date;
    }
}
