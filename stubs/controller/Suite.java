// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: the runner of the health-check
// suites.
package controller;

import memory.Evaluator;
import memory.UserConstant;
import model.CacheStats;
import model.CompiledExpr;
import model.HtmlFormatter;
import model.ItemType;

/**
 * Runs cases through the engine and prints "[n] OK" or "[n] ERROR" per case (with the case when
 * trace is on), then "OK : x, ERRORs: y" and one "scalar> ERROR: n" line per failed case into
 * the Evaluator output. The cancel flag is checked between cases; the user's definitions are
 * put back at the end.
 */
final class Suite {
    interface Check {
        boolean passes();
    }

    private final int limit;
    private final Object session = CacheStats.saveSession();
    private int count = 0;
    private int passed = 0;
    private final StringBuilder failed = new StringBuilder();

    Suite(String title, int limit) {
        this.limit = limit;
        Evaluator.println("scalar> " + title);
    }

    /** False once the run is cancelled or limit cases have run. */
    boolean running() {
        return !Evaluator.isCancelled() && count < limit;
    }

    void verdict(boolean pass, String detail) {
        count++;
        if (pass) passed++;
        else failed.append("scalar> ERROR: ").append(count).append('\n');
        Evaluator.println("[" + count + "] " + (pass ? "OK" : "ERROR") + (Evaluator.isTrace() ? "    " + detail : ""));
    }

    /** A check that throws counts as failed. */
    void check(String detail, Check check) {
        if (!running()) return;
        boolean pass;
        try {
            pass = check.passes();
        } catch (RuntimeException e) {
            pass = false;
            detail += " (" + e + ")";
        }
        verdict(pass, detail);
    }

    /** Parses and runs one line as the calculator does. */
    static CompiledExpr run(String line) {
        return CacheStats.compile(CacheStats.parse(line));
    }

    /** The value a line stores as its result constant; NaN on an error. */
    static double value(String line) {
        CompiledExpr c = run(line);
        UserConstant k = CacheStats.findConstant(c.constant);
        return c.item.errorCount > 0 || k == null ? Double.NaN : k.getValue();
    }

    static boolean close(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) return Double.isNaN(a) && Double.isNaN(b);
        return a == b || Math.abs(a - b) <= 1e-9 * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
    }

    /** Case: line gives the value of expected. */
    void equal(final String line, final String expected) {
        if (!running()) return;
        double a = value(line), b = value(expected);
        verdict(close(a, b), line + " = " + a + (close(a, b) ? "" : " (expected " + expected + " = " + b + ")"));
    }

    /**
     * Case on a statement: "error" expects an error, "type:n" and "code:n" the item's type or
     * code, "=text" a shown line equal to text or ending with "= text", "ok" no error.
     */
    void statement(final String line, final String expect) {
        if (!running()) return;
        CompiledExpr c = run(line);
        ItemType item = c.item;
        String shown = plain(item.errorCount > 0 ? item.errorMessage : HtmlFormatter.format(c));
        boolean pass;
        if (expect.equals("error")) pass = item.errorCount > 0;
        else if (item.errorCount > 0) pass = false;
        else if (expect.startsWith("type:")) pass = item.type == Integer.parseInt(expect.substring(5));
        else if (expect.startsWith("code:")) pass = item.code == Integer.parseInt(expect.substring(5));
        else if (expect.startsWith("=")) pass = ("\n" + shown + "\n").contains("\n" + expect.substring(1) + "\n")
                || shown.contains("= " + expect.substring(1) + "\n");
        else pass = true;
        verdict(pass, line + "  ->  " + shown.trim().replace("\n", " | ") + "  [expected " + expect + "]");
    }

    /** The text that an HTML fragment shows, one line per line break. */
    static String plain(String html) {
        return html.replace("<br>", "\n").replaceAll("<[^>]*>", "").replace("&#160;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    void end() {
        if (Evaluator.isCancelled()) Evaluator.println("scalar> cancelled");
        Evaluator.println("OK : " + passed + ", ERRORs: " + (count - passed));
        if (failed.length() > 0) Evaluator.println(failed.substring(0, failed.length() - 1));
        CacheStats.restoreSession(session);
    }
}
