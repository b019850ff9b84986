/*
 * Shows a feedback dialog with one text field. Opening it logs an open event, and the OK button
 * dismisses the dialog and, while the activity reports that it is running, thanks the user and
 * logs the typed text as a string event. The factory overrides supply the cancel button, OK button
 * and title view by id.
 */
package org.calmetix.scalar;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;

import status.ExecutionStatusProvider;
import util.AppLogger;

public class FeedbackDialog extends BaseDialog {

     // Static log tag used by this class (for logging purpose)
    static String TAG = AppLogger.tagFor(FeedbackDialog.class.getSimpleName());
    private final EditText messageEditText;

    private void onSubmitClicked(BaseDrawerActivity drawerActivity, View view) {
        dismissDialog();

        // The cast requires drawerActivity to implement ExecutionStatusProvider; if it is not
        // running, the dialog closes with nothing logged.
        if( !((ExecutionStatusProvider)drawerActivity).isRunning() ) return;
        UiHelper.showMessage(drawerActivity, drawerActivity.getString(R.string.info_feedback_thank_you));

        EditText editText = messageEditText;
        if (editText == null) return;

        String messageString = editText.getText().toString();
        // An empty message is still sent, since logStringEvent rejects only null.
        AnalyticsLogger.logStringEvent(drawerActivity, ItemKeys.feedbackSent, ActionKeys.clickEventKey, messageString);
    }

    FeedbackDialog(final BaseDrawerActivity drawerActivity) {
        super(drawerActivity,R.layout.dialog_enter_feedback,
                drawerActivity.getString(R.string.dialog_title_feedback_message));

        messageEditText = findEditText(R.id.feedbackMessageEditText);
        label = DialogKeys.feedbackLabel;

        AnalyticsLogger.logScreenEvent(drawerActivity, ItemKeys.feedbackOpened, ActionKeys.openEventKey);

        // Without an OK button, the dialog only records the open event.
        if(primaryButton == null) return;
        primaryButton.setOnClickListener((v) -> onSubmitClicked(drawerActivity,v));
    }

    @Override
    public Button createActionButton() {
        return findButton(R.id.feedbackCancelButton);
    }

    @Override
    public ListView createListView() {
        return null;
    }

    @Override
    public void initViews() {

    }

    @Override
    public Button createPrimaryButton() {
        return findButton(R.id.feedbackOkButton);
    }

    @Override
    public TextView createMessageView() {
        return findTextView(R.id.feedbackTitleTextView);
    }
}
