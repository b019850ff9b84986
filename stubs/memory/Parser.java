// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: the tokenizer and the recursive
// descent parser of the keypad's language.
package memory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one line token by token. Precedence, lowest first: | \/ @| @^ ; & @& ; relations
 * = != < <= > >= ; + - ; * / # ; unary - + ~ @~ ; ^ (right) ; postfix ! % .
 * Literals: 1.5e3, m_n and a_m_n fractions, b. h. o. and bN. numbers; [true] [false] [rad]
 * [deg] [Uni] [Nor] are names. Syntax errors are thrown as Node.Fail.
 */
public final class Parser {
    public static final int END = 0, NUMBER = 1, NAME = 2, SYMBOL = 3;

    private final String s;
    private int pos = 0;
    /** Current token: kind, text, value (numbers) and start offset in the line. */
    public int kind;
    public String token = "";
    public double number;
    public int start;

    public Parser(String text) {
        s = text;
        next();
    }

    public Node.Fail error(String message) {
        return new Node.Fail("syntax error at " + (start + 1) + ": " + message);
    }

    private String shown() {
        return kind == END ? "end of line" : "'" + token + "'";
    }

    private boolean letter(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private char at(int i) {
        return i < s.length() ? s.charAt(i) : '\0';
    }

    private boolean digit(int i) {
        return Character.isDigit(at(i));
    }

    /** Reads the next token. */
    public void next() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        start = pos;
        if (pos >= s.length()) {
            kind = END;
            token = "";
            return;
        }
        char c = s.charAt(pos);
        if (Character.isDigit(c) || (c == '.' && digit(pos + 1))) {
            number = decimal(true);
            // m_n is m/n and a_m_n is a + m/n.
            if (at(pos) == '_' && digit(pos + 1)) {
                pos++;
                double m = decimal(false);
                if (at(pos) == '_' && digit(pos + 1)) {
                    pos++;
                    number = number + m / decimal(false);
                } else number = number / m;
            }
            kind = NUMBER;
        } else if (letter(c)) {
            while (pos < s.length() && (letter(s.charAt(pos)) || Character.isDigit(s.charAt(pos)))) pos++;
            token = s.substring(start, pos);
            kind = NAME;
            if (at(pos) == '.' && token.matches("[bho]|b[0-9]{1,2}")) baseLiteral();
            else if (token.equals("der") && (at(pos) == '-' || at(pos) == '+') && at(pos + 1) == '(')
                token = s.substring(start, ++pos);
            return;
        } else if (c == '[' && s.substring(pos).matches("(?s)\\[(true|false|rad|deg|Uni|Nor)\\].*")) {
            pos = s.indexOf(']', pos) + 1;
            kind = NAME;
        } else {
            String two = s.substring(pos, Math.min(pos + 2, s.length()));
            if (two.matches("!=|<=|>=|\\\\/|@[&|^~]")) pos += 2;
            else if ("+-*/^#%!&|~=<>()[],;".indexOf(c) >= 0) pos++;
            else throw new Node.Fail("syntax error at " + (pos + 1) + ": unexpected character '" + c + "'");
            kind = SYMBOL;
        }
        token = s.substring(start, pos);
    }

    /** Digits with an optional fraction and, when exp is set, an optional exponent. */
    private double decimal(boolean exp) {
        int from = pos;
        while (digit(pos)) pos++;
        if (at(pos) == '.') {
            pos++;
            while (digit(pos)) pos++;
        }
        if (exp && (at(pos) == 'e' || at(pos) == 'E')) {
            int e = pos + 1;
            if (at(e) == '+' || at(e) == '-') e++;
            if (digit(e)) {
                pos = e;
                while (digit(pos)) pos++;
            }
        }
        return Double.parseDouble(s.substring(from, pos));
    }

