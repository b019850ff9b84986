/*
 * Runs one calculation task, chosen by a command string and an argument string, and shares a list
 * of CalcResult items with the code that created it. process fills or adjusts that state first:
 * command 1 adds one item, command 3 adds a numbered batch, and commands 2 and 4 replace the
 * argument. run then parses, compiles and formats the queued items, runs a calculation, or calls a
 * controller, and reports through resultOk, failed and errorMessage. Both the items list and each
 * CalcResult serve as locks, so other threads reading them should take the same locks.
 */
package org.calmetix.scalar;

import java.util.List;

import controller.RedrawController;
import controller.ResetController;
import controller.ScaleController;
import controller.StyleController;
import memory.Evaluator;
import model.CacheStats;
import model.CompiledExpr;
import model.HtmlFormatter;
import model.ItemType;
import util.AppLogger;

public class TaskWorker implements Runnable {
    static         String    tag = AppLogger.tagFor(TaskWorker.class.getSimpleName());
    /**
     * Shared with other threads; every access in this class synchronizes on the list itself.
     */
    private final List      items;
    private       String    command;
    private       String    argument;
    /**
     * Volatile, so the batch loops see a cancel from another thread without taking any lock.
     */
    private volatile boolean cancelled        = false;
    /**
     * resultOk is written only on the calculate path; failed and errorMessage are set only when
     * run catches a Throwable.
     */
    boolean                 resultOk           = true;
    boolean                 failed             = false;
    String                  errorMessage                 = "";

    TaskWorker(
          String command
        , String argument
        , List items
    ) {
        this.command  = command;
        this.argument = argument;
        this.items    = items;
    }

    /**
     * The batch loops check this flag between items, so a cancel stops work after the item in
     * progress rather than interrupting it.
     */
    void cancel() {
        synchronized (this) {
            cancelled = true;
        }
    }

    /**
     * args[0] is read for commands 1, 2 and 4, so calling with no args throws
     * ArrayIndexOutOfBoundsException there. For command 1, run later reads the item at index 0, so
     * the list needs that item before run starts.
     */
    void process( String ... args ) {
        switch (command){
            case "1": {
                CalcResult calcResult = new CalcResult();
                calcResult.text = args[0];
                synchronized (items) {
                    items.add(calcResult);
                }
                break;
            }
            case "2":
            case "4": {
                argument = args[0];
                break;
            }
            case "3": {
                // Holding the list lock for the whole loop keeps the batch contiguous for any
                // reader that locks the list. The index counts from 1, so three args get indexes
                // 1, 2 and 3.
                synchronized (items) {
                    int i = 0;
                    for (String arg : args) {
                        if (cancelled) {
                            break;
                        }
                        CalcResult calcResult = new CalcResult();
                        calcResult.text = arg;
                        i = i + 1;
                        calcResult.index = i;


                        items.add(calcResult);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * argument stays null here, unless process sets it for commands 2 or 4. A switch on a null
     * String throws NullPointerException, which run catches and records as a failure.
     */
    TaskWorker(
          String command
        , List items
    ) {
        this.command  = command;
        this.items    = items;
    }

    @Override
    public void run() {
        // When the argument does not match an inner case, control falls through into the next
        // command's case, so the argument can select a later branch. For example, command 1 with
        // argument 3 runs the batch branch, and arguments 4 to 7 reach the second switch from any
        // command 1 to 4.
        try{
            switch (command) {
                case "1": {
                    switch (argument) {
                        case "1": {
                            Evaluator.beginCalculation();
                            CalcResult calcResult;
                            synchronized (items) {
                                // Only the first item is evaluated on this path.
                                calcResult = (CalcResult) items.get(0);
                            }
                            // All result fields and resolved are written under the result's lock, so a
                            // reader holding that lock sees them together.
                            synchronized (calcResult) {
                                calcResult.itemType = CacheStats.parse(calcResult.text);
                                calcResult.compiled = CacheStats.compile(calcResult.itemType);
                                calcResult.note = HtmlFormatter.format(calcResult.compiled);
                                calcResult.resolved = true;
                            }
                            return;
                        }
                    }
                }
                case "2": {
                    switch (argument) {
                        case "2": {
                            resultOk = CacheStats.calculate();
                            return;
                        }
                    }
                }
                case "3": {
                    switch (argument) {
                        case "3": {
                            int size;
                            synchronized (items) {
                                size = items.size();
                            }
                            // size is read once, so items added after this point are not evaluated
                            // in this run.
                            for(int i = 0; i < size; i++) {
                                Evaluator.beginCalculation();
                                CalcResult calcResult;
                                synchronized (items) {
                                    calcResult = (CalcResult) items.get(i);
                                }
                                String line;
                                synchronized (calcResult) {
                                    line = calcResult.text;
                                }
                                //// blank lines and lines starting with "//" are not evaluated
                                String trimmed;
                                boolean canEval;
                                // Example: "  // note" trims to a comment line and is skipped, and
                                // so is an all-space line. Neither gets resolved set, and the loop
                                // moves on to the next line.
                                trimmed = line.trim();
                                canEval = !(trimmed.length() >= 2 && trimmed.charAt(0) == '/' && trimmed.charAt(1) == '/');

                                canEval = canEval
                                  && trimmed.length() != 0
                                ;
                                if (canEval) {
                                    // Parsing, compiling and formatting happen outside the item
                                    // lock; that lock is taken only to publish the four results
                                    // together.
                                    ItemType itemType = CacheStats.parse(line);
                                    CompiledExpr compiled = CacheStats.compile(itemType);
                                    String html = HtmlFormatter.format(compiled);
                                    synchronized (calcResult) {
                                        calcResult.itemType = itemType;
                                        calcResult.compiled = compiled;
                                        calcResult.note = html;
                                        calcResult.resolved = true;
                                        // This break leaves the for loop. The first expression
                                        // with errors stops the batch, and later items keep resolved
                                        // unset.
                                        if( itemType.errorCount > 0){
                                            break;
                                        }
                                    }
                                }
                                // Checked after each line, so a cancel lets the current line
                                // finish.
                                if (cancelled) {
                                    break;
                                }
                            }
                            return;
                        }
                    }
                }
                case "4":
                    break;
                default:
                    return;
            }
            // Each branch starts a calculation and a run before calling its controller; an
            // argument with no case here ends run without doing anything.
            switch (argument) {
                case "4": {
                    Evaluator.beginCalculation();
                    Evaluator.beginRun();
                    StyleController.apply(112);
                    break;
                }
                case "5": {
                    Evaluator.beginCalculation();
                    Evaluator.beginRun();
                    RedrawController.redraw();
                    break;
                }
                case "6": {
                    Evaluator.beginCalculation();
                    Evaluator.beginRun();
                    ScaleController.apply(100);
                    break;
                }
                case "7": {
                    Evaluator.beginCalculation();
                    Evaluator.beginRun();
                    ResetController.reset();
                    break;
                }
            }
        }
        catch(Throwable t){
            // Any exception or error from the steps above, including a NullPointerException from a
            // null argument, is stored rather than thrown. errorMessage can be null when the
            // Throwable carries no message.
            failed = true;
            errorMessage = t.getMessage();
        }
    }
}
