// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: the expression tree, its
// evaluation over doubles, and the built-in functions.
package memory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import model.CacheStats;

/**
 * One node of a parsed expression. Names are resolved when the node is evaluated, so a user
 * function may call one that is defined later (indirect recursion).
 */
public abstract class Node {

    /** Evaluation error; its message is shown to the user. */
    public static final class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** One local binding (summation index, function parameter); name null marks a function body. */
    public static final class Frame {
        final Frame up;
        final String name;
        double value;

        Frame(Frame up, String name, double value) {
            this.up = up;
            this.name = name;
            this.value = value;
        }
    }

    /** What one evaluation can see: user definitions, bound variables, declared names. */
    public static final class Run {
        final boolean user;
        final List<EvalContext> contexts;
        final String[] inputs;
        int depth = 0;

        public Run(boolean user, List<EvalContext> contexts, String[] inputs) {
            this.user = user;
            this.contexts = contexts;
            this.inputs = inputs;
        }

        /** Value of a name; with check set only tells whether the name is known (NaN). */
        double lookup(String name, Frame f, boolean check) {
            boolean top = true;
            for (; f != null; f = f.up) {
                if (f.name == null) top = false;
                else if (f.name.equals(name)) return f.value;
            }
            if (top && contexts != null)
                for (EvalContext c : contexts)
                    if (name.equals(c.getName())) return c.value;
            if (top && inputs != null)
                for (String s : inputs)
                    if (name.equals(s)) return Double.NaN;
            if (user) {
                EvalContext a = CacheStats.findArgument(name);
                if (a != null) return a.value;
                UserConstant k = CacheStats.findConstant(name);
                if (k != null) return k.getValue();
            }
            switch (name) {
                case "pi": return Math.PI;
                case "e": return Math.E;
                case "[true]": return 1;
                case "[false]": return 0;
                case "[rad]": return degrees() ? 180 / Math.PI : 1;
                case "[deg]": return degrees() ? 1 : Math.PI / 180;
                case "[Uni]": return check ? 0 : RANDOM.nextDouble();
                case "[Nor]": return check ? 0 : RANDOM.nextGaussian();
            }
            throw new Fail("unknown name: " + name);
        }
    }

    static final Random RANDOM = new Random();

    /** A frame that binds one name, for evaluating a node with a loop variable set. */
    public static Frame bind(String name, double value) {
        return new Frame(null, name, value);
    }

    /** Built-in functions: name to {minimum, maximum} argument count; -1 means any number. */
    static final Map<String, int[]> ARITY = new HashMap<>();

    static {
        String table = "sqrt 1 1,ln 1 1,log10 1 1,log2 1 1,exp 1 1,sin 1 1,cos 1 1,tan 1 1,ctan 1 1,"
                + "asin 1 1,acos 1 1,atan 1 1,actan 1 1,sinh 1 1,cosh 1 1,asinh 1 1,acosh 1 1,"
                + "abs 1 1,sgn 1 1,floor 1 1,ceil 1 1,ispr 1 1,Pi 1 1,rad 1 1,deg 1 1,"
                + "root 2 2,log 2 2,nCk 2 2,nPk 2 2,round 1 2,rUni 2 2,rNor 2 2,"
                + "gcd 1 -1,lcm 1 -1,min 1 -1,max 1 -1,mean 1 -1,std 1 -1,base 2 -1,"
                + "if 3 3,iff 2 -1,sum 4 5,prod 4 5,der 2 3,der- 2 3,der+ 2 3,int 4 4,solve 4 4";
        for (String item : table.split(",")) {
            String[] p = item.split(" ");
            ARITY.put(p[0], new int[]{Integer.parseInt(p[1]), Integer.parseInt(p[2])});
        }
    }

    /** True for the names of built-in functions and constants, which the user may not redefine. */
    public static boolean isBuiltin(String name) {
        return ARITY.containsKey(name) || name.equals("pi") || name.equals("e");
    }

    public abstract double eval(Run r, Frame f);

    /** Checks names and argument counts without evaluating; throws Fail on the first problem. */
    public abstract void check(Run r, Frame f);

    // ---------------------------------------------------------------------------------------
    // Settings read from CacheStats (see there for which setting holds what)

    static boolean degrees() {
        return (int) CacheStats.grads.getValue() != 1;
    }

    static double eps() {
        double e = CacheStats.fontSize.getValue();
        return Double.isNaN(e) ? 0 : e;
    }

    static boolean truth(double v) {
        return v != 0 && !Double.isNaN(v);
    }

    static boolean equal(double a, double b) {
        return a == b || Math.abs(a - b) <= eps() * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
    }

    static double bool(boolean b) {
        return b ? 1 : 0;
    }

    // ---------------------------------------------------------------------------------------

    static final class Num extends Node {
        final double v;

