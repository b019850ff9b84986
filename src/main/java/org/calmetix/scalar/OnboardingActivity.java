/*
 * Shows the app's feature slides through the AppIntro pager and then leads the user through up to
 * two yes/no dialogs. onCreate applies the locale, logs creation, adds the slides, sets the Flow
 * transition and wizard mode, colours the navigation bar, and may schedule a prompt. Done and Skip
 * both open the help dialog. Yes starts HelpActivity, while no leads to the video dialog, whose
 * yes starts VideoActivity. The help and video screens are launched from the drawer activity held
 * in the static weak reference, so setCurrentActivityRef must run first; if the reference is
 * empty, the accept handlers only finish this activity.
 */
package org.calmetix.scalar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;
import com.github.appintro.model.SliderPage;

import java.lang.ref.WeakReference;

import locale.LocaleHelper;
import logging.AppLogger;

import org.calmetix.scalar.lite.R;

/**
 * <p>
 * Presents the application's capabilities as a sequence of slides and
 * explains how to use the program.
 * </p>
 * <p>
 * The onboarding flow presents explanatory slides and posts navigation and
 * interaction analytics events. When it ends, the user is offered the help
 * screen, or else a short introductory video.
 * </p>
 * <p>
 * The user may also close the dialog sequence by selecting
 * <code>no</code> in response to the short introductory video prompt.
 * </p>
 */
public class OnboardingActivity extends AppIntro {

    /**
     * Log tag for this class, built by AppLogger.tagFor from the simple class name.
     */
    static String tag = AppLogger.tagFor(OnboardingActivity.class.getSimpleName());

    /**
     * Raw weak reference to the drawer activity from setCurrentActivityRef, so this static field
     * does not keep that activity alive; handlers cast get() to BaseDrawerActivity and skip
     * launching when it is null or cleared.
     */
    static WeakReference currentActivityRef;


    /**
     * Initialised at construction, so it already exists when the framework calls
     * attachBaseContext, which happens before onCreate.
     */
    private final LocaleHelper localeHelper = new LocaleHelper();


    /**
     * Alias of this, passed to the onboarding analytics calls.
     */
    final OnboardingActivity thisActivity = this;

    String screenName = DialogKeys.onboardingScreen;


    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes resources loaded by this activity resolve in the
        // helper's locale.
        super.attachBaseContext(localeHelper.wrapContext(base));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate, so the activity is already set up when the locale is
        // applied.
        this.localeHelper.applyLocale(this);

        AnalyticsLogger.logOnboardingEvent(thisActivity, EventNames.activityCreated, ActionKeys.openEventKey);

        addOnboardingSlides();

        setTransformer(AppIntroPageTransformerType.Flow.INSTANCE);
        setWizardMode(true);


        Window window = getWindow();
        Resources resources = getResources();

        int navigationBarColor = resources.getColor(R.color.colorNavigationBar);


        window.setNavigationBarColor(navigationBarColor);


