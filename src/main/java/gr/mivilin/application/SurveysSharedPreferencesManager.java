/*
 * Each getter reads one key and returns a fixed default when the key is missing. Onboarding state
 * is one comma-separated string of screen numbers under ONBOARDING_FINISHED.
 * getOnboardingFinishedScreens parses it into a map, and setOnboardingFinishedScreens reads that
 * map, changes one entry and writes the whole string back.
 */
package gr.mivilin.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.collection.ArrayMap;

import gr.mivilin.managers.TapTarget.ITapTargetSharedPreferences;

/**
 * Reads the preferences of the context it is given: the host app's package context for the
 * database and web-service settings, this app's context for the onboarding state.
 */
public class SurveysSharedPreferencesManager implements ITapTargetSharedPreferences {

    private final SharedPreferences preferences;

    public SurveysSharedPreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getFullDatabasePath() {
        return preferences.getString("DatabasePath", "");
    }

    public String getDatabaseName() {
        return preferences.getString("DatabaseName", "");
    }

    public boolean getLockScreenOrientation() {
        return preferences.getBoolean("LockScreenOrientation", false);
    }

    public int getApplicationMode() {
        return preferences.getInt("ApplicationMode", 2);
    }

    public int getSyncCompanyID() {
        return preferences.getInt("SyncCompanyID", 0);
    }

    public String getSyncPassword() {
        return preferences.getString("SyncPassword", "");
    }

    public String getURL() {
        return preferences.getString("URL", "");
    }

    public String getSyncUsername() {
        return preferences.getString("SyncUsername", "");
    }

    public boolean getDebugFileEnabled() {
        return preferences.getBoolean("DebugFileEnabled", false);
    }

    public String getDateTimeFormat() {
        return preferences.getString("DateTimeFormat", "dd/MM/yyyy HH:mm");
    }

    public String getSelectedLanguage() {
        return preferences.getString("SelectedLanguage", "");
    }

    @Override
    public ArrayMap<Integer, Boolean> getOnboardingFinishedScreens() {
        ArrayMap<Integer, Boolean> screens = new ArrayMap<>();
        // For "3,7," split gives "3" and "7" because trailing empty parts are dropped. A missing
        // key gives one empty part, which is skipped. A part that is not a number throws
        // NumberFormatException.
        for (String screen : preferences.getString(ONBOARDING_FINISHED, "").split(",")) {
            if (!screen.isEmpty()) {
                screens.put(Integer.valueOf(screen), true);
            }
        }
        return screens;
    }

    @Override
    public boolean setOnboardingFinishedScreens(int sharedPref, Boolean hastRun) {
        ArrayMap<Integer, Boolean> screens = getOnboardingFinishedScreens();
        // Putting an existing key again changes nothing, and removing an absent one does nothing,
        // so repeated calls give the same stored value.
        if (hastRun) {
            screens.put(sharedPref, true);
        } else {
            screens.remove(sharedPref);
        }
        StringBuilder stored = new StringBuilder();
        for (Integer screen : screens.keySet()) {
            // Every number gets a trailing comma; for example, screens 3 and 7 become "3,7,",
            // which the parser above reads back.
            stored.append(screen).append(',');
        }
        // commit writes synchronously, and its success is what the method returns.
        return preferences.edit().putString(ONBOARDING_FINISHED, stored.toString()).commit();
    }
}
