/*
 * A message dialog on the dialog_message layout that shows one block of text under a title, with a
 * cancel button and no primary button or list. Callers construct it, call showText, then show it.
 */
package org.calmetix.scalar;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;

import util.AppLogger;

public class PrivacyDialog extends BaseDialog {
	static String TAG = AppLogger.tagFor(TextInputDialog.class.getSimpleName());
	/**
	 * Field initializers run after the BaseDialog constructor returns, so this lookup happens
	 * after the superclass has done its setup.
	 */
	TextView messageTextView = findTextView(R.id.messageTextView);

	@Override
	public void initViews() {}

	/**
	 * Does nothing when the dialog or the message view was not created.
	 */
	public void showText(String text) {
		if (dialog == null) {
			return;
		}
		if (messageTextView == null) {
			return;
		}
		messageTextView.setText(text);
	}

	@Override public Button createActionButton() {
		return findButton(R.id.messageCancelButton);
	}

	@Override public Button createPrimaryButton() {
		return null;
	}

	@Override public ListView createListView() {
		return null;
	}

	@Override public TextView createMessageView() {
		return findTextView(R.id.messageTitleTextView);
	}

	PrivacyDialog(BaseDrawerActivity activity, String title) {
		super(activity,
				R.layout.dialog_message,
				title);
		label = DialogKeys.MESSAGE;
	}
}
