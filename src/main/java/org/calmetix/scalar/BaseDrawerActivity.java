/*
 * Builds the common shell for the app's screens: initDrawer nests a screen's own layout inside a
 * navigation drawer whose header shows a colored HTML title, and onCreate builds the intro and
 * prompt HTML, colors the navigation bar, schedules the startup intro and loads the icon rotation.
 * The lifecycle callbacks report the screen as active or inactive to AppTracker and restore the
 * floating image from fractions saved per mode and orientation, under keys that setMode builds.
 * Mode-specific paths cast this to the calculator, graph or script screen chosen by mode, so
 * setMode must get the value that matches the subclass. Picked file paths go into one static list
 * shared by all screens.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Locale;

import org.calmetix.scalar.lite.R;
import model.HtmlFormatter;
import util.AppLogger;
import localization.LocaleDelegate;

/**
 * The base class for all Scalar activities.
 *
 */
public abstract class BaseDrawerActivity extends androidx.appcompat.app.AppCompatActivity
{
    static final String TAG = AppLogger.tagFor(BaseActivity.class.getSimpleName());
    /**
     * Static, so paths added in onActivityResult build up across every screen and every recreation
     * for the life of the process; nothing in this class removes entries.
     */
    static final ArrayList<String> filePaths = new ArrayList<>();
    // Sizes of filePaths when a screen opened the file picker and when it looked for the pick.
    int fileCountBeforePick, fileCountAfterPick;
    /**
     * Picks the concrete screen for the casts below: 1 calculator, 2 graph, 3 script. It is 0
     * until setMode runs, and then getActiveEditText returns null and the mode-guarded permission
     * branches show the error message.
     */
    int mode;
    String modeName;
    /**
     * Null until setMode builds them as a fixed prefix plus modeName, giving each mode its own
     * pair of keys per orientation.
     */
    protected String portraitWidthKey;
    protected String portraitHeightKey;
    protected String landscapeWidthKey;
    protected String landscapeHeightKey;

    /**
     * Filled in onCreate; titleHtml stays null until initDrawer gets past its view lookups.
     */
    protected String introHtml = "";
    protected String commandPromptHtml = "";
    protected String titleHtml;
    protected Animation rotateAnimation;
    /**
     * Created with the thread of the constructing activity, so posted icon runs touch views on the
     * main thread; only the icon loop posts to it, which lets onDestroy clear it wholesale.
     */
    private final Handler iconHandler = new Handler();
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Neither image is assigned in this class; every method here that reads one of them returns
     * early while it is null.
     */
    ImageView helpIcon;
    ImageView floatingImage;
    TextView navHeaderText;

    int overlayX, overlayY;

    // logo in the corner of the navigation header
    private ImageView cornerLogo;

    // Layout Direction (Left-to-Right vs. Right-to-Left languages such as Arabic and Hebrew.)
    boolean rightToLeft=false;

    // locale manager that handles all locale-specific tasks
    private final LocaleDelegate localeManager = new LocaleDelegate();

    // Every screen reports whether it is in the foreground.
    public abstract boolean isRunning();

    /**
     * Shows the intro if it is needed.
     */
    private void showStartupDialog()
    {
        // Checked again when the delayed call fires, so the intro is skipped if the condition no
        // longer holds 200 ms after onCreate.
        if (UiHelper.shouldShowStartup(BaseDrawerActivity.this))
        {
            UiHelper.displayIntro(BaseDrawerActivity.this);
        }
    }

