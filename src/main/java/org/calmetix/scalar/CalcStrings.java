package org.calmetix.scalar;

/**
 * Keys are decoded from scrambled literals once, at class initialization.
 */
abstract class CalcStrings {

    static final String FIRST_KEY = AppUtils.unscramble("0TIH");
    static final String SECOND_KEY = AppUtils.unscramble("jWIFImpIdt");
    static final String THIRD_KEY = AppUtils.unscramble("dUnt");
}
