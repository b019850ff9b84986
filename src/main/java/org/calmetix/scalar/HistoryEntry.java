/*
 * A plain holder for one log message; its fields are set directly within the package.
 */
package org.calmetix.scalar;

import java.util.Date;

/**
 * One message of the message log. AppTracker.addHistoryEntry fills it; LogDialog and LogAdapter
 * show it.
 */
class HistoryEntry {

    /**
     * The moment of the message, kept alongside its formatted timestamp.
     */
    Date date;

    /**
     * The date formatted with AppTracker's date pattern.
     */
    String timestamp;

    /**
     * The screen that showed the message.
     */
    String modeName;

    String text;

    /**
     * The first 50 characters of text.
     */
    String preview;
}
