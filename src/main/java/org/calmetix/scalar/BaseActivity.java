/*
 * Routes navigation drawer taps to screens, dialogs and outside actions for the activities that
 * extend it, and acts on storage permission results. setContentView builds the drawer through
 * initDrawer, colours some menu items and installs onMenuItemSelected as the listener. Each branch
 * logs an analytics event, then opens an activity or a dialog, and most branches may pause
 * tracking through pauseTrackingIfEnabled, which reads two remote config flags. The dialog
 * branches attach row click handlers that receive the dialog's data: onLogItemClick,
 * onTutorialItemClick and onSearchItemClick. Permission results are chosen by request code and by
 * the inherited mode field, which decides whether this is cast to the graph screen or the script
 * screen.
 */
package org.calmetix.scalar;

import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.calmetix.scalar.lite.R;

import util.AppLogger;

public abstract class BaseActivity extends BaseDrawerActivity
{
    static String TAG = AppLogger.tagFor(BaseActivity.class.getSimpleName());

    /**
     * Handles a row tap in the help search dialog. The row id is cast to an int and used as an
     * index into filteredItems, so the adapter's ids must match positions in that filtered list.
     * The dialog is dismissed first, then the item's insert text and cursor offset go into the
     * field that was active when search opened. The item name is then shown as a message, even
     * when there was no field to insert into.
     */
    private void onSearchItemClick(SearchHelpDialog searchHelpDialog,
            EditText savedEditText,
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        searchHelpDialog.dismissDialog();
        HelpItem selectedHelpItem =
                searchHelpDialog.filteredItems.get((int) id);
        if (savedEditText != null) {
            UiHelper.insertText(savedEditText,
                    UiHelper.getInsertText(selectedHelpItem),
                    UiHelper.getCursorOffset(selectedHelpItem));
        }
        UiHelper.showMessage(BaseActivity.this,
                selectedHelpItem.name);
    }

    /**
     * Opens the tutorial URL for a tapped row. urls and pairs are parallel: row i holds the title
     * in pairs[i][0] and the URL in urls.get(i). For example, with pairs
     * {{"Intro","u1"},{"Plots","u2"}}, tapping the row with id 1 logs the title "Plots" and opens
     * "u2".
     */
    private void onTutorialItemClick(ArrayList<String> urls,
                                     String[][] pairs,
                                     AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id) {
        int arrayIndex = (int) id;
        // Ids beyond the URL list are ignored rather than thrown on, so a stale row does nothing.
        if (arrayIndex >= urls.size()) {
            return;
        }
        String url = urls.get(arrayIndex);
        String title = pairs[arrayIndex][0];
        AnalyticsLogger.logStringEvent(
                BaseActivity.this,
                EventNames.TUTORIAL_OPENED,
                ActionKeys.itemTitleKey,
                title);
        UiHelper.openUrl(url, BaseActivity.this);
    }

    /**
     * Shows the full text of a tapped history entry in a message dialog. The row id indexes
     * filteredEntries, so it follows the list as currently filtered rather than the full history.
     */
    private void onLogItemClick(LogDialog logDialog,
                                AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
        int arrayIndex = (int) id;

        // filteredEntries may be null before the log dialog has loaded entries, and an id past its
        // end is dropped; in both cases the tap does nothing.
        if (logDialog.filteredEntries == null) {
            return;
        }
        if (arrayIndex >= logDialog.filteredEntries.size()) {
            return;
        }

        HistoryEntry selectedHistoryEntry =
                logDialog.filteredEntries.get(arrayIndex);
        // For screen "Calc" at "10:15" the title reads "<log detail title>: Calc 10:15".
        String title = getString(R.string.dialog_title_message_log_detail) + ":" +
                " " + selectedHistoryEntry.modeName + " " + selectedHistoryEntry.timestamp;
        PrivacyDialog messageDialog =
                new PrivacyDialog(BaseActivity.this, title);
        // showText is called before the null check below, so the text is in place before the
        // dialog is shown; when the view is missing, the method returns without showing anything.
        messageDialog.showText(selectedHistoryEntry.text);
        if (messageDialog.messageTextView == null) {
            return;
        }
        messageDialog.messageTextView.setGravity(Gravity.CENTER);
        messageDialog.showIfRunning();
    }

