/*
 * Shows the app's history entries newest-index first in a list, with a search box that narrows the
 * list as the user types. The constructor builds the layout through BaseDialog, fills the list
 * with every entry and attaches a TextWatcher; each edit logs the query length and calls
 * refreshList, which filters again and sets a new LogAdapter. AppTracker.history is read fresh on
 * each refresh, so entries added while the dialog is open appear on the next keystroke. There is a
 * cancel button and a title but no primary button.
 */
package org.calmetix.scalar;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

/**
 * Dialog that contains the list of log messages.
 *
 */
public class LogDialog extends BaseDialog
{
    static String TAG = AppLogger.tagFor(LogDialog.class.getSimpleName());
    /**
     * Replaced rather than updated on each refresh; initViews attaches whichever adapter is
     * current.
     */
    private ArrayAdapter adapter;
    private EditText searchEditText;
    List<HistoryEntry> filteredEntries;

    /**
     * Copies history from the highest index down, so filtering never changes AppTracker.history
     * itself; an empty history gives an empty list.
     */
    private List getAllEntries()
    {
        List entries = new ArrayList();

        if (AppTracker.history.size() > 0)
        {
            for (int i=AppTracker.history.size()-1; i>=0; i--)
            {
                entries.add(AppTracker.history.get(i));
            }
        }

        return entries;
    }

    /**
     * Case-insensitive substring match against time, screen name or text after trimming. A null or
     * blank filter returns every entry.
     */
    private List filterEntries(String filter)
    {
        List entries = getAllEntries();

        if (filter == null) return entries;

        filter = filter.trim().toLowerCase();

        if (filter.length() == 0) return entries;

        // Non-matches are collected first and removed in a second pass, because removing from
        // entries while its iterator walks it would throw ConcurrentModificationException.
        // Example: " Graph " becomes "graph", keeping entries whose time, screen name or text
        // contain it in any case.
        List itemsToRemove = new ArrayList();

        for (ListIterator iterator = entries.listIterator(); iterator.hasNext();)
        {
            HistoryEntry entry = (HistoryEntry) iterator.next();

            boolean match = (
                    (entry.timestamp.toLowerCase().contains(filter))
                    || (entry.modeName.toLowerCase().contains(filter))
                    || (entry.text.toLowerCase().contains(filter))
            );
            if (!match)
            {
                itemsToRemove.add(entry);
            }
        }

        for (ListIterator iterator = itemsToRemove.listIterator(); iterator.hasNext();)
        {
            HistoryEntry entry = (HistoryEntry) iterator.next();
            entries.remove(entry);
        }

        return entries;
    }

    private void refreshList()
    {
        // Leaves the current list untouched if the dialog, search box or list view is missing.
        if (dialog == null) return;
        if (searchEditText == null) return;
        if (listView == null) return;
        String filter = searchEditText.getText().toString().trim();
        filteredEntries = filterEntries(filter);
        adapter = new LogAdapter(host, filteredEntries);
        listView.setAdapter(adapter);
    }

    @Override
    public Button createActionButton()
    {
        return findButton(R.id.logDialogCancelButton);
    }

    @Override
    public ListView createListView()
    {
        return findListView(R.id.logDialogListView);
    }

    @Override
    public Button createPrimaryButton()
    {
        return null;
    }

    @Override
    public TextView createMessageView()
    {
        return findTextView(R.id.logDialogTitleTextView);
    }

    @Override
    public void initViews()
    {
        if (dialog == null) return;
        if (listView == null) return;
        if (host == null) return;
        listView.setAdapter(adapter);
    }



    /**
     * Constructs the dialog with a searchable list of log entries.
     *
     * @param host activity that shows the dialog
     * @param title to be displayed at the title of the dialog
     */
    LogDialog(final BaseActivity host, String title)
    {
        super(host, R.layout.dialog_message_log, title);
        this.label = DialogKeys.logDialogKey;
        // If the dialog or the search box is missing, the constructor stops here with no entries
        // loaded and no listener attached.
        if (dialog == null) return;
        searchEditText = dialog.findViewById(R.id.logDialogSearchEditText);
        if (searchEditText == null) return;

        filteredEntries = getAllEntries();
        adapter = new LogAdapter(host, filteredEntries);
        listView.setAdapter(adapter);

        // Only afterTextChanged acts, and each edit runs the full filter over the whole history
        // again.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // get what the user has now typed
                String query = searchEditText.getText().toString().trim();

                // log the query length and refresh the filtered list
                AnalyticsLogger.logIntEvent(host, EventNames.searchQueryChanged, ActionKeys.inputEventKey, query.length());
                refreshList();
            }
        });

    }

}
