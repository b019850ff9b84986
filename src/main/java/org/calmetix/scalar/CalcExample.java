/*
 * Defines a fixed catalogue of calculator examples, one static instance per example, each holding
 * a title and info text read through UiHelper.getString and an expression produced by
 * UiHelper.decode. getExample and getTitle each map indices 0 to 40 onto the same constants
 * through separate switch statements. buildExampleList loops from 0 up to exampleCount and pairs
 * getTitle's title with getExample's expression into numbered display strings. The constants, both
 * switches and exampleCount must stay in step, since nothing checks them against each other.
 * Several adjacent examples reuse one title and info resource and differ only in their expression.
 */
package org.calmetix.scalar;

import java.util.ArrayList;

import org.calmetix.scalar.lite.R;

/**
 * Declared abstract though it has no abstract methods, so it cannot be instantiated directly; each
 * example below is an anonymous subclass whose double-brace initializer fills the inherited
 * fields.
 */
abstract class CalcExample {

    /**
     * All entries are created in declaration order when the class is first initialized. That first
     * access therefore calls UiHelper.getString and UiHelper.decode for every entry at once,
     * not lazily per example.
     */
    private static final CalcExample BASIC_CALCULATION = new CalcExample()
    {{
        // The anonymous subclass's instance initializer runs after CalcExample's own field
        // initializers, so these assignments replace the empty-string defaults. If getString or
        // decode throws here, class initialization fails with ExceptionInInitializerError and
        // every later use of CalcExample in the process fails as well.
        title       = UiHelper.getString(R.string.calc_example_title_basic_calculation);
        info        = UiHelper.getString(R.string.calc_example_info_basic_calculation);
        expression  = UiHelper.decode("s?[?]B[Bu{:Q");
    }};

