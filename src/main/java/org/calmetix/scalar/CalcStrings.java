/*
 * Holds three keys that UiHelper.decode produces once, when this class is first initialized.
 */
package org.calmetix.scalar;

abstract class CalcStrings {

    static final String FIRST_KEY = UiHelper.decode("0TIH");
    static final String SECOND_KEY = UiHelper.decode("jWIFImpIdt");
    static final String THIRD_KEY = UiHelper.decode("dUnt");
}
