/*
 * Catalogue of nine example scripts, each made of a localized title and an array of script lines,
 * both found by the same zero-based index. Titles come from string resources through
 * UiHelper.getString, and lines come from UiHelper.decode. Both run once, when the class is
 * initialized. getExampleTitles numbers the titles from 1 for display, and getScriptLines returns
 * the lines at the same position. The two switches and the count in getExampleCount together
 * define the mapping, so all three must agree.
 */
package org.calmetix.scalar;

import java.util.ArrayList;

import org.calmetix.scalar.lite.R;

/**
 * Declared abstract, which prevents direct instantiation; every member is static.
 */
abstract class ExampleScripts {

    /**
     * Suffix for script file names, visible to the whole package.
     */
    static String SCRIPT_EXTENSION = ".sc";

    /**
     * Resolved once at class initialization, so the resource lookup happens when ExampleScripts is
     * first used, not on each call.
     */
    private static final String TITLE_BASIC_CALC =
            UiHelper.getString(R.string.script_example_title_basic_calc);

    /**
     * Each element is one script line, passed through UiHelper.decode at class initialization.
     * Every entry, including those with an empty argument, keeps its own slot, so the array's
     * order and length are the script's line order and line count.
     */
    private static final String[] LINES_BASIC_CALC = new String[] {
        UiHelper.decode(";;5Dtp6?6DT68TDmpIdt?DdN?DWH8FUdmt"),
        UiHelper.decode("s[Bu;Q"),
        UiHelper.decode("Q,jp"),
        UiHelper.decode(""),
        UiHelper.decode(";;vWH8FUdmt?NUwpdpmpId"),
        UiHelper.decode("S?=?Q"),
        UiHelper.decode("A?=?Q,S"),
        UiHelper.decode(""),
        UiHelper.decode(";;bWpdm?JDT8U"),
        UiHelper.decode("A"),
        UiHelper.decode("A[C"),
        UiHelper.decode(""),
        UiHelper.decode(";;reDdHU?DWH8FUdm?JDT8U"),
        UiHelper.decode("S?=?s"),
        UiHelper.decode(""),
        UiHelper.decode("A"),
        UiHelper.decode("A[C"),
    };

    //Defining user functions
    private static final String TITLE_USER_FUNCTIONS =
            UiHelper.getString(R.string.script_example_title_user_functions);

    /**
     * Same layout as the first script: one decoded string per line, in order.
     */
    private static final String[] LINES_USER_FUNCTIONS = new String[] {
        UiHelper.decode(";;78d6mpId?NUwpdpmpId"),
        UiHelper.decode(""),
        UiHelper.decode("w]S{?=?Q,S"),
        UiHelper.decode("H]S*A{?=?S?[?w]A{:Q"),
        UiHelper.decode(""),
        UiHelper.decode(";;bWpdm?JDT8U"),
        UiHelper.decode("H]s*Q{"),
    };

    private static final String TITLE_BUILTIN_FUNCTIONS =
            UiHelper.getString(R.string.script_example_title_builtin_functions);

    private static final String[] LINES_BUILTIN_FUNCTIONS = new String[] {
        UiHelper.decode(";;58pTm}pd?w8d6mpIdt"),
        UiHelper.decode(""),
        UiHelper.decode(";;bWpdm?JDT8U"),
        UiHelper.decode("tpd]jp{"),
        UiHelper.decode("6It]jp{"),
        UiHelper.decode("Dtpd]tpd]jp{{"),
        UiHelper.decode("D6It]6It]jp{{"),
    };

    private static final String TITLE_SUMMATION =
            UiHelper.getString(R.string.script_example_title_summation_operator);

    /**
     * Line order matters here as elsewhere, since the returned array is used as the script's lines
     * exactly as stored.
     */
    private static final String[] LINES_SUMMATION = new String[] {
        UiHelper.decode(";;O8FFDmpId?IjUWDmIW"),
        UiHelper.decode(""),
        UiHelper.decode("DJUWDHU]d{?=?t8F]p*?B*?d*?p{?;?d"),
        UiHelper.decode(""),
        UiHelper.decode(";;bWpdm?JDT8U"),
        UiHelper.decode("DJUWDHU]B{"),
        UiHelper.decode("DJUWDHU]Q{"),
        UiHelper.decode("DJUWDHU]s{"),
        UiHelper.decode("DJUWDHU]c{"),
        UiHelper.decode("DJUWDHU]C{"),
        UiHelper.decode("DJUWDHU]g{"),
        UiHelper.decode("DJUWDHU]z{"),
        UiHelper.decode("DJUWDHU]x{"),
        UiHelper.decode("DJUWDHU]y{"),
        UiHelper.decode("DJUWDHU]Bu{"),
    };

