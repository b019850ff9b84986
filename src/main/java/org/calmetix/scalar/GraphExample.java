/*
 * Holds eight preset graph setups. Each is a GraphExample whose fields give the plotting variable,
 * its range, optional axis bounds, up to three expressions each with a step, color and line flag,
 * and display flags. The presets are built once during class initialization as anonymous
 * subclasses whose initializer blocks overwrite the field defaults. Titles and info text come from
 * UiHelper.getString, and most other strings from UiHelper.decode. Callers pick a preset by
 * zero-based index through getExample, or list all of them with getExampleMenuItems, whose order
 * matches those indexes.
 */
package org.calmetix.scalar;

import java.util.ArrayList;

import org.calmetix.scalar.lite.R;

class GraphExample {
    /**
     * The anonymous subclass's initializer block runs after GraphExample's own field initializers,
     * so each assignment here replaces a default. Any field left unassigned keeps its default; for
     * example, varName stays "x" and expr3 stays empty.
     */
    private static final   GraphExample SINE_AND_COSINE_LINES = new GraphExample(){{
            // getString and decode are called while the class initializes, so whatever they rely
            // on must be ready before GraphExample is first used. An exception here surfaces as
            // ExceptionInInitializerError.
            title       = UiHelper.getString(R.string.graph_example_title_sine_and_cosine_lines);
            infoMessage = UiHelper.getString(R.string.graph_example_info_sine_and_cosine_lines);

            rangeFrom   = UiHelper.decode("}B.C,jp");
            rangeTo     = UiHelper.decode("B.C,jp");

            expr1  = UiHelper.decode("tpd]S{");
            expr2  = UiHelper.decode("6It]S{");
            legend = true;
        }};

