// Stand-in for the User Messaging Platform's consent information. Status: 0 unknown,
// 1 not required, 2 required, 3 obtained.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    /** Whether a consent form is available. */
    boolean isConsentFormAvailable();

    /** Requests a consent status update. */
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    /** The consent status. */
    int getConsentStatus();

    /** Told when the status update succeeded. */
    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Told when the status update failed. */
    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