    private static final String TITLE_PRODUCT =
            UiHelper.getString(R.string.script_example_title_product_operator);

    private static final String[] LINES_PRODUCT =  new String[] {
        UiHelper.decode(";;bWIN86m?IjUWDmIW"),
        UiHelper.decode(""),
        UiHelper.decode("wD6mIWpDT]d{?=?jWIN]p*?B*?d*?p{"),
        UiHelper.decode(""),
        UiHelper.decode(";;bWpdm?JDT8U"),
        UiHelper.decode("wD6mIWpDT]B{"),
        UiHelper.decode("wD6mIWpDT]Q{"),
        UiHelper.decode("wD6mIWpDT]s{"),
        UiHelper.decode("wD6mIWpDT]c{"),
        UiHelper.decode("wD6mIWpDT]C{"),
        UiHelper.decode("wD6mIWpDT]g{"),
        UiHelper.decode("wD6mIWpDT]z{"),
        UiHelper.decode("wD6mIWpDT]x{"),
        UiHelper.decode("wD6mIWpDT]y{"),
        UiHelper.decode("wD6mIWpDT]Bu{"),
    };

    private static final String TITLE_USER_CONSTANTS =
            UiHelper.getString(R.string.script_example_title_user_constants);

    private static final String[] LINES_USER_CONSTANTS = new String[] {
            UiHelper.decode(";;VtUW?6IdtmDdmt"),
            UiHelper.decode(""),
            UiHelper.decode(";;rIdtmDdm?NUwpdpmpId"),
            UiHelper.decode("6Idtm?D?=?Bu"),
            UiHelper.decode(""),
            UiHelper.decode(";;VtpdH?6IdtmDdm?pd?8tUW?w8d6mpId"),
            UiHelper.decode(""),
            UiHelper.decode("w]S{?=?D,S"),
            UiHelper.decode(""),
            UiHelper.decode(";;bWpdm?JDT8U"),
            UiHelper.decode("w]B{"),
            UiHelper.decode("w]Q{"),
            UiHelper.decode("w]s{"),
            UiHelper.decode("w]c{"),
    };

    //Simple recursive functions
    private static final String TITLE_SIMPLE_RECURSION =
            UiHelper.getString(R.string.script_example_title_simple_recursion);

    private static final String[] LINES_SIMPLE_RECURSION = new String[] {
            UiHelper.decode(";;OpFjTU?WU68WtpId"),
            UiHelper.decode(""),
            UiHelper.decode(";;VtUW?w8d6mpId?}?wD6mIWpDT"),
            UiHelper.decode("w]d{?=?pw]?d?>?B*?d,w]d}B{*?B{"),
            UiHelper.decode(""),
            UiHelper.decode(";;bWpdm?JDT8U"),
            UiHelper.decode("w]B{"),
            UiHelper.decode("w]Q{"),
            UiHelper.decode("w]s{"),
            UiHelper.decode("w]c{"),
    };

    //Indirect recursive function.
    private static final String TITLE_INDIRECT_RECURSION =
            UiHelper.getString(R.string.script_example_title_indirect_recursion);

    private static final String[] LINES_INDIRECT_RECURSION = new String[] {
        UiHelper.decode(";;XdNpWU6m?WU68WtpId"),
        UiHelper.decode(""),
        UiHelper.decode(";;VtUW?w8d6mpId?}?tpd]S{?DdN?6It]S{?DjjWIS"),
        UiHelper.decode("6Idtm?D?=?u.uB"),
        UiHelper.decode("tUm?6]S{"),
        UiHelper.decode("t]S{?=??pw]?D0t]S{?<?D*?S*?Q,t]S;Q{,6]S;Q{?{"),
        UiHelper.decode("6]S{?=??pw]?D0t]S{?<?D*?B*?6]S;Q{:Q}t]S;Q{:Q?{"),
        UiHelper.decode(""),
        UiHelper.decode(";;bWpdm?JDT8U"),
        UiHelper.decode("tpd]jp;s{"),
        UiHelper.decode("t]jp;s{"),
        UiHelper.decode("6It]jp;s{"),
        UiHelper.decode("6]jp;s{"),
    };

