// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: the static facade of the engine
// (cancel flag, time limit, console output, keyword list).
package memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import history.HistoryEntry;
import model.CacheStats;

/**
 * Engine state shared by every screen. One cancel flag stops every long loop (sum, prod, int,
 * solve, rep, recursion, the health-check suites); reset restores the options and keeps the
 * user's definitions.
 */
public final class Evaluator {
    private static volatile boolean cancelled = false;
    /** Start of the running calculation in ms, 0 when none runs; the time limit counts from it. */
    private static volatile long started = 0;
    private static volatile long timeout = 10000;
    private static volatile int maxLines = 200;
    private static volatile boolean trace = true;
    private static volatile String key = "";
    private static final StringBuilder output = new StringBuilder();
    private static List<HistoryEntry> keywords = null;

    private Evaluator() {
    }

    /** Makes sure the keyword list exists; cheap after the first call. */
    public static synchronized void init() {
        if (keywords == null) keywords = buildKeywords();
    }

    /** Options back to their defaults, no calculation running; user definitions stay. */
    public static void reset() {
        clearSettings();
        clearState();
    }

    public static void clearOutput() {
        synchronized (output) {
            output.setLength(0);
        }
    }

    /** Empties the command log: CacheStats.log keeps none. */
    public static void clearHistory() {
    }

    public static void clearSettings() {
        CacheStats.defaults();
        maxLines = 200;
        timeout = 10000;
        trace = true;
    }

    /** Drops the prime cache; CacheStats.calculate builds it again. */
    public static void clearCache() {
        Primes.clear();
    }

    public static void setMaxLines(int lines) {
        maxLines = lines;
    }

    public static void setTimeout(long ms) {
        timeout = ms;
    }

    /** Trims the console output to the last maxLines lines. */
    public static void flush() {
        synchronized (output) {
            int lines = 0;
            for (int i = output.length() - 2; i >= 0; i--)
                if (output.charAt(i) == '\n' && ++lines >= maxLines) {
                    output.delete(0, i + 1);
                    break;
                }
        }
    }

    /** Runs one line as a statement; its result is not shown. */
    public static void runCommand(String line) {
        CacheStats.compile(CacheStats.parse(line));
    }

    public static void setTrace(boolean on) {
        trace = on;
    }

    /** With trace on, the health-check suites print each case next to its verdict. */
    public static boolean isTrace() {
        return trace;
    }

    public static void setKey(String k) {
        key = k;
    }

    public static boolean checkKey(String k) {
        return key.equals(k);
    }

    // ---------------------------------------------------------------------------------------
    // One calculation, cancel flag and time limit

    public static void beginCalculation() {
        cancelled = false;
        started = System.currentTimeMillis();
    }

    /** Start of a health-check run: the console is emptied for it. */
    public static void beginRun() {
        clearOutput();
    }

    /** Ends the calculation; the cancel flag is left as it is for a worker still running. */
    public static void clearState() {
        started = 0;
    }

    public static void cancel() {
        cancelled = true;
    }

    public static void requestCancel() {
        cancel();
    }

    public static void cancelPending() {
        cancel();
    }

    public static void abort() {
        cancel();
    }

