/*
 * Shows a busy spinner with a text message and a cancel button, but no primary button or list. The
 * constructor sets the label and turns off cancelling on outside touch. Once the dialog exists, it
 * looks up the progress bar and tints its indeterminate drawable.
 */
package org.calmetix.scalar;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class ProgressDialog extends BaseDialog {
    
    static String logTag = AppLogger.tagFor(ProgressDialog.class.getSimpleName());

    private ProgressBar progressBar;
    
    /**
     * Each guard returns silently, so a missing dialog, bar or drawable leaves the default colour
     * in place.
     */
    private void tintProgressBar() {
        if (dialog == null) {
            return;
        }
        
        if (progressBar == null) {
            return;
        }

        Drawable progressDrawable =
                progressBar.getIndeterminateDrawable();
        
        if (progressDrawable == null) {
            return;
        }

        // SRC_IN keeps the drawable's shape and alpha and replaces its colour with this one.
        progressDrawable.setColorFilter(
                Color.parseColor("#49EBC4")
                , PorterDuff.Mode.SRC_IN);
    }

    @Override
    public Button createActionButton() {
        return findButton(R.id.progressCancelButton);
    }

    @Override
    public ListView createListView() {
        return null;
    }

    @Override
    public Button createPrimaryButton() {
        return null;
    }

    @Override
    public TextView createMessageView() {
        return findTextView(R.id.progressTextView);
    }

    @Override
    public void initViews() {

    }

    public ProgressDialog(
            BaseDrawerActivity host
            , String title) {

        super(
            host
            , R.layout.dialog_progress
            , title);

        // Unlike ProFeatureDialog, the label is set before the null-dialog check, so it is set
        // even when no dialog was built.
        label = DialogKeys.progressDialogKey;
        
        disableCancelOnTouchOutside();

        if (dialog == null) {
            return;
        }

        // The bar must be found before tintProgressBar runs, because that method returns early
        // while the field is still null.
        progressBar = dialog.findViewById(R.id.progressBarr);
        
        tintProgressBar();

    }

}
