// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: HTML fragments for Html.fromHtml.
package model;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Builds the HTML of results and messages. The tokens and colours default to the values that
 * the app's TextHelper.initTokens sets.
 */
public final class HtmlFormatter {
    static volatile String lineBreak = "<br>";
    private static volatile String space = "&#160;";
    private static volatile String tab = "\t";
    private static volatile String lessThan = "&lt;";
    private static volatile String greaterThan = "&gt;";
    private static volatile String orange = "#EB6D4C";
    private static volatile String green = "#32B648";
    private static volatile String salmon = "#FF7652";
    private static volatile String gray = "#999999";
    private static volatile String red = "#FF5252";
    private static volatile String yellow = "#FFBF46";
    private static volatile String darkGray = "#5b5b5b";

    private HtmlFormatter() {
    }

    public static void setLineBreak(String s) {
        lineBreak = s;
    }

    public static void setSpace(String s) {
        space = s;
    }

    public static void setTab(String s) {
        tab = s;
    }

    public static void setLessThan(String s) {
        lessThan = s;
    }

    public static void setGreaterThan(String s) {
        greaterThan = s;
    }

    public static void setOrangeColor(String c) {
        orange = c;
    }

    public static void setGreenColor(String c) {
        green = c;
    }

    public static void setSalmonColor(String c) {
        salmon = c;
    }

    public static void setGrayColor(String c) {
        gray = c;
    }

    public static void setRedColor(String c) {
        red = c;
    }

    public static void setYellowColor(String c) {
        yellow = c;
    }

    public static void setDarkGrayColor(String c) {
        darkGray = c;
    }

    /**
     * The result fragment: one line per row, "name = value" (rep rows "x = 1: value"), each
     * ending with a line break; "" for an item with errors or nothing to show.
     */
    public static String format(CompiledExpr compiled) {
        if (compiled == null || compiled.item.errorCount > 0) return "";
        StringBuilder html = new StringBuilder();
        for (String[] row : compiled.rows) {
            String left = compiled.separator.equals(":") ? colorize(escape(row[0]) + ":", gray)
                    : colorize(escape(row[0]), orange) + space + colorize("=", darkGray);
            String right = escape(row[1]);
            html.append(left).append(space).append(colorize(right, right.startsWith("NaN") ? yellow : green))
                    .append(lineBreak);
        }
        return html.toString();
    }

    public static String colorize(String text, String color) {
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    /** User text as HTML: & < > " become entities, tabs the tab token, line ends line breaks. */
    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", lessThan).replace(">", greaterThan)
                .replace("\"", "&quot;").replace("\t", tab).replace("\n", lineBreak);
    }

    public static String escapeHtml(String text) {
        return escape(text);
    }

    /** An error line in the error colour; messages from parse and compile end with a line break. */
    public static String wrapLine(String text) {
        return colorize(text, red);
    }

    public static String heading(String text) {
        return "<b>" + colorize(text, salmon) + "</b>";
    }

    public static String boldText(String text) {
        return "<b>" + text + "</b>";
    }

    public static String monospace(String text) {
        return "<tt>" + text + "</tt>";
    }

    // ---------------------------------------------------------------------------------------
    // Number text

    /**
     * Up to 15 significant digits, or decimalPlaces places when set; with scale 1 numbers from
     * 1e15 up or below 1e-9 are written like 1.5E20.
     */
    static String number(double v) {
        if (Double.isNaN(v)) return "NaN";
        if (Double.isInfinite(v)) return v > 0 ? "Infinity" : "-Infinity";
        // A double holds at most 17 significant digits, so more than 20 places show nothing new.
        int places = Math.min((int) CacheStats.decimalPlaces.getValue(), 20);
        double a = Math.abs(v);
        if ((int) CacheStats.scale.getValue() == 1 && a != 0 && (a >= 1e15 || a < 1e-9)) {
            BigDecimal d = new BigDecimal(v).round(new MathContext(places >= 0 ? places + 1 : 15)).stripTrailingZeros();
            String digits = d.unscaledValue().abs().toString();
            int exponent = digits.length() - 1 - d.scale();
            return (v < 0 ? "-" : "") + digits.charAt(0) + "." + (digits.length() > 1 ? digits.substring(1) : "0")
                    + "E" + exponent;
        }
        if (places >= 0) return new BigDecimal(v).setScale(places, RoundingMode.HALF_UP).toPlainString();
        return new BigDecimal(v).round(new MathContext(15)).stripTrailingZeros().toPlainString();
    }

    /** p/q from the continued fraction of v, or the number itself when none is close enough. */
    static String fraction(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v) || v == Math.rint(v)) return number(v);
        double x = Math.abs(v), y = x;
        long h = 1, hPrev = 0, k = 0, kPrev = 1;
        for (int i = 0; i < 40 && k < 1000000000000L; i++) {
            long t = (long) Math.floor(y);
            long h2 = t * h + hPrev, k2 = t * k + kPrev;
            hPrev = h;
            kPrev = k;
            h = h2;
            k = k2;
            if (Math.abs(x - (double) h / k) <= 1e-12 * Math.max(1, x))
                return (v < 0 ? "-" : "") + h + "/" + k;
            if (y == t) break;
            y = 1 / (y - t);
        }
        return number(v);
    }
}