        // The condition is checked now and again in showDelayedPrompt when the task runs; the
        // no-argument Handler binds to the main looper because onCreate runs on the main thread.
        if (UiHelper.isPromptDue(this)) {

            new Handler().postDelayed(this::showDelayedPrompt, 200);
        }


    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        finish();
    }


    @Override
    public void onDonePressed(Fragment currentFragment) {

        // Done and Skip lead to the same help dialog; only the logged event name differs.
        super.onDonePressed(currentFragment);

        AnalyticsLogger.logOnboardingEvent(thisActivity, EventNames.onboardingDonePressed, ActionKeys.clickEventKey);

        showHelpDialog();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {

        super.onSkipPressed(currentFragment);

        AnalyticsLogger.logOnboardingEvent(thisActivity, EventNames.onboardingSkipPressed, ActionKeys.clickEventKey);

        showHelpDialog();
    }

    @Override
    public void onSlideChanged(
            Fragment oldFragment,
            Fragment newFragment) {

        super.onSlideChanged(oldFragment, newFragment);

        // Logged on every page change, so swiping back and forth logs once per change.
        AnalyticsLogger.logOnboardingEvent(thisActivity, EventNames.onboardingSlideChanged, ActionKeys.slideEventKey);
    }


    /**
     * Slide order here is the order the user sees: eleven fixed slides, then the ads slide only
     * when scalar_flavour is false, then the thank-you slide. That makes 12 slides when the flag
     * is true and 13 when it is false.
     */
    private void addOnboardingSlides() {

        SliderPage sliderPage = null;

        Resources resources = getResources();

        boolean scalarFlavour = resources.getBoolean(R.bool.scalar_flavour);

        sliderPage = createSlide(R.string.onb_title_welcome, R.string.onb_descr_welcome, R.color.onboardingBackground0, R.drawable.image_general);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_calc, R.string.onb_descr_calc, R.color.onboardingBackground2, R.drawable.math_objects);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_graph, R.string.onb_descr_graph, R.color.onboardingBackground3, R.drawable.graphpad2);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_script, R.string.onb_descr_script, R.color.onboardingBackground1, R.drawable.script);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_menu, R.string.onb_descr_menu, R.color.onboardingBackground2, R.drawable.menu_book);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_help_ui, R.string.onb_descr_help_ui, R.color.onboardingBackground3, R.drawable.controls);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_help_math, R.string.onb_descr_help_math, R.color.onboardingBackground1, R.drawable.drawing);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_settings, R.string.onb_descr_settings, R.color.onboardingBackground2, R.drawable.options);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_msg_log, R.string.onb_descr_msg_log, R.color.onboardingBackground3, R.drawable.text_note);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_tips, R.string.onb_descr_tips, R.color.onboardingBackground1, R.drawable.tip);
        addPage(sliderPage);

        sliderPage = createSlide(R.string.onb_title_manuals, R.string.onb_descr_manuals, R.color.onboardingBackground2, R.drawable.book);
        addPage(sliderPage);

        if (!scalarFlavour) {

            sliderPage = createSlide(R.string.onb_title_ads, R.string.onb_descr_ads, R.color.onboardingBackground1, R.drawable.ad3);
            addPage(sliderPage);
        }

        sliderPage = createSlide(R.string.onb_title_thank_you, R.string.onb_descr_thank_you, R.color.onboardingBackground0, R.drawable.image_general);
        addPage(sliderPage);
    }

    /**
     * Wraps the page data in an AppIntro fragment and appends it after the slides already added.
     */
    private void addPage(SliderPage sliderPage) {
        AppIntroFragment fragment = AppIntroFragment.createInstance(sliderPage);
        addSlide(fragment);
    }


    /**
     * Shown after Done or Skip. If ConfirmationDialog has no dialog or lacks either button, nothing is
     * shown and this activity stays open.
     */
    private void showHelpDialog() {

        ConfirmationDialog exitDialog = new ConfirmationDialog(this, getString(R.string.dialog_title_help));

        if (exitDialog.dialog == null) return;

        TextView primaryButton = exitDialog.primaryButton;
        if (primaryButton == null) return;

        TextView actionButton = exitDialog.actionButton;
        if (actionButton == null) return;

        primaryButton.setText(R.string.button_text_yes);
        actionButton.setText(R.string.button_text_no);

        // Both listeners capture the dialog so each handler can dismiss it before moving on.
        primaryButton.setOnClickListener(view -> onHelpAccepted(exitDialog, view));
        actionButton.setOnClickListener(view -> onHelpDeclined(exitDialog, view));

        exitDialog.showIfRunning();

    }

    /**
     * Dismisses the dialog, logs against the drawer activity rather than this one, registers that
     * activity as HelpActivity's parent before starting it, and finishes this activity even when
     * no drawer activity is available.
     */
    private void onHelpAccepted(final ConfirmationDialog exitDialog, View view) {

        exitDialog.dismissDialog();

        if (currentActivityRef != null) {

            BaseDrawerActivity activity = (BaseDrawerActivity) currentActivityRef.get();
            if (activity != null) {

                AnalyticsLogger.logActivityEvent(activity, EventNames.onboardingHelpYes, ActionKeys.clickEventKey);

                HelpActivity.setParentActivity(activity);

                Intent intent = new Intent(activity, HelpActivity.class);

                activity.startActivity(intent);
            }
        }

        finish();
    }


    /**
     * Does not finish; this activity stays open as the host of the video dialog.
     */
    private void onHelpDeclined(final ConfirmationDialog exitDialog, View view) {

        AnalyticsLogger.logOnboardingEvent(this, EventNames.onboardingHelpNo, ActionKeys.clickEventKey);

        exitDialog.dismissDialog();

        showVideoDialog();

    }

    private void showVideoDialog() {

        // Set before the dialog is built, so it is true even when one of the null checks below
        // returns early.
        TipManager.videoShown = true;

        ConfirmationDialog exitDialog = new ConfirmationDialog(this, getString(R.string.dialog_title_video));

        if (exitDialog.dialog == null) return;

        TextView primaryButton = exitDialog.primaryButton;
        if (primaryButton == null) return;

        TextView actionButton = exitDialog.actionButton;
        if (actionButton == null) return;


        primaryButton.setText(R.string.button_text_yes);
        actionButton.setText(R.string.button_text_no);

        primaryButton.setOnClickListener(view -> onVideoAccepted(exitDialog, view));
        actionButton.setOnClickListener(view -> onVideoDeclined(exitDialog, view));

        exitDialog.showIfRunning();

    }


    /**
     * Same pattern as onHelpAccepted: the video is started from the drawer activity, and this
     * activity always finishes.
     */
    private void onVideoAccepted(final ConfirmationDialog exitDialog, View view) {

        exitDialog.dismissDialog();

        if (currentActivityRef != null) {

            BaseDrawerActivity activity = (BaseDrawerActivity) currentActivityRef.get();
            if (activity != null) {

                AnalyticsLogger.logActivityEvent(activity, EventNames.onboardingVideoYes, ActionKeys.clickEventKey);

                VideoActivity.start(activity);
            }
        }

        finish();
    }


    /**
     * finish runs before the reference is read; the static reference is unaffected, so the drawer
     * activity can still be handed to AppTracker afterwards. AppTracker is called only on this
     * path.
     */
    private void onVideoDeclined(final ConfirmationDialog exitDialog, View view) {

        AnalyticsLogger.logOnboardingEvent(this, EventNames.onboardingVideoNo, ActionKeys.clickEventKey);

        exitDialog.dismissDialog();

        finish();

        if (currentActivityRef != null) {

            BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) currentActivityRef.get();
            if (baseDrawerActivity != null) {

                AppTracker.ensureController(baseDrawerActivity);
            }
        }
    }


    /**
     * Rechecks the condition because the state may have changed during the 200 ms delay; the
     * prompt is shown only if it is still due.
     */
    private void showDelayedPrompt() {

        if (UiHelper.isPromptDue(this)) {

            UiHelper.showPrompt(this);
        }
    }


    /**
     * Replaces any earlier reference; a call after the user has already answered a dialog has no
     * effect on that answer.
     */
    public static void setCurrentActivityRef(BaseDrawerActivity baseDrawerActivity) {

        currentActivityRef = new WeakReference(baseDrawerActivity);
    }

    /**
     * Title and description are resolved to strings now in the current locale; the image and the
     * background colour are passed on as resource IDs.
     */
    private SliderPage createSlide(final int titleRes, final int descriptionRes, final int colorRes, final int drawable) {

        SliderPage sliderPage = new SliderPage();

        sliderPage.setTitle(getString(titleRes));

        sliderPage.setDescription(getString(descriptionRes));

        sliderPage.setImageDrawable(drawable);

        sliderPage.setBackgroundColorRes(colorRes);

        return sliderPage;
    }


}
