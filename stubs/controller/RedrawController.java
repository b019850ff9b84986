// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package controller;

/** The health check's syntax suite: statements, definitions, commands and errors. */
public final class RedrawController {
    private RedrawController() {
    }

    public static void redraw() {
        Suite s = new Suite("syntax tests", Integer.MAX_VALUE);
        String[][] cases = {
                {"1+2", "=3"}, {"2+", "error"}, {"(1+2", "error"}, {"1+2)", "error"}, {"sin(", "error"},
                {"sin(1, 2)", "error"}, {"2 3", "error"}, {"unknownname", "error"}, {"b.102", "error"},
                {"h.xyz", "error"}, {"1 $ 2", "error"}, {"sum(1, 1, 2, 3)", "error"}, {"", "ok"},
                {"hc_a = 5", "=hc_a = 5"}, {"hc_a * 2", "=10"}, {"hc_f(x) = x^2 + hc_a", "=hc_f(x) = x^2 + hc_a"},
                {"hc_f(2)", "=9"}, {"hc_f(1, 2)", "error"}, {"hc_fa(n) = if(n <= 1, 1, n * hc_fa(n - 1))", "ok"},
                {"hc_fa(10)", "=3628800"}, {"hc_ev(n) = if(n = 0, 1, hc_od(n - 1))", "ok"},
                {"hc_od(n) = if(n = 0, 0, hc_ev(n - 1))", "ok"}, {"hc_ev(10)", "=1"}, {"hc_od(7)", "=1"},
                {"hc_inf(n) = hc_inf(n + 1)", "ok"}, {"hc_inf(1)", "error"}, {"sin(x) = x", "error"},
                {"hc_g(x, x) = x", "error"}, {"2+2", "=4"}, {"hex 215", "=h.D7"}, {"bin 10", "=b.1010"},
                {"oct 49", "=o.61"}, {"frac 0.6", "=3/5"}, {"frac 2_3_5", "=13/5"}, {"fact 60", "=2^2*3*5"},
                {"hex 2.5", "error"}, {"rep x^2 for x bet 1 and 3", "=x = 3: 9"},
                {"rep sin(x), cos(x) for x bet 0 and pi by pi/2", "=x = 0: 0, 1"}, {"rep x for x bet 1", "error"},
                {"2^70", "=1.18059162071741E21"}, {"1/3", "=0.333333333333333"}, {"angle deg", "type:25"},
                {"sin(90)", "=1"}, {"asin(1)", "=90"}, {"angle rad", "type:25"}, {"eps 1e-10", "type:26"},
                {"1 = 1 + 1e-11", "=1"}, {"eps 1e-14", "type:26"}, {"places 2", "type:27"}, {"1/3", "=0.33"},
                {"places -1", "type:27"}, {"depth 5", "type:27"}, {"hc_fa(10)", "error"}, {"depth 200", "type:27"},
                {"primes 1000", "type:28"}, {"Pi(1000)", "=168"}, {"primes -1", "error"}, {"exit", "code:40"},
                {"clear all", "ok"}, {"hc_a", "error"}, {"// not a statement", "error"}};
        for (String[] c : cases) s.statement(c[0], c[1]);
        s.end();
    }
}
