package com.tordeza.merchantapp.shang.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The company's stored details, kept in the app's default preferences under each getter's name
 * less "get"; a missing value reads as "".
 */
public class CompanyDetail {
    private final SharedPreferences preferences;

    public CompanyDetail(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Read from the preferences on every call, not cached, so a value stored after construction is
     * seen.
     */
    public String getThemeBackground() {
        return preferences.getString("ThemeBackground", "");
    }

    public String getSchedule() {
        return preferences.getString("Schedule", "");
    }

    public String getScheduleTimeArray() {
        return preferences.getString("ScheduleTimeArray", "");
    }
}
