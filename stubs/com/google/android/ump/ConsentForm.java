// Stand-in for the User Messaging Platform's consent form; the stand-in never loads one.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    /** Shows the form. */
    void show(Activity activity, OnConsentFormDismissedListener onDismissed);

    /** Told when the form is dismissed. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