    private static final String TITLE_REPEAT =
            UiHelper.getString(R.string.script_example_title_repeat);

    /**
     * The last script in the catalogue, reached through index 8 in both switches.
     */
    private static final String[] LINES_REPEAT = new String[] {
            UiHelper.decode(";;?oUjUDm?USjWUttpId?wIW?D?JDWpD0TU?WDdHU"),
            UiHelper.decode("WUj?S:Q?wIW?S?0Um?B?DdN?Bu"),
            UiHelper.decode(""),
            UiHelper.decode(";;?oUjUDm?F8TmpjTU?USjWUttpIdt?wIW?D?JDWpD0TU?WDdHU"),
            UiHelper.decode("WUj?S:Q?wIW?S?0Um?Q?DdN?Bu?0A?Q"),
            UiHelper.decode(""),
            UiHelper.decode(";;?oUjUDm?USjWUttpId?wIW?D?JDWpD0TU?WDdHU?8tpdH?0A?tmUj"),
            UiHelper.decode("WUj?tpd]S{?'?6It]S{?wIW?S?0Um?jp?DdN?Q,jp?0A?u.B"),
    };

    /**
     * Maps indexes 0 to 8 to the script arrays, in the same order as getExampleTitle. Any other
     * index, negatives included, returns null, so callers must check the result. The stored array
     * itself is returned, not a copy, so writing to it changes that script for every later call.
     */
    static String[] getScriptLines(int index) {
        switch (index) {
            case 0:
                return LINES_BASIC_CALC;
            case 1:
                return LINES_USER_FUNCTIONS;
            case 2:
                return LINES_BUILTIN_FUNCTIONS;
            case 3:
                return LINES_SUMMATION;
            case 4:
                return LINES_PRODUCT;
            case 5:
                return LINES_USER_CONSTANTS;
            case 6:
                return LINES_SIMPLE_RECURSION;
            case 7:
                return LINES_INDIRECT_RECURSION;
            case 8:
                return LINES_REPEAT;
        }
        return null;
    }

    /**
     * Uses the same index order as getScriptLines; for example, index 3 gives TITLE_SUMMATION,
     * which pairs with LINES_SUMMATION. Indexes outside 0 to 8 return null.
     */
    static String getExampleTitle(int index) {
        switch (index) {
            case 0:
                return TITLE_BASIC_CALC;
            case 1:
                return TITLE_USER_FUNCTIONS;
            case 2:
                return TITLE_BUILTIN_FUNCTIONS;
            case 3:
                return TITLE_SUMMATION;
            case 4:
                return TITLE_PRODUCT;
            case 5:
                return TITLE_USER_CONSTANTS;
            case 6:
                return TITLE_SIMPLE_RECURSION;
            case 7:
                return TITLE_INDIRECT_RECURSION;
            case 8:
                return TITLE_REPEAT;
        }
        return null;
    }

    /**
     * Builds a new raw-typed list of display strings with 1-based numbering on each call. For
     * example, index 0 becomes " 1. " followed by TITLE_BASIC_CALC and a trailing space.
     */
    static ArrayList getExampleTitles() {
        ArrayList exportList =
                new ArrayList();
        // The loop bound comes from getExampleCount; if that count were larger than the switch
        // cases, getExampleTitle would return null, and string concatenation would insert the text
        // "null".
        for (int i = 0; i < getExampleCount(); i++) {
            exportList.add(
                    " "         // spacing in both sides
                            + Integer.toString(i + 1)     // index within the list
                            + ". "
                            + getExampleTitle(i)
                            + " "       // spacing in both sides
            );
        }
        return exportList;
    }

    /**
     * Hard-coded to 9 to match cases 0 to 8 in both switches; adding an example means updating all
     * three together.
     */
    private static int getExampleCount() {
        return 9;
     }

}
