/*
 * JUnit tests under Robolectric that drive the calculation engine directly through TaskWorker,
 * with no activity involved. Before each test the Evaluator is reset and a fixed TaskWorker runs.
 * evaluate feeds one line to worker "1" and returns its CalcResult, whose note is HTML that plain
 * strips for comparison. Script tests feed several lines to worker "3" and check each item's
 * resolved flag, index and error count.
 */
package org.calmetix.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import memory.Evaluator;
import model.CacheStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calculation rules that the calculator, script and health-check jobs rest on, run through
 * the app's own TaskWorker commands as its screens start them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

    @Before
    public void resetEngine() {
        Evaluator.reset();
        // run is called directly, so this worker's job completes on the test thread before the
        // test begins.
        new TaskWorker("2", "2", new ArrayList<>()).run();
    }

    /** Command "1" with argument "1": one line parsed, computed and formatted. */
    private static CalcResult evaluate(String line) {
        List<CalcResult> items = new ArrayList<>();
        TaskWorker worker = new TaskWorker("1", "1", items);
        // The line is handed over with process and the work happens in run; items holds the result
        // afterwards.
        worker.process(line);
        worker.run();
        // failed concerns the worker itself; a wrong expression still passes this check and shows
        // in the item's error count instead.
        assertFalse(worker.failed);
        return items.get(0);
    }

    private static String plain(String html) {
        // Tags are removed first, then both encodings of the no-break space become spaces:
        // "<b>e1</b>&#160;=&#160;5" becomes "e1 = 5".
        return html.replaceAll("<[^>]*>", "").replace("&#160;", " ").replace("\u00A0", " ").trim();
    }

    @Test
    public void keypadLanguageGivesTheValuesOfTheKeysHelpTexts() {
        String[][] table = {
            {"2+3*4", "14"}, {"-2^2+(1+1)*[3]", "2"}, {"2^10", "1024"}, {"7#3", "1"},
            {"50%", "0.5"}, {"5!", "120"}, {"sqrt(16)", "4"}, {"root(3,27)", "3"},
            {"ln(e)", "1"}, {"log10(1000)", "3"}, {"log2(8)", "3"}, {"exp(0)", "1"},
            {"sin(pi/2)", "1"}, {"cos(0)", "1"}, {"abs(-3)", "3"}, {"floor(2.7)", "2"},
            {"gcd(12,18)", "6"}, {"lcm(4,6)", "12"}, {"max(1,5,3)", "5"}, {"nCk(5,2)", "10"},
            {"ispr(7)", "1"}, {"Pi(10)", "4"}, {"if(2>1,10,20)", "10"}, {"3<=2", "0"},
            {"sum(i,1,10,i)", "55"}, {"prod(i,1,5,i)", "120"}, {"int(x^2,x,0,3)", "9"},
            {"solve(x^2-4,x,0,5)", "2"}, {"base(9,2,8,1,0)", "2115"},
            {"hex 215", "h.D7"}, {"bin 10", "b.1010"}, {"oct 49", "o.61"}, {"frac 0.6", "3/5"},
            {"b9.2810", "2115"}, {"o.2073", "1083"}, {"h.f9a1", "63905"}, {"2_3_5", "2.6"},
        };
        // A row passes only if the item has no errors, its plain note ends with "= " and the
        // expected value, and it is resolved; the input is the assertion message, so a failing row
        // is named.
        for (String[] row : table) {
            CalcResult result = evaluate(row[0]);
            assertEquals(row[0], 0, result.itemType.errorCount);
            assertTrue(row[0] + " gave " + plain(result.note),
                    plain(result.note).endsWith("= " + row[1]));
            assertTrue(result.resolved);
        }
    }

    @Test
    public void resultsAreStoredAsNumberedConstantsUnderThePrefix() {
        // The first result's constant name is fed back as an operand: 21*2 gives 42, and the
        // second result gets a different constant.
        String first = evaluate("20+1").compiled.constant;
        CalcResult next = evaluate(first + "*2");
        assertEquals(0, next.itemType.errorCount);
        assertTrue(plain(next.note).endsWith("= 42"));
        assertFalse(first.equals(next.compiled.constant));
    }

    @Test
    public void wrongInputLandsInTheItemWithTheEnginesMessage() {
        // A trailing operator, an unclosed bracket, an unknown function and too many arguments.
        for (String line : new String[] {"1+", "2*(3", "nosuchname(2)", "sqrt(1,2,3)"}) {
            CalcResult result = evaluate(line);
            assertTrue(line, result.itemType.errorCount > 0);
            assertFalse(line, result.itemType.errorMessage.isEmpty());
            // A failed item keeps an empty note; its message is held only in itemType.
            assertEquals(line, "", result.note);
        }
    }

    @Test
    public void scriptRunsLineByLineWithDefinitionsAndRecursion() {
        List<CalcResult> items = new ArrayList<>();
        TaskWorker worker = new TaskWorker("3", "3", items);
        // Six lines: a comment and an empty line, which stay unresolved, two definitions, and two
        // uses of the recursive f.
        worker.process("// factorial", "", "n = 5", "f(k) = if(k<2,1,k*f(k-1))",
                "f(n)", "f(n)+1");
        worker.run();
        assertEquals(6, items.size());
        assertFalse(items.get(0).resolved);
        assertFalse(items.get(1).resolved);
        assertTrue(plain(items.get(4).note).endsWith("= 120"));
        assertTrue(plain(items.get(5).note).endsWith("= 121"));
        // index counts lines from 1, so the fifth line, f(n), has index 5.
        assertEquals(5, items.get(4).index);
    }

    @Test
    public void scriptStopsAtTheFirstLineWithAnError() {
        List<CalcResult> items = new ArrayList<>();
        TaskWorker worker = new TaskWorker("3", "3", items);
        worker.process("1+1", "2*(", "3+3");
        worker.run();
        assertTrue(items.get(0).resolved);
        assertTrue(items.get(1).itemType.errorCount > 0);
        // The failing second line has index 2, and the line after it is left unresolved.
        assertEquals(2, items.get(1).index);
        assertFalse(items.get(2).resolved);
    }

    @Test
    public void endlessRecursionStopsAtTheRecursionLimit() {
        // loop calls itself with no base case.
        evaluate("loop(k) = loop(k+1)");
        CalcResult result = evaluate("loop(1)");
        assertTrue(result.itemType.errorCount > 0);
    }

    @Test
    public void statementsThatChangeASettingGetTheirItemTypes() {
        CalcResult angle = evaluate("angle deg");
        assertEquals(25, angle.itemType.type);
        // sin(90) = 1 shows that later lines use the angle unit the statement set.
        assertTrue(plain(evaluate("sin(90)").note).endsWith("= 1"));
        assertEquals(40, CacheStats.parse("exit").code);
    }

    @Test
    public void eachHealthCheckSuitePrintsOnlyOkCases() {
        // Suites "4", "5" and "6" each run under worker "4"; the output is read back from
        // Evaluator after each run.
        for (String suite : new String[] {"4", "5", "6"}) {
            TaskWorker worker = new TaskWorker("4", suite, new ArrayList<>());
            worker.run();
            assertFalse(worker.failed);
            String output = Evaluator.getOutput();
            // A suite passes when its output has at least one OK case, no ERROR case and a summary
            // of zero errors.
            assertTrue(suite, output.contains("] OK"));
            assertFalse(suite + "\n" + output, output.contains("] ERROR"));
            assertTrue(suite, output.contains("ERRORs: 0"));
        }
    }

    @Test
    public void aCancelledScriptStopsBetweenLines() {
        List<CalcResult> items = new ArrayList<>();
        TaskWorker worker = new TaskWorker("3", "3", items);
        worker.process("1", "2", "3");
        // cancel comes after three lines were handed over; the fourth line added after it never
        // becomes an item, and only the first item resolves.
        worker.cancel();
        worker.process("4");
        worker.run();
        assertEquals(3, items.size());
        assertTrue(items.get(0).resolved);
        assertFalse(items.get(1).resolved);
    }
}