        Num(double v) {
            this.v = v;
        }

        public double eval(Run r, Frame f) {
            return v;
        }

        public void check(Run r, Frame f) {
        }
    }

    static final class Var extends Node {
        final String name;

        Var(String name) {
            this.name = name;
        }

        public double eval(Run r, Frame f) {
            return r.lookup(name, f, false);
        }

        public void check(Run r, Frame f) {
            r.lookup(name, f, true);
        }
    }

    /** Operator; b is null for the unary ones (N negate, ~ not, T bitwise not, ! factorial, % percent). */
    static final class Op extends Node {
        final char op;
        final Node a, b;

        Op(char op, Node a, Node b) {
            this.op = op;
            this.a = a;
            this.b = b;
        }

        public void check(Run r, Frame f) {
            a.check(r, f);
            if (b != null) b.check(r, f);
        }

        public double eval(Run r, Frame f) {
            double x = a.eval(r, f);
            if (op == '&' && !truth(x)) return Double.isNaN(x) ? x : 0;
            if (op == '|' && truth(x)) return 1;
            if (b == null) {
                switch (op) {
                    case 'N': return -x;
                    case '~': return Double.isNaN(x) ? x : bool(x == 0);
                    case 'T': return ~(long) x;
                    case '%': return x / 100;
                    default: return factorial(x);
                }
            }
            double y = b.eval(r, f);
            switch (op) {
                case '+': return x + y;
                case '-': return x - y;
                case '*': return x * y;
                case '/': return x / y;
                case '^': return Math.pow(x, y);
                case '#': return x - y * Math.floor(x / y);
                case '&':
                case '|': return Double.isNaN(y) ? y : bool(truth(y));
                case '=': return bool(equal(x, y));
                case 'n': return bool(!equal(x, y));
                case '<': return bool(x < y && !equal(x, y));
                case 'l': return bool(x < y || equal(x, y));
                case '>': return bool(x > y && !equal(x, y));
                case 'g': return bool(x > y || equal(x, y));
                case 'A': return (long) x & (long) y;
                case 'O': return (long) x | (long) y;
                default: return (long) x ^ (long) y;
            }
        }
    }

    static final class Call extends Node {
        final String name;
        final Node[] args;

        Call(String name, Node[] args) {
            this.name = name;
            this.args = args;
        }

        /** Index of the argument that names the bound variable of a special form, or -1. */
        private int bindsAt() {
            switch (name) {
                case "sum":
                case "prod": return 0;
                case "der":
                case "der-":
                case "der+":
                case "int":
                case "solve": return 1;
            }
            return -1;
        }

        private String boundName() {
            int i = bindsAt();
            if (!(args[i] instanceof Var)) throw new Fail(name + ": argument " + (i + 1) + " must be a name");
            return ((Var) args[i]).name;
        }

        private void checkCount(int[] n) {
            if (args.length < n[0] || (n[1] >= 0 && args.length > n[1]))
                throw new Fail(name + ": wrong number of arguments (" + args.length + ")");
        }

        /** The user function called, its parameter count checked. */
        private UserFunction userFunction(Run r) {
            UserFunction u = r.user ? CacheStats.findFunction(name) : null;
            if (u == null) throw new Fail("unknown function: " + name);
            if (u.params.length != args.length)
                throw new Fail(name + ": " + u.params.length + " argument(s) expected");
            return u;
        }

        public void check(Run r, Frame f) {
            int[] n = ARITY.get(name);
            if (n != null) {
                checkCount(n);
                int b = bindsAt();
                Frame inner = b < 0 ? f : new Frame(f, boundName(), 0);
                for (int i = 0; i < args.length; i++) {
                    if (i == b) continue;
                    // The bounds of sum and prod, and the point of der, are outside the binding.
                    boolean bound = (b == 0 && i == 3) || (b == 1 && i == 0);
                    args[i].check(r, bound ? inner : f);
                }
                return;
            }
            userFunction(r);
            for (Node a : args) a.check(r, f);
        }

        public double eval(Run r, Frame f) {
            int[] n = ARITY.get(name);
            if (n == null) return callUser(r, f);
            checkCount(n);
            switch (name) {
                case "if":
                    double c = args[0].eval(r, f);
                    if (Double.isNaN(c)) return c;
                    return args[truth(c) ? 1 : 2].eval(r, f);
                case "iff":
                    if (args.length % 2 != 0) throw new Fail("iff: pairs of condition and value expected");
                    for (int i = 0; i < args.length; i += 2)
                        if (truth(args[i].eval(r, f))) return args[i + 1].eval(r, f);
                    return Double.NaN;
                case "sum":
                case "prod":
                    return series(r, f);
                case "der":
                case "der-":
                case "der+":
                    return derivative(r, f);
                case "int":
                    return integral(r, f);
                case "solve":
                    return solve(r, f);
            }
            double[] v = new double[args.length];
            for (int i = 0; i < v.length; i++) v[i] = args[i].eval(r, f);
            return function(name, v);
        }

