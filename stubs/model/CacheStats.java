// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: the engine's settings, the
// user's definitions and the statement layer (parse, compile).
package model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import memory.EvalContext;
import memory.Evaluator;
import memory.Expression;
import memory.Node;
import memory.Parser;
import memory.Primes;
import memory.UserConstant;
import memory.UserFunction;

/**
 * Engine settings and the calculation pipeline. The settings are the UserConstants that
 * ActivityStateHelper loads and stores; the engine reads these:
 * grads (1 = angles in radians; fullScreen is its opposite and 1 = degrees), fontSize (the
 * comparison epsilon), decimalPlaces (-1 = all digits), separator (recursion limit of user
 * functions), precision (prime-cache size, also CalcOptions.primeCache) and scale (1 = very large
 * or small results in E notation). The others are held for the app only.
 * <p>
 * Statements: an expression (its result is stored as a constant prefix + n), name = expr,
 * name(p1, ..., pn) = expr, bin/hex/oct/frac/fact expr, rep expr, ... for x bet a and b [by s],
 * clear all, exit (code 40), and the setting statements angle deg|rad (type 25), eps expr (26),
 * places expr and depth expr (27), primes expr (28).
 */
public final class CacheStats {
    static final int EMPTY = 0, EXPRESSION = 1, ARGUMENT = 2, FUNCTION = 3, CONVERT = 4, REPEAT = 5,
            CLEAR = 6, EXIT = 7, ANGLE = 25, REAL_OPTION = 26, INT_OPTION = 27, PRIME_CACHE = 28;

    private static final List<String> RESERVED = Arrays.asList("exit", "clear", "all", "angle", "eps",
            "places", "depth", "primes", "bin", "hex", "oct", "frac", "fact", "rep", "for", "bet", "and", "by");

    public static final UserConstant keepHistory = new UserConstant("keepHistory", 1, "");
    public static final UserConstant sound = new UserConstant("sound", 0, "");
    public static final UserConstant vibrate = new UserConstant("vibrate", 0, "");
    public static final UserConstant angleMode = new UserConstant("angleMode", 0, "");
    public static final UserConstant radians = new UserConstant("radians", 0, "");
    public static final UserConstant grads = new UserConstant("grads", 1, "angles in radians");
    public static final UserConstant fullScreen = new UserConstant("fullScreen", 0, "angles in degrees");
    public static final UserConstant highContrast = new UserConstant("highContrast", 1, "");
    public static final UserConstant fontSize = new UserConstant("fontSize", 1e-14, "comparison epsilon");
    public static final UserConstant decimalPlaces = new UserConstant("decimalPlaces", -1, "decimal places");
    public static final UserConstant fontName = new UserConstant("fontName", 0, "");
    public static final UserConstant separator = new UserConstant("separator", 200, "recursion limit");
    public static final UserConstant precision = new UserConstant("precision", 10000, "prime cache size");
    public static final UserConstant scale = new UserConstant("scale", 1, "E notation");

    private static final UserConstant[] SETTINGS = {keepHistory, sound, vibrate, angleMode, radians,
            grads, fullScreen, highContrast, fontSize, decimalPlaces, fontName, separator, precision, scale};
    private static final double[] DEFAULTS = new double[SETTINGS.length];

    static {
        for (int i = 0; i < SETTINGS.length; i++) DEFAULTS[i] = SETTINGS[i].getValue();
    }

    public static final List<EvalContext> userArguments = new CopyOnWriteArrayList<>();
    public static final List<UserFunction> userFunctions = new CopyOnWriteArrayList<>();
    public static final List<UserConstant> userConstants = new CopyOnWriteArrayList<>();

    private static volatile String prefix = "e";
    private static int results = 0;

    private CacheStats() {
    }

    /** Every setting back to its default, result prefix "e". */
    public static void defaults() {
        for (int i = 0; i < SETTINGS.length; i++) SETTINGS[i].setValue(DEFAULTS[i]);
        prefix = "e";
    }

