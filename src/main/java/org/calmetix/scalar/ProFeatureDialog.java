/*
 * Shows the upgrade prompt in one of two modes, chosen at construction: purchase mode, whose OK
 * button opens the pro store, and extensions mode, whose main button starts InAppPurchaseActivity.
 * The create overrides supply the pro-feature layout's views, and the constructors set the label,
 * wire the buttons and log analytics events. The field upgradeChosen is shared by the click
 * handlers and the purchase-mode dismiss listener. When a purchase-mode dialog closes without an
 * upgrade and the host is still running, that listener opens a new extensions-mode dialog.
 */
package org.calmetix.scalar;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class ProFeatureDialog extends BaseDialog {

    static String logTag = AppLogger.tagFor(ProFeatureDialog.class.getSimpleName());

    boolean upgradeChosen = false;
    /**
     * Field initializers run after the BaseDialog constructor returns, so this lookup happens once
     * the base class has set up the dialog.
     */
    TextView messageView2 = findTextView(R.id.proFeatureMessageTextView);

    @Override
    public Button createActionButton() {
        return findButton(R.id.proFeatureCancelButton);
    }

    @Override
    public ListView createListView() {
        // This layout has no list.
        return null;
    }

    @Override
    public Button createPrimaryButton() {
        return findButton(R.id.proFeatureOkButton);
    }

    @Override
    public TextView createMessageView() {
        return findTextView(R.id.proFeatureTitleTextView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void showIfRunning() {
        // The confirm sound plays before the base method is called, so it plays whether or not the
        // base class then shows the dialog.
        AppTracker.playConfirmSound();
        super.showIfRunning();
    }
    
    public void setMessage(String s) {
        if (dialog == null) {
            return;
        }
        
        // If the layout lookup found no message view, the message is silently dropped.
        if (messageView2 == null) {
            return;
        }
        
        messageView2.setText(s);
    }

    public ProFeatureDialog(BaseDrawerActivity host
            , String title
            , String message
            , boolean activityTaskRun) {
        super(
                host
                , R.layout.dialog_pro_feature
                , title);

        String eventName;

        disableCancelOnTouchOutside();
        
        // If the base class built no dialog, the constructor stops here, so no label is set, no
        // buttons are wired and no analytics are logged.
        if (dialog == null) {
            return;
        }
        
        setMessage(message);
        
        label = DialogKeys.proFeatureDialogKey;
        
        // A false flag gives purchase mode and a true flag gives extensions mode; the
        // purchase-mode dismiss listener passes true.
        if (activityTaskRun == false) {
            setupPurchaseButtons();
            eventName = EventNames.proFeatureDialogShown;
        } else {
            setupExtensionsButtons();
            eventName = EventNames.extensionsDialogShown;
        }

        // Both paths log a display event under the mode's event name and also send the same
        // proDialogShown tracking event.
        AnalyticsLogger.logScreenEvent(host, eventName, ActionKeys.displayEventKey);
        UiHelper.trackEvent(host, AnalyticsKeys.proDialogShown);

    }

    /**
     * Always builds a purchase-mode dialog with the resource title and leaves the message view as
     * the layout has it.
     */
    public ProFeatureDialog(final BaseDrawerActivity host) {
        super(
                host
                , R.layout.dialog_pro_feature
                , host.getString(R.string.dialog_title_pro_feature));

        String eventName;

        disableCancelOnTouchOutside();

        if (dialog == null) {
            return;
        }

        label = DialogKeys.proFeatureDialogKey;
        setupPurchaseButtons();
        eventName = EventNames.proFeatureDialogShown;
 
        AnalyticsLogger.logScreenEvent(host, eventName, ActionKeys.displayEventKey);
        UiHelper.trackEvent(host, AnalyticsKeys.proDialogShown);

    }

    /**
     * All three checks must pass before anything is done, so a missing button leaves both button
     * labels unchanged and neither button wired.
     */
    private void setupExtensionsButtons() {

        if (primaryButton == null) {
            return;
        }

        if (host == null) {
            return;
        }

        if (actionButton == null) {
            return;
        }

        primaryButton.setText(host.getString(R.string.button_scalar_extensions));
        actionButton.setText(host.getString(R.string.button_continue_as_is));

        primaryButton.setOnClickListener(new View.OnClickListener() {

            // The animation is loaded once when the listener is created and is reused on every
            // click.
            final Animation zoomIn
                    = AnimationUtils.loadAnimation(
                    host, R.anim.zoom_in);

            @Override
            public void onClick(View v) {
                upgradeChosen = true;
                UiHelper.hapticTap();
                primaryButton.startAnimation(zoomIn);
                AnalyticsLogger.logScreenEvent(
                        host, EventNames.extensionsButtonClicked, ActionKeys.clickEventKey);
                // The dialog is dismissed before the host checks, so it closes even when the
                // purchase screen is not opened.
                dismissDialog();

                if (host == null) {
                    return;
                }

                // If the host reports it is not running, no activity is started.
                if (((ExecutionStatusProvider) host).isRunning() == false) {
                    return;
                }

                // Any failure while starting the activity is caught and ignored, and the dialog
                // stays dismissed.
                try {
                    Intent myIntent
                            = new Intent(host, InAppPurchaseActivity.class);
                    host.startActivity(myIntent);
                } catch (Throwable e) {
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomIn
                    = AnimationUtils.loadAnimation(
                    host, R.anim.zoom_in);

            @Override
            public void onClick(View v) {
                upgradeChosen = false;
                UiHelper.hapticTap();
                actionButton.startAnimation(zoomIn);
                dismissDialog();
                String eventName
                        = EventNames.continueAsIsClicked;
                AnalyticsLogger.logScreenEvent(host, eventName, ActionKeys.clickEventKey);
            }
        });
    }

    /**
     * A missing primary button returns before anything is wired; a missing action button leaves
     * only the primary wired; a missing dialog leaves out the dismiss listener.
     */
    private void setupPurchaseButtons() {

        if (primaryButton == null) {
            return;
        }
        primaryButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomIn
                    = AnimationUtils.loadAnimation(
                    host, R.anim.zoom_in);

            @Override
            public void onClick(View v) {
                // The flag is set before dismissDialog so the dismiss listener reads true and
                // offers no extensions dialog.
                upgradeChosen = true;
                UiHelper.hapticTap();
                primaryButton.startAnimation(zoomIn);
                UiHelper.trackEvent(host, AnalyticsKeys.proDialogAccepted);
                AnalyticsLogger.logScreenEvent(host, EventNames.proFeatureOkClicked, ActionKeys.clickEventKey);
                dismissDialog();
                UiHelper.openProStore(host);
            }
        });
        
        if (actionButton == null) {
            return;
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomIn
                    = AnimationUtils.loadAnimation(
                    host, R.anim.zoom_in);

            @Override
            public void onClick(View v) {
                // Leaving the flag false lets the dismiss listener offer the extensions dialog
                // after this dismissal.
                upgradeChosen = false;
                UiHelper.hapticTap();
                actionButton.startAnimation(zoomIn);
                dismissDialog();
                AnalyticsLogger.logScreenEvent(host, EventNames.proFeatureCancelClicked, ActionKeys.clickEventKey);
            }
        });
        
        if (dialog == null) {
            return;
        }

        // When closed without upgrading, offer the extensions dialog instead
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (upgradeChosen) {
                    return;
                }

                if (host == null) {
                    return;
                }

                if (((ExecutionStatusProvider) host).isRunning() == false) {
                    return;
                }

                // The follow-up uses extensions mode, which installs no dismiss listener in this
                // class, so closing it does not open yet another dialog.
                ProFeatureDialog proFeatureDialog = new ProFeatureDialog(
                        host
                        , host.getString(R.string.dialog_in_app_purchase_title)
                        , host.getString(R.string.dialog_in_app_purchase_message)
                        , true
                );

                // If the follow-up's base dialog could not be built, it is not shown.
                if (proFeatureDialog.dialog == null) {
                    return;
                }

                proFeatureDialog.showIfRunning();
            }
        });

    }

}
