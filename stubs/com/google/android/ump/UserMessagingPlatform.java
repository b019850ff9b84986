// Stand-in for the User Messaging Platform's entry point (no consent service here): consent is not
// required, and no form ever loads.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    /** The consent information. */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public boolean isConsentFormAvailable() {
                return false;
            }

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    ConsentInformation.OnConsentInfoUpdateSuccessListener onSuccess,
                    ConsentInformation.OnConsentInfoUpdateFailureListener onFailure) {
                // Succeeds at once, without the network request the real platform makes.
                onSuccess.onConsentInfoUpdateSuccess();
            }

            @Override
            public int getConsentStatus() {
                // Always 1; the real value comes from the update.
                return 1;
            }
        };
    }

    /** Loads the consent form: fails at once. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoaded,
            OnConsentFormLoadFailureListener onFailure) {
        onFailure.onConsentFormLoadFailure(new FormError("No consent form"));
    }

    /** Told when the form has loaded. */
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    /** Told when the form failed to load. */
    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
