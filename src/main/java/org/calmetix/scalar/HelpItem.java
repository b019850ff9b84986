/*
 * A plain holder whose fields are set and read directly within the package; kind decides how a
 * pick is inserted.
 */
package org.calmetix.scalar;

/**
 * One entry of the help search: a math-library keyword, a Scalar command or a user element.
 * SearchHelpDialog fills it; UiHelper.getInsertText and getCursorOffset build the text that a
 * pick inserts.
 */
class HelpItem {

    /**
     * Inserted as it stands when kind is below 1, otherwise the start of the call template.
     */
    String key;

    /**
     * Shown and searched, e.g. "SCALAR" or "User Function".
     */
    String category;

    /**
     * 1 to 4 for a function with that many arguments, -1 for a plain symbol, -2 for a Scalar
     * command.
     */
    int kind;

    String description;

    /**
     * The entry's syntax, shown in the list.
     */
    String name;

    /**
     * The page that a pick opens; none when empty.
     */
    String url;
}
