/*
 * Applies purchase state to the calculator, graph and script screens. Each apply method first
 * saves the purchase state through BillingHelper. Then, for each feature, it either relabels the
 * buttons with their purchased text or attaches listeners to the locked controls. Those listeners
 * come from the factory methods: they log the click or long click under the view name the activity
 * supplies, then open a new ProFeatureDialog through recordAction. The three activity types use
 * parallel sets of methods that differ in the activity class and in the method that names a view.
 */
package org.calmetix.scalar;

import android.view.View;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

public abstract class ButtonBinder extends AnimationHelper {

    static final String TAG = AppLogger.tagFor(ButtonBinder.class.getSimpleName());

    /**
     * Locked controls that take both a click and a long click, such as the share buttons and the
     * graph's third-row clear buttons, are bound here.
     */
    private static void bindCalculatorButtons(CalculatorActivity act,
                                          View btn) {
        setCalculatorClick(act, btn);
        setCalculatorLongClick(act, btn);
    }

    private static void bindGraphButtons(GraphActivity act,
                                              View btn) {
        setGraphClick(act, btn);
        setGraphLongClick(act, btn);
    }

    private static void bindScriptButtons(ScriptActivity act,
                                          View btn) {
        setScriptClick(act, btn);
        setScriptLongClick(act, btn);
    }

    private static void setCalculatorClick(CalculatorActivity act, View btn) {
        // A null view is skipped, so a layout that lacks the control does not throw.
        if (btn == null) {
            return;
        }
        btn.setOnClickListener(calculatorClickListener(act));
    }

    private static void setGraphClick(GraphActivity act, View btn) {
        if (btn == null) {
            return;
        }
        btn.setOnClickListener(graphClickListener(act));
    }

    private static void setScriptClick(ScriptActivity act, View btn) {
        if (btn == null) {
            return;
        }
        btn.setOnClickListener(scriptClickListener(act));
    }

    private static void setCalculatorLongClick(CalculatorActivity act, View btn) {
        if (btn == null) {
            return;
        }
        btn.setOnLongClickListener(calculatorLongClickListener(act));
    }

    private static void setGraphLongClick(GraphActivity act, View btn) {
        if (btn == null) {
            return;
        }
        btn.setOnLongClickListener(graphLongClickListener(act));
    }

    private static void setScriptLongClick(ScriptActivity act, View btn) {
        if (btn == null) {
            return;
        }
        btn.setOnLongClickListener(scriptLongClickListener(act));
    }

    static void applyCalculatorPurchase(CalculatorActivity act) {
        // Purchase state is saved before the null check, so it is persisted even when no activity
        // is given.
        BillingHelper.savePurchaseState();
        if (act == null) {
            return;
        }

        //Enable the Share button here
        if (BillingHelper.purchasedItemZ) {
            // When the item is owned, the share button only gets its purchased label; no listener
            // is attached here.
            TextView btn = act.calcShareButton;
            if (btn != null) {
                btn.setText(R.string.button_share_purchased);
            }
        } else {
            // When it is not owned, both a tap and a long press on Share log and go on to the
            // pro-feature prompt.
            bindCalculatorButtons(act, act.calcShareButton);
        }
    }

    static void applyGraphPurchase(GraphActivity act) {
        BillingHelper.savePurchaseState();
        if (act == null) {
            return;
        }

        //Enable the Share button here
        if (BillingHelper.purchasedItemH) {
            TextView btn = act.shareButton;
            if (btn != null) {
                btn.setText(R.string.button_share_purchased);
            }
        } else {
            bindGraphButtons(act, act.shareButton);
        }
        //Enable the Open and Save buttons here
        if (BillingHelper.purchasedItemG) {
            TextView btn = act.openButton;
            if (btn != null) {
                btn.setText(R.string.button_open_purchased);
            }
            btn = act.saveButton;
            if (btn != null) {
                btn.setText(R.string.button_save_purchased);
            }
        } else {
            // Open and Save get only a click listener, so a long press on them is not logged here.
            setGraphClick(act, act.openButton);
            setGraphClick(act, act.saveButton);
        }

        //Enable the third expression view here
        if (BillingHelper.purchasedItemD) {
            // Owning item D unlocks the third expression row: the title gets its purchased text,
            // the line check is enabled, and both inputs are made clickable, focusable by touch
            // and given a visible cursor.
            TextView txt = act.expr3TitleView;
            if (txt != null) {
                act.expr3TitleView.setText(R.string.title_exp_3_purchased);
            }
            View check = act.expr3LineCheck;
            if (check != null) {
                act.expr3LineCheck.setEnabled(true);
            }
            // check is reused only to test each field for null before calling through the field.
            check = act.expr3Input;
            if (check != null) {
                act.expr3Input.setClickable(true);
                act.expr3Input.setCursorVisible(true);
                act.expr3Input.setFocusable(true);
                act.expr3Input.setFocusableInTouchMode(true);
            }
            check = act.by3Input;
            if (check != null) {
                act.by3Input.setClickable(true);
                act.by3Input.setCursorVisible(true);
                act.by3Input.setFocusable(true);
                act.by3Input.setFocusableInTouchMode(true);
            }
        } else {
            // Without item D, each control in the third row logs and prompts instead, and the line
            // check is disabled.
            setGraphClick(act, act.expr3Input);
            setGraphClick(act, act.by3Input);
            setGraphClick(act, act.expr3ColorView);
            // The color view takes a long click too, and the two clear buttons get both listeners
            // through bindGraphButtons.
            setGraphLongClick(act, act.expr3ColorView);
            setGraphClick(act, act.expr3LineCheck);
            bindGraphButtons(act, act.clearExpr3Button);
            bindGraphButtons(act, act.clearBy3Button);
            View check = act.expr3LineCheck;
            if (check != null) {
                act.expr3LineCheck.setEnabled(false);
            }
        }
    }

