package org.calmetix.scalar;

import android.text.Spanned;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

/**
 * Dialog that contains a single message.
 *
 */
public class ToastDialog extends BaseDialog
{
    /**
     * The tag is built from ProgressDialog's simple name.
     */
    static String TAG = AppLogger.tagFor(ProgressDialog.class.getSimpleName());


    @Override
    public Button createActionButton()
    {
        return findButton(R.id.toastCancelButton);
    }

    @Override
    public ListView createListView()
    {
        // This dialog has no list and no primary button, only the message and a cancel button.
        return null;
    }

    @Override
    public Button createPrimaryButton()
    {
        return null;
    }

    @Override
    public TextView createMessageView()
    {
        return findTextView(R.id.toastTextView);
    }

    @Override
    public void initViews()
    {
        // nothing to do here
    }


    /**
     * Constructs the dialog with a single message.
     *
     * @param host activity that shows the dialog
     * @param title message to be displayed in the dialog
     */
    public ToastDialog(final BaseDrawerActivity host, Spanned title)
    {
        super(host, R.layout.dialog_toast, title);
        this.label = DialogKeys.toastDialogKey;
        // A tap outside does not close it, so the cancel button is the way to dismiss it.
        disableCancelOnTouchOutside();
    }

    public ToastDialog(final BaseDrawerActivity host, String title)
    {
        super(host, R.layout.dialog_toast, title);
        this.label = DialogKeys.toastDialogKey;
        disableCancelOnTouchOutside();
    }

    @Override
    public void showIfRunning()
    {
        // The sound plays on every call, before the base class decides whether to show the dialog.
        AppTracker.playConfirmSound();
        super.showIfRunning();
    }
}
