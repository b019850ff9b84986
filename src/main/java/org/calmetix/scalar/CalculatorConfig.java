/*
 * Static settings for the calculator: a default precision of 15, several strings from
 * UiHelper.decode, a decimal-number pattern, and resetState, which sets and checks resetKey on
 * Evaluator before resetting it.
 */
package org.calmetix.scalar;

import java.lang.ref.WeakReference;

import memory.Evaluator;
import util.AppLogger;

abstract class CalculatorConfig {

    static WeakReference activityRef = null;
    static String logTag = AppLogger.tagFor(CalculatorConfig.class.getSimpleName());

    static WeakReference viewRef = null;
    static int precision = 15;
    static final String folderName = UiHelper.decode("O6DTDW");
    static String exprKey = UiHelper.decode("emmj^;;t6DTDWFDme.IWH;jWpJD6A}jITp6A;");
    static String proPackageName = UiHelper.decode("IWH.FDmejDWtUW.t6DTDW.jWI");
    static String resetKey = UiHelper.decode("t6DTDW>?");
    /**
     * The exponent group is not optional, so "x=1.5e3" matches but "1.5" does not; the leading and
     * trailing (.)* allow any surrounding text.
     */
    static String decimalPattern = "(.)*[+-]?(([0-9]([0-9])*)?\\.[0-9]([0-9])*|[0-9]([0-9])*)([eE][+-]?[0-9]([0-9])*)(.)*";

    static void resetState() {
        Evaluator.setKey(resetKey);
        Evaluator.checkKey(resetKey);
        Evaluator.reset();
    }
}
