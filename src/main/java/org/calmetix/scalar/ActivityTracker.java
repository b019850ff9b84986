/*
 * Holds a log tag and two static flags that both start true; the constructor and update run no
 * code.
 */
package org.calmetix.scalar;

import util.AppLogger;

class ActivityTracker {

    static final String logTag = AppLogger.tagFor(ActivityTracker.class.getSimpleName());

    static boolean enabled = true;

    static boolean started = true;

    ActivityTracker(BaseDrawerActivity activity) {

    }

    void update() {

    }

}