        private double callUser(Run r, Frame f) {
            UserFunction u = userFunction(r);
            Frame body = new Frame(null, null, 0);
            for (int i = 0; i < args.length; i++) body = new Frame(body, u.params[i], args[i].eval(r, f));
            int limit = (int) CacheStats.separator.getValue();
            if (r.depth >= limit) throw new Fail("recursion limit reached (" + limit + ")");
            Evaluator.checkCancel();
            r.depth++;
            try {
                return u.body.eval(r, body);
            } finally {
                r.depth--;
            }
        }

        /** sum and prod: index from, to, expression and the optional step. */
        private double series(Run r, Frame f) {
            String i = boundName();
            double from = args[1].eval(r, f), to = args[2].eval(r, f);
            double by = args.length > 4 ? args[4].eval(r, f) : 1;
            if (by == 0 || Double.isNaN(by) || Double.isNaN(from) || Double.isNaN(to))
                throw new Fail(name + ": invalid range or step");
            boolean sum = name.equals("sum");
            double acc = sum ? 0 : 1;
            long count = (long) Math.floor((to - from) / by + 1e-9);
            Frame k = new Frame(f, i, from);
            for (long j = 0; j <= count; j++) {
                Evaluator.checkCancel();
                k.value = from + j * by;
                double v = args[3].eval(r, k);
                acc = sum ? acc + v : acc * v;
            }
            return acc;
        }

        /** Value of args[0] with the bound name set to x. */
        private double at(Run r, Frame k, double x) {
            k.value = x;
            return args[0].eval(r, k);
        }

        /** der: central difference, der- and der+ one-sided, each refined by Richardson's rule. */
        private double derivative(Run r, Frame f) {
            String v = boundName();
            double x = args.length > 2 ? args[2].eval(r, f) : r.lookup(v, f, false);
            Frame k = new Frame(f, v, x);
            double h = 1e-3 * Math.max(1, Math.abs(x));
            double d1, d2;
            if (name.equals("der")) {
                d1 = (at(r, k, x + h) - at(r, k, x - h)) / (2 * h);
                d2 = (at(r, k, x + h / 2) - at(r, k, x - h / 2)) / h;
            } else {
                double s = name.equals("der+") ? 1 : -1, fx = at(r, k, x);
                d1 = s * (-3 * fx + 4 * at(r, k, x + s * h) - at(r, k, x + 2 * s * h)) / (2 * h);
                d2 = s * (-3 * fx + 4 * at(r, k, x + s * h / 2) - at(r, k, x + s * h)) / h;
            }
            return (4 * d2 - d1) / 3;
        }

        /** int: adaptive Simpson's rule. */
        private double integral(Run r, Frame f) {
            String v = boundName();
            double a = args[2].eval(r, f), b = args[3].eval(r, f);
            Frame k = new Frame(f, v, a);
            double fa = at(r, k, a), fb = at(r, k, b), m = (a + b) / 2, fm = at(r, k, m);
            return simpson(r, k, a, b, fa, fm, fb, (b - a) / 6 * (fa + 4 * fm + fb), 1e-10, 40);
        }

        private double simpson(Run r, Frame k, double a, double b, double fa, double fm, double fb,
                               double whole, double tol, int depth) {
            Evaluator.checkCancel();
            double m = (a + b) / 2, lm = (a + m) / 2, rm = (m + b) / 2;
            double flm = at(r, k, lm), frm = at(r, k, rm);
            double left = (m - a) / 6 * (fa + 4 * flm + fm), right = (b - m) / 6 * (fm + 4 * frm + fb);
            double diff = left + right - whole;
            if (depth <= 0 || Math.abs(diff) <= 15 * tol || Double.isNaN(diff))
                return left + right + diff / 15;
            return simpson(r, k, a, m, fa, flm, fm, left, tol / 2, depth - 1)
                    + simpson(r, k, m, b, fm, frm, fb, right, tol / 2, depth - 1);
        }

