/*
 * Loads the example chosen in the help list into the calculator: closes the dialog, shows the
 * example's info text, logs its index and puts its expression in commandEditText, then requests
 * focus.
 */
package org.calmetix.scalar;

import android.view.View;
import android.widget.AdapterView;

class HelpExampleItemClickListener implements AdapterView.OnItemClickListener {

    final HelpExampleClickListener owner;
    final ListDialog dialog;

    HelpExampleItemClickListener(HelpExampleClickListener owner, ListDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismissDialog();
        // The row id, not the position, selects the example.
        int index = (int) id;
        CalcExample example = CalcExample.getExample(index);
        UiHelper.showMessage(owner.calculator.self, example.info);

        AnalyticsLogger.logIntEvent(
                owner.calculator.self, owner.logTag, ActionKeys.itemClickEventKey, index);
        owner.calculator.commandEditText.setText(example.expression);
        // Places the caret after the last character; for an expression of length 7 the selection
        // is 7.
        owner.calculator.commandEditText.setSelection(example.expression.length());
        owner.calculator.commandEditText.requestFocus();
    }
}