    /**
     * Reschedules itself every 10 seconds whether or not the help icon is shown. Turning
     * showHelpIcon on later resumes the spinning without a new call. The loop ends when icon or
     * rotateAnimation is null on entry, and rotateAnimation is null until onCreate loads it; a
     * destroyed screen removes its pending run.
     */
    protected void animateIconRepeatedly(final ImageView icon)
    {
        if (icon==null) return;
        if (rotateAnimation == null) return;

        if (AppSettings.showHelpIcon)
        {
            icon.startAnimation(rotateAnimation); // Start the animation

        }

        // Each external call starts its own chain of posts, so calling this twice doubles the
        // spins; all chains share iconHandler and end together in onDestroy.
        iconHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                animateIconRepeatedly(icon); // Call itself again
            }
        }, 10000); // Re-run every 10 seconds
    }

    // exits the app after confirmation
    protected void showExitDialog()
    {
        // If the dialog or either button cannot be built, the method returns silently and no
        // analytics event is logged.
        final ConfirmationDialog exitDialog = new ConfirmationDialog(BaseDrawerActivity.this, getString(R.string.dialog_title_menu_exit));
        if (exitDialog.dialog ==null) return;
        if (exitDialog.primaryButton ==null) return;
        if (exitDialog.actionButton ==null) return;

        AnalyticsLogger.logScreenEvent(BaseDrawerActivity.this, EventNames.exitDialogShown, ActionKeys.showEventKey);

        exitDialog.primaryButton.setText(R.string.button_text_yes);
        exitDialog.actionButton.setText(R.string.button_cancel);
        exitDialog.primaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logScreenEvent(BaseDrawerActivity.this, EventNames.exitConfirmed, ActionKeys.clickEventKey);
                // The dismissal comes first, and the process ends 300 ms later through
                // Runtime.exit(0), which stops the whole process rather than just finishing this
                // screen.
                exitDialog.dismissDialog();
                (new Handler()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Runtime.getRuntime().exit(0);
                    }
                }, 300);
            }
        });
        exitDialog.actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logScreenEvent(BaseDrawerActivity.this, EventNames.exitCancelled, ActionKeys.clickEventKey);
                exitDialog.dismissDialog();
            }
        });
        exitDialog.showIfRunning();
    }

    /**
     * Wraps the title in a SpannableString carrying one ForegroundColorSpan over its full length.
     * Empty titles are left alone, and any exception from the span or setTitle is swallowed,
     * leaving the title as it was.
     */
    protected void setMenuItemColor(MenuItem menuItem, int color)
    {
        if (menuItem == null) return;
        String menuTitle = menuItem.getTitle().toString();
        if (menuTitle.length() == 0) return;
        SpannableString coloredTitle = new SpannableString(menuTitle);
        try
        {
            coloredTitle.setSpan(new ForegroundColorSpan(color), 0, menuTitle.length(), 0);
            menuItem.setTitle(coloredTitle);
        } catch (Throwable t) {}
    }


    /**
     * Casts this to the screen class that mode implies: mode 1 gives the calculator's command
     * field, 2 whatever the graph screen reports, and 3 the script editor. A mode that does not
     * match the real subclass throws ClassCastException.
     */
    protected EditText getActiveEditText()
    {
        if (mode == 1)
        {
            return ((CalculatorActivity)this).commandEditText;
        }
        else if (mode == 2)
        {
            return ((GraphActivity)this).getActiveEditText();
        }
        else if (mode == 3)
        {
            return ((ScriptActivity)this).textProcessor;
        }
        else
        {
            return null;
        }
    }


    /**
     * Call this in place of setContentView. It inflates the drawer frame, puts the given layout
     * into its activity_content container and makes the frame the content view. It returns false
     * with no content set if the frame, container, navigation view or first header view is
     * missing; a failure to inflate the screen layout itself is swallowed, leaving the container
     * empty.
     */
    protected boolean initDrawer(final int activityLayoutResId)
    {
        try
        {
            drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_drawer, null);
        } catch (Throwable t) {}

        if (drawerLayout == null) return false;

        FrameLayout activityContainer = (FrameLayout) drawerLayout.findViewById(R.id.activity_content);
        if (activityContainer == null) return false;

        try
        {
            getLayoutInflater().inflate(activityLayoutResId, activityContainer, true);
        } catch (Throwable t) {}

        // this is for the navigation drawer
        navigationView = (NavigationView) drawerLayout.findViewById(R.id.navigationView);
        if (navigationView == null) return false;

        View headerView = navigationView.getHeaderView(0);
        if (headerView == null) return false;

        // Reached only after every lookup has succeeded, so a false return never leaves a
        // half-built drawer as the content view.
        super.setContentView(drawerLayout);

        // Three colored parts inside a font size +1 wrapper, with the outer two bold;
        // Html.fromHtml turns the markup into styled text for the header.
        titleHtml = "<font size=\"+1\">";
        titleHtml += HtmlFormatter.colorize("<b>" + getString(R.string.scalar_app_title_part_scalar) + "</b>", "#FF7652");
        titleHtml += HtmlFormatter.colorize(" " + getString(R.string.scalar_app_title_part_scientific) + " ", "#FFFFFF");
        titleHtml += HtmlFormatter.colorize("<b>" + getString(R.string.scalar_app_title_part_calculator)+ "</b>", "#FF7652");
        titleHtml += "</font>";

        // get views
        navHeaderText = (TextView) headerView.findViewById(R.id.navHeaderTextView);
        navHeaderText.setText(Html.fromHtml(titleHtml));
        cornerLogo = (ImageView) headerView.findViewById(R.id.scalarLogoInTheCorner);

        AnimationHelper.rotateAndSetClick(this, cornerLogo);

        return true;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon takes no layout space. The setting is read on
     * every call, and onWindowFocusChanged calls this, so a change shows on the next focus change.
     */
    protected void updateIconVisibility()
    {
        if (helpIcon == null) return;
        helpIcon.setVisibility(AppSettings.showHelpIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the saved position as fractions of screen width and height for the current
     * orientation. When a value is missing (default -1) or outside 0..100, the image stays where
     * it is and only its visibility is applied.
     */
    protected void positionFloatingView()
    {
        if (floatingImage == null) return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Left at -1 for orientations other than portrait or landscape, which sends them to the
        // early return.
        float xPercent = -1;
        float yPercent = -1;

        // get the percentage (if any) from previous screen position
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            xPercent = AppTracker.getFloatPref(portraitWidthKey, -1);
            yPercent = AppTracker.getFloatPref(portraitHeightKey, -1);
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            xPercent = AppTracker.getFloatPref(landscapeWidthKey, -1);
            yPercent = AppTracker.getFloatPref(landscapeHeightKey, -1);
        }

        // calculate the new x and y coordinates based on the relative position
        if (xPercent < 0 || yPercent < 0 || xPercent > 100 || yPercent > 100)
        {
            updateFloatingVisibility();
            return;
        }

        // The float is cast to int, which truncates. Example: width 1080 and xPercent 0.25 give
        // 270.
        int newX = (int) (metrics.widthPixels * xPercent);
        int newY = (int) (metrics.heightPixels * yPercent);

        // Both sizes are 0 before the view is laid out, and the clamps below then only keep its
        // top-left corner on screen.
        int viewWidth = floatingImage.getWidth();
        int viewHeight = floatingImage.getHeight();

        // correct the position so that the floating image doesn't go outside the screen
        if ((newX + viewWidth) > metrics.widthPixels)
        {
            newX = metrics.widthPixels - viewWidth;
        }
        if ((newY + viewHeight) > metrics.heightPixels)
        {
            newY = metrics.heightPixels - viewHeight;
        }

        floatingImage.setX(newX);
        floatingImage.setY(newY);

        updateFloatingVisibility();
    }

    /**
     * Applies the setting even when no saved position exists, so the image can show at its layout
     * position.
     */
    protected void updateFloatingVisibility() {
        if (floatingImage==null) return;
        floatingImage.setVisibility(AppSettings.showFloatingImage ? View.VISIBLE : View.GONE);
    }


    /**
     * Example: each mode's modeName is appended to the same four prefixes, so the graph screen's
     * landscape x key differs from the calculator's and positions are stored per screen.
     */
    protected void setMode(int modeAsInt)
    {
        mode = modeAsInt;
        modeName = ModeNames.nameFor(modeAsInt);

        // initialize unique keys that can be used to restore the screen position of the overlay
        portraitWidthKey = PrefKeys.keyS + modeName;
        portraitHeightKey = PrefKeys.keyT + modeName;
        landscapeWidthKey = PrefKeys.keyU + modeName;
        landscapeHeightKey = PrefKeys.keyV + modeName;
    }

    /**
     * Closes the drawer before starting the new screen. Any throw, such as drawerLayout being null
     * after a failed initDrawer, is swallowed, so the tap then does nothing.
     */
    protected void navigateTo(Class activityClass) {
        try
        {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(BaseDrawerActivity.this, activityClass);
            UiHelper.startActivitySafely(this, intent);
        } catch (Throwable t) {}
    }

    protected void setLocale(String lang)
    {
        localeManager.setLocale(this, new Locale(lang));
    }

    /**
     * Saves the app language chosen in settings; it is applied on the next start.
     */
    protected void saveAppLanguage(String lang)
    {
        LocaleDelegate.saveLanguage(this, lang);
    }

    /**
     * Runs before onCreate; the context returned by the locale manager becomes this activity's
     * base, so every later getString and getResources call goes through it.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(localeManager.attachBaseContext(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Only ACTION_MOVE extends the idle timeout, by 1000/2 = 500 per event; every event is
        // still passed on to super unchanged.
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                UiHelper.extendIdleTimeout(1000/2);
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the file picker: a result of RESULT_OK appends the returned path to the
        // shared list, and a cancelled pick adds nothing.
        if (requestCode == 1)
        {
            // a file was picked
            if (resultCode == Activity.RESULT_OK)
            {
                String filePath = data.getStringExtra("result_file_path");
                filePaths.add(filePath);
            }
        }
        else if (requestCode == 531)
        {
            AppTracker.ensureController(this);
        }
    }

    /**
     * UiHelper, AppTracker and the HTML strings are set up before super.onCreate, and the rotation
     * animation is loaded after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The first screen hands UiHelper the application context.
        UiHelper.attach(this);
        AppTracker.markScreenActive(this);

        // Initialize the intro html text
        String part1 = getString(R.string.scalar_app_title_part_scalar);
        String part2 = getString(R.string.scalar_app_title_part_scientific);
        String part3 = getString(R.string.scalar_app_title_part_calculator);
        String part4 = getString(R.string.scalar_app_title_part_scripting);
        String part5 = getString(R.string.scalar_app_title_part_type_command);
        // Layout: a larger first line (bold part1, white part2, bold "part3 + part4!"), a blank
        // line, then part5 in grey.
        introHtml = "<font size=\"+1\">";
        introHtml += HtmlFormatter.colorize("<b>" + part1 + "</b> ", "#FF7652");
        introHtml += HtmlFormatter.colorize(part2 + " ", "#FFFFFF");
        introHtml += HtmlFormatter.colorize("<b>" + part3 + " + " + part4 + "!</b>", "#FF7652");
        introHtml += "</font>";
        introHtml += "<br><br>";
        introHtml += HtmlFormatter.colorize(part5, "#999999");
        introHtml += "<br>";

        // initialize the command prompt html text
        part1 = getString(R.string.scalar_cmd_title);
        // Bold prompt: part1 in green followed by a dark grey " >".
        commandPromptHtml = "<b>";
        commandPromptHtml += HtmlFormatter.colorize(part1, "#32B648");
        commandPromptHtml += HtmlFormatter.colorize(" >", "#5b5b5b");
        commandPromptHtml+= "</b>";

        // find out whether it is Right-to-Left layout (used for Arabic and Hebrew)
        rightToLeft=getResources().getBoolean(R.bool.is_right_to_left);

        // Window features must be requested before any content view is set; subclasses set theirs
        // afterwards through initDrawer.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // make navigation bar black
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNavigationBar));

        // The intro is posted 200 ms later instead of being shown here, so onCreate finishes
        // first.
        boolean startupNeeded = UiHelper.shouldShowStartup(this);
        if (startupNeeded)
        {
            final BaseDrawerActivity activity = this;
            (new Handler()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    activity.showStartupDialog();
                }
            }, 200);

        }


        super.onCreate(savedInstanceState);

        // manage the selected locale
        localeManager.onCreate(this);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_once); // load animation

    }

    @Override
    public void onDestroy()
    {
        // Clears every pending post on iconHandler before teardown.
        iconHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        AppTracker.markScreenInactive(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        localeManager.onPaused();
        // Inactive is reported on pause, stop and destroy, and active on create, start, restart
        // and resume, so the tracker gets the same state several times in one lifecycle pass.
        AppTracker.markScreenInactive(this);
    }

    /**
     * Only the first grant result is checked. Codes 101 and 102 continue the graph export or save
     * only in mode 2, 201 the script save only in mode 3, and 0 opens the file picker. A grant in
     * the wrong mode shows the error text; a denial or cancel, which gives empty arrays, shows the
     * storage message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 101:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) // external storage
                {
                    if (mode == 2)
                    {
                        ((GraphActivity) this).exportGraphImage();
                        break;
                    }
                    else
                    {
                        UiHelper.showMessage(this, getString(R.string.info_granting_permissions_error));
                        break;
                    }
                }
                // Reached only on denial or cancel, because both granted branches break out of the
                // switch first.
                UiHelper.showMessage(this, getString(R.string.info_allow_external_storage));
                break;
            }

            case 102:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) // external storage
                {
                    if (mode == 2)
                    {
                        ((GraphActivity) this).saveGraphDialog();
                        break;
                    }
                    else
                    {
                        UiHelper.showMessage(this, getString(R.string.info_granting_permissions_error));
                        break;
                    }
                }
                UiHelper.showMessage(this, getString(R.string.info_allow_external_storage));
                break;
            }

            case 201:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (mode == 3)
                    {
                        ((ScriptActivity)this).showSaveDialog();
                    }
                    else
                    {
                        UiHelper.showMessage(this, getString(R.string.info_granting_permissions_error));
                    }
                }
                else
                {
                    UiHelper.showMessage(this, getString(R.string.info_allow_external_storage));
                }
                break;
            }

            case 0:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The picker starts in the directory UiHelper chooses, and its result returns
                    // through request code 1 in onActivityResult.
                    StoragePermissionHelper.openFilePicker(this, UiHelper.getStartDirectory(this));
                }
                else
                {
                    // no permission. show the message
                    UiHelper.showMessage(this, getString(R.string.info_allow_external_storage));
                }
                break;
            }
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        AppTracker.markScreenActive(this);
        // A restart also triggers onStart and onResume, so the floating image is positioned three
        // times in one return to the screen.
        positionFloatingView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // set the screen locale to whatever was chosen earlier
        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run() {
                localeManager.onResumed(BaseDrawerActivity.this);
            }
        }, 10);

        AppTracker.markScreenActive(this);
        positionFloatingView();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        AppTracker.markScreenActive(this);
        positionFloatingView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppTracker.markScreenInactive(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Fires on both gaining and losing focus, and each refreshes the image position and the
        // icon visibility.
        super.onWindowFocusChanged(hasFocus);
        positionFloatingView();
        updateIconVisibility();
    }


}
