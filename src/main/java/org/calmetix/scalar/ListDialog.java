/*
 * Shows a list of items in a dialog built from the dialog_list_view layout. The cancel button
 * serves as the action button, the title text view as the message view, and there is no primary
 * button. The constructor builds an ArrayAdapter over the given list and attaches it to the list
 * view. initViews attaches whatever the adapter field holds, but only once both the dialog and the
 * list view exist.
 */
package org.calmetix.scalar;

import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class ListDialog extends BaseDialog {

    static String TAG = AppLogger.tagFor(ListDialog.class.getSimpleName());

    private ArrayAdapter adapter;

    private ArrayList items;

    @Override

    public Button createActionButton() {

        return findButton(R.id.listViewDialogCancelButton);

    }

    @Override

    public ListView createListView() {

        return findListView(R.id.listViewDialogListView);

    }

    @Override

    public Button createPrimaryButton() {

        // Returning null leaves the dialog without a primary button.
        return null;

    }

    @Override

    public TextView createMessageView() {

        return findTextView(R.id.listViewDialogTitleTextView);

    }

    @Override

    public void initViews() {

        if (dialog == null) return;

        if (listView == null) return;

        listView.setAdapter(adapter);

    }

    /**
     * Each early return leaves the dialog without label, items or adapter: a null activity,
     * message or list, or an activity whose isRunning is false. The cast needs the activity to
     * implement ExecutionStatusProvider, or it throws ClassCastException.
     */
    ListDialog(BaseDrawerActivity activity, String message, ArrayList items) {

        super(activity, R.layout.dialog_list_view, message);

        if (activity == null) {

            return;

        }

        if (message == null) {

            return;

        }

        if (items == null) {

            return;

        }

        if (!((ExecutionStatusProvider) activity).isRunning()) {

            return;

        }

        label = DialogKeys.LIST_LABEL;

        this.items = items;

        adapter = new ArrayAdapter(activity, R.layout.list_item_simple, items);

        listView.setAdapter(adapter);

    }

}
