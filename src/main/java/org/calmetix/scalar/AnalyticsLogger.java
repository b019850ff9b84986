package org.calmetix.scalar;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import util.AppLogger;

/**
 * Builds Firebase Analytics bundles and sends each event under the name screenName + nameEnum.
 * Every entry point returns quietly on null arguments, so callers need not check.
 */
public abstract class AnalyticsLogger {

     // Static log tag used by this class (for logging purpose)
    static String LOG_TAG = AppLogger.tagFor(AnalyticsLogger.class.getSimpleName());

    // Gathers the event data for a plain Activity
    private static Bundle buildActivityBundle(Activity activity, String screenName, String nameEnum) {

        // A null argument gives an empty bundle and leaves every counter untouched.
        if (activity == null) return new Bundle();
        if (screenName == null) return new Bundle();
        if (nameEnum == null) return new Bundle();

        String mappedKey = ValueMapper.lookup(screenName);

        // The global counter rises on every build, even when the send is later dropped because
        // analytics is null. So eventCount counts built events, not delivered ones.
        AppTracker.count++;

        long sessionDuration = AppTracker.getElapsed();
        // totalTime is firstRunTime plus this session's elapsed time, e.g. 5000 + 1200 gives 6200.
        long monthlyDuration = AppTracker.firstRunTime + sessionDuration;

        final Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.userId, AppTracker.userId);
        bundle.putLong(AnalyticsKeys.installCount, AppTracker.installCount);
        bundle.putLong(AnalyticsKeys.sessionTime, sessionDuration);
        bundle.putLong(AnalyticsKeys.totalTime, monthlyDuration);
        bundle.putString(AnalyticsKeys.activityName, activity.getClass().getSimpleName());
        bundle.putString(AnalyticsKeys.screenName, screenName);
        bundle.putString(AnalyticsKeys.eventName, nameEnum);
        bundle.putString(AnalyticsKeys.mappedName, mappedKey);
        bundle.putInt(AnalyticsKeys.eventCount, AppTracker.count);
        return bundle;
    }

    // Gathers the event data for a BaseDrawerActivity, including its usage counters
    private static Bundle buildFirebaseBundle(BaseDrawerActivity drawerActivity, String screenName, String nameEnum) {

        if (drawerActivity == null) return new Bundle();
        if (screenName == null) return new Bundle();
        if (nameEnum == null) return new Bundle();

        String mappedKey = ValueMapper.lookup(screenName);
        UsageCounter state = AppTracker.getStateFor(drawerActivity);

        // Both the per-activity and the global counter rise, feeding activityEventCount and
        // eventCount respectively.
        state.count++;
        AppTracker.count++;

        // The long returned here is reported as activityTime and added to totalUsage. For example,
        // totalUsage 300 plus 40 gives activityTotalTime 340.
        long lastDuration = state.tracker.elapsedSeconds();
        long totalDuration = state.totalUsage + lastDuration;
        long incrementalDuration = AppTracker.getElapsed();
        long monthlyDuration = AppTracker.firstRunTime + incrementalDuration;

        final Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.userId, AppTracker.userId);
        bundle.putLong(AnalyticsKeys.installCount, AppTracker.installCount);
        bundle.putLong(AnalyticsKeys.sessionTime, incrementalDuration);
        bundle.putLong(AnalyticsKeys.totalTime, monthlyDuration);
        // Drawer activities report modeName, not the Java class name used for plain activities.
        bundle.putString(AnalyticsKeys.activityName, drawerActivity.modeName);
        bundle.putLong(AnalyticsKeys.launchCount, state.launchCount);
        bundle.putLong(AnalyticsKeys.activityTime, lastDuration);
        bundle.putLong(AnalyticsKeys.activityTotalTime, totalDuration);
        bundle.putString(AnalyticsKeys.screenName, screenName);
        bundle.putString(AnalyticsKeys.eventName, nameEnum);
        bundle.putString(AnalyticsKeys.mappedName, mappedKey);
        bundle.putInt(AnalyticsKeys.eventCount, AppTracker.count);
        bundle.putInt(AnalyticsKeys.activityEventCount, state.count);
        return bundle;
    }

    // Gathers the event data for an Onboarding view event
    private static Bundle buildOnboardingBundle(OnboardingActivity onboardingActivity, String screenName, String nameEnum) {

        if (onboardingActivity == null) return new Bundle();
        if (screenName == null) return new Bundle();
        if (nameEnum == null) return new Bundle();

        String mappedKey = ValueMapper.lookup(screenName);

        AppTracker.count++;

        long incrementalDuration = AppTracker.getElapsed();
        long monthlyDuration = AppTracker.firstRunTime + incrementalDuration;

        final Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.userId, AppTracker.userId);
        bundle.putLong(AnalyticsKeys.installCount, AppTracker.installCount);
        bundle.putLong(AnalyticsKeys.sessionTime, incrementalDuration);
        bundle.putLong(AnalyticsKeys.totalTime, monthlyDuration);
        // Onboarding reports its own screenName field as the activity name.
        bundle.putString(AnalyticsKeys.activityName, onboardingActivity.screenName);
        bundle.putString(AnalyticsKeys.screenName, screenName);
        bundle.putString(AnalyticsKeys.eventName, nameEnum);
        bundle.putString(AnalyticsKeys.mappedName, mappedKey);
        bundle.putInt(AnalyticsKeys.eventCount, AppTracker.count);
        return bundle;
    }

    // Logs an event for a plain Activity
    public static void logActivityEvent(Activity activity, String screenName, String nameEnum) {

        if (activity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;

        // Gather all the data we want to include
        Bundle params = buildActivityBundle(activity, screenName, nameEnum);

        // Send the event to Firebase
        sendActivityEvent(activity, screenName, nameEnum, params);
    }

    // Maps the event name but sends nothing
    public static void recordEventName(String screenName, String enumTag, String nameEnum) {
        if (screenName == null) return;
        if (enumTag == null) return;
        if (nameEnum == null) return;
        // The mapped value is discarded, and no event reaches Firebase from here.
        ValueMapper.lookup(enumTag);
    }

    // Logs a general screen view event
    public static void logScreenEvent(BaseDrawerActivity drawerActivity, String screenName, String nameEnum) {

        if (drawerActivity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;

        // Gather all the data we want to include
        Bundle params = buildFirebaseBundle(drawerActivity, screenName, nameEnum);

        // Send the event to Firebase
        sendFirebaseEvent(drawerActivity, screenName, nameEnum, params);
    }

    // Logs an event with an integer parameter
    public static void logIntEvent(BaseDrawerActivity drawerActivity, String screenName, String nameEnum, int paramValue) {

        if (drawerActivity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;

        // Start with the base bundle
        Bundle params = buildFirebaseBundle(drawerActivity, screenName, nameEnum);
        // The extra value goes in after the counters have already been bumped by the base bundle.
        params.putInt(AnalyticsKeys.intValue, paramValue);

        // Send the event to Firebase
        sendFirebaseEvent(drawerActivity, screenName, nameEnum, params);
    }

    // Logs an event with a string parameter
    public static void logStringEvent(BaseDrawerActivity drawerActivity, String screenName, String nameEnum, String paramValue) {

        if (drawerActivity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;
        // A null value skips the whole event, counters included.
        if (paramValue == null) return;

        // Start with the base bundle
        Bundle params = buildFirebaseBundle(drawerActivity, screenName, nameEnum);
        params.putString(AnalyticsKeys.stringValue, paramValue);

        // Send the event to Firebase
        sendFirebaseEvent(drawerActivity, screenName, nameEnum, params);
    }

    // Logs an Onboarding screen view
    public static void logOnboardingEvent(OnboardingActivity onboardingActivity, String screenName, String nameEnum) {

        if (onboardingActivity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;

        // Gather all the data we want to include
        Bundle params = buildOnboardingBundle(onboardingActivity, screenName, nameEnum);

        // Send the event to Firebase
        sendOnboardingEvent(onboardingActivity, screenName, nameEnum, params);
    }

    // Logs the current mode of the given activity, except for modes 6 and 4
    static void logConsentState(BaseDrawerActivity activity) {
        if(activity == null) return;
        int state = AppTracker.getMode(activity);
        // Modes 6 and 4 produce no event at all.
        if(state == 6) return;
        if(state == 4) return;
        String stateName = ElapsedTimer.stateName(state);
        logScreenEvent(activity, activity.modeName, stateName);
    }

    // Records the global session state, except for states 6 and 4
    static void logGlobalConsentState() {
        int state = AppTracker.getSessionState();
        if(state == 6) return;
        if(state == 4) return;
        String stateName = ElapsedTimer.stateName(state);
        // Only maps the state name; nothing is sent.
        recordEventName(DialogKeys.sessionLabel, ItemKeys.sessionState, stateName);
    }

    // Private utility method to perform a Firebase send for an Activity
    private static void sendActivityEvent(Activity activity, String screenName, String nameEnum, Bundle params) {
        if (activity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;
        if(params == null) return;
        // No separator is added, so "A" + "B" becomes "AB". Firebase limits event names to 40
        // characters of letters, digits and underscores, and the two parts together must fit that.
        String eventName = screenName + nameEnum;
        FirebaseAnalytics firebaseAnalytics = AppTracker.analytics;
        // Without an analytics instance the event is dropped, but the counters have already moved.
        if(firebaseAnalytics != null) firebaseAnalytics.logEvent(eventName, params);
    }

    // Private utility method to perform a Firebase send for a BaseDrawerActivity
    private static void sendFirebaseEvent(BaseDrawerActivity drawerActivity, String screenName, String nameEnum, Bundle params) {
        if (drawerActivity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;
        if(params == null) return;
        String eventName = screenName + nameEnum;
        FirebaseAnalytics firebaseAnalytics = AppTracker.analytics;
        if(firebaseAnalytics != null) firebaseAnalytics.logEvent(eventName, params);
    }

    // Private utility method to perform a Firebase send for an Onboarding activity
    private static void sendOnboardingEvent(OnboardingActivity onboardingActivity, String screenName, String nameEnum, Bundle params) {
        if (onboardingActivity == null) return;
        if (screenName == null) return;
        if (nameEnum == null) return;
        if(params == null) return;
        String eventName = screenName + nameEnum;
        FirebaseAnalytics firebaseAnalytics = AppTracker.analytics;
        if(firebaseAnalytics != null) firebaseAnalytics.logEvent(eventName, params);
    }
}
