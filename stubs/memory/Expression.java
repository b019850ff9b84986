// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package memory;

import java.util.ArrayList;
import java.util.List;

/**
 * One expression text, evaluated to a double (NaN on any error). It sees the built-in
 * functions, its bound contexts and declared names, and, once CacheStats.register has attached
 * it, the user's definitions.
 */
public class Expression {
    private String source;
    private Node node;
    /** The syntax error of the text, kept so that sampling an invalid text does not re-parse it. */
    private String syntaxError = null;
    private String[] inputs = new String[0];
    private String[] outputs = new String[0];
    private String[] defaults = new String[0];
    private final List<EvalContext> contexts = new ArrayList<>();
    private boolean user = false;

    public Expression() {
        this("");
    }

    public Expression(String source) {
        this.source = source;
    }

    /** Lets the expression see the user's arguments, functions and constants. */
    public void attach() {
        user = true;
    }

    public void setSource(String source) {
        this.source = source;
        clearCache();
        clearErrors();
    }

    private Node.Run run() {
        List<String> names = new ArrayList<>();
        for (String[] list : new String[][]{inputs, outputs, defaults})
            for (String n : list) names.add(n);
        return new Node.Run(user, contexts, names.toArray(new String[0]));
    }

    private Node node() {
        if (node == null) {
            if (syntaxError != null) throw new Node.Fail(syntaxError);
            try {
                Parser p = new Parser(source);
                Node n = p.expression();
                p.expectEnd();
                node = n;
            } catch (Node.Fail e) {
                syntaxError = e.getMessage();
                throw e;
            }
        }
        return node;
    }

    public double evaluate() {
        try {
            return node().eval(run(), null);
        } catch (Node.Fail | StackOverflowError e) {
            return Double.NaN;
        }
    }

    public double toDouble() {
        return evaluate();
    }

    /** Syntax and names are checked, nothing is evaluated; beginCheck/endCheck bracket it. */
    public boolean isValid() {
        try {
            node().check(run(), null);
            return true;
        } catch (Node.Fail | StackOverflowError e) {
            return false;
        }
    }

    /** A check always reads the text afresh. */
    public void beginCheck() {
        clearErrors();
    }

    /** Nothing is held between beginCheck and endCheck. */
    public void endCheck() {
    }

    /** The bound variables lose their values until evaluate(exp, ctx, x) sets them again. */
    public void clearValues() {
        for (EvalContext c : contexts) c.value = Double.NaN;
    }

    public void clearErrors() {
        syntaxError = null;
    }

    public void clearCache() {
        node = null;
    }

    public void setInputs(String[] names) {
        inputs = names;
    }

    public void setOutputs(String[] names) {
        outputs = names;
    }

    public void setDefaults(String[] names) {
        defaults = names;
    }

    public void bindContext(EvalContext context) {
        if (!contexts.contains(context)) contexts.add(context);
    }
}
