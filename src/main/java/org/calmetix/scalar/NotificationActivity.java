/*
 * Shows a notification's content in a WebView, built from string extras of the launching Intent,
 * with a call-to-action button. onCreate finishes at once when either view is missing or the
 * extras are absent or empty. Otherwise it reads every extra into fields, wraps either the custom
 * HTML or the encoded image, title and body pieces in fixed surrounding markup, and loads the
 * result. The button opens the CTA URL, else starts the activity named by the CTA extra, else
 * closes the screen.
 */
package org.calmetix.scalar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class NotificationActivity extends BaseActivity implements ExecutionStatusProvider
{
    static String TAG = AppLogger.tagFor(NotificationActivity.class.getSimpleName());
    /**
     * Private and static, written only by this class: true from onCreate or onStart until onStop
     * or onDestroy.
     */
    private volatile static boolean running = false;
    WebView webView;
    Button ctaButton;

    final NotificationActivity self = this;

    /**
     * Filled in onCreate from the Intent extras. Each stays null when its key is absent.
     */
    String titleText = null;
    String bodyText = null;
    String extraText1 = null;
    String extraText2 = null;
    String extraText3 = null;
    String customHtml = null;
    String imageUrl = null;
    String ctaUrl = null;
    String ctaActivityName = null;
    String ctaLabel = null;
    String extraValue1 = null;
    String extraValue2 = null;
    String extraValue3 = null;
    String extraValue4 = null;

    /**
     * Fixed markup placed after the outer open tag and before the inner open tag on every page.
     */
    static String leadingMarkup =
            UiHelper.decode("<eUDN>????<tmATU>????????,?)????????FDWHpd^?u/????????jDNNpdH^?u/????-????????.pFH0IS?)????????NptjTDA^?HWpN/????????eUpHem^?Buu%/????-????????.6UdmUW}wpm?)????????FDS}npNme^?yC%/????????FDS}eUpHem^?yCJe/????????FDWHpd^?D8mI/????-????<;tmATU><;eUDN>");
    /**
     * The tag strings are used in open/close pairs around the content, so each open tag here needs
     * its matching close tag.
     */
    static String outerOpenTag   = UiHelper.decode("<emFT>");
    static String outerCloseTag  = UiHelper.decode("<;emFT>");
    static String innerOpenTag   = UiHelper.decode("<0INA?0H6ITIW='_QuQuQu'>");
    static String innerCloseTag  = UiHelper.decode("<;0INA>");
    /**
     * contentOpenTag adds a div with class imgbox, which the leading </div> of contentCloseTag
     * closes.
     */
    static String contentOpenTag = UiHelper.decode("<6UdmUW>") + "<div class='imgbox'>";
    static String contentCloseTag = "</div>" + UiHelper.decode("<;6UdmUW>");
    /**
     * Image, title and subtitle wrappers are plain literals, with the encoded value placed between
     * the open and close parts.
     */
    static String imageOpenTag = "<img class='center-fit' src='"; // NOT LOC
    static String imageCloseTag = "'/>";  // NOT LOC
    static String titleOpenTag    = "<h2><font color='#FF8A60'>";   // NOT LOC
    static String titleCloseTag   = "</font></h2>";   // NOT LOC
    static String subtitleOpenTag = "<h3><font color='#FFFFFF'>";   // NOT LOC
    static String subtitleCloseTag = "</font></h3>";   // NOT LOC

    String html = "";

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.setMode(11);
        running = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        webView = findViewById(R.id.notificationWebView);
        ctaButton = findViewById(R.id.notificationCtaButton);

        // A missing view, or absent or empty extras, ends the activity before any HTML is built or
        // any listener is set.
        if (webView == null)
        {
            finish();
            return;
        }

        if (ctaButton == null)
        {
            finish();
            return;
        }

        // === Getting notification data ===
        Bundle extras = getIntent().getExtras();

        if (extras == null)
        {
            finish();
            return;
        }

        if (extras.size() == 0)
        {
            finish();
            return;
        }

        // Records the notification launch count as a user property before the extras are read.
        AppTracker.setUserProperty(
                AnalyticsKeys.notificationIdProperty,
                Long.toString(AppTracker.notificationMode.launchCount));

        titleText = extras.getString(NotificationExtras.TITLE);
        bodyText = extras.getString(NotificationExtras.BODY);
        extraText1 = extras.getString(NotificationExtras.EXTRA_TEXT_1);
        extraText2 = extras.getString(NotificationExtras.EXTRA_TEXT_2);
        extraText3 = extras.getString(NotificationExtras.EXTRA_TEXT_3);
        customHtml = extras.getString(NotificationExtras.CUSTOM_HTML);
        imageUrl = extras.getString(NotificationExtras.IMAGE_URL);
        ctaUrl = extras.getString(NotificationExtras.CTA_URL);
        ctaActivityName = extras.getString(NotificationExtras.CTA_ACTIVITY);
        ctaLabel = extras.getString(NotificationExtras.CTA_LABEL);
        extraValue1 = extras.getString(NotificationExtras.EXTRA_VALUE_1);
        extraValue2 = extras.getString(NotificationExtras.EXTRA_VALUE_2);
        extraValue3 = extras.getString(NotificationExtras.EXTRA_VALUE_3);
        extraValue4 = extras.getString(NotificationExtras.EXTRA_VALUE_4);
        // === End of getting from bundle ===

        if (UiHelper.hasText(ctaLabel))
        {
            ctaButton.setText(ctaLabel);
        }

        // The page is outer open, leading markup, inner open and content open, then the content,
        // then the matching close tags in reverse order.
        html = outerOpenTag + leadingMarkup + innerOpenTag + contentOpenTag;

        // When customHtml is present it is inserted as given and replaces the image, title and
        // body pieces entirely. Those other pieces are passed through htmlEncode first.
        if (UiHelper.hasText(customHtml))
        {
            html += customHtml;
        }
        else
        {
            if (UiHelper.hasText(imageUrl))
            {
                html += imageOpenTag + TextUtils.htmlEncode(imageUrl) + imageCloseTag;
            }

            if (UiHelper.hasText(titleText))
            {
                html += titleOpenTag + TextUtils.htmlEncode(titleText) + titleCloseTag;
            }

            if (UiHelper.hasText(bodyText))
            {
                // The extra texts are appended only when bodyText exists, each after one space
                // inside the same subtitle. For example, body "A" with only extraText2 "C" gives
                // "A C".
                html += subtitleOpenTag + TextUtils.htmlEncode(bodyText);

                if (UiHelper.hasText(extraText1))
                {
                    html += " " + TextUtils.htmlEncode(extraText1);
                }

                if (UiHelper.hasText(extraText2))
                {
                    html += " " + TextUtils.htmlEncode(extraText2);
                }

                if (UiHelper.hasText(extraText3))
                {
                    html += " " + TextUtils.htmlEncode(extraText3);
                }

                html += subtitleCloseTag;
            }
        }

        html += contentCloseTag + innerCloseTag + outerCloseTag;

        // No base URL and no history URL; the page is passed as UTF-8 text/html.
        webView.loadDataWithBaseURL(
                null,
                html,
                "text/html",
                "utf-8",
                null);

        ctaButton.setOnClickListener(new View.OnClickListener()
        {
            final Animation zoomIn = AnimationUtils.loadAnimation(
                    self, R.anim.zoom_in);

            @Override
            public void onClick(View v)
            {
                ctaButton.startAnimation(zoomIn);
                UiHelper.hapticTap();
                UiHelper.trackEvent(self, AnalyticsKeys.notificationCtaTapped);

                // ctaUrl takes precedence over ctaActivityName; with neither, the tap just
                // finishes this screen.
                if (UiHelper.hasText(ctaUrl))
                {
                    AnalyticsLogger.logStringEvent(self,
                            EventNames.notificationCtaClick, ActionKeys.clickEventKey, NotificationExtras.CTA_URL);
                    UiHelper.openUrl(ctaUrl, self);
                }
                else if (UiHelper.hasText(ctaActivityName))
                {
                    AnalyticsLogger.logStringEvent(self,
                            EventNames.notificationCtaClick, ActionKeys.clickEventKey, NotificationExtras.CTA_ACTIVITY);
                    Class targetClass = ActivityRegistry.classForName(ctaActivityName);
                    // When classForName returns null, nothing is started and the screen stays
                    // open.
                    if (targetClass != null)
                    {
                        Intent intent = new Intent(self, targetClass);
                        startActivity(intent);
                    }
                }
                else
                {
                    AnalyticsLogger.logScreenEvent(self,
                            EventNames.notificationCtaClick, ActionKeys.clickEventKey);
                    self.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        running = false;
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        running = false;
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Set after super.onStart, so the flag goes back to true each time the screen returns to
        // the foreground after onStop.
        running = true;
    }
}
