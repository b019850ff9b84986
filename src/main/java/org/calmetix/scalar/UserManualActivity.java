/*
 * Shows the user manual in a WebView, loading a URL read through AppTracker.getRemoteString.
 * onCreate posts a hint for 3 seconds later that appears only if no page has loaded by then, and
 * starts the first load. loadManual sets up the WebView, loads the URL and installs a client. When
 * a page finishes, the client either marks it loaded and hides the progress bar or tries again.
 * The static running flag follows onStart and onStop and is cleared in onDestroy, which also drops
 * the pending hint.
 */
package org.calmetix.scalar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import host.ExecutionStatusProvider;
import util.AppLogger;

import org.calmetix.scalar.lite.R;

public class UserManualActivity extends BaseActivity implements ExecutionStatusProvider {

    static String TAG = AppLogger.tagFor(UserManualActivity.class.getSimpleName());

    private final String encodedText = UiHelper.decode("8tUWkDd8DTbZ7RUWmp6DTO6WITTbItpmpIdbUW6UdmDHU");

    private static volatile boolean running = false; // Whether the activity is currently active

    /**
     * Counts calls to loadManual, and retries stop once it reaches 3.
     */
    private int loadAttempts = 0;

    private final Handler waitHintHandler = new Handler();

    final UserManualActivity self = this;

    WebView webView;

    ProgressBar progressBar;

    /**
     * Set by the client when a page finishes after a start, and read by the delayed hint.
     */
    boolean pageLoaded = false;

    String manualUrl;

    /**
     * The flag is cleared on stop as well, so isRunning is false while the screen is in the
     * background; onStart sets it again.
     */
    public void onStop() {

        UserManualActivity.running = false;

        super.onStop();

    }

    @Override

    public void onStart() {

        super.onStart();

        UserManualActivity.running = true;

    }

    private void hideProgress() {

        if (progressBar == null) return;

        progressBar.setVisibility(View.GONE);

    }

    private void loadManual() {

        // Counted before the null checks, so an early return still uses up an attempt.
        loadAttempts++;

        if (webView == null) return;

        if (progressBar == null) return;

        if (manualUrl == null) return;

        showProgress();

        webView.invalidate();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDisplayZoomControls(false);

        webView.loadUrl(manualUrl);

        // Each call installs a new client, so pageStarted begins false again for every attempt.
        webView.setWebViewClient(new WebViewClient() {

            boolean pageStarted = false;

            @Override

            public void onPageFinished(WebView view, String url) {

                // A finish without a preceding start is taken as a failed load, and loading starts
                // over, up to three attempts in all.
                if (pageStarted) {

                    pageLoaded = true;

                    hideProgress();

                } else if (loadAttempts < 3) {

                    // Example: attempts 1 and 2 that finish without a start each load again. After
                    // the third, loadAttempts is 3 and no retry follows.
                    loadManual();

                }

            }

            @Override

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                pageStarted = true;

            }

            @Override

            public void onReceivedError(WebView view,

                                        WebResourceRequest request,

                                        WebResourceError error) {

                // The error description goes on its own line below the message. Since API 23 this
                // callback also fires for failed sub-resources, which are passed over.
                if (!request.isForMainFrame()) return;

                String manualLoadInfo = getString(

                        R.string.info_user_manual_pdf_load_error) + "\n" + error.getDescription();

                UiHelper.showMessage(self, manualLoadInfo);

            }

        });

    }

    private void showProgress() {

        if (progressBar == null) return;

        progressBar.setVisibility(View.VISIBLE);

    }

    @Override

    public boolean isRunning() {

        return running;

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        setMode(12);

        UserManualActivity.running = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_manual);

        floatingImage = findViewById(R.id.menuOpenButton);

        AnimationHelper.makeDraggable(self, floatingImage);

        webView = findViewById(R.id.userManualWebView);

        progressBar = findViewById(R.id.userManualWebViewProgress);

        manualUrl = AppTracker.getRemoteString(ConfigKeys.KEY_24);

        // Runs once, 3000 ms after creation, and shows the wait message only if pageLoaded is
        // still false. onDestroy removes it, so it cannot fire after the screen is gone.
        waitHintHandler
                .postDelayed(

                    new Runnable() {

                            @Override

                            public void run() {

                                if (!pageLoaded) {

                                    UiHelper.showMessage(

                                        self, getString(R.string.info_user_manual_pdf_wait));

                                }

                            }

                        }, 3000);

        // Reset right before the first load so retries count from zero.
        loadAttempts = 0;

        loadManual();

    }

    @Override

    public void onDestroy() {

        UserManualActivity.running = false;

        waitHintHandler.removeCallbacksAndMessages(null);

        super.onDestroy();

    }

}
