package com.vellaza.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in the "session" preferences under "token" and
 * "mobile_number". Both are null for a signed-out user.
 */
public class SessionManager {

    private static final String PREFS_NAME = "session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public String getMobileNumber() {
        return preferences.getString(KEY_MOBILE_NUMBER, null);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
