/*
 * Holds string constants that other code uses as keys. keyA through keyV are built once, when the
 * class initializes, by passing fixed strings to UiHelper.decode, while the keys from
 * installCountKey onward are plain literals. So only the first group depends on decode succeeding.
 */
package org.calmetix.scalar;

abstract class PrefKeys {

    /**
     * These initializers run once, in declaration order, during class initialization. If decode
     * throws here, PrefKeys fails to initialize, and every later use of the class fails too,
     * including the literal keys below.
     */
    static final String keyA = UiHelper.decode("vjjXdtmDd6UXN");
    static final String keyB = UiHelper.decode("vjjOUttpIdXN");
    static final String keyC = UiHelper.decode("vjjMpFUXdOUttpId");
    static final String keyD = UiHelper.decode("vjjMpFUMImDT");
    static final String keyE = UiHelper.decode("v6mpJpmAOUttpIdXN");
    static final String keyF = UiHelper.decode("v6mpJpmAMpFUXdOUttpId");
    static final String keyG = UiHelper.decode("v6mpJpmAMpFUMImDT");
    static final String keyH = UiHelper.decode("PUdHme");
    static final String keyI = UiHelper.decode("MUSm");
    static final String keyJ = UiHelper.decode("RDT8U");
    static final String keyK = UiHelper.decode("v6mpJpmAXN");
    static final String keyL = UiHelper.decode("hTUFUdm");
    static final String keyM = UiHelper.decode("hTUFUdmrDmUH");
    static final String keyN = UiHelper.decode("v6mpId");
    static final String keyO = UiHelper.decode("hJUdmrI8dmUWvjj");
    static final String keyP = UiHelper.decode("hJUdmrI8dmUWv6mpJpmA");
    static final String keyQ = UiHelper.decode("UJUdmrI8dmUWMImDT");

    static final String keyR = UiHelper.decode("XdwI");

    static final String keyS = UiHelper.decode("FUd8ijUd58mmIdbItE");
    static final String keyT = UiHelper.decode("FUd8ijUd58mmIdbIt9");
    static final String keyU = UiHelper.decode("FUd8ijUd58mmIdbItPDdNE");
    static final String keyV = UiHelper.decode("FUd8ijUd58mmIdbItPDdN9");

    // Session and usage-counter keys of AppTracker and UsageCounter, and the service's stored time.
    static final String installCountKey = "install_count";
    static final String usageTimeKey = "usage_time";
    static final String userIdKey = "user_id";
    static final String settingsKey = "settings";
    /**
     * These two are suffixes rather than whole keys; nothing here combines them with another
     * string.
     */
    static final String countSuffix = "_count";
    static final String totalSuffix = "_total";
    static final String notificationTime = "notification_time";

}
