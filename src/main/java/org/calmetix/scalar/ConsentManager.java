/*
 * Drives the consent and interstitial-ad lifecycle for one drawer activity. start or
 * startConsentFlow leads to requestConsentInfo, whose success callback feeds the consent status
 * into handleConsentStatus. That method logs the status, sets the permission flags and then either
 * loads the consent form, whose dismissal feeds handleConsentStatus again, or loads an
 * interstitial. The loaded ad is kept in interstitialAd and shown on demand by showInterstitial or
 * every N calls by onAdTriggered, with a new one loaded after each dismissal. The callbacks all
 * write the same instance flags, while requestCount is static and shared by every instance.
 */
package org.calmetix.scalar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.net.URL;

import org.calmetix.scalar.lite.R;

import util.AppLogger;

class ConsentManager {

     // Static log tag used by this class (for logging purpose)
    static final String TAG = AppLogger.tagFor(ConsentManager.class.getSimpleName());
    /**
     * Calls to onAdTriggered since the last automatic show; being static, the count carries over
     * to a new ConsentManager.
     */
    private static int requestCount = 0;
    private static final String DEFAULT_AD_UNIT_ID = UiHelper.decode("6D}Djj}j80}yucuBzQBQsxssCsx;zzcusCQCBg");
    private static final String ALTERNATE_AD_UNIT_ID = UiHelper.decode("6D}Djj}j80}sycuQCguyyycQCcc;BussBzszBQ");
    /**
     * Ad unit passed to InterstitialAd.load; fixed to DEFAULT_AD_UNIT_ID.
     */
    private static final String interstitialAdUnitId = DEFAULT_AD_UNIT_ID;
    private static final String TEST_DEVICE_ID = UiHelper.decode("j80}yucuBzQBQsxssCsx");

    private static final String[] testDeviceIds = {TEST_DEVICE_ID};
    private ConsentRequestParameters consentRequestParams;
    private ConsentInformation consentInformation;
    /**
     * Last value passed to handleConsentStatus, read by the form-load callback to decide whether
     * to show the form.
     */
    private int consentStatus;
    private boolean adsAllowed = true;
    private boolean showConsentPrompt = true;
    private boolean consentRequired = false;
    /**
     * consentLoading is true while a consent form loads or is on screen, formLoading while a
     * consent info update is in flight; isConsentIdle needs both false.
     */
    private boolean consentLoading = false;
    private boolean formLoading = false;
    private boolean consentResolved = false;
    private ConsentForm consentForm;
    /**
     * Current loaded ad: null until a load succeeds, and set back to null after a failed load or
     * once the ad has shown, so each ad is shown at most once.
     */
    private InterstitialAd interstitialAd;
    BaseDrawerActivity activity;
    private URL privacyUrl;

