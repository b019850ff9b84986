/*
 * Maps a mode number to one of DialogKeys' screen names in a single switch. AnalyticsKeys builds
 * its counter keys from these names, so they must stay stable for stored counts to be found again.
 */
package org.calmetix.scalar;

/**
 * The screen name of each mode set through BaseDrawerActivity.setMode. It names the screen in
 * analytics and the message log, and ends the keys of the screen's stored values.
 */
abstract class ModeNames {

    /**
     * Modes without a screen of their own (8, -1 and any other) share one name.
     */
    static String nameFor(int mode) {
        switch (mode) {
            case 1:
                return DialogKeys.calculatorScreen;
            case 2:
                return DialogKeys.graphScreen;
            case 3:
                return DialogKeys.scriptScreen;
            case 4:
                return DialogKeys.helpScreen;
            case 5:
                return DialogKeys.settingsScreen;
            case 6:
                return DialogKeys.aboutScreen;
            case 7:
                return DialogKeys.healthCheckScreen;
            case 9:
                return DialogKeys.videoScreen;
            case 10:
                return DialogKeys.purchaseScreen;
            case 11:
                return DialogKeys.notificationScreen;
            case 12:
                return DialogKeys.manualScreen;
            // For example nameFor(3) gives scriptScreen, while nameFor(8) and nameFor(-1) both
            // land here and so share any key built from the name.
            default:
                return DialogKeys.otherScreen;
        }
    }
}
