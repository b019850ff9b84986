/*
 * Maps an activity name to the activity class it opens by comparing the name against twelve keys,
 * which are decoded once when the class is loaded.
 */
package org.calmetix.scalar;

abstract class ActivityRegistry {
    /**
     * Each key is compared with equals, so a name matches only if it equals the decoded value
     * exactly.
     */
    static final String CALCULATOR_KEY = UiHelper.decode(".rDT68TDmIW");
    static final String HEALTH_CHECK_KEY = UiHelper.decode(".4UDTmereU62");
    static final String NOTIFICATION_KEY = UiHelper.decode(".GImpwp6DmpId");
    static final String ABOUT_KEY = UiHelper.decode(".v0I8m");
    static final String HELP_KEY = UiHelper.decode(".4UTj");
    static final String SETTINGS_KEY = UiHelper.decode(".OUmmpdHt");
    static final String SCRIPT_KEY = UiHelper.decode(".O6Wpjm");
    static final String GRAPH_KEY = UiHelper.decode(".lWDje");
    static final String ONBOARDING_KEY = UiHelper.decode(".id0IDWNpdH");
    static final String VIDEO_KEY = UiHelper.decode(".RpNUI");
    static final String PURCHASE_KEY = UiHelper.decode(".b8W6eDtU");
    static final String MANUAL_KEY = UiHelper.decode(".VtUWkDd8DT");

    /**
     * Tests the keys in a fixed order and stops at the first one that is equal. A name that
     * matches none returns null, so callers must check the result before using it. activityName
     * must not be null, because equals is called on it.
     */
    static final Class classForName(String activityName) {
        Class result = null;
        if (activityName.equals(ABOUT_KEY)) result = AboutActivity.class;
        else if (activityName.equals(CALCULATOR_KEY)) result = CalculatorActivity.class;
        else if (activityName.equals(GRAPH_KEY)) result = GraphActivity.class;
        else if (activityName.equals(HEALTH_CHECK_KEY)) result = HealthCheckActivity.class;
        else if (activityName.equals(HELP_KEY)) result = HelpActivity.class;
        else if (activityName.equals(NOTIFICATION_KEY)) result = NotificationActivity.class;
        else if (activityName.equals(ONBOARDING_KEY)) result = OnboardingActivity.class;
        else if (activityName.equals(PURCHASE_KEY)) result = InAppPurchaseActivity.class;
        else if (activityName.equals(SCRIPT_KEY)) result = ScriptActivity.class;
        else if (activityName.equals(SETTINGS_KEY)) result = SettingsActivity.class;
        else if (activityName.equals(VIDEO_KEY)) result = VideoActivity.class;
        else if (activityName.equals(MANUAL_KEY)) result = UserManualActivity.class;

        return result;
    }
}
