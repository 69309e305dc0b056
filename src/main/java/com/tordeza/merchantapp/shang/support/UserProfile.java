package com.tordeza.merchantapp.shang.support;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The signed-in user, kept in the app's default preferences; a missing value reads as "".
 */
public class UserProfile {
    /**
     * Read once at construction, so a UserID stored later is not seen by this instance.
     */
    private final String userID;

    public UserProfile(Context context) {
        userID = PreferenceManager.getDefaultSharedPreferences(context).getString("UserID", "");
    }

    public String getUserID() {
        return userID;
    }
}
