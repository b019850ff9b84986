/*
 * Provides small HTML helpers: bold wraps text in b tags, nbsp holds a non-breaking-space
 * character, and initTokens gives HtmlFormatter its markup tokens and hex color strings.
 */
package org.calmetix.scalar;

import model.HtmlFormatter;
import util.AppLogger;

public abstract class TextHelper  {

    /* ********************************************
     * Variables
     **********************************************/
    static String logTag = AppLogger.tagFor(TextHelper.class.getSimpleName());

    /**
     * Concatenates without escaping, so any markup characters in value pass through as HTML. A
     * null value yields "<b>null</b>" through Java string concatenation.
     */
    public static String bold(String value) {
        return "<b>" + value + "</b>";
    }

    /**
     * Holds the character that the &#160; entity stands for, the non-breaking space U+00A0, rather
     * than the entity text itself.
     */
    static final String nbsp = UiHelper.fromHtml("&#160;").toString();

    /* ********************************************
     * Methods: HTML formatting
     **********************************************/
    static void initTokens() {
        // Sets HtmlFormatter through static setters, so the settings are global. The space token
        // is the entity text "&#160;", while nbsp above holds the decoded character, so the two
        // are not equal when compared as strings.
        HtmlFormatter.setLineBreak("<br>");
        HtmlFormatter.setSpace("&#160;");
        HtmlFormatter.setTab("\t");
        HtmlFormatter.setLessThan("&lt;");
        HtmlFormatter.setGreaterThan("&gt;");
        HtmlFormatter.setOrangeColor("#EB6D4C");
        HtmlFormatter.setGreenColor("#32B648");
        HtmlFormatter.setSalmonColor("#FF7652");
        HtmlFormatter.setGrayColor("#999999");
        HtmlFormatter.setRedColor("#FF5252");
        HtmlFormatter.setYellowColor("#FFBF46");
        HtmlFormatter.setDarkGrayColor("#5b5b5b");
    }

}
