/*
 * Dialog that lists help entries gathered from three sources and filters them by search text. The
 * sources are Evaluator history, MathLibrary commands, and the user functions, arguments and
 * constants in CacheStats. Three checkboxes choose which sources are included, and their states
 * are saved to the default preferences under keys that UiHelper.decode produces at class load. Any
 * edit to the search text or any checkbox toggle rebuilds the whole list from the sources, filters
 * it, and installs a new SearchHelpAdapter.
 */
package org.calmetix.scalar;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import history.HistoryEntry;
import host.ActivityRunState;
import org.calmetix.scalar.lite.R;
import memory.EvalContext;
import memory.Evaluator;
import memory.UserConstant;
import memory.UserFunction;
import model.CacheStats;
import model.MathLibrary;
import model.ScalarCommand;
import util.AppLogger;

public class SearchHelpDialog extends BaseDialog {
    static String TAG = AppLogger.tagFor(SearchHelpDialog.class.getSimpleName());
    /**
     * Preference keys for the three checkbox states; each is decoded once when the class is
     * loaded.
     */
    private static final String mathLibraryPrefKey = UiHelper.decode("FDmePp0WDWAreU625IS");
    private static final String scalarCmdPrefKey = UiHelper.decode("t6DTDWrFNreU625IS");
    private static final String userElementsPrefKey = UiHelper.decode("8tUWhTUFUdmtreU625IS");
    private EditText searchEditText;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private CheckBox mathLibraryCheckBox;
    private CheckBox scalarCmdCheckBox;
    private CheckBox userElementsCheckBox;
    /**
     * The list the current adapter shows; it is null whenever buildItems returned null.
     */
    List<HelpItem> filteredItems;
    private ArrayAdapter adapter;

