// Replacement for the code editor widget's Language (the library isn't served): the syntax that the
// editor colours. A subclass returns the patterns of its language.
package com.github.ahmadaghazadeh.editor.processor.language;

import java.util.regex.Pattern;

public abstract class Language {
    /** The language's keywords. */
    public abstract Pattern getSyntaxKeywords();

    /** The language's functions. */
    public abstract Pattern getSyntaxMethods();

    /** Numbers. */
    public abstract Pattern getSyntaxNumbers();

    /** Comments. */
    public abstract Pattern getSyntaxComments();
}
