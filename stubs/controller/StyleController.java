// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package controller;

/** The health check's math suite: values of the keypad's operators, functions and literals. */
public final class StyleController {
    private StyleController() {
    }

    /** Runs at most limit cases. */
    public static void apply(int limit) {
        Suite s = new Suite("math tests", limit);
        String[][] cases = {
                {"2+3*4", "14"}, {"(2+3)*4", "20"}, {"[2+3]*4", "20"}, {"2^3^2", "512"}, {"-2^2", "-4"},
                {"2^-1", "0.5"}, {"7#3", "1"}, {"50%", "0.5"}, {"5!", "120"}, {"1.5e3", "1500"},
                {"sqrt(16)", "4"}, {"root(3, -27)", "-3"}, {"root(4, 16)", "2"}, {"ln(e)", "1"},
                {"e^2", "exp(2)"}, {"log10(1000)", "3"}, {"10^3", "1000"}, {"log2(1024)", "10"},
                {"log(2, 8)", "3"}, {"exp(0)", "1"}, {"1/4", "0.25"}, {"sin(pi/2)", "1"}, {"cos(0)", "1"},
                {"tan(pi/4)", "1"}, {"ctan(pi/4)", "1"}, {"asin(1)", "pi/2"}, {"acos(1)", "0"},
                {"atan(1)", "pi/4"}, {"actan(1)", "pi/4"}, {"sinh(0)", "0"}, {"cosh(0)", "1"},
                {"asinh(sinh(1.5))", "1.5"}, {"acosh(cosh(2))", "2"}, {"abs(-3)", "3"}, {"sgn(-3)", "-1"},
                {"floor(-2.5)", "-3"}, {"ceil(2.1)", "3"}, {"round(2.567, 2)", "2.57"}, {"round(2.5, 0)", "3"},
                {"gcd(12, 18, 30)", "6"}, {"lcm(4, 6)", "12"}, {"min(3, 1, 2)", "1"}, {"max(3, 1, 2)", "3"},
                {"mean(1, 2, 3, 4)", "2.5"}, {"std(1, 2, 3)", "1"}, {"nCk(5, 2)", "10"}, {"nPk(5, 2)", "20"},
                {"ispr(97)", "1"}, {"ispr(91)", "0"}, {"ispr(1000003)", "1"}, {"Pi(100)", "25"},
                {"rad(180)", "pi"}, {"deg(pi)", "180"}, {"90*[deg]", "pi/2"}, {"2*[rad]", "2"},
                {"if(1 > 2, 3, 4)", "4"}, {"iff(0, 1; 1, 2; 1, 3)", "2"}, {"sum(i, 1, 100, i)", "5050"},
                {"sum(i, 1, 10, i, 2)", "25"}, {"prod(i, 1, 5, i)", "120"}, {"der(x^2, x, 3)", "6"},
                {"der-(abs(x), x, 0)", "-1"}, {"der+(abs(x), x, 0)", "1"}, {"int(x^2, x, 0, 3)", "9"},
                {"solve(x^2 - 2, x, 0, 2)", "sqrt(2)"}, {"base(9, 2, 8, 1, 0)", "2115"}, {"b.1011", "11"},
                {"b1.1011", "11"}, {"h.f9a1", "63905"}, {"b16.F9a1", "63905"}, {"o.2073", "1083"},
                {"b8.2073", "1083"}, {"b9.2810", "2115"}, {"3_5", "0.6"}, {"2_3_5", "2.6"},
                {"[true] & [false]", "0"}, {"1 | 0", "1"}, {"1 \\/ 0", "1"}, {"~1", "0"}, {"6 @& 3", "2"},
                {"6 @| 3", "7"}, {"6 @^ 3", "5"}, {"@~0", "-1"}, {"1+1 = 2", "1"}, {"0.1+0.2 = 0.3", "1"},
                {"3 != 4", "1"}, {"2 <= 2", "1"}, {"2 < 2", "0"}, {"3 > 2", "1"}, {"3 >= 4", "0"},
                {"rUni(2, 3) >= 2 & rUni(2, 3) <= 3", "1"}, {"[Uni] < 1", "1"}, {"abs(rNor(0, 0))", "0"},
                {"sqrt(-1)", "0/0"}};
        for (String[] c : cases) s.equal(c[0], c[1]);
        s.end();
    }
}
