/*
 * Holds string keys, each built once when the class initializes by passing an encoded literal
 * through UiHelper.decode, plus three plain literal keys. ConsentManager reads
 * INTERSTITIAL_ENABLED and AUTO_INTERSTITIAL_ENABLED through AppTracker.getRemoteBoolean and
 * AUTO_INTERSTITIAL_INTERVAL through AppTracker.getRemoteLong, so those names must match the keys
 * the remote values are stored under.
 */
package org.calmetix.scalar;

/**
 * Abstract with only static constants, so it serves as a namespace and is not instantiated.
 */
abstract class ConfigKeys {
    static final String KEY_01 = UiHelper.decode("teIn#DNt#tnpjU#D0I8m");
    static final String KEY_02 = UiHelper.decode("teIn#DNt#tnpjU#jWpJD6A");
    static final String KEY_03 = UiHelper.decode("teIn#DNt#tnpjU#eUDTme");
    static final String KEY_04 = UiHelper.decode("teIn#DNt#tnpjU#Id0IDWN");
    static final String KEY_05 = UiHelper.decode("teIn#DNt#tnpjU#JpNUI");
    static final String KEY_06 = UiHelper.decode("teIn#DNt#tnpjU#8p");
    static final String KEY_07 = UiHelper.decode("teIn#DNt#tnpjU#jWI");
    static final String KEY_08 = UiHelper.decode("teIn#DNt#tnpjU#TIH");
    static final String KEY_09 = UiHelper.decode("teIn#DNt#tnpjU#tUmmpdHt");
    static final String KEY_10 = UiHelper.decode("teIn#DNt#tnpjU#t6Wpjm");
    static final String KEY_11 = UiHelper.decode("teIn#DNt#tnpjU#HWDje");
    static final String KEY_12 = UiHelper.decode("teIn#DNt#tnpjU#6DT6");
    static final String KEY_13 = UiHelper.decode("teIn#DNt#tnpjU#tUDW6e");
    static final String KEY_14 = UiHelper.decode("teIn#DNt#tnpjU#USmUdN");
    static final String KEY_15 = UiHelper.decode("teIn#DNt#tnpjU");
    /**
     * Gates ConsentManager.showInterstitial; while the remote value is false no manual
     * interstitial is shown.
     */
    static final String INTERSTITIAL_ENABLED = UiHelper.decode("teIn#DNt");
    static final String KEY_17 = UiHelper.decode("Dt2#WDmpdH#tUttpId#pdmUWJDT");
    static final String AUTO_INTERSTITIAL_INTERVAL = UiHelper.decode("teIn#DNt#D6mpId#pdmUWJDT");
    static final String KEY_19 = UiHelper.decode("teIn#DNt#tnpjU#m8mIWpDTt");
    static final String KEY_20 = UiHelper.decode("teIn#DNt#tnpjU#8tUW#FDd8DT");
    /**
     * Gates ConsentManager.onAdTriggered, which still counts the call even when this value is
     * false.
     */
    static final String AUTO_INTERSTITIAL_ENABLED = UiHelper.decode("teIn#DNt#D6mpId");
    static final String KEY_22 = UiHelper.decode("0TIH#d");
    static final String KEY_23 = UiHelper.decode("0TIH#");
    static final String KEY_24 = UiHelper.decode("8WT#jNw#8tUW#FDd8DT");
    static final String KEY_25 = UiHelper.decode("JpNUI#pN");

    // Per-screen pause switches of BaseActivity that have no key above.
    static final String PURCHASE = "pause_tracking_purchase";
    static final String HELP = "pause_tracking_help";
    static final String TUTORIALS = "pause_tracking_tutorials";
}
