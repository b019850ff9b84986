/*
 * Builds and shows a custom-layout dialog on top of an activity, and leaves the choice of message
 * view, buttons and list to subclasses. Each constructor checks its inputs, then creates the
 * FocusDialog, fills it with the layout through setupDialog and sets the message. If a check
 * fails, dialog stays null and every helper below does nothing or returns null or false.
 * showIfRunning then decides whether a built dialog actually appears, based on the host's mode and
 * running state.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public abstract class BaseDialog {
    static        String    tag  = AppLogger.tagFor(BaseDialog              .class.getSimpleName());
    private       TextView  messageView;
    Button                  actionButton;
    ListView                listView;
    ImageView               logoView;
    Activity         activity;
    BaseDrawerActivity host;
    FocusDialog      dialog;
    String           label = DialogKeys.DEFAULT_LABEL;
    Button           primaryButton;

    /**
     * The guards run in order: a null host, a null message or a host that is not running leaves
     * dialog null, though host is still stored. host must implement ExecutionStatusProvider, or
     * the cast throws ClassCastException.
     */
    public BaseDialog(BaseDrawerActivity host, int layoutId, String message) {
        this.host = host;
        if (host == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (!((ExecutionStatusProvider) host).isRunning()) {
            return;
        }
        dialog = new FocusDialog(host, this);
        setupDialog(host, layoutId);
        setMessageText(message);
    }


    /**
     * Same guards as the String constructor; only the message setter differs, so Spanned text
     * keeps its spans.
     */
    public BaseDialog(BaseDrawerActivity host, int layoutId, Spanned message) {
        this.host = host;
        if (host == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (!((ExecutionStatusProvider) host).isRunning()) {
            return;
        }
        dialog = new FocusDialog(host, this);
        setupDialog(host, layoutId);
        setMessage(message);
    }

    /**
     * With this form host stays null, so no running check is made here, and showIfRunning later
     * shows the dialog directly.
     */
    public BaseDialog(Activity activity, int layoutId, String message) {

        if (activity == null) {
            return;
        }
        if (message == null) {
            return;
        }
        this.activity = activity;
        dialog = new FocusDialog(activity, this);

        setupDialog(activity, layoutId);
        setMessageText(message);
    }

    private ImageView findLogo() {
        if( dialog == null ){
            return null;
        }
        return dialog.findViewById(R.id.scalarLogoInTheCorner);
    }

    /**
     * This runs from the constructors, so the abstract create methods are called before any
     * subclass field initializer or constructor body has run.
     */
    private void setupDialog(final Activity activity, int layoutId) {

        // The title feature must be requested before setContentView, so these two calls cannot
        // swap places.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Each lookup depends on the content view set above. A subclass may return null for a view
        // its layout lacks, and the code that follows checks for that.
        messageView   = createMessageView  ();
        primaryButton = createPrimaryButton();
        actionButton  = createActionButton ();
        listView      = createListView     ();
        logoView      = findLogo           ();

        AnimationHelper.setRotatingClick(activity, logoView);

        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                // The animation is loaded once, when the listener is built, and reused on every
                // click.
                final Animation zoomIn;
                {
                    zoomIn    = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                }

                @Override
                public void onClick(View view) {
                    UiHelper.hapticTap();

                    actionButton.startAnimation(zoomIn);
                    // Dismissal is requested right after the animation starts, without waiting for
                    // it to end.
                    dismissDialog();
                }
            });
        }
    }

    public abstract ListView createListView();

    public abstract Button createPrimaryButton();

    public abstract Button createActionButton();

    public abstract TextView createMessageView();

    public abstract void initViews();

    /**
     * Does nothing when no dialog was built or it is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each find helper searches the inflated layout and returns null when no dialog was built. The
     * view type is inferred from the caller, so an id of the wrong view type fails with
     * ClassCastException where the result is assigned.
     */
    public Button findButton(int id) {
        if( dialog == null ){
            return null;
        }
        return dialog.findViewById(id);
    }

    EditText findEditText(int id) {
        if( dialog == null ){
            return null;
        }
        return dialog.findViewById(id);
    }

    public ListView findListView(int id) {
        if( dialog == null ){
            return null;
        }
        return dialog.findViewById(id);
    }

    public TextView findTextView(int id) {
        if( dialog == null ){
            return null;
        }
        return dialog.findViewById(id);
    }

    boolean isShowing() {
        if( dialog == null ){
            return false;
        }
        return dialog.isShowing();
    }

    void disableCancelOnTouchOutside(){
        if( dialog == null ){
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Needs both a built dialog and a view from createMessageView; otherwise the text is dropped
     * without notice.
     */
    public void setMessage(Spanned message) {
        if (dialog == null) {
            return;
        }
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
    }

    public void setMessageText(String message) {
        if (dialog == null) {
            return;
        }
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
    }

    /**
     * Shows the dialog. For the host modes listed below it is shown only
     * while the host is running; in all other cases it is shown directly.
     */
    public void showIfRunning() {

        // Nothing is shown when neither a host nor an activity was given.
        if (host == null
          &&activity == null
        ) {
            return;
        }
        // Nor when a constructor returned before building the dialog.
        if (dialog == null) {
            return;
        }

        // Dialogs built from a plain Activity have no host and are shown at once.
        if( host == null ){
            dialog.show();
        }
        else {
            int mode = host.mode;
            // Modes 1, 2, 3, 5, 6, 7 and 11 need the host to be running. For example, mode 4 shows
            // the dialog even while the host is stopped, but mode 2 shows it only if isRunning
            // returns true.
            boolean runningOnlyMode = mode == 1
              ||mode == 2
              ||mode == 3
              ||mode == 5
              ||mode == 6
              ||mode == 7
              ||mode == 11;
            if (!runningOnlyMode
              ||((ExecutionStatusProvider) host).isRunning()
            ) {
                dialog.show();
            }
        }
    }
}
