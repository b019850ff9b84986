/*
 * Tracks how the app's drawer-based screens are used and drives per-session setup and persistence
 * from those changes. Each screen reports through markScreenActive or markScreenInactive into
 * updateSession. That method sets the screen's own UsageCounter, then sets the shared sessionState
 * timer to 1 if any mode counter is enabled, or 2 otherwise. When the session phase is 3,
 * initSession loads preferences, the user id, the install count, Remote Config, Analytics user
 * properties and onboarding; when it is 5, saveSessionData writes the counters back. All state is
 * static: the preference helpers return defaults or false until initPreferences has run with a
 * non-null activity.
 */
package org.calmetix.scalar;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import androidx.preference.PreferenceManager;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public abstract class AppTracker {
    /**
     * Single shared editor created once by initPreferences; every write in this class goes through
     * it and is committed with apply(). Stays null if no activity was available, and each writer
     * checks for that.
     */
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferences preferences;
    private static final String featureKey = UiHelper.decode("NpDTIHvjjoDmUbWUtUdmUN");
    static final String androidId;
    static Configuration configuration;
    static String settingsKey;
    static String auxiliaryValueKey;
    static int count = 0;
    /**
     * Null until the first initSession, so setUserProperty silently drops properties set before
     * then.
     */
    static FirebaseAnalytics analytics = null;

    /**
     * Created and replaced only by ensureController and refreshController; pauseTracking,
     * resumeTracking and isReady treat null as "no manager yet".
     */
    private static ConsentManager sessionController;
    private static ContentResolver contentResolver;
    private static AudioManager audioManager;
    private static ActivityTracker activityTracker;
    private static FirebaseRemoteConfig remoteConfig = null;
    /**
     * Cached from preferences by initSession and set by markOnboardingDone; onboarding is shown
     * while either this is false or onboardingVersion is below 40.
     */
    private static boolean onboardingDone = false;
    private static int onboardingVersion = 0;
    private static boolean featureFlag = false;
    private static final String titlePrefix = UiHelper.decode("v6mpJpmA");
    private static final String datePattern = UiHelper.decode("AAAA}kk}NN?44^FF^tt");
    private static final SimpleDateFormat dateFormat = UiHelper.dateFormat(datePattern);
    /**
     * Captured once when the class loads and used as the date part of getSessionId.
     */
    static String sessionStartDate = dateFormat.format(new Date());
    /**
     * Filled only by addHistoryEntry, which appends HistoryEntry objects in call order.
     */
    static List history = new ArrayList();
    /**
     * -1 means not yet loaded from preferences; initSession loads it only while it is negative,
     * and saveSessionData writes only once it is positive.
     */
    static long installCount;
    static long firstRunTime;
    static String userId;
    static String pushToken;
    static String TAG = AppLogger.tagFor(AppTracker.class.getSimpleName());
    /**
     * Each counter's constructor argument equals the mode value that getStateFor maps to it, for
     * example 3 for scriptMode. unknownMode (-1) is the fallback for any other mode, and
     * anyModeActive does not consult it.
     */
    static final UsageCounter scriptMode = new UsageCounter(3);
    private static final UsageCounter unknownMode = new UsageCounter(-1);
    private static final UsageCounter calculatorMode = new UsageCounter(1);
    static final UsageCounter helpMode = new UsageCounter(4);
    private static final UsageCounter aboutMode = new UsageCounter(6);
    private static final UsageCounter healthCheckMode = new UsageCounter(7);
    private static final UsageCounter purchaseMode = new UsageCounter(10);
    static final UsageCounter notificationMode = new UsageCounter(11);
    static final UsageCounter userManualMode = new UsageCounter(12);
    static final UsageCounter settingsMode = new UsageCounter(5);
    static final UsageCounter graphMode = new UsageCounter(2);
    /**
     * Aggregate timer over all modes; its phase selects init or save in updateSession, and its
     * elapsed time is added to the stored total in saveSessionData.
     */
    private static final ElapsedTimer sessionState = new ElapsedTimer();
    static String packageName = UiHelper.decode("IWH.FDmejDWtUW.t6DTDW.TpmU");
    static String installCountKey = PrefKeys.installCountKey;
    /**
     * The value stored under this key is a running total: saveSessionData writes firstRunTime plus
     * the session's elapsed time, and initSession reads it back.
     */
    static String firstRunTimeKey = PrefKeys.usageTimeKey;
    private static final String onboardingCountKey = UiHelper.decode("t6DTDWid0IDWNpdHbWUtUdmUNvjjRUWtpIdrINU");
    private static final String onboardingKey = UiHelper.decode("t6DTDWid0IDWNpdHbWUtUdmUN");
    static String userIdKey = PrefKeys.userIdKey;
    static String auxiliaryKey = UiHelper.decode("NpDTIHvjjoDmUoUtjIdtUMAjU");
    private static final Set emptySet = new HashSet();
    static String sessionIdsKey = UiHelper.decode("TptmiwODJUNrFN4ptmt");


    static {
        androidId = UiHelper.decode("android_id");
        // userId null and installCount or firstRunTime at -1 act as "not loaded yet" markers that
        // initSession checks before reading preferences.
        userId = null;
        pushToken = "";
        installCount = -1;
        firstRunTime = -1;
        settingsKey = PrefKeys.settingsKey;
        auxiliaryValueKey = UiHelper.decode("NpDTIHvjjoDmUoUtjIdtUoDmpdH");
    }

    static void markScreenActive(BaseDrawerActivity baseDrawerActivity) {
        updateSession(baseDrawerActivity, 1);
    }

    static void markScreenInactive(BaseDrawerActivity baseDrawerActivity) {
        updateSession(baseDrawerActivity, 2);
    }

    /**
     * Order matters. The screen's own counter is updated first, so anyModeActive already sees the
     * new state when the aggregate timer is set. Session-wide setup at phase 3 then runs before
     * the per-mode load. The consent manager is started only when installCount > 1, so the first
     * counted launch (stored 0, loaded as 1) skips it. The two consent-log calls run on every
     * update, whatever the phases are.
     */
    private static void updateSession(BaseDrawerActivity baseDrawerActivity, int screenState) {
        UsageCounter state = AppTracker.getStateFor(baseDrawerActivity);
        state.tracker.setState(screenState);
        if (AppTracker.anyModeActive()) {
            AppTracker.markActive();
        } else {
            AppTracker.markInactive();
        }
        if (sessionState.phase == 3)
            AppTracker.initSession(baseDrawerActivity);
        if (sessionState.phase == 5)
            AppTracker.saveSessionData(baseDrawerActivity);
        if (state.tracker.phase == 3) {
            state.load(baseDrawerActivity);
            if (installCount > 1)
                AppTracker.ensureController(baseDrawerActivity);
        }
        if (state.tracker.phase == 5) {
            state.save(baseDrawerActivity);
        }
        AnalyticsLogger.logConsentState(baseDrawerActivity);
        AnalyticsLogger.logGlobalConsentState();
    }

    private static void markActive() {
        setSessionState(1);
    }

    private static void markInactive() {
        setSessionState(2);
    }

    private static void setSessionState(int state) {
        sessionState.setState(state);
    }

    /**
     * No-op until initSession has created the Analytics instance.
     */
    static void setUserProperty(String name, String value) {
        if (analytics != null)
            analytics.setUserProperty(name, value);
    }

    /**
     * Delegates to the consent manager's showInterstitial; returns without effect when no manager
     * exists.
     */
    static void pauseTracking() {
        if (sessionController == null)
            return;
        sessionController.showInterstitial();
    }

    /**
     * Delegates to the consent manager's onAdTriggered; returns without effect when no manager
     * exists.
     */
    static void resumeTracking() {
        if (sessionController == null)
            return;
        sessionController.onAdTriggered();
    }

    static void showPrivacyDialog(BaseDrawerActivity baseDrawerActivity) {
        String title = baseDrawerActivity.getString(R.string.dialog_title_privacy);
        // Builds an HTML message whose anchor points at CalculatorConfig.exprKey;
        // setMovementMethod below is what makes that link respond to taps.
        String message = baseDrawerActivity.getString(R.string.dialog_message_privacy) + " <a href=\"" + CalculatorConfig.exprKey + "\">" + baseDrawerActivity.getString(R.string.dialog_message_privacy_here) + "</a>. " + baseDrawerActivity.getString(R.string.dialog_message_privacy_contact);
        PrivacyDialog privacyDialog = new PrivacyDialog(baseDrawerActivity, title);
        privacyDialog.messageTextView.setText(UiHelper.fromHtml(message));
        privacyDialog.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyDialog.showIfRunning();
    }

    /**
     * Called when the session phase reaches 5. If preferences cannot be initialised, nothing is
     * saved. The installCount > 0 guard keeps the -1 sentinel out of storage. Example: stored
     * total 120, elapsed 30, so 150 is written; installCount 5 is written and becomes 6 on the
     * next load.
     */
    private static void saveSessionData(BaseDrawerActivity baseDrawerActivity) {
        AppTracker.initPreferences(baseDrawerActivity);
        if (prefsEditor == null)
            return;
        if (installCount > 0) {
            prefsEditor.putLong(installCountKey, installCount);
            prefsEditor.putLong(firstRunTimeKey, firstRunTime + sessionState.elapsedSeconds());
            prefsEditor.apply();
            TipManager.saveTips();
        }
    }

    /**
     * Three cases. With no manager, one is created and its consent flow started. If the existing
     * manager has no activity, it is replaced only when isConsentIdle() is true, and otherwise
     * left alone. If it still has an activity, its flow is restarted with the given activity.
     */
    static void ensureController(BaseDrawerActivity baseDrawerActivity) {
        if (sessionController == null) {
            sessionController = new ConsentManager(baseDrawerActivity);
            sessionController.startConsentFlow(baseDrawerActivity);
            return;
        }
        synchronized (sessionController) {
            if (sessionController.activity == null) {
                if (sessionController.isConsentIdle()) {
                    sessionController = new ConsentManager(baseDrawerActivity);
                    sessionController.startConsentFlow(baseDrawerActivity);
                }
                return;
            }
            sessionController.startConsentFlow(baseDrawerActivity);
            return;
        }
    }

    /**
     * Finishes the given activity when the static ActivityTracker.enabled flag is set but started
     * is not. A null activity returns before any tracker is created.
     */
    static void finishIfLocked(BaseDrawerActivity baseDrawerActivity) {
        if (baseDrawerActivity == null)
            return;
        // A tracker created here is not started. Only initSession calls update(), and only when it
        // creates the tracker itself.
        if (activityTracker == null)
            activityTracker = new ActivityTracker(baseDrawerActivity);
        synchronized (activityTracker) {
            if (ActivityTracker.enabled && !ActivityTracker.started) {
                baseDrawerActivity.finish();
            }
            return;
        }
    }

    /**
     * Null activity, null text and empty text are all ignored. The timestamp uses the same shared
     * format as sessionStartDate.
     */
    static void addHistoryEntry(BaseDrawerActivity baseDrawerActivity, String text) {
        if (baseDrawerActivity == null)
            return;
        if (text == null)
            return;
        if (text.length() == 0)
            return;
        HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.date = new Date();
        historyEntry.timestamp = dateFormat.format(historyEntry.date);
        // Modes 1–3 take their names from string resources; any other mode uses the activity's own
        // modeName with titlePrefix removed.
        historyEntry.modeName = baseDrawerActivity.mode == 1 ? baseDrawerActivity.getString(R.string.activity_calculator_name) : baseDrawerActivity.mode == 2 ? baseDrawerActivity.getString(R.string.activity_graph_name) : baseDrawerActivity.mode == 3 ? baseDrawerActivity.getString(R.string.activity_script_name) : baseDrawerActivity.modeName.replace(titlePrefix, "");
        historyEntry.text = text;
        historyEntry.preview = text;
        // Preview is capped at 50 characters: an 80-character text keeps its first 50, and a
        // 50-character text stays whole.
        if (text.length() >= 50) {
            historyEntry.preview = text.substring(0, 50);
        }
        AppTracker.history.add(historyEntry);
    }

    /**
     * Creates the Remote Config instance with XML defaults if needed, then fetches with the
     * default interval and activates only on success. The listener is registered against the
     * activity, so it is scoped to that activity's lifetime.
     */
    static void fetchRemoteConfig(BaseDrawerActivity baseDrawerActivity) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        if (remoteConfig == null)
            return;
        remoteConfig.fetch().addOnCompleteListener(baseDrawerActivity, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                }
            }
        });
    }

    /**
     * Unlike ensureController, this replaces a manager with no activity without checking whether
     * consent is idle, and then always calls start.
     */
    static void refreshController(BaseDrawerActivity baseDrawerActivity) {
        if (sessionController == null || sessionController.activity == null) {
            sessionController = new ConsentManager(baseDrawerActivity);
        }
        sessionController.start(baseDrawerActivity);
    }

    /**
     * Returns the phase of the screen's usage counter, not the mode number.
     */
    static int getMode(BaseDrawerActivity baseDrawerActivity) {
        return getStateFor(baseDrawerActivity).tracker.phase;
    }

    /**
     * Modes not listed, such as 0, 8 or 9, fall through to unknownMode.
     */
    static UsageCounter getStateFor(BaseDrawerActivity baseDrawerActivity) {
        switch (baseDrawerActivity.mode) {
            case 1:
                return AppTracker.calculatorMode;
            case 2:
                return AppTracker.graphMode;
            case 3:
                return AppTracker.scriptMode;
            case 4:
                return AppTracker.helpMode;
            case 6:
                return AppTracker.aboutMode;
            case 7:
                return AppTracker.healthCheckMode;
            case 5:
                return AppTracker.settingsMode;
            case 10:
                return AppTracker.purchaseMode;
            case 11:
                return AppTracker.notificationMode;
            case 12:
                return AppTracker.userManualMode;
            default:
                return AppTracker.unknownMode;
        }
    }

    static long getElapsed() {
        return sessionState.elapsedSeconds();
    }

    /**
     * Example: a start date string followed by ", id = 5". Called before installCount is loaded,
     * it ends in "-1".
     */
    static String getSessionId() {
        return sessionStartDate + ", id = " + installCount;
    }

    static int getSessionState() {
        return sessionState.phase;
    }

    private static void initAudio(BaseDrawerActivity baseDrawerActivity) {
        if (audioManager == null) {
            if (baseDrawerActivity == null)
                return;
            audioManager = baseDrawerActivity.getSystemService(AudioManager.class);
        }
    }

    /**
     * Called when the session phase reaches 3, and only with a non-null activity. Preferences are
     * initialised first because every later step reads or writes them.
     */
    private static void initSession(BaseDrawerActivity baseDrawerActivity) {
        if (baseDrawerActivity == null)
            return;
        AppTracker.initPreferences(baseDrawerActivity);
        AppTracker.initAudio(baseDrawerActivity);
        // Refreshed on every call so playSound uses the current activity's resolver.
        contentResolver = baseDrawerActivity.getContentResolver();
        if (activityTracker == null) {
            activityTracker = new ActivityTracker(baseDrawerActivity);
            activityTracker.update();
        }
        // A user id is generated once with UiHelper.randomToken(30) and persisted; later processes
        // read it back instead of generating a new one.
        if (userId == null) {
            userId = preferences.getString(userIdKey, "");
            if (userId.length() == 0) {
                userId = UiHelper.randomToken(30);
                prefsEditor.putString(userIdKey, userId);
                prefsEditor.apply();
            }
        }
        if (installCount < 0) {
            // Adds one for this launch. The string set returned by getStringSet must not be
            // modified, so a copy is extended with this session's id before being written back.
            installCount = preferences.getLong(installCountKey, 0L) + 1L;
            firstRunTime = preferences.getLong(firstRunTimeKey, 0L);
            Set sessionIds = preferences.getStringSet(sessionIdsKey, emptySet);

            Set updatedSessionIds = new HashSet(sessionIds);
            updatedSessionIds.add(getSessionId());
            prefsEditor.putStringSet(sessionIdsKey, updatedSessionIds);

            prefsEditor.apply();
        }
        // Stored for the dp-based user properties below.
        configuration = baseDrawerActivity.getResources().getConfiguration();
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // Minimum cache age of 3600 seconds; a successful fetch is activated right away.
            remoteConfig.fetch(3600L).addOnCompleteListener(baseDrawerActivity, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activate();
                    }
                }
            });
        }
        // User properties are set once per process. Script, graph and settings usage take the
        // larger of the stored count and the in-memory launchCount; the other modes report stored
        // totals only.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(baseDrawerActivity);
            DisplayMetrics displayMetrics = baseDrawerActivity.getResources().getDisplayMetrics();
            long scriptCount = Math.max(preferences.getLong(scriptMode.countKey, 0L), AppTracker.scriptMode.launchCount);
            long graphCount = Math.max(preferences.getLong(graphMode.countKey, 0L), AppTracker.graphMode.launchCount);
            long settingsCount = Math.max(preferences.getLong(settingsMode.countKey, 0L), AppTracker.settingsMode.launchCount);
            long notificationCount = preferences.getLong(AnalyticsKeys.MODE_11_TOTAL, 0L);
            long userManualCount = preferences.getLong(AnalyticsKeys.MODE_12_TOTAL, 0L);
            long unknownModeCount = preferences.getLong(AnalyticsKeys.MODE_UNKNOWN_TOTAL, 0L);
            long helpCount = preferences.getLong(AnalyticsKeys.MODE_4_TOTAL, 0L);
            long aboutCount = preferences.getLong(AnalyticsKeys.MODE_6_TOTAL, 0L);
            long healthCheckCount = preferences.getLong(AnalyticsKeys.MODE_7_TOTAL, 0L);
            long purchaseCount = preferences.getLong(AnalyticsKeys.MODE_10_TOTAL, 0L);
            analytics.setUserProperty(AnalyticsKeys.MANUFACTURER, Build.MANUFACTURER);
            analytics.setUserProperty(AnalyticsKeys.MODEL, Build.MODEL);
            analytics.setUserProperty(AnalyticsKeys.PRODUCT, Build.PRODUCT);
            analytics.setUserProperty(AnalyticsKeys.SDK_VERSION, Integer.toString(Build.VERSION.SDK_INT));
            analytics.setUserProperty(AnalyticsKeys.DENSITY_DPI, Integer.toString(displayMetrics.densityDpi));
            analytics.setUserProperty(AnalyticsKeys.SCREEN_HEIGHT_PX, Integer.toString(displayMetrics.heightPixels));
            analytics.setUserProperty(AnalyticsKeys.SCREEN_WIDTH_PX, Integer.toString(displayMetrics.widthPixels));
            // Pixels are converted to dp as px × 160 / densityDpi: 2400 px at 480 dpi gives 800,
            // reported as "h800dp".
            analytics.setUserProperty(AnalyticsKeys.HEIGHT_DP, "h" + Integer.toString((int) (160.0 / displayMetrics.densityDpi * displayMetrics.heightPixels)) + "dp");
            analytics.setUserProperty(AnalyticsKeys.WIDTH_DP, "w" + Integer.toString((int) (160.0 / displayMetrics.densityDpi * displayMetrics.widthPixels)) + "dp");
            analytics.setUserProperty(AnalyticsKeys.USER_ID, userId);
            // These come from the resource Configuration rather than from DisplayMetrics, so they
            // can differ from the pixel-derived values above.
            analytics.setUserProperty(AnalyticsKeys.SCREEN_HEIGHT_DP, "h" + Integer.toString(configuration.screenHeightDp) + "dp");
            analytics.setUserProperty(AnalyticsKeys.SCREEN_WIDTH_DP, "w" + Integer.toString(configuration.screenWidthDp) + "dp");
            analytics.setUserProperty(AnalyticsKeys.SMALLEST_WIDTH_DP, "sw" + Integer.toString(configuration.smallestScreenWidthDp) + "dp");
            analytics.setUserProperty(AnalyticsKeys.LANGUAGE, Locale.getDefault().getLanguage());
            analytics.setUserProperty(AnalyticsKeys.COUNTRY, Locale.getDefault().getCountry());
            analytics.setUserProperty(AnalyticsKeys.DISPLAY_LANGUAGE, Locale.getDefault().getDisplayLanguage());
            analytics.setUserProperty(AnalyticsKeys.DISPLAY_COUNTRY, Locale.getDefault().getDisplayCountry());
            analytics.setUserProperty(AnalyticsKeys.INSTALL_COUNT, Long.toString(installCount));
            analytics.setUserProperty(AnalyticsKeys.FIRST_RUN_TIME, Long.toString(firstRunTime));
            analytics.setUserProperty(AnalyticsKeys.SCRIPT_USAGE, Long.toString(scriptCount));
            analytics.setUserProperty(AnalyticsKeys.GRAPH_USAGE, Long.toString(graphCount));
            analytics.setUserProperty(AnalyticsKeys.MODE5_USAGE, Long.toString(settingsCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_11_TOTAL, Long.toString(notificationCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_12_TOTAL, Long.toString(userManualCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_UNKNOWN_TOTAL, Long.toString(unknownModeCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_4_TOTAL, Long.toString(helpCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_6_TOTAL, Long.toString(aboutCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_7_TOTAL, Long.toString(healthCheckCount));
            analytics.setUserProperty(AnalyticsKeys.MODE_10_TOTAL, Long.toString(purchaseCount));
            // The three extra counts are reported only when the running package name equals
            // packageName.
            if (baseDrawerActivity.getPackageName().equals(AppTracker.packageName)) {
                long legacyCount1 = preferences.getLong(AnalyticsKeys.LEGACY_COUNT_1, 0L);
                long legacyCount2 = preferences.getLong(AnalyticsKeys.LEGACY_COUNT_2, 0L);
                long legacyCount3 = preferences.getLong(AnalyticsKeys.LEGACY_COUNT_3, 0L);
                analytics.setUserProperty(AnalyticsKeys.LEGACY_COUNT_1, Long.toString(legacyCount1));
                analytics.setUserProperty(AnalyticsKeys.LEGACY_COUNT_2, Long.toString(legacyCount2));
                analytics.setUserProperty(AnalyticsKeys.LEGACY_COUNT_3, Long.toString(legacyCount3));
            }
        }
        // Topic subscriptions are repeated on every initSession call, not just the first.
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.subscribeToTopic(CalcStrings.FIRST_KEY);
        firebaseMessaging.subscribeToTopic(CalcStrings.THIRD_KEY);
        // The Firebase installation ID is stored in pushToken and reported as a user property.
        // Analytics was assigned above, so it is non-null inside the callback.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    pushToken = (String)task.getResult();
                    analytics.setUserProperty(AnalyticsKeys.PUSH_TOKEN, pushToken);
                }
            }
        });
        TipManager.loadTips();
        // Stored values are read only while onboarding is not yet marked done; once done, later
        // calls skip the read.
        if (!onboardingDone) {
            onboardingDone = preferences.getBoolean(onboardingKey, false);
            onboardingVersion = preferences.getInt(onboardingCountKey, 0);
        }
        // Example: a stored version of 39 shows onboarding again. It is marked done right after
        // launch, so it is not relaunched within this process even if the user leaves it early.
        if (!onboardingDone || onboardingVersion < 40) {
            TipManager.resetTips();
            OnboardingActivity.setCurrentActivityRef(baseDrawerActivity);
            UiHelper.startActivitySafely(baseDrawerActivity, new Intent(baseDrawerActivity, OnboardingActivity.class));
            AppTracker.markOnboardingDone();
        }
        // Once true, the flag is never read again.
        if (!featureFlag) {
            featureFlag = preferences.getBoolean(featureKey, false);
        }
    }

    /**
     * Checks the ten mapped mode counters; unknownMode is not included, so an unmapped screen
     * never keeps the session active.
     */
    private static boolean anyModeActive() {
        if (AppTracker.calculatorMode.isEnabled())
            return true;
        if (AppTracker.graphMode.isEnabled())
            return true;
        if (AppTracker.scriptMode.isEnabled())
            return true;
        if (AppTracker.helpMode.isEnabled())
            return true;
        if (AppTracker.settingsMode.isEnabled())
            return true;
        if (AppTracker.aboutMode.isEnabled())
            return true;
        if (AppTracker.healthCheckMode.isEnabled())
            return true;
        if (AppTracker.purchaseMode.isEnabled())
            return true;
        if (AppTracker.notificationMode.isEnabled())
            return true;
        if (AppTracker.userManualMode.isEnabled())
            return true;
        return false;
    }

    /**
     * Returns true when no consent manager exists; otherwise the manager decides.
     */
    static boolean isReady() {
        if (sessionController == null)
            return true;
        return sessionController.canShowAds();
    }

    /**
     * Returns without sound if audio has not been initialised by initSession. The app's own sound
     * preference must be on, read as false while preferences are unloaded.
     */
    private static void playSound(int effectType) {
        if (audioManager == null)
            return;
        // The effect is played here only when the system's own sound effects are off
        int systemSoundsOn = 0;
        // A missing setting reads as 1 (enabled). With no resolver yet, systemSoundsOn stays 0 and
        // the setting counts as off.
        if (contentResolver != null && Settings.System.getInt(contentResolver, "sound_effects_enabled", 1) != 0) {
            systemSoundsOn = 1;
        }
        if (getBooleanPref(PreferenceKeys.soundKey, false) && systemSoundsOn == 0) {

            // The float cast selects the volume overload, not playSoundEffect(int, int).
            audioManager.playSoundEffect(effectType, (float)audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        }
    }

    public static void playClick() {
        AppTracker.playSound(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Effect type 9 is requested only on API level S and above.
     */
    public static void playConfirmSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            AppTracker.playSound(9);
    }

    /**
     * Returns defaultValue until preferences are initialised.
     */
    static boolean getBooleanPref(String key, boolean defaultValue) {
        if (preferences == null)
            return defaultValue;
        return preferences.getBoolean(key, defaultValue);
    }

    static float getFloatPref(String key, float defaultValue) {
        if (preferences == null)
            return defaultValue;
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Returns false and stores nothing while the editor is null. apply() is asynchronous, so true
     * means the write was queued.
     */
    static boolean putBooleanPref(String key, boolean value) {
        if (prefsEditor == null)
            return false;
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
        return true;
    }

    static boolean putFloatPref(String key, float value) {
        if (prefsEditor == null)
            return false;
        prefsEditor.putFloat(key, value);
        prefsEditor.apply();
        return true;
    }

    /**
     * Idempotent. With a null activity, both fields stay null if they were not already set.
     */
    private static void initPreferences(BaseDrawerActivity baseDrawerActivity) {
        if (preferences == null) {
            if (baseDrawerActivity == null)
                return;
            preferences = PreferenceManager.getDefaultSharedPreferences(baseDrawerActivity);
        }
        if (prefsEditor == null) {
            if (baseDrawerActivity == null)
                return;
            prefsEditor = preferences.edit();
        }
    }

    /**
     * Memory is updated even without an editor, so onboarding is not repeated in this process,
     * though the change is only persisted when prefsEditor exists.
     */
    static void markOnboardingDone() {
        onboardingDone = true;
        onboardingVersion = 40;
        if (prefsEditor == null)
            return;
        prefsEditor.putBoolean(onboardingKey, true);
        prefsEditor.putInt(onboardingCountKey, onboardingVersion);
        prefsEditor.apply();
    }

    /**
     * Returns an empty array when Remote Config is missing or the KEY_22 count is zero or
     * negative; otherwise it returns pairCount rows of two strings each.
     */
    static String[][] getRemoteStringPairs() {
        String[][] result = new String[0][0];
        if (remoteConfig == null)
            return result;
        int pairCount = (int) AppTracker.getRemoteLong(ConfigKeys.KEY_22);
        if (pairCount <= 0) {
            return result;
        }
        String[][] pairs = new String[pairCount][2];
        for (int j = 0; j < pairCount; j++) {

                // Keys are numbered from 1, so j = 0 reads KEY_23 + 1.
                String key = ConfigKeys.KEY_23 + (j + 1);
                // Parsing: "a;b" gives "a" and "b"; "a;b;c" gives "a" and "b;c"; ";b" gives "" and
                // "b". "a;" and "ab" give two empty strings.
                String entry = remoteConfig.getString(key);
                String first = "";
                String second = "";
                // Each entry is "first;second"; malformed entries yield empty strings
                if (entry.length() > 0) {
                    int index = entry.indexOf(';');
                    if (index >= 0) {
                        int length = entry.length();

                        if (index < length - 1) {
                            first = entry.substring(0, index);

                            second = entry.substring(index + 1);
                        }
                    }
                }
                pairs[j][0] = first;
                pairs[j][1] = second;

        }
        return pairs;
    }

    /**
     * Each getter has a fixed fallback before Remote Config exists: false here, 10000 for longs
     * and "" for strings.
     */
    static boolean getRemoteBoolean(String key) {
        if (remoteConfig == null) {
            return false;
        }
        return remoteConfig.getBoolean(key);
    }

    static long getRemoteLong(String key) {
        if (remoteConfig == null) {
            return 10000L;
        }
        return remoteConfig.getLong(key);
    }

    static String getRemoteString(String key) {
        if (remoteConfig == null) {
            return "";
        }
        return remoteConfig.getString(key);
    }

}
