/*
 * Checks, under Robolectric, what the calculator screen's floating menu button and each navigation
 * drawer item do when used. Every test starts its own calculator with startApp and then works only
 * through the static AppUser helpers: it taps or drags the button, picks a drawer item, and then
 * reads the shown dialog, the last message or the next started screen. Dialogs are looked up by
 * the id of a view they hold, so each check names a view it expects in that dialog. Two tests
 * depend on the order of their steps: the button's dragged place must outlast the first screen,
 * and the consent item acts differently on its second pick.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.allTexts;
import static org.calmetix.scalar.AppUser.dialogText;
import static org.calmetix.scalar.AppUser.dragMenuButton;
import static org.calmetix.scalar.AppUser.follow;
import static org.calmetix.scalar.AppUser.lastMessage;
import static org.calmetix.scalar.AppUser.pickDrawerItem;
import static org.calmetix.scalar.AppUser.showingDialogWith;
import static org.calmetix.scalar.AppUser.startApp;
import static org.calmetix.scalar.AppUser.tapDialogButton;
import static org.calmetix.scalar.AppUser.tapMenuButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;

import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The floating menu button and every item of the navigation drawer, driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends JobsTestBase {

    @Test
    public void menuButtonTapOpensAndClosesTheDrawer() throws Exception {
        CalculatorActivity calculator = startApp();
        // The drawer opens from the start edge, so every drawer check here uses
        // GravityCompat.START; a fresh screen begins with it closed.
        assertFalse(calculator.drawerLayout.isDrawerOpen(GravityCompat.START));

        tapMenuButton(calculator);
        assertTrue(calculator.drawerLayout.isDrawerOpen(GravityCompat.START));

        // A second tap on the same button closes what the first tap opened, so the button toggles
        // the drawer rather than only opening it.
        tapMenuButton(calculator);
        assertFalse(calculator.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void draggedMenuButtonKeepsItsPlaceOnThatScreen() throws Exception {
        CalculatorActivity calculator = startApp();
        View button = calculator.findViewById(R.id.menuOpenButton);
        // The position is read before the drag so the expected place is relative to wherever the
        // layout first put the button.
        float x = button.getX();
        float y = button.getY();

        dragMenuButton(calculator, -100, 150);
        // A delta of 1 allows for float rounding of the moved position; with a start x of 900, the
        // button must end between 799 and 801.
        assertEquals(x - 100, button.getX(), 1);
        assertEquals(y + 150, button.getY(), 1);
        assertFalse("a drag does not open the drawer",
                calculator.drawerLayout.isDrawerOpen(GravityCompat.START));

        // A new calculator screen puts the button where it was left.
        CalculatorActivity again = Robolectric.buildActivity(CalculatorActivity.class).setup()
                .windowFocusChanged(true).get();
        // The second screen is built directly with setup and a window focus change instead of
        // startApp; the moved place it shows can only come from state kept beyond the first
        // activity instance.
        View restored = again.findViewById(R.id.menuOpenButton);
        assertEquals(x - 100, restored.getX(), 1);
        assertEquals(y + 150, restored.getY(), 1);
    }

    @Test
    public void proItemShowsTheProDialog() throws Exception {
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, R.id.scalarProMenuItem);

        // Picking the item also closes the drawer; the dialog texts come from string resources, so
        // they are compared through getString rather than literals.
        assertFalse(calculator.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(calculator.getString(R.string.dialog_title_pro), dialogText(R.id.proFeatureTitleTextView));
        assertEquals(calculator.getString(R.string.dialog_message_pro), dialogText(R.id.proFeatureMessageTextView));
        // The buttons say what they do: the first closes the dialog, the second opens Pro's store page.
        assertEquals(calculator.getString(R.string.button_close), dialogText(R.id.proFeatureCancelButton));
        assertEquals(calculator.getString(R.string.button_get_pro), dialogText(R.id.proFeatureOkButton));
    }

    @Test
    public void screenItemsOpenTheirScreens() throws Exception {
        CalculatorActivity calculator = startApp();

        pickDrawerItem(calculator, R.id.calculatorMenuItem);
        // follow is given the class of the screen expected next, and the check asks it for a view
        // from that screen's own layout; a null would mean the screen came up without its content.
        assertNotNull(follow(calculator, CalculatorActivity.class).findViewById(R.id.commandEditText));

        pickDrawerItem(calculator, R.id.graphMenuItem);
        assertNotNull(follow(calculator, GraphActivity.class).findViewById(R.id.functionGraph));

        pickDrawerItem(calculator, R.id.scriptMenuItem);
        assertNotNull(follow(calculator, ScriptActivity.class).findViewById(R.id.scriptCodeEditor));

        pickDrawerItem(calculator, R.id.settingsMenuItem);
        assertNotNull(follow(calculator, SettingsActivity.class).findViewById(R.id.settings_content));

        pickDrawerItem(calculator, R.id.helpMenuItem);
        assertNotNull(follow(calculator, HelpActivity.class).findViewById(R.id.helpScalarViewPager));
        // HelpActivity keeps a static activityRef to the screen that opened it; assertSame
        // compares by identity, so any other calculator instance fails.
        assertSame("help returns to the screen it was opened from",
                calculator, HelpActivity.activityRef.get());

        pickDrawerItem(calculator, R.id.userManualMenuItem);
        assertNotNull(follow(calculator, UserManualActivity.class).findViewById(R.id.userManualWebView));

        pickDrawerItem(calculator, R.id.healthCheckMenuItem);
        assertNotNull(follow(calculator, HealthCheckActivity.class).findViewById(R.id.runMathTestsButton));

        pickDrawerItem(calculator, R.id.videoMenuItem);
        assertNotNull(follow(calculator, VideoActivity.class).findViewById(R.id.youTubePlayerWebView));

        pickDrawerItem(calculator, R.id.purchaseMenuItem);
        assertNotNull(follow(calculator, InAppPurchaseActivity.class).findViewById(R.id.scalarProProdBuyButton));

        pickDrawerItem(calculator, R.id.aboutMenuItem);
        assertNotNull(follow(calculator, AboutActivity.class).findViewById(R.id.hiddenButton));

        pickDrawerItem(calculator, R.id.onboardingMenuItem);
        // The onboarding screen is only checked to exist, with no view lookup.
        assertNotNull(follow(calculator, OnboardingActivity.class));
    }

    @Test
    public void messageLogItemListsTheMessagesShown() throws Exception {
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, R.id.tutorialsMenuItem);
        // The tutorials item is used here only to put a known message into the log; its text is
        // read now so it can be searched for later.
        String message = lastMessage();
        // Closing the message first leaves the log dialog as the one shown for the later lookups.
        tapDialogButton(R.id.toastCancelButton);

        pickDrawerItem(calculator, R.id.logMenuItem);
        assertEquals(calculator.getString(R.string.dialog_title_message_log),
                dialogText(R.id.logDialogTitleTextView));
        ListView list = showingDialogWith(R.id.logDialogListView).findViewById(R.id.logDialogListView);
        // contains searches every text in the list, so the message may sit in any row, not only
        // the last.
        assertTrue(allTexts(list).contains(message));
    }

    @Test
    public void consentItemChecksConsentThenShowsThePrivacyText() throws Exception {
        CalculatorActivity calculator = startApp();

        pickDrawerItem(calculator, R.id.consentMenuItem);
        // On the first pick, consent is not yet settled, so the item shows the consent form
        // message instead of the privacy text.
        assertEquals(calculator.getString(R.string.info_consent_form), lastMessage());
        tapDialogButton(R.id.toastCancelButton);

        // Consent is settled now (the stand-in answers "not required"), so the item shows the
        // privacy text with its link.
        pickDrawerItem(calculator, R.id.consentMenuItem);
        assertEquals(calculator.getString(R.string.dialog_title_privacy), dialogText(R.id.messageTitleTextView));
        // startsWith is used because more text, including the link, follows the resource message.
        assertTrue(dialogText(R.id.messageTextView).startsWith(calculator.getString(R.string.dialog_message_privacy)));
    }

    @Test
    public void tutorialsItemSaysNoneAreAvailableOffline() throws Exception {
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, R.id.tutorialsMenuItem);

        assertEquals(calculator.getString(R.string.info_no_available_tutorials), lastMessage());
        // No activity was queued, so the offline case ends at the message and opens no tutorial
        // screen.
        assertNull(Shadows.shadowOf(calculator).getNextStartedActivity());
    }

    @Test
    public void searchItemOpensTheSearchHelp() throws Exception {
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, R.id.searchMenuItem);

        assertEquals(calculator.getString(R.string.dialog_title_search_help),
                dialogText(R.id.searchHelpDialogTitleTextView));
        ListView list = showingDialogWith(R.id.searchHelpDialogListView).findViewById(R.id.searchHelpDialogListView);
        // Only a non-empty adapter is required; the number and content of the help entries are not
        // checked.
        assertTrue(list.getAdapter().getCount() > 0);
    }

    /**
     * "Yes" ends the whole process 300 ms later with Runtime.getRuntime().exit(0)
     * (BaseDrawerActivity.showExitDialog), which would end the test run too; the test stops at the
     * confirmation and takes "Cancel".
     */
    @Test
    public void exitItemAsksForConfirmation() throws Exception {
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, R.id.exitMenuItem);

        assertEquals(calculator.getString(R.string.dialog_title_menu_exit),
                dialogText(R.id.getConfirmationTitleTextView));
        assertEquals(calculator.getString(R.string.button_text_yes), dialogText(R.id.getConfirmationOkButton));
        assertEquals(calculator.getString(R.string.button_cancel), dialogText(R.id.getConfirmationCancelButton));

        // The dialog is held before the tap so its state can still be checked after it is
        // dismissed.
        Dialog confirmation = showingDialogWith(R.id.getConfirmationCancelButton);
        tapDialogButton(R.id.getConfirmationCancelButton);
        assertFalse(confirmation.isShowing());
        // Cancel closes only the confirmation; the calculator screen is not finishing.
        assertFalse(calculator.isFinishing());
    }
}