    private static final CalcExample BUILTIN_FUNCTIONS = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_builtin_functions);
        info        = UiHelper.getString(R.string.calc_example_info_builtin_functions);
        expression  = UiHelper.decode("t3Wm]QC{?[?tpd]jp;Q{");
    }};

    private static final CalcExample USER_ARGUMENT = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_argument);
        info        = UiHelper.getString(R.string.calc_example_info_user_argument);
        expression  = UiHelper.decode("S?=?Q");
    }};

    private static final CalcExample USER_ARGUMENT_LIST = new CalcExample()
    {{
        // Reuses USER_ARGUMENT's title and info resources, so in buildExampleList entries 3 and 4
        // show the same title and differ only in the expression line.
        title       = UiHelper.getString(R.string.calc_example_title_user_argument);
        info        = UiHelper.getString(R.string.calc_example_info_user_argument);
        expression  = UiHelper.decode("S?=?Q,jp");
    }};

    private static final CalcExample USER_FUNCTION = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_function);
        info        = UiHelper.getString(R.string.calc_example_info_user_function);
        expression  = UiHelper.decode("w]S{?=?Q,S");
    }};

    private static final CalcExample USER_FUNCTION_CALL = new CalcExample()
    {{
        // Shares USER_FUNCTION's resources, so list entries 5 and 6 form a pair that differs only
        // in expression.
        title       = UiHelper.getString(R.string.calc_example_title_user_function);
        info        = UiHelper.getString(R.string.calc_example_info_user_function);
        expression  = UiHelper.decode("H]p{?=?p:]B;p{");
    }};

    private static final CalcExample USER_FUNCTION_MORE = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_function_more);
        info        = UiHelper.getString(R.string.calc_example_info_user_function_more);
        expression  = UiHelper.decode("w]S*A{?=?tpd]S{?[?6It]A{");
    }};

    private static final CalcExample USER_FUNCTION_MORE_CALL = new CalcExample()
    {{
        // Same resources as USER_FUNCTION_MORE, so list entries 7 and 8 carry one title.
        title       = UiHelper.getString(R.string.calc_example_title_user_function_more);
        info        = UiHelper.getString(R.string.calc_example_info_user_function_more);
        expression  = UiHelper.decode("H]D*0*6{?=?Fpd]D*0*6{?,?FDS]D*0*6{");
    }};

    private static final CalcExample RANDOM_NUMBER = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_random_number);
        info        = UiHelper.getString(R.string.calc_example_info_user_random_number);
        expression  = UiHelper.decode("WVdp]u*B{");
    }};

    private static final CalcExample RANDOM_NUMBER_RANGE = new CalcExample()
    {{
        // This entry and the next reuse RANDOM_NUMBER's resources, giving indices 8, 9 and 10
        // (list entries 9 to 11) one shared title.
        title       = UiHelper.getString(R.string.calc_example_title_user_random_number);
        info        = UiHelper.getString(R.string.calc_example_info_user_random_number);
        expression  = UiHelper.decode("WGIW]Q*s{");
    }};

    private static final CalcExample RANDOM_NUMBER_SEED = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_random_number);
        info        = UiHelper.getString(R.string.calc_example_info_user_random_number);
        expression  = UiHelper.decode("+Vdp(?[?+GIW(");
    }};

    private static final CalcExample RANDOM_VARIABLE = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_random_variable);
        info        = UiHelper.getString(R.string.calc_example_info_user_random_variable);
        expression  = UiHelper.decode("WDdN?S?=?Q,WGIW]u*B{?[?s");
    }};

    private static final CalcExample USER_CONST = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_const);
        info        = UiHelper.getString(R.string.calc_example_info_user_const);
        expression  = UiHelper.decode("6Idtm?D?=?u.uuuB");
    }};

    private static final CalcExample USER_CONST_ASSIGN = new CalcExample()
    {{
        // Shares USER_CONST's resources, so list entries 13 and 14 have the same title.
        title       = UiHelper.getString(R.string.calc_example_title_user_const);
        info        = UiHelper.getString(R.string.calc_example_info_user_const);
        expression  = UiHelper.decode("6Idtm?D?=?Q,tpd]jp{");
    }};

    private static final CalcExample SUM = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_sum);
        info        = UiHelper.getString(R.string.calc_example_info_sim);
        expression  = UiHelper.decode("t8F]p*?B*?Buu*?p:Q{");
    }};

    private static final CalcExample SUM_SERIES = new CalcExample()
    {{
        // Uses the same title and info resource ids as SUM, so list entries 15 and 16 share both
        // texts.
        title       = UiHelper.getString(R.string.calc_example_title_sum);
        info        = UiHelper.getString(R.string.calc_example_info_sim);
        expression  = UiHelper.decode("t8F]p*?B*?Buu*?tpd]p{*?Q{");
    }};

    private static final CalcExample PRODUCT = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_prod);
        info        = UiHelper.getString(R.string.calc_example_info_prod);
        expression  = UiHelper.decode("jWIN]p*?B*?C*?p{");
    }};

    private static final CalcExample PRODUCT_SERIES = new CalcExample()
    {{
        // Same title and info ids as PRODUCT, so list entries 17 and 18 form one titled pair.
        title       = UiHelper.getString(R.string.calc_example_title_prod);
        info        = UiHelper.getString(R.string.calc_example_info_prod);
        expression  = UiHelper.decode("g!?}?jWIN]p*?B*?g*?p{");
    }};

    private static final CalcExample DERIVATIVE = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_derivative);
        info        = UiHelper.getString(R.string.calc_example_info_derivative);
        expression  = UiHelper.decode("NUW]tpd]S{*?S*?jp;Q{");
    }};

    private static final CalcExample DERIVATIVE_SECOND = new CalcExample()
    {{
        // This entry and DERIVATIVE_THIRD reuse DERIVATIVE's resources, so indices 18 to 20 appear
        // as list entries 19 to 21 under one title.
        title       = UiHelper.getString(R.string.calc_example_title_derivative);
        info        = UiHelper.getString(R.string.calc_example_info_derivative);
        expression  = UiHelper.decode("NUW[]D0t]S{*?S*?u{");
    }};

    private static final CalcExample DERIVATIVE_THIRD = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_derivative);
        info        = UiHelper.getString(R.string.calc_example_info_derivative);
        expression  = UiHelper.decode("NUW}]D0t]S{*?S*?u{");
    }};

    private static final CalcExample INTEGRAL = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_integral);
        info        = UiHelper.getString(R.string.calc_example_info_integral);
        expression  = UiHelper.decode("pdm]t3Wm]B}S:Q{*?S*?}B*?B{");
    }};

    private static final CalcExample TO_HEX = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_to_hex);
        info        = UiHelper.getString(R.string.calc_example_info_to_hex);
        expression  = UiHelper.decode("eUS?Q,Bu?[?C");
    }};

    private static final CalcExample TO_BINARY = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_to_binary);
        info        = UiHelper.getString(R.string.calc_example_info_to_binary);
        expression  = UiHelper.decode("0pd?Q,Bu?[?C");
    }};

    private static final CalcExample TO_ANY = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_to_any);
        info        = UiHelper.getString(R.string.calc_example_info_to_any);
        expression  = UiHelper.decode("0DtU.s?Q,Bu?[?C");
    }};

    private static final CalcExample TO_FRACTIONS = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_to_fractions);
        info        = UiHelper.getString(R.string.calc_example_info_to_fractions);
        expression  = UiHelper.decode("wWD6?Q;]s,c{?[?C");
    }};

    private static final CalcExample FRACTIONS = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_fractions);
        info        = UiHelper.getString(R.string.calc_example_info_fractions);
        expression  = UiHelper.decode("B#Q?[?Q#B#c");
    }};

    private static final CalcExample HEX = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_hex);
        info        = UiHelper.getString(R.string.calc_example_info_hex);
        expression  = UiHelper.decode("e.QwD?[?0Bg.QwD");
    }};

    private static final CalcExample BINARY = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_binary);
        info        = UiHelper.getString(R.string.calc_example_info_binary);
        expression  = UiHelper.decode("0.uBuuBBB?[?0Q.BuuBBuuB");
    }};

    private static final CalcExample ANY = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_any);
        info        = UiHelper.getString(R.string.calc_example_info_any);
        expression  = UiHelper.decode("0C.BQcs?[?0B.BBBBB?[?0z.BQQcc");
    }};

    private static final CalcExample FACTORIZATION = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_factorization);
        info        = UiHelper.getString(R.string.calc_example_info_factorization);
        expression  = UiHelper.decode("wD6mIW?BQs");
    }};

    private static final CalcExample SCI = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_sci);
        info        = UiHelper.getString(R.string.calc_example_info_sci);
        expression  = UiHelper.decode("B.QU}Bu?[?BQU[Q?}?B.QUQ");
    }};

    private static final CalcExample IF = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_if);
        info        = UiHelper.getString(R.string.calc_example_info_if);
        expression  = UiHelper.decode("pw]+Vdp(?<?u.C*?B*?u{");
    }};

    private static final CalcExample IFF = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_iff);
        info        = UiHelper.getString(R.string.calc_example_info_iff);
        expression  = UiHelper.decode("pww]B?>?Q*?B/?Q?>?s*?Q/?Q?<?s*?s{");
    }};

    private static final CalcExample USER_FUNCTION_VAR = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_function_var);
        info        = UiHelper.getString(R.string.calc_example_info_user_function_var);
        expression  = UiHelper.decode("w]...{?=?t8F]p*?B*?+djDW(*?jDW]p{{");
    }};

    private static final CalcExample USER_LOGIC = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_logic);
        info        = UiHelper.getString(R.string.calc_example_info_user_logic);
        expression  = UiHelper.decode("]B?<?Q{?&?]s?>=?s{");
    }};

    private static final CalcExample USER_BITWISE = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_bitwise);
        info        = UiHelper.getString(R.string.calc_example_info_user_bitwise);
        expression  = UiHelper.decode("Bu?@>>?Q");
    }};

    private static final CalcExample USER_SOLVE = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_user_solve);
        info        = UiHelper.getString(R.string.calc_example_info_user_solve);
        expression  = UiHelper.decode("tITJU]tpd]S{*?S*?jp;Q*?jp?[?jp;Q{");
    }};

    private static final CalcExample REPEAT_SINGLE = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_repeat_single);
        info        = UiHelper.getString(R.string.calc_example_info_repeat_single);
        expression  = UiHelper.decode("WUj?S:Q?wIW?S?0Um?B?DdN?Bu");
    }};

    private static final CalcExample REPEAT_BY = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_repeat_by);
        info        = UiHelper.getString(R.string.calc_example_info_repeat_by);
        expression  = UiHelper.decode("WUj?S:Q?wIW?S?0Um?Q?DdN?Bu?0A?Q");
    }};

    /**
     * Last entry, index 40. An example appended after it needs case 41 in both getExample and
     * getTitle, and exampleCount raised to 42.
     */
    private static final CalcExample REPEAT_MULTI = new CalcExample()
    {{
        title       = UiHelper.getString(R.string.calc_example_title_repeat_multi);
        info        = UiHelper.getString(R.string.calc_example_info_repeat_multi);
        expression  = UiHelper.decode("WUj?tpd]S{?'?6It]S{?wIW?S?0Um?jp?DdN?Q,jp?0A?u.B");
    }};

    /**
     * Package-private and non-final, so any code in org.calmetix.scalar can overwrite them.
     * Because each example is a single shared static instance, such a change is seen by every
     * later getExample and buildExampleList call.
     */
    String title = "";
    String expression = "";
    String info = "";

    /**
     * Maps an index to its shared example instance, in the same order getTitle uses. Valid indices
     * are 0 to 40; any other value, including a negative one, falls through the switch and returns
     * null, so callers must stay below exampleCount or check the result.
     */
    static CalcExample getExample(int idx)
    {
        switch (idx) {
            case 0: return BASIC_CALCULATION;
            case 1: return BUILTIN_FUNCTIONS;
            case 2: return USER_ARGUMENT;
            case 3: return USER_ARGUMENT_LIST;
            case 4: return USER_FUNCTION;
            case 5: return USER_FUNCTION_CALL;
            case 6: return USER_FUNCTION_MORE;
            case 7: return USER_FUNCTION_MORE_CALL;
            case 8: return RANDOM_NUMBER;
            case 9:  return RANDOM_NUMBER_RANGE;
            case 10: return RANDOM_NUMBER_SEED;
            case 11: return RANDOM_VARIABLE;
            case 12: return USER_CONST;
            case 13: return USER_CONST_ASSIGN;
            case 14: return SUM;
            case 15:  return SUM_SERIES;
            case 16: return PRODUCT;
            case 17:  return PRODUCT_SERIES;
            case 18: return DERIVATIVE;
            case 19: return DERIVATIVE_SECOND;
            case 20: return DERIVATIVE_THIRD;
            case 21: return INTEGRAL;
            case 22: return TO_HEX;
            case 23: return TO_BINARY;
            case 24: return TO_ANY;
            case 25: return TO_FRACTIONS;
            case 26: return FRACTIONS;
            case 27: return HEX;
            case 28: return BINARY;
            case 29: return ANY;
            case 30: return FACTORIZATION;
            case 31: return SCI;
            case 32: return IF;
            case 33: return IFF;
            case 34: return USER_FUNCTION_VAR;
            case 35: return USER_LOGIC;
            case 36: return USER_BITWISE;
            case 37: return USER_SOLVE;
            case 38: return REPEAT_SINGLE;
            case 39: return REPEAT_BY;
            case 40: return REPEAT_MULTI;
        }

        return null;
    }

    /**
     * buildExampleList uses this as its loop bound. With 42, getTitle(41) would return null, which
     * is concatenated as the text null, and getExample(41).expression would throw
     * NullPointerException. With 40, REPEAT_MULTI would drop out of the list without any error.
     */
    private static int exampleCount()
    {
        // must be equal number of examples
        return 41;
    }

    /**
     * Repeats getExample's index mapping in a second switch and returns only the title. Because
     * the two switches are kept separately, moving a case in one but not the other would pair one
     * example's title with another's expression in buildExampleList.
     */
    private static String getTitle(int idx)
    {
        CalcExample e;

        switch (idx) {
            case 0: e = BASIC_CALCULATION; break;
            case 1: e = BUILTIN_FUNCTIONS; break;
            case 2: e = USER_ARGUMENT; break;
            case 3: e = USER_ARGUMENT_LIST; break;
            case 4: e = USER_FUNCTION; break;
            case 5: e = USER_FUNCTION_CALL; break;
            case 6: e = USER_FUNCTION_MORE; break;
            case 7: e = USER_FUNCTION_MORE_CALL; break;
            case 8: e = RANDOM_NUMBER; break;
            case 9: e = RANDOM_NUMBER_RANGE; break;
            case 10: e = RANDOM_NUMBER_SEED; break;
            case 11: e = RANDOM_VARIABLE; break;
            case 12: e = USER_CONST; break;
            case 13: e = USER_CONST_ASSIGN; break;
            case 14: e = SUM; break;
            case 15: e = SUM_SERIES; break;
            case 16: e = PRODUCT; break;
            case 17: e = PRODUCT_SERIES; break;
            case 18: e = DERIVATIVE; break;
            case 19: e = DERIVATIVE_SECOND; break;
            case 20: e = DERIVATIVE_THIRD; break;
            case 21: e = INTEGRAL; break;
            case 22: e = TO_HEX; break;
            case 23: e = TO_BINARY; break;
            case 24: e = TO_ANY; break;
            case 25: e = TO_FRACTIONS; break;
            case 26: e = FRACTIONS; break;
            case 27: e = HEX; break;
            case 28: e = BINARY; break;
            case 29: e = ANY; break;
            case 30: e = FACTORIZATION; break;
            case 31: e = SCI; break;
            case 32: e = IF; break;
            case 33: e = IFF; break;
            case 34: e = USER_FUNCTION_VAR; break;
            case 35: e = USER_LOGIC; break;
            case 36: e = USER_BITWISE; break;
            case 37: e = USER_SOLVE; break;
            case 38: e = REPEAT_SINGLE; break;
            case 39: e = REPEAT_BY; break;
            case 40: e = REPEAT_MULTI; break;

            // An out-of-range idx returns null before e is read, so e.title below is reached only
            // with e assigned.
            default : return null;
        }

        return e.title;
    }

    /**
     * Builds one display string per example, numbered from 1: index i becomes i+1, a dot and a
     * space, the title, a newline, then the decoded expression. The list is a raw ArrayList, so
     * callers receive Object elements and must cast them to String.
     */
    static ArrayList buildExampleList()
    {
        ArrayList exList = new ArrayList();
        for (int i = 0; i < exampleCount(); i++)
            exList.add((i+1) + "." + " " + getTitle(i) + "\n" + getExample(i).expression);
        return exList;
    }
}