    static void applyScriptPurchase(ScriptActivity act) {
        BillingHelper.savePurchaseState();
        if (act == null) {
            return;
        }

        //Enable the Run Line button here
        if (BillingHelper.purchasedItemB) {
            // The script screen gates four features independently: Run Line, Open and Save, Share,
            // and Undo and Redo.
            TextView btn = act.runLineButton;
            if (btn != null) {
                btn.setText(R.string.button_run_line_purchased);
            }
        } else {
            setScriptClick(act, act.runLineButton);
        }
        //Enable the Open and Save buttons here
        if (BillingHelper.purchasedItemI) {
            TextView btn = act.openButton;
            if (btn != null) {
                btn.setText(R.string.button_open_purchased);
            }
            btn = act.saveButton;
            if (btn != null) {
                btn.setText(R.string.button_save_purchased);
            }
        } else {
            setScriptClick(act, act.openButton);
            setScriptClick(act, act.saveButton);
        }
        //Enable the Share button here
        if (BillingHelper.purchasedItemA) {
            TextView btn = act.shareButton;
            if (btn != null) {
                btn.setText(R.string.button_share_purchased);
            }
        } else {
            bindScriptButtons(act, act.shareButton);
        }
        //Enable the Undo and Redo buttons here
        if (BillingHelper.purchasedItemF) {
            // Undo and Redo are gated together by item F and, when locked, get only click
            // listeners.
            TextView btn = act.undoButton;
            if (btn != null) {
                btn.setText(R.string.button_undo_purchased);
            }
            btn = act.redoButton;
            if (btn != null) {
                btn.setText(R.string.button_redo_purchased);
            }
        } else {
            setScriptClick(act, act.undoButton);
            setScriptClick(act, act.redoButton);
        }
    }

    /**
     * Each lambda captures the activity, so the listener keeps a reference to it for as long as
     * the view holds the listener.
     */
    private static View.OnClickListener calculatorClickListener(final CalculatorActivity act) {
        return v -> onCalculatorClick(act, v);
    }

    private static View.OnClickListener graphClickListener(final GraphActivity act) {
        return v -> onGraphClick(act, v);
    }

    private static View.OnClickListener scriptClickListener(final ScriptActivity act) {
        return v -> onScriptClick(act, v);
    }

    private static View.OnLongClickListener calculatorLongClickListener(final CalculatorActivity act) {
        return v -> onCalculatorLongClick(act, v);
    }

    private static View.OnLongClickListener graphLongClickListener(final GraphActivity act) {
        return v -> onGraphLongClick(act, v);
    }

    private static View.OnLongClickListener scriptLongClickListener(final ScriptActivity act) {
        return v -> onScriptLongClick(act, v);
    }

    /**
     * Each activity type supplies the analytics view name through its own method: viewLogName
     * here, getViewName for scripts and analyticsName for graphs.
     */
    private static void onCalculatorClick(CalculatorActivity act,
                                          View v) {
        // When UiHelper.isAlive reports false, returns before logging, so neither an event nor a
        // dialog is produced.
        if (!UiHelper.isAlive(act)) {
            return;
        }
        AnalyticsLogger.logScreenEvent(act, act.viewLogName(v), ActionKeys.clickEventKey);
        recordAction(act);
    }

    private static void onScriptClick(ScriptActivity act,
                                      View v) {
        if (!UiHelper.isAlive(act)) {
            return;
        }
        AnalyticsLogger.logScreenEvent(act, act.getViewName(v), ActionKeys.clickEventKey);
        recordAction(act);
    }

    private static void onGraphClick(GraphActivity act,
                                     View v) {
        if (!UiHelper.isAlive(act)) {
            return;
        }
        AnalyticsLogger.logScreenEvent(act, act.analyticsName(v), ActionKeys.clickEventKey);
        recordAction(act);
    }

    /**
     * Returns false without consuming the long press, also when the activity is not alive.
     */
    private static boolean onCalculatorLongClick(CalculatorActivity act, View v) {
        if (!UiHelper.isAlive(act)) {
            return false;
        }
        AnalyticsLogger.logScreenEvent(act, act.viewLogName(v), ActionKeys.longClickEventKey);
        recordAction(act);
        return false; //continue processing click event
    }

    private static boolean onScriptLongClick(ScriptActivity act, View v) {
        if (!UiHelper.isAlive(act)) {
            return false;
        }
        AnalyticsLogger.logScreenEvent(act, act.getViewName(v), ActionKeys.longClickEventKey);
        recordAction(act);
        return false; //continue processing click event
    }

    private static boolean onGraphLongClick(GraphActivity act, View v) {
        if (!UiHelper.isAlive(act)) {
            return false;
        }
        AnalyticsLogger.logScreenEvent(act, act.analyticsName(v), ActionKeys.longClickEventKey);
        recordAction(act);
        return false; //continue processing click event
    }

    /**
     * Checks liveness itself as well, then builds a new ProFeatureDialog on each call, whose
     * showIfRunning decides whether it appears.
     */
    private static void recordAction(BaseActivity act) {
        if (!UiHelper.isAlive(act)) {
            return;
        }
        ProFeatureDialog proFeatureDialog = new ProFeatureDialog(act);
        proFeatureDialog.showIfRunning();
    }
}
