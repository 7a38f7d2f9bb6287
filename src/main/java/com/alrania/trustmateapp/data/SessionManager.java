/*
 * Wraps one private SharedPreferences file so every part of the app reads and writes session state
 * through the same keys. Each setter and clear method saves with apply. apply updates the
 * in-memory map at once and writes to disk later, so a getter called right after in the same
 * process already sees the change. getUser builds a UserProfile from four separate keys, and any
 * of them is null when it was never saved. The public key constants let tests and other code edit
 * the same file directly.
 */
package com.alrania.trustmateapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrania.trustmateapp.data.api.UserProfile;

/**
 * The app's one SharedPreferences store: the signed-in user, the couple id, the outgoing request
 * (requestTo), the incoming request (requestFrom), the request-check-failed flag, the user's status
 * and the address of the couple API.
 */
public class SessionManager {

    public static final String PREF_NAME = "TrustMate";
    public static final String KEY_NAME = "name";
    public static final String KEY_MATE_ID = "mate_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_STATUS = "status";
    public static final String KEY_API_URL = "api_url";
    private static final String KEY_COUPLE_ID = "couple_id";
    private static final String KEY_REQUEST_TO = "request_to";
    private static final String KEY_REQUEST_FROM = "request_from";
    public static final String KEY_REQUEST_CHECK_FAILED = "request_check_failed";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public UserProfile getUser() {
        return new UserProfile(prefs.getString(KEY_NAME, null), prefs.getString(KEY_MATE_ID, null),
                prefs.getString(KEY_SESSION_ID, null), prefs.getString(KEY_STATUS, null));
    }

    /**
     * The base URL both Retrofit clients use.
     */
    public String getApiUrl() {
        // The built-in address is used only while no api_url is stored, so writing KEY_API_URL
        // into this file redirects the clients to another server.
        return prefs.getString(KEY_API_URL, "https://api.coupleapp.example");
    }

    public void saveStatus(String status) {
        prefs.edit().putString(KEY_STATUS, status).apply();
    }

    /**
     * Removing the key, rather than writing a value, makes getUser report a null status again.
     */
    public void clearStatus() {
        prefs.edit().remove(KEY_STATUS).apply();
    }

    public String getCoupleId() {
        return prefs.getString(KEY_COUPLE_ID, null);
    }

    public void setCoupleId(String coupleId) {
        prefs.edit().putString(KEY_COUPLE_ID, coupleId).apply();
    }

    public void clearCoupleId() {
        prefs.edit().remove(KEY_COUPLE_ID).apply();
    }

    public String getRequestTo() {
        return prefs.getString(KEY_REQUEST_TO, null);
    }

    public void setRequestTo(String mateId) {
        prefs.edit().putString(KEY_REQUEST_TO, mateId).apply();
    }

    public void clearRequestTo() {
        prefs.edit().remove(KEY_REQUEST_TO).apply();
    }

    public String getRequestFrom() {
        return prefs.getString(KEY_REQUEST_FROM, null);
    }

    public void setRequestFrom(String mateId) {
        prefs.edit().putString(KEY_REQUEST_FROM, mateId).apply();
    }

    public void clearRequestFrom() {
        prefs.edit().remove(KEY_REQUEST_FROM).apply();
    }

    /**
     * Stored as a boolean under a public key, and this class has no getter for it; readers open
     * the preferences file directly.
     */
    public void setRequestCheckFailed(boolean failed) {
        prefs.edit().putBoolean(KEY_REQUEST_CHECK_FAILED, failed).apply();
    }
}