    private static final   GraphExample TRIG_LINES_AND_POINTS = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_trigonometric_lines_and_points);
            infoMessage = UiHelper.getString(R.string.graph_example_info_trigonometric_lines_and_points);

            rangeFrom   = UiHelper.decode("}Q,jp");
            rangeTo     = UiHelper.decode("Q,jp");

            expr1  = UiHelper.decode("tpd]S{");
            expr2  = UiHelper.decode("6It]S{");
            expr3  = UiHelper.decode("mDd]S{");
            // Only the third expression has its line flag cleared; the first two keep the default
            // true.
            line3  = false;
            legend = true;
        }};

    private static final   GraphExample CIRCLE                = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_circle);
            infoMessage = UiHelper.getString(R.string.graph_example_info_circle);

            rangeFrom   = UiHelper.decode("}B");
            rangeTo     = UiHelper.decode("B");

            expr1  = UiHelper.decode("t3Wm]B}S:Q{");
            expr2  = UiHelper.decode("}t3Wm]B}S:Q{");

            // color2 is overridden from its own default to the first expression's color, so both
            // expressions are drawn in one color.
            color1 = GraphActivity.EXPR1_HEX;
            color2 = GraphActivity.EXPR1_HEX;
        }};

    private static final   GraphExample HEART                 = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_heart_formula);
            infoMessage = UiHelper.getString(R.string.graph_example_info_heart_formula);

            rangeFrom   = UiHelper.decode("}Q");
            rangeTo     = UiHelper.decode("Q");

            expr1  = UiHelper.decode("t3Wm]B}]D0t]S{}B{:Q{");
            expr2  = UiHelper.decode("}s,t3Wm]B}t3Wm]D0t]S{{;t3Wm]Q{{");

            color1 = GraphActivity.EXPR1_HEX;
            // As in CIRCLE, both expressions share the first color.
            color2 = GraphActivity.EXPR1_HEX;
        }};


    private static final   GraphExample UNIFORM_NOISE         = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_white_noise_uniform);
            infoMessage = UiHelper.getString(R.string.graph_example_info_white_noise_uniform);

            rangeFrom   = UiHelper.decode("}C");
            rangeTo     = UiHelper.decode("C");
            // Only expr1 is set; expr2 and expr3 stay empty strings.
            expr1  = UiHelper.decode("+Vdp(");
        }};

    private static final   GraphExample NORMAL_NOISE          = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_white_noise_normal);
            infoMessage = UiHelper.getString(R.string.graph_example_info_white_noise_normal);

            rangeFrom   = UiHelper.decode("}c");
            rangeTo     = UiHelper.decode("c");
            // Sets all four axis bounds and a step for the first expression, on top of the range.
            xMin        = UiHelper.decode("}s");
            xMax        = UiHelper.decode("s");
            yMin        = UiHelper.decode("}Q");
            yMax        = UiHelper.decode("Q");
            step1       = UiHelper.decode("u.uus");
            line1       = false;

            expr1  = UiHelper.decode("WGIW]u*B{");
            expr2  = UiHelper.decode("jGIW]S*u*B{");
            legend = true;
        }};


    private static final   GraphExample PRIME_COUNTING        = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_prime_counting_and_approx);
            infoMessage = UiHelper.getString(R.string.graph_example_info_prime_counting_and_approx);

            // varName replaces the default "x"; among these presets, only this one also assigns
            // by.
            varName     = UiHelper.decode("d");
            rangeFrom   = UiHelper.decode("Q");
            rangeTo     = UiHelper.decode("Buu");
            by          = UiHelper.decode("B");
            expr1  = UiHelper.decode("bp]d{");
            expr2  = UiHelper.decode("d;Td]d{");
            expr3  = UiHelper.decode("Tp]d{");
            // All three line flags are cleared here.
            line1 = false;
            line2 = false;
            line3 = false;
            legend = true;
        }};


    private static final   GraphExample E_SEQUENCE_LIMIT      = new GraphExample(){{
            title       = UiHelper.getString(R.string.graph_example_title_number_e_sequence_limit);
            infoMessage = UiHelper.getString(R.string.graph_example_info_number_e_sequence_limit);

            varName     = UiHelper.decode("d");
            rangeFrom   = UiHelper.decode("B");
            rangeTo     = UiHelper.decode("Buu");
            // Only the lower x bound is set, so xMax keeps its empty default.
            xMin        = UiHelper.decode("Bu");
            yMin        = UiHelper.decode("Q.C");
            yMax        = UiHelper.decode("Q.x");
            expr1  = UiHelper.decode("U");
            expr2  = UiHelper.decode("]B[B;d{:d");
            line2  = false;
            // step2 is set, while step1 and step3 stay empty.
            step2  = UiHelper.decode("B");
            legend = true;
        }};


    /**
     * Decoded once during class initialization, after all eight presets, because static
     * initializers run in textual order. These fields are package-visible and not final, so other
     * code in the package can reassign them.
     */
    static              String TEXT_I = UiHelper.decode("=");
    static              String TEXT_J = UiHelper.decode("?=?");
    static              String TEXT_K = UiHelper.decode("JDW");
    static              String TEXT_L = UiHelper.decode("wWIF");
    static              String TEXT_M = UiHelper.decode("mI");
    static              String TEXT_N = UiHelper.decode("FpdS");
    static              String TEXT_O = UiHelper.decode("FDSS");
    static              String TEXT_P = UiHelper.decode("FpdA");
    static              String TEXT_Q = UiHelper.decode("FDSA");
    static              String TEXT_R = UiHelper.decode("USjB");
    static              String TEXT_S = UiHelper.decode("USjQ");
    static              String TEXT_T = UiHelper.decode("USjs");
    static              String TEXT_U = UiHelper.decode("6ITB");
    static              String TEXT_V = UiHelper.decode("6ITQ");
    static              String TEXT_W = UiHelper.decode("6ITs");
    static              String TEXT_X = UiHelper.decode("TpdUB");
    static              String TEXT_Y = UiHelper.decode("TpdUQ");
    static              String TEXT_Z = UiHelper.decode("TpdUs");
    static              String TEXT_A0 = UiHelper.decode("0A");
    static              String TEXT_B0 = UiHelper.decode("0AB");
    static              String TEXT_C0 = UiHelper.decode("0AQ");
    static              String TEXT_D0 = UiHelper.decode("0As");
    static              String TEXT_E0 = UiHelper.decode("68Wt");
    static              String TEXT_F0 = UiHelper.decode("t6DTS");
    static              String TEXT_G0 = UiHelper.decode("t6DTA");
    static              String TEXT_H0 = UiHelper.decode("TUH");


    /**
     * Indexes 0 to 7 map to the presets in declaration order; any other index, negatives included,
     * returns null. The same shared instance is returned on every call, so changing one of its
     * fields changes it for all later callers.
     */
    public static GraphExample getExample(int idx) {
        switch (idx) {
            case 0:
                return SINE_AND_COSINE_LINES;
            case 1:
                return TRIG_LINES_AND_POINTS;
            case 2:
                return CIRCLE;
            case 3:
                return HEART;
            case 4:
                return UNIFORM_NOISE;
            case 5:
                return NORMAL_NOISE;
            case 6:
                return PRIME_COUNTING;
            case 7:
                return E_SEQUENCE_LIMIT;
        }
        return null;
    }

    /**
     * Must stay in step with getExample; returns null outside 0 to 7.
     */
    public static String getExampleTitle(int idx) {
        switch (idx) {
            case 0:
                return SINE_AND_COSINE_LINES.title;
            case 1:
                return TRIG_LINES_AND_POINTS.title;
            case 2:
                return CIRCLE.title;
            case 3:
                return HEART.title;
            case 4:
                return UNIFORM_NOISE.title;
            case 5:
                return NORMAL_NOISE.title;
            case 6:
                return PRIME_COUNTING.title;
            case 7:
                return E_SEQUENCE_LIMIT.title;

        }
        return null;
    }

    /**
     * Entries are numbered from 1 and padded with one space on each side, so index 0 becomes " 1.
     * " followed by its title and a space. A list position equals the matching getExample index.
     */
    static ArrayList getExampleMenuItems() {
        ArrayList items = new ArrayList();
        for (int idx = 0; idx < getExampleCount(); idx++) {
            items.add(" " + (idx + 1) + ". " + getExampleTitle(idx) + " ");
        }
        return items;
    }

    /**
     * Must equal the number of cases in getExample and getExampleTitle. A larger count would add
     * menu entries whose title reads null, and a smaller one would hide presets.
     */
    private static int getExampleCount() {
        return 8;
    }

    /**
     * Defaults that every preset starts from before its initializer block runs; settings that no
     * preset assigns keep these values.
     */
    String title       = "";
    String infoMessage = "";
    String varName     = "x";
    String rangeFrom   = "";
    String rangeTo     = "";
    String xMin        = "";
    String xMax        = "";
    String yMin        = "";
    String yMax        = "";
    String by          = "";
    String expr1       = "";
    String step1       = "";
    /**
     * Each expression defaults to its own GraphActivity color constant.
     */
    String color1      = GraphActivity.EXPR1_HEX;
    boolean line1       = true;
    String expr2       = "";
    String step2       = "";
    String color2      = GraphActivity.EXPR2_HEX;
    boolean line2       = true;
    String expr3       = "";
    String step3       = "";
    String color3      = GraphActivity.EXPR3_HEX;
    boolean line3       = true;
    boolean legend      = false;
    boolean scaleX      = false;
    boolean scaleY      = false;
    boolean cursor      = false;

    @Override
    public String toString() {
        // Prints every field, one per line; the step fields appear under the labels by1, by2 and
        // by3, and infoMessage under infoMsg.
        return "title = " + title
                + "\n"
                + "infoMsg = " + infoMessage
                + "\n"
                + "varName = " + varName
                + "\n"
                + "rangeFrom = " + rangeFrom
                + "\n"
                + "rangeTo = " + rangeTo
                + "\n"
                + "xMin = " + xMin
                + "\n"
                + "xMax = " + xMax
                + "\n"
                + "yMin = " + yMin
                + "\n"
                + "yMax = " + yMax
                + "\n"
                + "by = " + by
                + "\n"
                + "expr1 = " + expr1
                + "\n"
                + "by1 = " + step1
                + "\n"
                + "color1 = " + color1
                + "\n"
                + "line1 = " + line1
                + "\n"
                + "expr2 = " + expr2
                + "\n"
                + "by2 = " + step2
                + "\n"
                + "color2 = " + color2
                + "\n"
                + "line2 = " + line2
                + "\n"
                + "expr3 = " + expr3
                + "\n"
                + "by3 = " + step3
                + "\n"
                + "color3 = " + color3
                + "\n"
                + "line3 = " + line3
                + "\n"
                + "legend = " + legend
                + "\n"
                + "scaleX = " + scaleX
                + "\n"
                + "scaleY = " + scaleY
                + "\n"
                + "cursor = " + cursor;
    }
}