    /**
     * The return value goes back to the NavigationView listener, where true marks the item as
     * selected. Unknown ids fall to the default case and return false. The log, tutorials and
     * search branches return false early when their dialog or list view was not created. In the
     * log branch, tracking may already have been paused by then.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case (R.id.scalarProMenuItem):
                // The Pro dialog returns false when its dialog is null, because handled is still
                // unset at the break.
                drawerLayout.closeDrawer(Gravity.START);
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_PRO,
                        ActionKeys.clickEventKey);
                ProFeatureDialog dialog =
                        new ProFeatureDialog(BaseActivity.this,
                                getString(R.string.dialog_title_pro),
                                getString(R.string.dialog_message_pro),
                                false);
                if (dialog.dialog == null) {
                    break;
                }
                dialog.showIfRunning();
                handled = true;
                break;
            case (R.id.purchaseMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_CALCULATOR,
                        ActionKeys.clickEventKey);
                navigateTo(InAppPurchaseActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.PURCHASE);
                handled = true;
                break;
            case (R.id.logMenuItem):
                drawerLayout.closeDrawer(Gravity.START);
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_LOG,
                        ActionKeys.clickEventKey);
                // Tracking is paused before the dialog is built, so this happens even when the
                // dialog turns out to be null below.
                pauseTrackingIfEnabled(ConfigKeys.KEY_08);
                LogDialog logDialog = new LogDialog(BaseActivity.this,
                        getString(R.string.dialog_title_message_log));
                if (logDialog.dialog == null) {
                    return false;
                }
                if (logDialog.listView == null) {
                    return false;
                }

                // The lambda captures logDialog so that the tap handler reads the same dialog's
                // filteredEntries at the moment of the tap.
                logDialog.listView.setOnItemClickListener(
                        (parent, view, position, id) ->
                                onLogItemClick(logDialog,
                                        parent,
                                        view,
                                        position,
                                        id));
                logDialog.showIfRunning();
                handled = true;
                break;
            case (R.id.consentMenuItem):
                drawerLayout.closeDrawer(Gravity.START);
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_CONSENT,
                        ActionKeys.clickEventKey);
                if (AppTracker.isReady()) {
                    AppTracker.refreshController(BaseActivity.this);
                } else {
                    AppTracker.showPrivacyDialog(BaseActivity.this);
                }
                handled = true;
                break;
            case (R.id.calculatorMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_CALCULATOR,
                        ActionKeys.clickEventKey);
                navigateTo(CalculatorActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_12);
                handled = true;
                break;
            case (R.id.graphMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_GRAPH,
                        ActionKeys.clickEventKey);
                navigateTo(GraphActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_11);
                handled = true;
                break;
            case (R.id.scriptMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_SCRIPT,
                        ActionKeys.clickEventKey);
                navigateTo(ScriptActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_10);
                handled = true;
                break;
            case (R.id.settingsMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_SETTINGS,
                        ActionKeys.clickEventKey);
                navigateTo(SettingsActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_09);
                handled = true;
                break;
            case (R.id.helpMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_HELP,
                        ActionKeys.clickEventKey);
                // The parent activity is registered with HelpActivity before navigateTo is called.
                HelpActivity.setParentActivity(BaseActivity.this);
                navigateTo(HelpActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.HELP);
                handled = true;
                break;
            case (R.id.userManualMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_USER_MANUAL,
                        ActionKeys.clickEventKey);
                navigateTo(UserManualActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_20);
                handled = true;
                break;
            case (R.id.healthCheckMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_HEALTH_CHECK,
                        ActionKeys.clickEventKey);
                navigateTo(HealthCheckActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_03);
                handled = true;
                break;
            case (R.id.onboardingMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_ONBOARDING,
                        ActionKeys.clickEventKey);
                // The current activity is handed to OnboardingActivity before navigating, and
                // onboarding is marked done as soon as the screen is requested.
                OnboardingActivity.setCurrentActivityRef(BaseActivity.this);
                navigateTo(OnboardingActivity.class);
                AppTracker.markOnboardingDone();
                pauseTrackingIfEnabled(ConfigKeys.KEY_04);
                handled = true;
                break;
            case (R.id.videoMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_VIDEO,
                        ActionKeys.clickEventKey);
                drawerLayout.closeDrawer(Gravity.START);
                VideoActivity.start(BaseActivity.this);
                pauseTrackingIfEnabled(ConfigKeys.KEY_05);
                handled = true;
                break;
            case (R.id.tutorialsMenuItem):
                // Remote config is fetched here, but the pairs below are read right away, so this
                // tap uses whatever values AppTracker already holds.
                AppTracker.fetchRemoteConfig(BaseActivity.this);
                drawerLayout.closeDrawer(Gravity.START);
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_TUTORIALS,
                        ActionKeys.clickEventKey);
                UiHelper.trackEvent(BaseActivity.this, AnalyticsKeys.TUTORIALS);
                pauseTrackingIfEnabled(ConfigKeys.TUTORIALS);
                // Each row of pairs is expected to be {title, url}. The list is treated as empty
                // when it has no rows or when its first row has fewer than two entries. In that
                // case an info message is shown, and the tap still counts as handled.
                String[][] pairs = AppTracker.getRemoteStringPairs();
                boolean infoNoAvailableTutorials = pairs.length == 0;
                if (!infoNoAvailableTutorials) {
                    if (pairs[0].length < 2) {
                        infoNoAvailableTutorials = true;
                    }
                }
                if (infoNoAvailableTutorials) {
                    UiHelper.showMessage(BaseActivity.this,
                            getString(R.string.info_no_available_tutorials));
                    handled = true;
                    break;
                }
                ArrayList<String> tutorialList = new ArrayList<>();
                ArrayList<String> tutorialUrls = new ArrayList<>();
                // Builds the row labels with 1-based numbering alongside a URL list in the same
                // order. For example, i = 0 with title "Intro" gives the label " 1. Intro ", and i
                // = 1 gives " 2. ...". The row index therefore maps straight back to tutorialUrls
                // and pairs.
                for (int i = 0; i < pairs.length; i++) {
                    String index = " " + (i + 1) + ". ";
                    String title = pairs[i][0] + " ";
                    tutorialList.add(index + title);
                    tutorialUrls.add(pairs[i][1]);
                }
                BaseDialog listDialog =
                        new ListDialog(BaseActivity.this,
                                getString(R.string.dialog_title_tutorials),
                                tutorialList);
                if (listDialog.dialog == null) {
                    return false;
                }
                if (listDialog.listView == null) {
                    return false;
                }
                listDialog.listView.setOnItemClickListener(
                        (parent, view, position, id) ->
                                onTutorialItemClick(tutorialUrls,
                                    pairs,
                                    parent,
                                    view,
                                    position,
                                    id));
                listDialog.showIfRunning();
                handled = true;
                break;
            case (R.id.searchMenuItem):
                drawerLayout.closeDrawer(Gravity.START);
                // The active edit text is captured before the dialog opens, so a later pick
                // inserts into the field that had focus at the time of the tap.
                EditText savedEditText = getActiveEditText();
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_SEARCH,
                        ActionKeys.clickEventKey);
                SearchHelpDialog searchHelpDialog =
                        new SearchHelpDialog(BaseActivity.this,
                                getString(R.string.dialog_title_search_help));
                if (searchHelpDialog.dialog == null) {
                    return false;
                }
                if (searchHelpDialog.listView == null) {
                    return false;
                }
                searchHelpDialog.listView
                        .setOnItemClickListener(
                                (parent, view, position, id) ->
                                    onSearchItemClick(searchHelpDialog,
                                            savedEditText,
                                            parent,
                                            view,
                                            position,
                                            id));
                // Tracking is resumed before the dialog is shown and its shown event is logged. It
                // is paused again afterwards only if both remote flags allow it.
                AppTracker.resumeTracking();
                searchHelpDialog.showIfRunning();
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.SEARCH_HELP_DIALOG,
                        ActionKeys.dialogShownKey);
                pauseTrackingIfEnabled(ConfigKeys.KEY_13);
                handled = true;
                break;
            case (R.id.aboutMenuItem):
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_ABOUT,
                        ActionKeys.clickEventKey);
                navigateTo(AboutActivity.class);
                pauseTrackingIfEnabled(ConfigKeys.KEY_01);
                handled = true;
                break;
            case (R.id.exitMenuItem):
                drawerLayout.closeDrawer(Gravity.START);
                AnalyticsLogger.logScreenEvent(
                        BaseActivity.this,
                        EventNames.MENU_EXIT,
                        ActionKeys.clickEventKey);
                showExitDialog();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Pauses tracking only when both remote booleans are true: the general switch KEY_15 and the
     * flag for the given key. For example, if KEY_15 is true and KEY_12 is false, opening the
     * calculator leaves tracking running. If KEY_15 is false, no key pauses it.
     */
    private static void pauseTrackingIfEnabled(String key) {
        if (!AppTracker.getRemoteBoolean(ConfigKeys.KEY_15)) {
            return;
        }
        if (!AppTracker.getRemoteBoolean(key)) {
            return;
        }
        AppTracker.pauseTracking();
    }

