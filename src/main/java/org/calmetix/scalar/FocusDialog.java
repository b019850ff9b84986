/*
 * Dialog that refreshes its owning BaseDialog's views through initViews each time it is shown and
 * on every window focus change.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.app.Dialog;

class FocusDialog extends Dialog {

    private final BaseDialog listener;
    private BaseDrawerActivity hostActivity = null;
    private Activity baseActivity = null;

    FocusDialog(Activity context, BaseDialog dialog) {
        super(context);
        baseActivity = context;
        listener = dialog;
    }

    FocusDialog(BaseDrawerActivity context, BaseDialog dialog) {
        super(context);
        hostActivity = context;
        listener = dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (listener != null) {
            listener.initViews();
        }
    }

    @Override
    public void show() {
        // The constructor used decides which host field is set; only a BaseDrawerActivity host is
        // checked for running, and a dialog with no listener never shows.
        if(hostActivity == null && baseActivity == null){
            return;
        }
        if(hostActivity != null) {
            if (!hostActivity.isRunning()) {
                return;
            }
        }
        if (listener == null) {
            return;
        }
        super.show();
        listener.initViews();
    }

}
