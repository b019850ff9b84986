/*
 * Opens a list dialog of graph examples when the example button is clicked, and wires a
 * GraphExampleItemClickListener that applies the chosen example. A click within 1000 ms of
 * GraphActivity.lastLongClickTime returns before any dialog is built.
 */
package org.calmetix.scalar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import memory.Evaluator;
import org.calmetix.scalar.lite.R;

class GraphExampleClickListener implements View.OnClickListener {

    final GraphActivity graph;
    final Animation zoomAnimation;
    final String logTag;

    GraphExampleClickListener(GraphActivity graph) {
        this.graph = graph;
        zoomAnimation = AnimationUtils.loadAnimation(graph.self, R.anim.zoom_in);
        logTag = graph.analyticsName(graph.exampleButton);
    }

    @Override
    public void onClick(View v) {
        Evaluator.cancelPending();

        // lastClickTime is stored before the check, so even an ignored click updates it.
        GraphActivity.lastClickTime = System.currentTimeMillis();
        long elapsed = Math.abs(GraphActivity.lastClickTime - GraphActivity.lastLongClickTime);

        // For example, with a long click at t, a click at t+400 ms is ignored and one at t+1200 ms
        // proceeds.
        if (elapsed < 1000L) {
            return;
        }

        // The same list goes to both the dialog and the item listener, so the index of a tapped
        // row finds its title there.
        ArrayList<String> examples = GraphExample.getExampleMenuItems();
        ListDialog dialog = new ListDialog(
            graph.self,
            graph.getString(R.string.dialog_title_get_graph_example),
            examples);

        dialog.listView.setOnItemClickListener(
            new GraphExampleItemClickListener(this, examples, dialog));

        UiHelper.hideKeyboard();
        AppTracker.resumeTracking();
        dialog.showIfRunning();

        graph.exampleButton.startAnimation(zoomAnimation);
        AnalyticsLogger.logScreenEvent(
            graph.self, logTag, ActionKeys.clickEventKey);
    }
}