    /**
     * Loads the form and, unless the status check skips it, shows it; dismissing it re-reads the
     * live status into handleConsentStatus so the flags follow the user's choice.
     */
    private void loadConsentForm() {
        if(activity == null) return;
        ConsentInformation info = consentInformation;
        if(info == null) return;
        // Nothing loads unless info.isConsentFormAvailable() is true.
        if(! info.isConsentFormAvailable() ) return;
        consentLoading = true;

        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(final ConsentForm loadedConsentForm) {
                        // The form is skipped only when the status is 0 and the previous status was not 0
                        boolean showForm =
                                !(consentInformation.getConsentStatus() != 2 &&
                                consentInformation.getConsentStatus() == 0 && consentStatus != 0);

                        consentForm = loadedConsentForm;
                        // Example: live status 2 shows the form; live 0 with stored 0 shows it;
                        // live 0 with stored 2 skips it and only clears consentLoading.
                        if (showForm) {
                            loadedConsentForm.show(activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError error) {
                                            consentLoading = false;
                                            int status = (consentInformation != null) ? consentInformation.getConsentStatus() : 0;
                                            handleConsentStatus(status);
                                        }
                                    });
                        } else {
                            consentLoading = false;
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError error) {
                        consentLoading = false;
                    }
                });
    }

    /**
     * Needs a non-null activity whenever showConsentPrompt is true, since the prompt reads a
     * string from it; also called when an ad request cannot be built.
     */
    private void checkConsent() {
        if(showConsentPrompt) {
            UiHelper.showMessage(activity, activity.getString(R.string.info_consent_form));
        }
        // When info already exists and isConsentFormAvailable() is true, its status is handled
        // directly and no new request is made.
        boolean consentReady = consentInformation != null && consentInformation.isConsentFormAvailable();
        if(consentReady) {
            handleConsentStatus(consentInformation.getConsentStatus());
        }else {
            requestConsentInfo();
        }
    }

    /**
     * Returns null instead of throwing if building fails; loadInterstitialAd treats null as a cue
     * to run checkConsent again.
     */
    private AdRequest buildAdRequest() {
        AdRequest request;
        try {
            request = new AdRequest.Builder().build();
        }
        catch (Throwable thrown) {
            request = null;
        }
        return request;
    }

    /**
     * Each call builds new parameters with the under-age tag set to false and replaces
     * consentInformation with the platform's instance for the activity.
     */
    private void requestConsentInfo() {
        if(activity == null) return;
        formLoading = true;
        consentRequestParams = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                consentRequestParams,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        formLoading = false;
                        consentResolved = true;
                        handleConsentStatus(consentInformation.getConsentStatus());
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        formLoading = false;
                        // Failure leaves the stored status untouched and does not retry; a later
                        // startConsentFlow can request again once isConsentIdle is true.
                        consentResolved = false;
                    }
                });
    }

    /**
     * Does nothing once BillingHelper.purchasedItemC is set; an exception thrown while starting
     * the load is swallowed and leaves interstitialAd as it was.
     */
    private void loadInterstitialAd() {
        if(BillingHelper.purchasedItemC) return;
        try {
            AdRequest adRequest = buildAdRequest();
            if (adRequest == null) {
                checkConsent();
                return;
            }
            InterstitialAd.load(
                    activity,
                    interstitialAdUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            loadInterstitialAd();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Clearing the reference here stops showInterstitial
                                            // and onAdTriggered from showing the same ad again.
                                            interstitialAd = null;
                                        }
                                    });
                        }
                    });
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Used for status 1: leaves canShowAds false, skips the form and starts an interstitial load.
     */
    private void setConsentNotRequiredState() {
        showConsentPrompt = false;
        consentRequired = true;
        consentLoading = false;
        adsAllowed = false;
        loadInterstitialAd();
    }

    /**
     * Used for status 3: the form is not loaded afterwards, and canShowAds stays true because
     * consentRequired is false.
     */
    private void setConsentObtainedState() {
        showConsentPrompt = true;
        consentRequired = false;
        consentLoading = false;
        adsAllowed = false;
        loadInterstitialAd();
    }

    /**
     * Used for status 2; adsAllowed true makes handleConsentStatus load the form next.
     */
    private void resetConsentState() {
        showConsentPrompt = true;
        consentRequired = false;
        consentLoading = false;
        adsAllowed = true;
    }

    private void clearConsentState() {
        showConsentPrompt = true;
        consentRequired = false;
        consentLoading = false;
        adsAllowed = true;
    }

    /**
     * Statuses 3, 1, 2 and 0 each log an event and reset the flags; any other value only stores
     * the status. The form loads only while adsAllowed is true, which statuses 3 and 1 set to
     * false; those two load an interstitial instead.
     */
    private void handleConsentStatus(int status) {
        consentStatus = status;
        if(status == 3) {
            AnalyticsLogger.logScreenEvent(activity, "ConsentObtained", ActionKeys.consentEventKey);
            setConsentObtainedState();
        }
        else if(status == 1) {
            AnalyticsLogger.logScreenEvent(activity, "ConsentNotRequired", ActionKeys.consentEventKey);
            setConsentNotRequiredState();
        }
        else if(status == 2) {
            AnalyticsLogger.logScreenEvent(activity, "ConsentRequired", ActionKeys.consentEventKey);
            resetConsentState();
        }
        else if(status == 0) {
            AnalyticsLogger.logScreenEvent(activity, ItemKeys.consentUnknown, ActionKeys.consentEventKey);
            clearConsentState();
        }
        // Set for every status, including values outside 0 to 3, which keep the flags from the
        // previous call.
        consentResolved = true;
        formLoading = false;
        if(adsAllowed )  loadConsentForm();
    }

    boolean isConsentIdle() {
        return (! consentLoading && ! formLoading);
    }

    void start(BaseDrawerActivity baseActivity) {
        activity = baseActivity;
        checkConsent();
    }

    /**
     * False only when consentRequired is true and adsAllowed is false, a pair that only
     * setConsentNotRequiredState sets.
     */
    boolean canShowAds() {
        return (! consentRequired || adsAllowed);
    }

    /**
     * Needs the remote INTERSTITIAL_ENABLED flag, no purchase and a loaded ad; otherwise returns
     * silently.
     */
    void showInterstitial() {
        if(! AppTracker.getRemoteBoolean(ConfigKeys.INTERSTITIAL_ENABLED)) return;
        if(BillingHelper.purchasedItemC) return;
        InterstitialAd ad = interstitialAd;
        if(ad == null) return;
        ad.show(activity);
    }

    void onAdTriggered() {
        // Counted before any check, so calls made while disabled or without an ad still add up.
        // Example: with interval 3 and an ad ready, the third call shows it and resets the count;
        // if the ad arrives later, the next call shows it at once.
        ++requestCount;
        if(! AppTracker.getRemoteBoolean(ConfigKeys.AUTO_INTERSTITIAL_ENABLED)) return;
        if(BillingHelper.purchasedItemC) return;
        InterstitialAd ad = interstitialAd;
        if(ad == null) return;
        long interval = AppTracker.getRemoteLong(ConfigKeys.AUTO_INTERSTITIAL_INTERVAL);
        if(requestCount >= interval) {
            requestCount = 0;
            ad.show(activity);
        }
    }

    /**
     * Unlike start, shows no prompt, and skips the request while a form or update is pending.
     */
    void startConsentFlow(BaseDrawerActivity baseActivity) {
        activity = baseActivity;
        if(isConsentIdle()) requestConsentInfo();
    }

    ConsentManager(BaseDrawerActivity baseActivity) {
        activity = baseActivity;
        try {
            // A malformed value leaves privacyUrl null instead of failing construction.
            privacyUrl = new URL(CalculatorConfig.exprKey);
        }
        catch (Throwable thrown) {
            privacyUrl = null;
        }
        // Ads SDK initialization runs only with a non-null activity; its completion is ignored and
        // its errors are swallowed.
        if(activity != null) {
            try {
                MobileAds.initialize(baseActivity, new
                        OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                            }
                        });
            }
            catch (Throwable thrown) {
            }
        }
    }
}
