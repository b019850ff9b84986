/*
 * Yes/no dialog built on BaseDialog from the dialog_get_confirmation layout. The OK button is the
 * primary button, the cancel button is the action button, the title view is the message and there
 * is no list. Both constructors tag the dialog with the confirmation key, and showing it plays the
 * confirm sound before calling the base show.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class ConfirmationDialog extends BaseDialog
{
    static String TAG = AppLogger.tagFor(ConfirmationDialog.class.getSimpleName());

    @Override
    public Button createActionButton()
    {
        return findButton(R.id.getConfirmationCancelButton);
    }

    @Override
    public ListView createListView()
    {
        return null; // No list items
    }

    @Override
    public Button createPrimaryButton()
    {
        return findButton(R.id.getConfirmationOkButton);
    }

    @Override
    public TextView createMessageView()
    {
        return findTextView(R.id.getConfirmationTitleTextView);
    }

    @Override
    public void initViews()
    {
    }

    ConfirmationDialog(Activity activity, String title)
    {
        super(activity, R.layout.dialog_get_confirmation, title);

        label = DialogKeys.confirmation;
    }

    ConfirmationDialog(BaseDrawerActivity activity, String title)
    {
        super(activity, R.layout.dialog_get_confirmation, title);

        label = DialogKeys.confirmation;
    }

    @Override
    public void showIfRunning()
    {
        // The sound is played on every call, before the base class is asked to show the dialog.
        AppTracker.playConfirmSound();

        super.showIfRunning();
    }
}