    public static void resetCancel() {
        cancelled = false;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    /** Called by every long loop: stops on cancel or when the calculation has run too long. */
    public static void checkCancel() {
        if (cancelled) throw new Node.Fail("cancelled");
        long t = started;
        if (t > 0 && timeout > 0 && System.currentTimeMillis() - t > timeout)
            throw new Node.Fail("time limit of " + timeout + " ms reached");
    }

    /** Sets the context's variable to x and evaluates; NaN on any error. */
    public static double evaluate(Expression exp, EvalContext ctx, double x) {
        ctx.value = x;
        return exp.evaluate();
    }

    // ---------------------------------------------------------------------------------------
    // Console output

    public static void println(String line) {
        synchronized (output) {
            output.append(line).append('\n');
        }
        flush();
    }

    public static String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Text checks

    public static boolean matches(String text, String regex) {
        return Pattern.compile(regex, Pattern.DOTALL).matcher(text).matches();
    }

    public static boolean matchesRegex(String text, String regex) {
        return matches(text, regex);
    }

    public static boolean usesSciNotation(String text, String pattern) {
        return matches(text, pattern);
    }

    // ---------------------------------------------------------------------------------------
    // Keyword list of the help search

    private static final String[] TYPE_NAMES = {"Symbol", "Operator", "Logic", "Constant",
            "Function", "Function", "Function", "Function", "Calculus", "Number", "Command",
            "Unit", "Random", "", "", "", "", "", "", "", "Bitwise"};

    public static String getTypeName(int type) {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "";
    }

    public static List<HistoryEntry> getHistory() {
        init();
        return keywords;
    }

    /** Lines of "type subtype`key`syntax`description". */
    private static final String KEYWORDS = ""
            + "0 0`(`( ... )`parentheses\n0 0`[`[ ... ]`square brackets, same as parentheses\n"
            + "0 0`,`a, b`argument separator\n0 0`;`a; b`argument separator, same as comma\n"
            + "1 0`+`a + b`addition\n1 0`-`a - b`subtraction, negation\n1 0`*`a * b`multiplication\n"
            + "1 0`/`a / b`division\n1 0`^`a ^ b`power\n1 0`#`a # b`modulo (remainder of a / b)\n"
            + "1 0`%`a%`percent: a / 100\n1 0`!`n!`factorial\n"
            + "2 0`=`a = b`equal (within the comparison epsilon)\n2 0`!=`a != b`not equal\n"
            + "2 0`<`a < b`lower than\n2 0`<=`a <= b`lower or equal\n2 0`>`a > b`greater than\n"
            + "2 0`>=`a >= b`greater or equal\n2 0`&`a & b`logical and\n2 0`|`a | b`logical or\n"
            + "2 0`\\/`a \\/ b`logical or\n2 0`~`~a`logical not\n"
            + "3 0`pi`pi`number pi\n3 0`e`e`Euler's number\n3 0`[true]`[true]`true, 1\n3 0`[false]`[false]`false, 0\n"
            + "4 0`sqrt`sqrt(x)`square root\n4 0`ln`ln(x)`natural logarithm\n4 0`log10`log10(x)`common logarithm\n"
            + "4 0`log2`log2(x)`binary logarithm\n4 0`exp`exp(x)`exponential function\n4 0`sin`sin(x)`sine\n"
            + "4 0`cos`cos(x)`cosine\n4 0`tan`tan(x)`tangent\n4 0`ctan`ctan(x)`cotangent\n4 0`asin`asin(x)`inverse sine\n"
            + "4 0`acos`acos(x)`inverse cosine\n4 0`atan`atan(x)`inverse tangent\n4 0`actan`actan(x)`inverse cotangent\n"
            + "4 0`sinh`sinh(x)`hyperbolic sine\n4 0`cosh`cosh(x)`hyperbolic cosine\n"
            + "4 0`asinh`asinh(x)`inverse hyperbolic sine\n4 0`acosh`acosh(x)`inverse hyperbolic cosine\n"
            + "4 0`abs`abs(x)`absolute value\n4 0`sgn`sgn(x)`sign: -1, 0 or 1\n4 0`floor`floor(x)`largest whole number not above x\n"
            + "4 0`ceil`ceil(x)`smallest whole number not below x\n4 0`ispr`ispr(n)`1 if n is prime, else 0\n"
            + "4 0`Pi`Pi(n)`number of primes up to n\n4 0`rad`rad(x)`degrees to radians\n4 0`deg`deg(x)`radians to degrees\n"
            + "5 0`root`root(rootorder, number)`root of any order\n5 0`log`log(a, b)`logarithm of b to base a\n"
            + "5 0`nCk`nCk(n, k)`combinations\n5 0`nPk`nPk(n, k)`permutations\n5 0`round`round(x, n)`x rounded to n decimal places\n"
            + "5 0`rUni`rUni(a, b)`random number, uniform on [a, b]\n5 0`rNor`rNor(mean, stdv)`random number, normal\n"
            + "6 0`if`if( cond, expr-if-true, expr-if-false )`condition\n"
            + "7 0`gcd`gcd(a1, ..., an)`greatest common divisor\n7 0`lcm`lcm(a1, ..., an)`least common multiple\n"
            + "7 0`min`min(a1, ..., an)`minimum\n7 0`max`max(a1, ..., an)`maximum\n7 0`mean`mean(a1, ..., an)`mean\n"
            + "7 0`std`std(a1, ..., an)`sample standard deviation\n"
            + "7 1`iff`iff( cond-1, expr-1; ... ; cond-n, expr-n )`value of the first true condition\n"
            + "7 1`base`base(b, d1, ..., dn)`number from its digits in base b\n"
            + "8 1`sum`sum( i, from, to, expr , <by> )`summation\n8 1`prod`prod( i, from, to, expr , <by> )`product\n"
            + "8 3`int`int( expr, arg, from, to )`definite integral\n8 5`solve`solve( expr, arg, from, to )`root of expr in [from, to]\n"
            + "8 6`der`der( expr, arg, <point> )`derivative\n8 7`der-`der-( expr, arg, <point> )`left derivative\n"
            + "8 8`der+`der+( expr, arg, <point> )`right derivative\n"
            + "9 0`b.`b.1011 = 11`binary number\n9 0`h.`h.f9a1 = 63905`hexadecimal number\n9 0`o.`o.2073 = 1083`octal number\n"
            + "9 0`bN.`b9.2810 = 2115`number in base N (2 to 36)\n9 0`_`3_5 = 3/5, 2_3_5 = 2 3/5`fraction, mixed fraction\n"
            + "10 0`bin`bin expr`result as a binary number\n10 0`hex`hex expr`result as a hexadecimal number\n"
            + "10 0`oct`oct expr`result as an octal number\n10 0`frac`frac expr`result as a fraction\n"
            + "10 0`fact`fact expr`prime factorization\n"
            + "10 0`rep`rep expr for x bet a and b <by s>`table of expr for x from a to b\n"
            + "11 0`[rad]`2*[rad]`radian\n11 0`[deg]`3*[deg]`degree\n"
            + "12 0`[Uni]`[Uni]`random number, U(0,1)\n12 0`[Nor]`[Nor]`random number, N(0,1)\n"
            + "20 0`@&`a @& b`bitwise and\n20 0`@|`a @| b`bitwise or\n20 0`@^`a @^ b`bitwise exclusive or\n"
            + "20 0`@~`@~a`bitwise not\n";

    private static List<HistoryEntry> buildKeywords() {
        List<HistoryEntry> list = new ArrayList<>();
        for (String line : KEYWORDS.split("\n")) {
            String[] f = line.split("`");
            String[] t = f[0].split(" ");
            list.add(new HistoryEntry(Integer.parseInt(t[0]), Integer.parseInt(t[1]), f[1], f[2], f[3]));
        }
        return Collections.unmodifiableList(list);
    }
}
