/*
 * Counts launches and total use for one mode, stored in the default SharedPreferences under keys
 * built from the mode name plus a suffix. load reads the stored values once and counts the current
 * launch. save writes the count, and the stored total plus tracker.elapsedSeconds(). The
 * preferences and their editor are static, created on first use and shared by all instances.
 */
package org.calmetix.scalar;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import util.AppLogger;

class UsageCounter {

    static String logTag = AppLogger.tagFor(UsageCounter.class.getSimpleName());
    
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor prefsEditor = null;
    
    void load(BaseDrawerActivity act) {

        if (act == null) {
            return;
        }
        initPreferences(act);

        // -1 marks values not yet read, so only the first load on an instance increments the
        // count: a stored count of 4 becomes 5.
        if (launchCount < 0) { //not set yet
            launchCount = prefs.getLong(countKey, 0);
            launchCount++; //this launch
            totalUsage = prefs.getLong(totalKey, 0);
        }
    }

    boolean isEnabled() {
        return tracker == null ? false : tracker.isActive();
    }

    void save(BaseDrawerActivity activity) {
        if (activity == null) {
            return;
        }
        initPreferences(activity);

        if (prefsEditor == null) {
            return;
        }

        // Nothing is written before load has run, since launchCount is still -1; a stored total of
        // 120 with 30 elapsed seconds saves 150.
        if (launchCount > 0) {
            prefsEditor.putLong(countKey, launchCount);
            prefsEditor.putLong(totalKey, totalUsage + tracker.elapsedSeconds());
            prefsEditor.apply();
        }
    }

    UsageCounter(int index) {
        this.index = index;
        keyPrefix = ModeNames.nameFor(this.index);
        countKey = keyPrefix + PrefKeys.countSuffix;
        totalKey = keyPrefix + PrefKeys.totalSuffix;
        tracker = new ElapsedTimer();
    }

    private void initPreferences(BaseDrawerActivity activity) {

        if (prefs == null) {
            if (activity == null) {
                return;
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        }
        if (prefsEditor == null) {
            if (activity == null) {
                return;
            }
            prefsEditor = prefs.edit();
        }
    }

    int index;
    int count = 0;
    String keyPrefix;
    String countKey;
    String totalKey;
    long launchCount = -1;
    long totalUsage = -1;
    ElapsedTimer tracker;
}