    /**
     * Sets the navigation bar colour again, as BaseDrawerActivity.onCreate does.
     */
    void applyTheme() {
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNavigationBar));
    }

    /**
     * Shows or hides the floating menu button and the help icon by the AppSettings flags that
     * applySettings has just reloaded.
     */
    void applyLayout() {
        positionFloatingView();
        updateIconVisibility();
    }

    /**
     * The request codes are 0, 101, 102 and 201. Any other code is ignored.
     */
    @Override
    public void
    onRequestPermissionsResult(int requestCode,
                               String[] permissions,
                               int[] grantResults) {
        // BaseDrawerActivity's handler serves the same codes, so it is not called here as well:
        // each grant runs its action once. An empty grantResults array is treated as a denial in
        // every case.
        switch (requestCode) {
            // Code 0 does not depend on mode. A grant opens the file picker at the app's start
            // directory; a denial asks the user to allow storage access.
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StoragePermissionHelper.openFilePicker(BaseActivity.this,
                            UiHelper.getStartDirectory(BaseActivity.this));
                } else {
                    UiHelper.showMessage(BaseActivity.this,
                            BaseActivity.this
                                    .getString(R.string.info_allow_external_storage));
                }
                break;
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mode 2 is the graph screen
                    if (mode == 2) {
                        // The cast is safe only because mode 2 is checked first. A grant that
                        // arrives while another screen is active shows the granting error message
                        // instead.
                        GraphActivity activity = (GraphActivity) BaseActivity.this;
                        activity.exportGraphImage();
                    } else {
                        UiHelper.showMessage(BaseActivity.this,
                                BaseActivity.this
                                        .getString(R.string.info_granting_permissions_error));
                    }
                } else {
                    UiHelper.showMessage(BaseActivity.this,
                            BaseActivity.this
                                    .getString(R.string.info_allow_external_storage));
                }
                break;
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mode == 2) {
                        // This uses the same mode guard as code 101, but a grant here opens the
                        // save-graph dialog instead of exporting an image.
                        GraphActivity activity = (GraphActivity) BaseActivity.this;
                        activity.saveGraphDialog();
                    } else {
                        UiHelper.showMessage(BaseActivity.this,
                                BaseActivity.this
                                        .getString(R.string.info_granting_permissions_error));
                    }
                } else {
                    UiHelper.showMessage(BaseActivity.this,
                            BaseActivity.this
                                    .getString(R.string.info_allow_external_storage));
                }
                break;
            case 201:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mode 3 is the script screen
                    if (mode == 3) {
                        // The cast is guarded by mode 3. A grant on any other screen shows the
                        // granting error message instead.
                        ScriptActivity activity = (ScriptActivity) BaseActivity.this;
                        activity.showSaveDialog();
                    } else {
                        UiHelper.showMessage(BaseActivity.this,
                                BaseActivity.this
                                        .getString(R.string.info_granting_permissions_error));
                    }
                } else {
                    UiHelper.showMessage(BaseActivity.this,
                            BaseActivity.this
                                    .getString(R.string.info_allow_external_storage));
                }
                break;
            default:
                break;
        }
    }

    /**
     * This replaces the normal content setup: initDrawer receives the layout id, and a false
     * result skips all menu wiring. Without a navigation view, no drawer taps reach
     * onMenuItemSelected.
     */
    @Override public void setContentView(int layoutID) {
        if (!initDrawer(layoutID)) {
            return;
        }
        if (navigationView != null) {
            // Get the menu from the navigation view.
            Menu menu = navigationView.getMenu();
            // The first five items found below take the letter button colour. The user manual,
            // video and help items take the operator button colour.
            final int menuItemTextColor =
                    getResources().getColor(R.color.colorButtonLetterNormal);
            final int defaultMenuTextColor =
                    getResources().getColor(R.color.colorButtonOperatorNormal);

            // Find the menu items by ID.
            MenuItem purchaseMenuItem =
                    menu.findItem(R.id.purchaseMenuItem);
            MenuItem scalarProMenuItem =
                    menu.findItem(R.id.scalarProMenuItem);
            MenuItem logMenuItem =
                    menu.findItem(R.id.logMenuItem);
            MenuItem tutorialsMenuItem =
                    menu.findItem(R.id.tutorialsMenuItem);
            MenuItem searchMenuItem =
                    menu.findItem(R.id.searchMenuItem);
            MenuItem userManualMenuItem =
                    menu.findItem(R.id.userManualMenuItem);
            MenuItem videoMenuItem =
                    menu.findItem(R.id.videoMenuItem);
            MenuItem helpMenuItem =
                    menu.findItem(R.id.helpMenuItem);

            // Update the text color of each menu item.
            setMenuItemColor(purchaseMenuItem, menuItemTextColor);
            setMenuItemColor(scalarProMenuItem, menuItemTextColor);
            setMenuItemColor(logMenuItem, menuItemTextColor);
            setMenuItemColor(tutorialsMenuItem, menuItemTextColor);
            setMenuItemColor(searchMenuItem, menuItemTextColor);
            setMenuItemColor(userManualMenuItem, defaultMenuTextColor);
            setMenuItemColor(videoMenuItem, defaultMenuTextColor);
            setMenuItemColor(helpMenuItem, defaultMenuTextColor);

            // The listener is installed only after the colours are set, and only on this path, so
            // each activity that extends this class gets the same menu routing.
            navigationView.setNavigationItemSelectedListener(
                    menuItem -> onMenuItemSelected(menuItem));
        }
    }
}