    /**
     * Builds a new list on every call and returns null until the dialog and all three checkboxes
     * exist. Items are added in this order: history entries, then scalar commands, then user
     * functions, arguments and constants.
     */
    private List buildItems() {
        if (dialog == null) return null;
        if (mathLibraryCheckBox == null) return null;
        if (scalarCmdCheckBox == null) return null;
        if (userElementsCheckBox == null) return null;
        List<HistoryEntry> history = Evaluator.getHistory();
        List<ScalarCommand> commands = MathLibrary.commands;
        List<EvalContext> evalContexts = CacheStats.userArguments;
        List<UserFunction> userFunctions = CacheStats.userFunctions;
        List<UserConstant> userConstants = CacheStats.userConstants;
        List items = new ArrayList();
        // This checkbox controls the history entries, and entries of type 0 with subtype 1 are
        // always left out.
        if (mathLibraryCheckBox.isChecked())
            for (HistoryEntry entry : history) {
                if (entry.type == 0 && entry.subtype == 1)
                    continue;
                HelpItem item = new HelpItem();
                item.key = entry.key;
                item.category = Evaluator.getTypeName(entry.type);
                // The item's kind follows from the entry's type and subtype
                switch (entry.type) {
                    case 7:
                        item.kind = 3;
                        if (entry.subtype == 1)
                            item.kind = 4;
                        break;
                    case 4:
                        item.kind = 1;
                        break;
                    case 5:
                        item.kind = 2;
                        break;
                    // For type 8 the subtype decides: subtype 9 gives kind 2 and subtype 6 gives
                    // kind 3. A subtype with no case here, such as 2 or 4, leaves kind as a new
                    // HelpItem has it, and so does any type with no case at all.
                    case 8:
                        switch (entry.subtype) {
                            case 1:
                            case 3:
                                item.kind = 4;
                                break;
                            case 6:
                            case 7:
                            case 8:
                                item.kind = 3;
                                break;
                            case 9:
                            case 10:
                            case 11:
                                item.kind = 2;
                                break;
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 5:
                                item.kind = 4;
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        item.kind = -1;
                        break;
                    case 20:
                        item.kind = -1;
                        break;
                    case 6:
                        item.kind = 3;
                }
                item.description = entry.description;
                item.name = entry.name;
                items.add(item);
            }
        // Every command gets the fixed category "SCALAR" and kind -2.
        if (scalarCmdCheckBox.isChecked())
            for (ScalarCommand scalarCommand : commands) {
                HelpItem item = new HelpItem();
                item.key = scalarCommand.key;
                item.category = "SCALAR";
                item.kind = -2;
                item.description = scalarCommand.description;
                item.name = scalarCommand.name;
                items.add(item);
            }
        if (userElementsCheckBox.isChecked()) {
            // A user function's key serves as both its key and its shown name, and its kind comes
            // from the function itself; arguments and constants use kind -1.
            for (UserFunction userFunction : userFunctions) {
                HelpItem item = new HelpItem();
                item.key = userFunction.getKey();
                item.category = "User Function";
                item.kind = userFunction.getKind();
                item.description = userFunction.getDescription();
                item.name = userFunction.getKey();
                items.add(item);
            }
            for (EvalContext context : evalContexts) {
                HelpItem item = new HelpItem();
                item.key = context.getName();
                item.category = "User Argument";
                item.kind = -1;
                item.description = context.getDescription();
                item.name = context.getName();
                items.add(item);
            }
            for (UserConstant userConstant : userConstants) {
                HelpItem item = new HelpItem();
                item.key = userConstant.getName();
                item.category = "User Constant";
                item.kind = -1;
                item.description = userConstant.getDescription();
                item.name = userConstant.getName();
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the full list for a null or blank filter and null when buildItems returned null.
     * Otherwise it keeps only items whose description, key or category contains the filter,
     * ignoring case.
     */
    private List filterItems(String filterStr) {
        List items = buildItems();
        if (filterStr == null)
            return items;
        if (items == null)
            return null;
        // Matching is on trimmed, lowercased text, so "  SIN" matches the key "asin"; the item's
        // name is not searched.
        filterStr = filterStr.trim().toLowerCase();
        if (filterStr.length() == 0)
            return items;
        List itemsToRemove = new ArrayList();
        for (Object itemObj : items) {
            HelpItem item = (HelpItem) itemObj;
            if (!item.description.toLowerCase().contains(filterStr) &&
                    !item.key.toLowerCase().contains(filterStr) &&
                    !item.category.toLowerCase().contains(filterStr))
                itemsToRemove.add(item);
        }
        // Matches are removed in a second loop because removing from the list while iterating it
        // would throw ConcurrentModificationException. The list is freshly built, so the source
        // collections are never changed.
        for (Object itemObj : itemsToRemove) {
            HelpItem item = (HelpItem) itemObj;
            items.remove(item);
        }
        return items;
    }

    /**
     * Does nothing until the search field and list view exist; otherwise it replaces the adapter
     * instead of updating the old one.
     */
    private void refreshList() {
        if (searchEditText == null) return;
        if (listView == null) return;
        final String filterStr = searchEditText.getText().toString().trim();
        filteredItems = filterItems(filterStr);
        adapter = new SearchHelpAdapter(host, filteredItems);
        listView.setAdapter(adapter);
    }

    @Override
    public Button createActionButton() {
        return findButton(R.id.searchHelpDialogCancelButton);
    }

    @Override
    public Button createPrimaryButton() {
        // Returning null means the dialog has no primary button.
        return null;
    }

    @Override
    public ListView createListView() {
        return findListView(R.id.searchHelpDialogListView);
    }

    @Override
    public TextView createMessageView() {
        return findTextView(R.id.searchHelpDialogTitleTextView);
    }

    @Override
    public void initViews() {
        if (listView == null) return;
        listView.setAdapter(adapter);
    }

    /**
     * When the host is null or not running, or no dialog was built, the constructor returns before
     * it finds any views or attaches any listener. The view fields then stay null, so buildItems
     * returns null and refreshList does nothing.
     */
    public SearchHelpDialog(BaseDrawerActivity host, String title) {
        super(host, R.layout.dialog_search_help, title);
        label = DialogKeys.searchHelpDialogKey;
        if (host == null) return;
        if (dialog == null) return;
        if (!((ActivityRunState) host).isRunning()) return;
        final BaseDrawerActivity activity = host;
        searchEditText = dialog.findViewById(R.id.searchHelpDialogSearchEditText);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesEditor = preferences.edit();
        mathLibraryCheckBox = dialog.findViewById(R.id.searchHelpDialogMathLibraryCheckBox);
        scalarCmdCheckBox = dialog.findViewById(R.id.searchHelpDialogScalarCmdCheckBox);
        userElementsCheckBox = dialog.findViewById(R.id.searchHelpDialogUserElementsCheckBox);
        // Each checkbox is checked when no state has been saved for it yet.
        mathLibraryCheckBox.setChecked(preferences.getBoolean(mathLibraryPrefKey, true));
        scalarCmdCheckBox.setChecked(preferences.getBoolean(scalarCmdPrefKey, true));
        userElementsCheckBox.setChecked(preferences.getBoolean(userElementsPrefKey, true));
        List items = buildItems();
        filteredItems = items;
        adapter = new SearchHelpAdapter(activity, items);
        listView.setAdapter(adapter);
        // The listeners are attached after the checkboxes are restored, so restoring saved states
        // does not log events, write preferences or rebuild the list.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Logs the length of the trimmed text, so "  sin " is logged as 3; refreshList
                // then reads the field again itself.
                final String filterStr = searchEditText.getText().toString().trim();
                AnalyticsLogger.logIntEvent(activity, EventNames.searchTextEvent, ActionKeys.textLengthKey, filterStr.length());
                refreshList();
            }
        });
        mathLibraryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logScreenEvent(activity, EventNames.mathLibraryToggled, ActionKeys.clickEventKey);
                // The new checkbox state is saved before the list is rebuilt, so the dialog
                // reopens with the same selection.
                preferencesEditor.putBoolean(mathLibraryPrefKey, isChecked);
                preferencesEditor.apply();
                refreshList();
            }
        });
        scalarCmdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logScreenEvent(activity, EventNames.scalarCmdToggled, ActionKeys.clickEventKey);
                preferencesEditor.putBoolean(scalarCmdPrefKey, isChecked);
                preferencesEditor.apply();
                refreshList();
            }
        });
        userElementsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logScreenEvent(activity, EventNames.userElementsToggled, ActionKeys.clickEventKey);
                preferencesEditor.putBoolean(userElementsPrefKey, isChecked);
                preferencesEditor.apply();
                refreshList();
            }
        });

    }

}
