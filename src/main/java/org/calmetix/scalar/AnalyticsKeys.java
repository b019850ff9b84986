/*
 * Holds the text keys shared by analytics calls and stored counters, grouped as event parameters,
 * user properties, counter names and bare event names. Most are compile-time literals. The
 * MODE_*_TOTAL names are computed when the class initializes, from ModeNames and PrefKeys, so a
 * rename there changes them too. Counts saved under the old key are then no longer read back.
 */
package org.calmetix.scalar;

/**
 * Names sent to Firebase Analytics and the stored counters it reports. Event and parameter names
 * keep to 40 characters, user-property names to 24, all of letters, digits and underscores and
 * starting with a letter; none starts with firebase_, google_ or ga_, and user_id is reserved.
 */
abstract class AnalyticsKeys {

    // Event parameters of AnalyticsLogger's bundles
    static final String userId = "user_id";
    /**
     * Same text as INSTALL_COUNT below: one is an event parameter, the other a user property, so
     * renaming one leaves the other as it was. The longest parameter here, activity_event_count,
     * has 20 characters.
     */
    static final String installCount = "install_count";
    static final String sessionTime = "session_time";
    static final String totalTime = "total_time";
    static final String activityName = "activity_name";
    static final String screenName = "screen_name";
    static final String eventName = "event_name";
    static final String mappedName = "mapped_name";
    static final String eventCount = "event_count";
    static final String launchCount = "launch_count";
    static final String activityTime = "activity_time";
    static final String activityTotalTime = "activity_total_time";
    static final String activityEventCount = "activity_event_count";
    static final String intValue = "int_value";
    static final String stringValue = "string_value";

    // User properties set by AppTracker and NotificationActivity
    static final String MANUFACTURER = "manufacturer";
    /**
     * User-property names may run to 24 characters; the longest literal in this group,
     * smallest_width_dp, has 17.
     */
    static final String MODEL = "model";
    static final String PRODUCT = "product";
    static final String SDK_VERSION = "sdk_version";
    static final String DENSITY_DPI = "density_dpi";
    static final String SCREEN_HEIGHT_PX = "screen_height_px";
    static final String SCREEN_WIDTH_PX = "screen_width_px";
    static final String HEIGHT_DP = "height_dp";
    static final String WIDTH_DP = "width_dp";
    static final String USER_ID = "app_user_id";
    static final String SCREEN_HEIGHT_DP = "screen_height_dp";
    static final String SCREEN_WIDTH_DP = "screen_width_dp";
    static final String SMALLEST_WIDTH_DP = "smallest_width_dp";
    static final String LANGUAGE = "language";
    static final String COUNTRY = "country";
    static final String DISPLAY_LANGUAGE = "display_language";
    static final String DISPLAY_COUNTRY = "display_country";
    static final String INSTALL_COUNT = "install_count";
    static final String FIRST_RUN_TIME = "first_run_time";
    static final String SCRIPT_USAGE = "script_usage";
    static final String GRAPH_USAGE = "graph_usage";
    static final String MODE5_USAGE = "mode5_usage";
    static final String PUSH_TOKEN = "push_token";
    static final String notificationIdProperty = "notification_id";

    /**
     * Launch counters that UsageCounter stores for these modes, read back and reported under the
     * same name. Built as UsageCounter builds its countKey, so the two always agree.
     */
    static final String MODE_11_TOTAL = ModeNames.nameFor(11) + PrefKeys.countSuffix;
    /**
     * Example: for mode 11 this is DialogKeys.notificationScreen followed by PrefKeys.countSuffix,
     * the same text UsageCounter stores the count under.
     */
    static final String MODE_12_TOTAL = ModeNames.nameFor(12) + PrefKeys.countSuffix;
    /**
     * nameFor(-1) takes the default branch, so this key is also the one produced for mode 8 and
     * any other mode without its own name.
     */
    static final String MODE_UNKNOWN_TOTAL = ModeNames.nameFor(-1) + PrefKeys.countSuffix;
    static final String MODE_4_TOTAL = ModeNames.nameFor(4) + PrefKeys.countSuffix;
    static final String MODE_6_TOTAL = ModeNames.nameFor(6) + PrefKeys.countSuffix;
    static final String MODE_7_TOTAL = ModeNames.nameFor(7) + PrefKeys.countSuffix;
    static final String MODE_10_TOTAL = ModeNames.nameFor(10) + PrefKeys.countSuffix;

    // Counters an earlier build stored; nothing here writes them.
    static final String LEGACY_COUNT_1 = "legacy_count_1";
    static final String LEGACY_COUNT_2 = "legacy_count_2";
    static final String LEGACY_COUNT_3 = "legacy_count_3";

    // Events logged by name alone
    static final String TUTORIALS = "tutorials_opened";
    /**
     * Each is sent as an event name, under the 40-character limit; the longest,
     * notification_cta_tapped, has 23.
     */
    static final String proBannerTapped = "pro_banner_tapped";
    static final String purchaseScreenOpened = "purchase_screen_opened";
    static final String notificationCtaTapped = "notification_cta_tapped";
    static final String notificationKey = "notification_opened";
    static final String proDialogShown = "pro_dialog_shown";
    static final String proDialogAccepted = "pro_dialog_accepted";
    static final String RATE_APP_TAPPED = "rate_app_tapped";
    static final String ENJOYING_YES_TAPPED = "enjoying_yes_tapped";
}
