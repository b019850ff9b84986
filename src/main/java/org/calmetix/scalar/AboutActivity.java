/*
 * Shows the About screen: fills seven license header/body text views from LicenseText, makes the
 * contact text's links tappable, and sets up the floating menu button and the logo animation. A
 * hidden button counts rapid taps in static fields. The first counted tap starts a Firebase
 * Installations token request, whose InstallationTokenListener writes installationToken. The fifth
 * counted tap builds a multi-line footprint of app, device, tracker and display values, shows it
 * in a PrivacyDialog and passes it to the share action. The static running flag is set in onCreate
 * and onStart, cleared in onStop and onDestroy, and is what isRunning reports.
 */
package org.calmetix.scalar;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.installations.FirebaseInstallations;
import host.ExecutionStatusProvider;
import host.LicenseText;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class AboutActivity extends BaseActivity implements
    ExecutionStatusProvider {

    static String TAG2 = AppLogger.tagFor(AboutActivity.class.getSimpleName());

    /**
     * Shared by all instances and read through isRunning; volatile, so a read from another thread
     * sees the latest lifecycle write.
     */
    private static volatile boolean running = false;

    /**
     * Each label constant is computed once, at class load, by UiHelper.decode and becomes the left
     * side of one footprint line, joined to its value by separator.
     */
    private static final String packageLabel = UiHelper.decode("bvrLvlh#Gvkh");
    private static final String versionLabel = UiHelper.decode("vbb#RhoOXiG#Gvkh");
    private static final String versionCodeLabel = UiHelper.decode("vbb#RhoOXiG#riZh");
    private static final String manufacturerLabel = UiHelper.decode("ZhRXrh#kvGV7vrMVoho");
    private static final String modelLabel = UiHelper.decode("ZhRXrh#kiZhP");
    private static final String productLabel = UiHelper.decode("ZhRXrh#boiZVrM");
    private static final String sdkLabel = UiHelper.decode("iO#RhoOXiG#OZL#XGM");

    private static final String appVersionLabel = UiHelper.decode("kvM4#bvoOho#RhoOXiG");
    private static final String libraryVersionLabel = UiHelper.decode("OrvPvo#hGlXGh#RhoOXiG");
    private static final String dataSetLabel = UiHelper.decode("vbb#XGOMvGrh#XZ");
    private static final String expressionLabel = UiHelper.decode("7Xoh5vOh#XGOMvGrh#XZ");
    private static final String localeLabel = UiHelper.decode("ohlXOMovMXiG#MiLhG");
    private static final String themeLabel = UiHelper.decode("vbb#OhOOXiG#XZ");

    private static final String densityLabel = UiHelper.decode("ZhGOXM9");
    private static final String densityDpiLabel = UiHelper.decode("ZhGOXM9#ZbX");
    private static final String heightPixelsLabel = UiHelper.decode("4hXl4M#bXEhPO");
    private static final String widthPixelsLabel = UiHelper.decode("fXZM4#bXEhPO");
    private static final String heightDpLabel = UiHelper.decode("4hXl4M#Zb");
    private static final String widthDpLabel = UiHelper.decode("fXZM4#Zb");
    private static final String screenHeightDpLabel = UiHelper.decode("riG7#4hXl4M#Zb");
    private static final String screenWidthDpLabel = UiHelper.decode("riG7#fXZM4#Zb");
    private static final String smallestWidthDpLabel = UiHelper.decode("riG7#OkvPPhOM#fXZM4#Zb");

    // [^?]
    private static final String separator = UiHelper.decode("^?");
    // [Nj]
    private static final String unitSuffix = UiHelper.decode("Nj");
    // [tn]
    private static final String smallestWidthSuffix = UiHelper.decode("tn");
    // [n]
    private static final String widthKey = UiHelper.decode("n");
    // [e]
    private static final String heightKey = UiHelper.decode("e");
    /**
     * Tap tracking for the hidden button; static, so it is shared across instances, and onCreate
     * resets both.
     */
    static long lastClickTime;
    static int clickCount;
    /**
     * Keeps this text until an InstallationTokenListener completes and stores either a token or
     * its failure message; because it is static, a value fetched on one About screen is still
     * there on the next.
     */
    static String installationToken = "there was no inquiry";
    /**
     * Reference to the activity that the tap listener passes to PrivacyDialog and
     * UiHelper.shareText.
     */
    final AboutActivity self = this;

    TextView hiddenButton;
    TextView contactInfoView;

    /**
     * Seven header/body pairs, bound in onCreate and filled from the matching LicenseText fields.
     */
    TextView osLicense1Header;
    TextView osLicense1Body;
    TextView osLicense2Header;
    TextView osLicense2Body;
    TextView osLicense3Header;
    TextView osLicense3Body;
    TextView osLicense4Header;
    TextView osLicense4Body;
    TextView osLicense5Header;
    TextView osLicense5Body;
    TextView osLicense6Header;
    TextView osLicense6Body;
    TextView osLicense7Header;
    TextView osLicense7Body;

    /**
     * Reports the static flag, so it reflects whichever About instance last changed it, not
     * necessarily this one.
     */
    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Called when the activity is starting, restoring any saved state in
     * savedInstanceState if necessary.
     *
     * @param savedInstanceState Saved stated
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMode(6);
        // Set before super.onCreate, so isRunning already returns true while the base class runs
        // its own creation.
        running = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Tap timing starts at creation, so a tap within 700 ms of onCreate already counts as a
        // quick one.
        lastClickTime = System.currentTimeMillis();
        clickCount = 0;

        ImageView logoView =
            findViewById(R.id.scalarLogoAboutImageView);

        hiddenButton =
            findViewById(R.id.hiddenButton);

        contactInfoView =
            findViewById(R.id.contactInfoTextView);

        // make it clickable
        contactInfoView.setMovementMethod(
            LinkMovementMethod.getInstance());

        // All fourteen views are looked up first and then filled; each result is dereferenced
        // without a null check, so the layout must contain every one of these ids.
        osLicense1Header = findViewById(R.id.osLicense1HeaderTextView);
        osLicense2Header = findViewById(R.id.osLicense2HeaderTextView);
        osLicense3Header = findViewById(R.id.osLicense3HeaderTextView);
        osLicense4Header = findViewById(R.id.osLicense4HeaderTextView);
        osLicense5Header = findViewById(R.id.osLicense5HeaderTextView);
        osLicense6Header = findViewById(R.id.osLicense6HeaderTextView);
        osLicense7Header = findViewById(R.id.osLicense7HeaderTextView);
        osLicense1Body = findViewById(R.id.osLicense1BodyTextView);
        osLicense2Body = findViewById(R.id.osLicense2BodyTextView);
        osLicense3Body = findViewById(R.id.osLicense3BodyTextView);
        osLicense4Body = findViewById(R.id.osLicense4BodyTextView);
        osLicense5Body = findViewById(R.id.osLicense5BodyTextView);
        osLicense6Body = findViewById(R.id.osLicense6BodyTextView);
        osLicense7Body = findViewById(R.id.osLicense7BodyTextView);

        osLicense1Header.setText(LicenseText.osLicense1Header);
        osLicense2Header.setText(LicenseText.osLicense2Header);
        osLicense3Header.setText(LicenseText.osLicense3Header);
        osLicense4Header.setText(LicenseText.osLicense4Header);
        osLicense5Header.setText(LicenseText.osLicense5Header);
        osLicense6Header.setText(LicenseText.osLicense6Header);
        osLicense7Header.setText(LicenseText.osLicense7Header);

        osLicense1Body.setText(LicenseText.osLicense1Body);
        osLicense2Body.setText(LicenseText.osLicense2Body);
        osLicense3Body.setText(LicenseText.osLicense3Body);
        osLicense4Body.setText(LicenseText.osLicense4Body);
        osLicense5Body.setText(LicenseText.osLicense5Body);
        osLicense6Body.setText(LicenseText.osLicense6Body);
        osLicense7Body.setText(LicenseText.osLicense7Body);

        // The floating menu button is stored in floatingImage and made draggable by
        // AnimationHelper.
        floatingImage = findViewById(R.id.menuOpenButton);

        AnimationHelper.makeDraggable(this, floatingImage);

        // Captured by the tap listener as the Context for display metrics and for the token
        // listener.
        final AboutActivity context = this;

        // five quick taps on the hidden button show and share the app footprint
        hiddenButton.setOnClickListener(v -> {
            final long now = System.currentTimeMillis();
            // Math.abs keeps the gap non-negative if the clock moves backwards between taps.
            final long elapsed = Math.abs(now - lastClickTime);

            // A quick tap advances the count and restarts the 700 ms window from now; a slow one
            // falls to the else branch and resets. Starting after a pause, the first tap only
            // resets, so the footprint appears on the sixth tap when each tap follows the previous
            // one within 700 ms.
            if (elapsed < 700L) {
                UiHelper.hideKeyboard();
                lastClickTime = now;
                ++clickCount;

                // The token request starts on the first counted tap and runs while the remaining
                // taps arrive; if it has not completed when the footprint is built, that line
                // carries the earlier installationToken text.
                if (clickCount == 1) {
                    FirebaseInstallations.getInstance()
                        .getToken(true)
                        .addOnCompleteListener(new InstallationTokenListener(context));

                }
                if (clickCount >= 5) {
                    // The count goes back to 0 before anything is built, so the next quick tap
                    // counts as 1 and requests a fresh token.
                    clickCount = 0;

                    DisplayMetrics dm =
                        context.getResources().getDisplayMetrics();

                    // Package name, version name and version code are fixed literals here rather
                    // than values read at run time; the device lines take android.os.Build fields.
                    final String pkg = packageLabel + separator + "org.calmetix.scalar.lite";
                    final String ver = versionLabel + separator + "1.2.1";
                    final String vc = versionCodeLabel + separator + "40";
                    final String manu = manufacturerLabel + separator + android.os.Build.MANUFACTURER;
                    final String mod = modelLabel + separator + android.os.Build.MODEL;
                    final String prod = productLabel + separator + android.os.Build.PRODUCT;
                    final String sdk = sdkLabel + separator + android.os.Build.VERSION.SDK_INT;

                    final String appVs = appVersionLabel + separator + "4.4.0 Gemoni";
                    final String libVs = libraryVersionLabel + separator + "1.0.5";
                    // These lines take AppTracker.userId, pushToken and installCount, and
                    // installationToken, as they are at the moment of the fifth tap.
                    final String dataSet = dataSetLabel + separator + AppTracker.userId;
                    final String gcmTokenKey =
                        expressionLabel + separator + installationToken;

                    final String loc = localeLabel + separator + AppTracker.pushToken;
                    final String theme = themeLabel + separator + AppTracker.installCount;

                    // Raw DisplayMetrics values: density scale, dpi, and the pixel height and
                    // width.
                    final String density = densityLabel + separator + dm.density;
                    final String densityDpi = densityDpiLabel + separator + dm.densityDpi;
                    final String heightPx = heightPixelsLabel + separator + dm.heightPixels;
                    final String widthPx = widthPixelsLabel + separator + dm.widthPixels;
                    // Pixels are converted to dp as px × 160 / dpi. Using 160.0 keeps the division
                    // in floating point, and the int cast truncates. For example, 1920 px at 480
                    // dpi gives 640, and 2340 px at 440 dpi gives 850.9, shown as 850. Each value
                    // is wrapped by heightKey or widthKey in front and unitSuffix behind.
                    final String heightDp = heightDpLabel + separator +
                                            heightKey + (int) (dm.heightPixels * (160.0 / dm.densityDpi)) + unitSuffix;
                    final String widthDp = widthDpLabel + separator +
                                           widthKey + (int) (dm.widthPixels * (160.0 / dm.densityDpi)) + unitSuffix;

                    // These are read from AppTracker.configuration as it holds them, not computed
                    // from DisplayMetrics like the two lines above.
                    final String cfgHeightDp = screenHeightDpLabel + separator +
                                               heightKey + AppTracker.configuration.screenHeightDp + unitSuffix;
                    final String cfgWidthDp = screenWidthDpLabel + separator +
                                              widthKey + AppTracker.configuration.screenWidthDp + unitSuffix;
                    final String smallestDp = smallestWidthDpLabel + separator +
                                              smallestWidthSuffix + AppTracker.configuration.smallestScreenWidthDp + unitSuffix;

                    // One value per line, joined by newlines with no trailing newline; the SDK
                    // line is placed after the library version line.
                    final String appFootprint =
                        pkg + "\n" +
                        ver + "\n" +
                        vc + "\n" +
                        manu + "\n" +
                        mod + "\n" +
                        prod + "\n" +
                        appVs + "\n" +
                        libVs + "\n" +
                        sdk + "\n" +
                        dataSet + "\n" +
                        gcmTokenKey + "\n" +
                        loc + "\n" +
                        theme + "\n" +
                        density + "\n" +
                        densityDpi + "\n" +
                        heightPx + "\n" +
                        widthPx + "\n" +
                        heightDp + "\n" +
                        widthDp + "\n" +
                        cfgHeightDp + "\n" +
                        cfgWidthDp + "\n" +
                        smallestDp;

                    // Built with the activity and a title string; the next check decides whether
                    // anything is shown.
                    PrivacyDialog dialog = new PrivacyDialog(
                        self, getString(
                        R.string.dialog_title_scalar_app_inf));

                    // The dialog and the share happen only when dialog.dialog was built. Otherwise
                    // the five taps produce nothing, and the count has already been reset.
                    if (dialog.dialog != null) {
                        dialog.setMessageText(appFootprint);
                        dialog.showIfRunning();

                        // The same footprint text goes to the share action with its own subject
                        // string, right after showIfRunning.
                        UiHelper.shareText(
                            self,
                            getString(
                                R.string.info_share_app_footprint_subject),
                            appFootprint
                        );
                    }
                }
            } else {
                // A slow tap resets the count and becomes the time reference for the next quick
                // tap.
                clickCount = 0;
                lastClickTime = System.currentTimeMillis();
            }
        });

        // The logo gets its click behavior and rotation from AnimationHelper once the tap listener
        // is in place.
        AnimationHelper.rotateAndSetClick(context, logoView);
    }

    @Override
    public void onDestroy() {

        // Cleared before super.onDestroy, so isRunning is already false during base teardown.
        running = false;
        super.onDestroy();

    }

    @Override
    public void onStop() {

        // Stopping clears running as well; onStart sets it again.
        running = false;
        super.onStop();

    }

    @Override
    public void onStart() {

        super.onStart();
        // Set after super.onStart, which undoes the clear made in onStop when the screen comes
        // back.
        running = true;

    }
}