    /** Sets the name prefix of result constants. */
    public static void setMode(String resultPrefix) {
        prefix = resultPrefix;
    }

    /** Logs a command the app ran itself: the app reads no command log, so nothing is kept. */
    public static void log(String command) {
    }

    /** Lets the expression see the user's definitions. */
    public static void register(Expression expression) {
        expression.attach();
    }

    /** Builds the prime cache to the configured size; false when memory runs out. */
    public static boolean calculate() {
        return Primes.build((long) Math.max(0, precision.getValue()));
    }

    // ---------------------------------------------------------------------------------------
    // User definitions

    public static EvalContext findArgument(String name) {
        for (EvalContext c : userArguments) if (c.getName().equals(name)) return c;
        return null;
    }

    public static UserFunction findFunction(String name) {
        for (UserFunction f : userFunctions) if (f.getKey().equals(name)) return f;
        return null;
    }

    public static UserConstant findConstant(String name) {
        for (UserConstant k : userConstants) if (k.getName().equals(name)) return k;
        return null;
    }

    /** Removes every user argument, function and constant. */
    public static synchronized void clearAll() {
        userArguments.clear();
        userFunctions.clear();
        userConstants.clear();
        results = 0;
    }

    /** A copy of the user's definitions and the settings, for restoreSession (used by the health check). */
    public static synchronized Object saveSession() {
        double[] values = new double[SETTINGS.length];
        for (int i = 0; i < values.length; i++) values[i] = SETTINGS[i].getValue();
        return new Object[]{new ArrayList<>(userArguments), new ArrayList<>(userFunctions),
                new ArrayList<>(userConstants), results, prefix, values};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restoreSession(Object session) {
        Object[] s = (Object[]) session;
        clearAll();
        userArguments.addAll((List<EvalContext>) s[0]);
        userFunctions.addAll((List<UserFunction>) s[1]);
        userConstants.addAll((List<UserConstant>) s[2]);
        results = (Integer) s[3];
        prefix = (String) s[4];
        for (int i = 0; i < SETTINGS.length; i++) SETTINGS[i].setValue(((double[]) s[5])[i]);
    }

    private static synchronized String storeResult(double value, String source) {
        String name = prefix + (++results);
        UserConstant old = findConstant(name);
        if (old != null) userConstants.remove(old);
        userConstants.add(new UserConstant(name, value, source));
        return name;
    }

    // ---------------------------------------------------------------------------------------
    // parse

    private static void fail(ItemType item, String message) {
        item.errorCount = 1;
        item.errorMessage = HtmlFormatter.escape(message) + HtmlFormatter.lineBreak;
    }

    /** Reads one line into an item; a syntax error lands in the item. */
    public static ItemType parse(String line) {
        ItemType item = new ItemType();
        item.source = line == null ? "" : line;
        try {
            Parser p = new Parser(item.source);
            String word = p.kind == Parser.NAME ? p.token : "";
            item.word = word;
            switch (word) {
                case "":
                    if (p.kind == Parser.END) return item;
                    break;
                case "exit":
                    p.next();
                    p.expectEnd();
                    item.type = EXIT;
                    item.code = 40;
                    return item;
                case "clear":
                    p.next();
                    p.expect("all");
                    p.expectEnd();
                    item.type = CLEAR;
                    return item;
                case "angle":
                    p.next();
                    if (!p.isName("deg") && !p.isName("rad")) throw p.error("deg or rad expected");
                    item.name = p.name();
                    p.expectEnd();
                    item.type = ANGLE;
                    return item;
                case "rep":
                    parseRepeat(p, item);
                    return item;
                case "eps":
                case "places":
                case "depth":
                case "primes":
                case "bin":
                case "hex":
                case "oct":
                case "frac":
                case "fact":
                    p.next();
                    item.nodes = new Node[]{p.expression()};
                    p.expectEnd();
                    item.type = word.equals("eps") ? REAL_OPTION : word.equals("primes") ? PRIME_CACHE
                            : word.equals("places") || word.equals("depth") ? INT_OPTION : CONVERT;
                    return item;
            }
            if (p.kind == Parser.NAME && !word.startsWith("[") && parseDefinition(p, item)) return item;
            p.reset();
            item.nodes = new Node[]{p.expression()};
            p.expectEnd();
            item.type = EXPRESSION;
        } catch (Node.Fail e) {
            fail(item, e.getMessage());
        }
        return item;
    }

    /** name = expr or name(p1, ..., pn) = expr; false (nothing read) when the line is neither. */
    private static boolean parseDefinition(Parser p, ItemType item) {
        String name = p.token;
        List<String> params = new ArrayList<>();
        p.next();
        if (p.is("(")) {
            p.next();
            while (p.kind == Parser.NAME && !p.token.startsWith("[")) {
                params.add(p.name());
                if (!p.is(",")) break;
                p.next();
            }
            if (!p.is(")")) return false;
            p.next();
            if (!p.is("=") || params.isEmpty()) return false;
        } else if (!p.is("=")) return false;
        p.next();
        if (Node.isBuiltin(name) || RESERVED.contains(name))
            throw new Node.Fail("'" + name + "' is a built-in name and cannot be defined");
        for (String q : params)
            if (params.indexOf(q) != params.lastIndexOf(q)) throw new Node.Fail("parameter '" + q + "' repeated");
        item.body = p.rest().trim();
        item.nodes = new Node[]{p.expression()};
        p.expectEnd();
        item.name = name;
        item.params = params.toArray(new String[0]);
        item.type = params.isEmpty() ? ARGUMENT : FUNCTION;
        return true;
    }

    /** rep e1, ..., en for x bet a and b [by s]: nodes are a, b, s (or null), e1, ..., en. */
    private static void parseRepeat(Parser p, ItemType item) {
        p.next();
        List<Node> nodes = new ArrayList<>(Arrays.asList(null, null, null, p.expression()));
        while (p.is(",")) {
            p.next();
            nodes.add(p.expression());
        }
        p.expect("for");
        item.name = p.name();
        p.expect("bet");
        nodes.set(0, p.expression());
        p.expect("and");
        nodes.set(1, p.expression());
        if (p.isName("by")) {
            p.next();
            nodes.set(2, p.expression());
        }
        p.expectEnd();
        item.nodes = nodes.toArray(new Node[0]);
        item.type = REPEAT;
    }

    // ---------------------------------------------------------------------------------------
    // compile

    /** Runs an item; every error lands in the item, nothing is thrown. */
    public static CompiledExpr compile(ItemType item) {
        CompiledExpr c = new CompiledExpr(item);
        if (item.errorCount > 0 || item.type == EMPTY) return c;
        try {
            run(item, c);
        } catch (Node.Fail e) {
            fail(item, e.getMessage());
        } catch (StackOverflowError e) {
            fail(item, "expression too deeply nested");
        }
        if (item.errorCount > 0) c.rows.clear();
        return c;
    }

    private static double value(ItemType item, int i) {
        return item.nodes[i].eval(new Node.Run(true, null, null), null);
    }

    private static double whole(ItemType item, double min) {
        double v = value(item, 0);
        if (Double.isNaN(v) || v < min) throw new Node.Fail(item.word + ": value must be at least " + (int) min);
        return (int) v;
    }

    private static void run(ItemType item, CompiledExpr c) {
        switch (item.type) {
            case EXPRESSION: {
                double v = value(item, 0);
                c.constant = storeResult(v, item.source);
                c.row(c.constant, HtmlFormatter.number(v));
                break;
            }
            case CONVERT: {
                double v = value(item, 0);
                String text = convert(item.word, v);
                c.constant = storeResult(v, item.source);
                c.row(c.constant, text);
                break;
            }
            case ARGUMENT: {
                double v = value(item, 0);
                EvalContext old = findArgument(item.name);
                if (old != null) userArguments.remove(old);
                userArguments.add(new EvalContext(item.name, v, item.source.trim()));
                c.row(item.name, HtmlFormatter.number(v));
                break;
            }
            case FUNCTION: {
                UserFunction old = findFunction(item.name);
                if (old != null) userFunctions.remove(old);
                userFunctions.add(new UserFunction(item.name, item.params, item.nodes[0], item.source.trim()));
                c.row(item.name + "(" + String.join(", ", item.params) + ")", item.body);
                break;
            }
            case REPEAT:
                repeat(item, c);
                break;
            case CLEAR:
                clearAll();
                break;
            case ANGLE:
                grads.setValue(item.name.equals("rad") ? 1 : 0);
                fullScreen.setValue(item.name.equals("rad") ? 0 : 1);
                c.row("angle", item.name);
                break;
            case REAL_OPTION: {
                double v = value(item, 0);
                if (!(v >= 0) || Double.isInfinite(v)) throw new Node.Fail("eps: value must be at least 0");
                fontSize.setValue(v);
                c.row(item.word, HtmlFormatter.number(v));
                break;
            }
            case INT_OPTION: {
                boolean places = item.word.equals("places");
                double v = whole(item, places ? -1 : 1);
                (places ? decimalPlaces : separator).setValue(v);
                c.row(item.word, Integer.toString((int) v));
                break;
            }
            case PRIME_CACHE: {
                double v = whole(item, 0);
                precision.setValue(v);
                c.valid = Primes.build((long) v);
                c.row(item.word, Integer.toString((int) v));
                break;
            }
        }
    }

    private static void repeat(ItemType item, CompiledExpr c) {
        Node.Run r = new Node.Run(true, null, null);
        double from = value(item, 0), to = value(item, 1);
        double by = item.nodes[2] == null ? 1 : value(item, 2);
        if (by == 0 || Double.isNaN(by) || Double.isNaN(from) || Double.isNaN(to))
            throw new Node.Fail("rep: invalid range or step");
        long count = (long) Math.floor((to - from) / by + 1e-9);
        c.separator = ":";
        for (long j = 0; j <= count; j++) {
            Evaluator.checkCancel();
            double x = from + j * by;
            StringBuilder values = new StringBuilder();
            for (int i = 3; i < item.nodes.length; i++) {
                if (i > 3) values.append(", ");
                values.append(HtmlFormatter.number(item.nodes[i].eval(r, Node.bind(item.name, x))));
            }
            c.row(item.name + " = " + HtmlFormatter.number(x), values.toString());
        }
    }

    /** Text of bin, hex, oct, frac and fact. */
    private static String convert(String word, double v) {
        if (word.equals("frac")) return HtmlFormatter.fraction(v);
        if (v != Math.rint(v) || Math.abs(v) >= 9.007199254740992E15)
            throw new Node.Fail(word + ": a whole number below 2^53 expected");
        long n = Math.abs((long) v);
        String sign = v < 0 ? "-" : "";
        switch (word) {
            case "bin": return sign + "b." + Long.toString(n, 2);
            case "hex": return sign + "h." + Long.toString(n, 16).toUpperCase();
            case "oct": return sign + "o." + Long.toString(n, 8);
        }
        if (n < 2) return sign + n;
        StringBuilder f = new StringBuilder(sign);
        for (long d = 2; d * d <= n; d += d == 2 ? 1 : 2) {
            if ((d & 0xFFF) == 1) Evaluator.checkCancel();
            int k = 0;
            while (n % d == 0) {
                n /= d;
                k++;
            }
            if (k > 0) f.append(f.length() > sign.length() ? "*" : "").append(d).append(k > 1 ? "^" + k : "");
        }
        if (n > 1) f.append(f.length() > sign.length() ? "*" : "").append(n);
        return f.toString();
    }
}
