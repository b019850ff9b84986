// Replacement for the code editor widget's Language (the library isn't served): the syntax that the
// editor colours. A subclass returns the patterns of its language; null leaves that part plain.
package com.github.ahmadaghazadeh.editor.processor.language;

import java.util.regex.Pattern;

public abstract class Language {
    /** The language's keywords. */
    public Pattern getSyntaxKeywords() {
        return null;
    }

    /** The language's functions. */
    public Pattern getSyntaxMethods() {
        return null;
    }

    /** Numbers. */
    public Pattern getSyntaxNumbers() {
        return null;
    }

    /** Comments. */
    public Pattern getSyntaxComments() {
        return null;
    }
}
