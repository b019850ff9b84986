/*
 * Supplies four fixed patterns that the editor's Language base reads through the getters to colour
 * script text. Each getter returns the same compiled Pattern on every call.
 */
package host;

import com.github.ahmadaghazadeh.editor.processor.language.Language;

import java.util.regex.Pattern;

/**
 * The calculation language for the script editor: the keypad's commands and constants as
 * keywords, its functions, numbers with the b. h. o. bN. literals, and '//' comments.
 */
public class SyntaxLanguage extends Language {

    /**
     * Word boundaries keep keywords inside longer names plain, e.g. 'for' in 'format'. Bracketed
     * options such as [rad] are matched together with their brackets.
     */
    private static final Pattern KEYWORDS = Pattern.compile(
            "\\b(?:rep|for|bet|and|by|bin|hex|oct|frac|fact|clear|all|pi)\\b"
                    + "|\\[(?:true|false|rad|deg|Uni|Nor)\\]");

    /**
     * Function names, matched only where a bracket follows (der- and der+ included).
     */
    private static final Pattern METHODS = Pattern.compile(
            "\\b(?:sqrt|root|sum|prod|Pi|if|iff|ln|log10|log2|log|exp|sin|cos|tan|ctan|asin|acos|atan|actan"
                    + "|sinh|cosh|asinh|acosh|solve|gcd|lcm|rad|deg|ispr|nCk|nPk|der|int|rNor|rUni|abs|sgn"
                    + "|floor|ceil|round|base|min|max|mean|std)(?=[-+]?\\()");

    /**
     * The lookbehind skips digits that follow a letter, digit, underscore or dot, so 'x2' stays
     * plain. Examples: 'h.1F' is hex, 'o.17' octal, '2.5e-3' a decimal with exponent.
     */
    private static final Pattern NUMBERS = Pattern.compile(
            "(?<![\\w.])(?:b\\d*\\.[0-9a-zA-Z]+|h\\.[0-9a-fA-F]+|o\\.[0-7]+|(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)");

    /**
     * '.' stops at a line break, so a comment is coloured only to the end of its line.
     */
    private static final Pattern COMMENTS = Pattern.compile("//.*");

    @Override
    public Pattern getSyntaxKeywords() {
        return KEYWORDS;
    }

    @Override
    public Pattern getSyntaxMethods() {
        // The lookahead only tests for the bracket without taking it, so 'sin(' colours just 'sin'
        // and 'der-(' just 'der'.
        return METHODS;
    }

    @Override
    public Pattern getSyntaxNumbers() {
        return NUMBERS;
    }

    @Override
    public Pattern getSyntaxComments() {
        return COMMENTS;
    }
}