        /** solve: first sign change on a grid of the interval, then bisection; NaN if none. */
        private double solve(Run r, Frame f) {
            String v = boundName();
            double a = args[2].eval(r, f), b = args[3].eval(r, f);
            Frame k = new Frame(f, v, a);
            int steps = 1000;
            double x0 = a, y0 = at(r, k, a);
            for (int i = 1; i <= steps; i++) {
                Evaluator.checkCancel();
                if (y0 == 0) return x0;
                double x1 = a + (b - a) * i / steps, y1 = at(r, k, x1);
                if (!Double.isNaN(y0) && !Double.isNaN(y1) && (y0 < 0) != (y1 < 0)) {
                    for (int j = 0; j < 200 && x0 != x1; j++) {
                        double m = (x0 + x1) / 2, ym = at(r, k, m);
                        if (ym == 0 || m == x0 || m == x1) return m;
                        if ((ym < 0) == (y0 < 0)) { x0 = m; y0 = ym; } else { x1 = m; }
                    }
                    return (x0 + x1) / 2;
                }
                x0 = x1;
                y0 = y1;
            }
            return y0 == 0 ? x0 : Double.NaN;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Built-in functions with evaluated arguments

    static double angleIn(double x) {
        return degrees() ? Math.toRadians(x) : x;
    }

    static double angleOut(double x) {
        return degrees() ? Math.toDegrees(x) : x;
    }

    static double function(String name, double[] a) {
        double x = a[0];
        switch (name) {
            case "sqrt": return Math.sqrt(x);
            case "ln": return Math.log(x);
            case "log10": return Math.log10(x);
            case "log2": return Math.log(x) / Math.log(2);
            case "exp": return Math.exp(x);
            case "sin": return Math.sin(angleIn(x));
            case "cos": return Math.cos(angleIn(x));
            case "tan": return Math.tan(angleIn(x));
            case "ctan": return 1 / Math.tan(angleIn(x));
            case "asin": return angleOut(Math.asin(x));
            case "acos": return angleOut(Math.acos(x));
            case "atan": return angleOut(Math.atan(x));
            case "actan": return angleOut(Math.PI / 2 - Math.atan(x));
            case "sinh": return Math.sinh(x);
            case "cosh": return Math.cosh(x);
            case "asinh": return Math.log(x + Math.sqrt(x * x + 1));
            case "acosh": return Math.log(x + Math.sqrt(x * x - 1));
            case "abs": return Math.abs(x);
            case "sgn": return Math.signum(x);
            case "floor": return Math.floor(x);
            case "ceil": return Math.ceil(x);
            case "ispr": return bool(x == Math.rint(x) && Primes.isPrime((long) x));
            case "Pi": return Primes.count((long) Math.floor(x));
            case "rad": return Math.toRadians(x);
            case "deg": return Math.toDegrees(x);
            case "root":
                double y = a[1];
                if (y < 0 && x == Math.rint(x) && ((long) x) % 2 != 0) return -Math.pow(-y, 1 / x);
                return Math.pow(y, 1 / x);
            case "log": return Math.log(a[1]) / Math.log(x);
            case "nCk": return choose(x, a[1], true);
            case "nPk": return choose(x, a[1], false);
            case "round":
                if (Double.isNaN(x) || Double.isInfinite(x)) return x;
                int places = a.length > 1 ? (int) a[1] : 0;
                // Beyond 340 places a double has nothing left to round.
                if (Math.abs(places) > 340) return places > 0 ? x : 0;
                return new BigDecimal(x).setScale(places, RoundingMode.HALF_UP).doubleValue();
            case "rUni": return x + (a[1] - x) * RANDOM.nextDouble();
            case "rNor": return x + a[1] * RANDOM.nextGaussian();
            case "gcd":
            case "lcm":
                long g = (long) Math.abs(x);
                for (int i = 1; i < a.length; i++) {
                    long v = (long) Math.abs(a[i]), d = gcd(g, v);
                    g = name.equals("gcd") ? d : (d == 0 ? 0 : g / d * v);
                }
                return g;
            case "min":
            case "max":
                double m = x;
                for (double v : a) m = name.equals("min") ? Math.min(m, v) : Math.max(m, v);
                return m;
            case "mean":
            case "std":
                double s = 0, q = 0;
                for (double v : a) s += v;
                double mean = s / a.length;
                if (name.equals("mean")) return mean;
                for (double v : a) q += (v - mean) * (v - mean);
                return Math.sqrt(q / (a.length - 1));
            case "base":
                double n = 0;
                for (int i = 1; i < a.length; i++) n = n * x + a[i];
                return n;
        }
        throw new Fail("unknown function: " + name);
    }

    static long gcd(long a, long b) {
        while (b != 0) {
            long t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    static double factorial(double x) {
        if (x < 0 || x != Math.rint(x)) return Double.NaN;
        double p = 1;
        for (int i = 2; i <= x && !Double.isInfinite(p); i++) p *= i;
        return p;
    }

    /** nCk when c is set, else nPk; NaN unless both are whole and n is at least 0. */
    static double choose(double n, double k, boolean c) {
        if (n != Math.rint(n) || k != Math.rint(k) || n < 0) return Double.NaN;
        if (k < 0 || k > n) return 0;
        if (c && k > n - k) k = n - k;
        double p = 1;
        for (int i = 0; i < k; i++) p = c ? p * (n - i) / (i + 1) : p * (n - i);
        return Math.rint(p);
    }
}
