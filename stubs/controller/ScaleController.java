// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package controller;

import memory.EvalContext;
import memory.Evaluator;
import memory.Expression;
import model.CacheStats;
import model.CompiledExpr;
import model.HtmlFormatter;

/** The health check's API suite: the members that the screens call. */
public final class ScaleController {
    private ScaleController() {
    }

    /** Runs at most limit cases. */
    public static void apply(int limit) {
        final Suite s = new Suite("API tests", limit);
        s.check("new Expression(\"2*pi\").evaluate()", () -> Suite.close(new Expression("2*pi").evaluate(), 2 * Math.PI));
        s.check("new Expression(\"1e-14\").toDouble()", () -> new Expression("1e-14").toDouble() == 1e-14);
        s.check("syntax error gives NaN", () -> Double.isNaN(new Expression("2+").evaluate()));
        s.check("Evaluator.evaluate(exp, ctx, x)", () -> {
            EvalContext c = new EvalContext("q");
            Expression e = new Expression();
            e.setSource("x^2 + 1");
            e.bindContext(c);
            c.setVarName("x");
            return Evaluator.evaluate(e, c, 3) == 10 && Evaluator.evaluate(e, c, -1) == 2;
        });
        s.check("isValid with a declared input", () -> {
            Expression e = new Expression("2*t");
            e.setInputs(new String[]{"t"});
            e.beginCheck();
            boolean ok = e.isValid();
            e.endCheck();
            return ok && !new Expression("2*t").isValid() && !new Expression("sin(").isValid();
        });
        s.check("registered expression sees a user function", () -> {
            Suite.run("hc_api(t) = t + 1");
            Expression e = new Expression("hc_api(2)");
            boolean before = Double.isNaN(e.evaluate());
            CacheStats.register(e);
            return before && e.evaluate() == 3 && e.isValid();
        });
        s.check("user lists", () -> CacheStats.findFunction("hc_api").getKind() == 1
                && CacheStats.userFunctions.size() > 0);
        s.check("result constant", () -> {
            CompiledExpr c = Suite.run("6*7");
            return c.constant.length() > 0 && CacheStats.findConstant(c.constant).getValue() == 42
                    && HtmlFormatter.format(c).endsWith("<br>");
        });
        s.check("error lands in the item", () -> {
            CompiledExpr c = Suite.run("1+");
            return c.item.errorCount > 0 && c.item.errorMessage.endsWith("<br>") && c.valid
                    && HtmlFormatter.format(c).isEmpty();
        });
        s.check("Evaluator.matches", () -> Evaluator.matches("_x1", "([a-zA-Z_])+([a-zA-Z0-9_])*")
                && !Evaluator.matches("1x", "([a-zA-Z_])+([a-zA-Z0-9_])*")
                && Evaluator.matchesRegex(" t ", "(\\s)*([a-zA-Z_])+([a-zA-Z0-9_])*(\\s)*"));
        s.check("Evaluator.usesSciNotation", () -> Evaluator.usesSciNotation("x=1.5e3", "(.)*[0-9]([eE][+-]?[0-9]+)(.)*")
                && !Evaluator.usesSciNotation("1.5", "(.)*[0-9]([eE][+-]?[0-9]+)(.)*"));
        s.check("HtmlFormatter.escape", () -> HtmlFormatter.escape("a<b&c>").equals("a&lt;b&amp;c&gt;"));
        s.check("keyword list", () -> {
            boolean sin = false;
            for (history.HistoryEntry k : Evaluator.getHistory()) sin |= k.key.equals("sin");
            return sin && Evaluator.getTypeName(4).length() > 0;
        });
        s.check("prime cache", () -> CacheStats.calculate() && Suite.value("Pi(10000)") == 1229);
        s.check("cancel stops a long sum", () -> {
            Evaluator.cancel();
            boolean stopped = Double.isNaN(new Expression("sum(i, 1, 1e12, i)").evaluate());
            Evaluator.resetCancel();
            return stopped;
        });
        s.end();
    }
}
