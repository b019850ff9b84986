package org.calmetix.scalar;

/**
 * Every key is decoded from its scrambled literal when the class is first initialized. The runtime
 * value differs from the text in source, so refer to keys by constant name.
 */
abstract class KeyStrings {

    static final String KEY_01 = AppUtils.unscramble("mpmTU");
    static final String KEY_02 = AppUtils.unscramble("0INA");
    static final String KEY_03 = AppUtils.unscramble("0INAB");
    static final String KEY_04 = AppUtils.unscramble("0INAQ");
    static final String KEY_05 = AppUtils.unscramble("0INAs");
    static final String KEY_06 = AppUtils.unscramble("emFT");
    static final String KEY_07 = AppUtils.unscramble("pFH");
    static final String KEY_08 = AppUtils.unscramble("8WT");
    static final String KEY_09 = AppUtils.unscramble("pdmUdm");
    static final String KEY_10 = AppUtils.unscramble("6mD");
    static final String KEY_11 = AppUtils.unscramble("mDH");
    static final String KEY_12 = AppUtils.unscramble("dImpw#mpmTU");
    static final String KEY_13 = AppUtils.unscramble("dImpw#0INA");
    static final String KEY_14 = AppUtils.unscramble("dImpw#mDH");
    static final String KEY_15 = AppUtils.unscramble("dImpw#WUHptmUWUN");
}
