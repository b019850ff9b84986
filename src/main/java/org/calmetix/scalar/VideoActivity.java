/*
 * Plays a video in a WebView from HTML read as a remote string, falling back to a built-in page
 * with an embedded video frame when that string is shorter than 20 characters. The static start
 * method opens this screen from a drawer activity. Two seconds later it shows a hint on how to
 * leave the video, worded for swipe or back depending on the swipe setting. The static running
 * flag is set in onCreate and cleared in onDestroy.
 */
package org.calmetix.scalar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class VideoActivity extends BaseActivity implements ExecutionStatusProvider {

    static String TAG = AppLogger.tagFor(VideoActivity.class.getSimpleName());

    private static volatile boolean running = false; // Whether the activity is currently active

    WebView webView;

    /**
     * Does nothing for a null activity or for one that reports it is not running. An activity that
     * does not implement ExecutionStatusProvider is started without that check.
     */
    public static void start (final BaseDrawerActivity activity) {

        if (activity == null) {

            return;

        }

        if (activity instanceof ExecutionStatusProvider) {

            final ExecutionStatusProvider provider = (ExecutionStatusProvider) activity;

            if (!provider.isRunning()) {

                return;

            }

        }

        UiHelper.startActivitySafely (activity, new Intent (activity, VideoActivity.class));

        new Handler()
                .postDelayed(

                new Runnable() {

                    @Override

                    public void run() {

                        // Checked again when the hint fires, since the calling screen may have
                        // stopped running during the 2 seconds.
                        if (activity instanceof ExecutionStatusProvider

                                && !((ExecutionStatusProvider) activity).isRunning()) {

                            return;

                        }

                        if (UiHelper.isSwipeEnabled(activity)) {

                            UiHelper.showMessage(

                                    activity, activity.getString(R.string.swipe_back_to_stop_video));

                        } else {

                            UiHelper.showMessage(

                                    activity, activity.getString(R.string.click_back_to_stop_video));

                        }

                    }

                }, 2000);

        // Set once the hint is posted, whatever startActivitySafely did.
        TipManager.videoShown = true;

    }

    @Override

    public boolean isRunning() {

        return running;

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        setMode(9);

        VideoActivity.running = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        webView = findViewById(R.id.youTubePlayerWebView);

        WebSettings settings = webView.getSettings();

        // Enabled before any HTML is loaded, so scripts in the page can run.
        settings.setJavaScriptEnabled(true);

        String remoteHtml = AppTracker.getRemoteString(ConfigKeys.KEY_25);

        // A remote value of 20 characters or more is used as it is. A shorter or empty value falls
        // back to the built-in page, which fills the view with the video frame on a black
        // background.
        final String videoHtml = remoteHtml.length() >= 20 ?

                remoteHtml :

                "<html><body style=\"background-color:black;\">" +

                        "<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" +

                        "SQ0Et3vw9_M?si=6Q45z9FDfc7Gryke?&autoplay=1&amp;start=23\" " +

                        "title=\"Scalar Tutorial\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share\" allowfullscreen></iframe>" +

                        "</body></html>";

        webView.loadData (videoHtml,"text/html", "UTF-8");

    }

    @Override

    public void onDestroy() {

        VideoActivity.running = false;

        super.onDestroy();

    }

}
