/*
 * Holds fifteen keys produced by UiHelper.decode and two plain string literals.
 */
package org.calmetix.scalar;

abstract class KeyStrings {

    /**
     * These decoded fields are not compile-time constants, so all fifteen decodes run together, in
     * declaration order, the first time any one of them is read.
     */
    static final String KEY_01 = UiHelper.decode("mpmTU");
    static final String KEY_02 = UiHelper.decode("0INA");
    static final String KEY_03 = UiHelper.decode("0INAB");
    static final String KEY_04 = UiHelper.decode("0INAQ");
    static final String KEY_05 = UiHelper.decode("0INAs");
    static final String KEY_06 = UiHelper.decode("emFT");
    static final String KEY_07 = UiHelper.decode("pFH");
    static final String KEY_08 = UiHelper.decode("8WT");
    static final String KEY_09 = UiHelper.decode("pdmUdm");
    static final String KEY_10 = UiHelper.decode("6mD");
    static final String KEY_11 = UiHelper.decode("mDH");
    static final String KEY_12 = UiHelper.decode("dImpw#mpmTU");
    static final String KEY_13 = UiHelper.decode("dImpw#0INA");
    static final String KEY_14 = UiHelper.decode("dImpw#mDH");
    static final String KEY_15 = UiHelper.decode("dImpw#WUHptmUWUN");

    // Launcher-bundle keys of CalculatorActivity.handleIntentExtras that no key above stands for.
    static final String KEY_FULL_MESSAGE = "full_message";
    /**
     * Like KEY_FULL_MESSAGE, this is a constant variable, so reading it does not trigger
     * initialization of this class and runs no decode.
     */
    static final String KEY_FROM_VIEWER = "from_viewer";
}
