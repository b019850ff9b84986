/*
 * Applies the graph example picked from the list: shows a loading message with its title, passes
 * GraphExample.getExample(index) to graph.applyScript, logs the index and closes the dialog.
 * Afterwards it names the file after the example and marks the graph saved.
 */
package org.calmetix.scalar;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.calmetix.scalar.lite.R;

class GraphExampleItemClickListener implements AdapterView.OnItemClickListener {

    final GraphExampleClickListener owner;
    final ArrayList<String> examples;
    final ListDialog dialog;

    GraphExampleItemClickListener(
            GraphExampleClickListener owner,
            ArrayList<String> examples,
            ListDialog dialog) {
        this.owner = owner;
        this.examples = examples;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, cast to int, indexes both the title list and GraphExample; position is not
        // used.
        int index = (int) id;
        String title = examples.get(index);

        UiHelper.showMessage(
            owner.graph.self,
            owner.graph.self.getString(R.string.loading)
                + ": " + title);

        GraphExample example = GraphExample.getExample(index);
        owner.graph.applyScript(example);

        AnalyticsLogger.logIntEvent(
            owner.graph.self, owner.logTag, ActionKeys.itemClickEventKey, index);
        dialog.dismissDialog();

        // fileName is set only after applyScript, and markSaved comes last, so the loaded example
        // counts as saved under its title.
        GraphActivity.fileName = GraphExample.getExampleTitle(index);
        owner.graph.markSaved();
    }
}