    /** b.1011, h.f9a1, o.2073, b9.2810; b1. is read like b. (b1.1011 = 11). */
    private void baseLiteral() {
        int base = token.equals("h") ? 16 : token.equals("o") ? 8 : token.length() == 1 ? 2
                : Integer.parseInt(token.substring(1));
        if (base == 1) base = 2;
        if (base < 2 || base > 36) throw error("base " + base + " not supported");
        int from = ++pos;
        while (pos < s.length() && Character.isLetterOrDigit(s.charAt(pos))) pos++;
        if (pos == from) throw error("digits expected after '" + token + ".'");
        double v = 0;
        for (int i = from; i < pos; i++) {
            int d = Character.digit(s.charAt(i), base);
            if (d < 0) throw error("digit '" + s.charAt(i) + "' not valid in base " + base);
            v = v * base + d;
        }
        number = v;
        kind = NUMBER;
        token = s.substring(start, pos);
    }

    public boolean is(String symbol) {
        return kind == SYMBOL && token.equals(symbol);
    }

    public boolean isName(String name) {
        return kind == NAME && token.equals(name);
    }

    public void expect(String symbol) {
        if (!is(symbol) && !isName(symbol)) throw error("'" + symbol + "' expected instead of " + shown());
        next();
    }

    /** Returns the current name and moves on. */
    public String name() {
        if (kind != NAME || token.startsWith("[")) throw error("name expected instead of " + shown());
        String n = token;
        next();
        return n;
    }

    public void expectEnd() {
        if (kind != END) throw error("unexpected " + shown());
    }

    /** Reads again from the start of the line. */
    public void reset() {
        pos = 0;
        next();
    }

    public String rest() {
        return s.substring(start);
    }

    // ---------------------------------------------------------------------------------------

    public Node expression() {
        Node a = and();
        while (is("|") || is("\\/") || is("@|") || is("@^")) {
            char op = token.equals("@^") ? 'X' : token.equals("@|") ? 'O' : '|';
            next();
            a = new Node.Op(op, a, and());
        }
        return a;
    }

    private Node and() {
        Node a = relation();
        while (is("&") || is("@&")) {
            char op = token.equals("&") ? '&' : 'A';
            next();
            a = new Node.Op(op, a, relation());
        }
        return a;
    }

    private Node relation() {
        Node a = sum();
        while (kind == SYMBOL && token.matches("=|!=|<|<=|>|>=")) {
            char op = token.equals("!=") ? 'n' : token.equals("<=") ? 'l' : token.equals(">=") ? 'g' : token.charAt(0);
            next();
            a = new Node.Op(op, a, sum());
        }
        return a;
    }

    private Node sum() {
        Node a = product();
        while (is("+") || is("-")) {
            char op = token.charAt(0);
            next();
            a = new Node.Op(op, a, product());
        }
        return a;
    }

    private Node product() {
        Node a = unary();
        while (is("*") || is("/") || is("#")) {
            char op = token.charAt(0);
            next();
            a = new Node.Op(op, a, unary());
        }
        return a;
    }

    private Node unary() {
        if (is("-") || is("~") || is("@~")) {
            char op = token.equals("-") ? 'N' : token.equals("~") ? '~' : 'T';
            next();
            return new Node.Op(op, unary(), null);
        }
        if (is("+")) {
            next();
            return unary();
        }
        Node a = postfix();
        if (is("^")) {
            next();
            return new Node.Op('^', a, unary());
        }
        return a;
    }

    private Node postfix() {
        Node a = primary();
        while (is("!") || is("%")) {
            a = new Node.Op(token.charAt(0), a, null);
            next();
        }
        return a;
    }

    private Node primary() {
        if (kind == NUMBER) {
            Node n = new Node.Num(number);
            next();
            return n;
        }
        if (kind == NAME) {
            String n = token;
            next();
            if (!is("(") || n.startsWith("[")) return new Node.Var(n);
            next();
            List<Node> args = new ArrayList<>();
            if (!is(")")) {
                args.add(expression());
                while (is(",") || is(";")) {
                    next();
                    args.add(expression());
                }
            }
            expect(")");
            return new Node.Call(n, args.toArray(new Node[0]));
        }
        if (is("(") || is("[")) {
            String close = is("(") ? ")" : "]";
            next();
            Node a = expression();
            expect(close);
            return a;
        }
        throw error("unexpected " + shown());
    }
}
