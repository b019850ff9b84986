/*
 * Shows a swipeable, zoomable series of help images with a per-page title and a "page N of M"
 * line. A ViewPager adapter builds one SubsamplingScaleImageView per page from a static resource
 * list and caches it. The page-change listener refreshes the labels and logs the page index.
 * Leaving the screen, by back or by the exit button, first asks whether to watch a video, then
 * acts on the parent activity held through a weak reference. setParentActivity must be called
 * beforehand for that step to do anything.
 */
package org.calmetix.scalar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class HelpActivity extends BaseDrawerActivity implements ExecutionStatusProvider {

    /**
     * Weak so the help screen does not keep the parent activity alive; it may be null or cleared
     * by the time the dialog buttons are pressed.
     */
    static WeakReference activityRef;

    static String TAG = AppLogger.tagFor(HelpActivity.class.getSimpleName());
    /**
     * Cleared in both onStop and onDestroy, so isRunning() is false once the screen is no longer
     * visible; set again in onStart.
     */
    private static volatile boolean running = false;

    // Drawable resources of the help pages, in display order.
    private static final int[] pageImageIds = {
            R.drawable.help_all_logo,
            R.drawable.help_calc,
            R.drawable.help_calc_long,
            R.drawable.help_basics,
            R.drawable.help_graph,
            R.drawable.help_script,
            R.drawable.help_dialogs,
            R.drawable.help_screens_logo
    };

    // Title array must stay the same length as pageImageIds.
    private static final String[] pageTitles = new String[pageImageIds.length];

    // One SubsamplingScaleImageView per page (null until the PagerAdapter creates it).
    private static final SubsamplingScaleImageView[] pageViews =
            new SubsamplingScaleImageView[pageImageIds.length];

    final HelpActivity self = this;

    ScalarViewPager pager;
    Button exitButton;
    TextView pageNumberView;
    TextView titleView;

    private String ofWord;
    private String pageWord;

    /**
     * Marks the video tip as shown before the dialog appears. If the dialog or either button
     * failed to build, the screen just closes.
     */
    private void showExitConfirmation() {
        TipManager.videoShown = true;
        ConfirmationDialog dialog = new ConfirmationDialog(this, getString(R.string.dialog_title_video));
        if ((dialog.dialog == null) || (dialog.primaryButton == null) || (dialog.actionButton == null)) {
            // Calls the base implementation directly; the overridden onBackPressed would re-enter
            // this method.
            super.onBackPressed();
        } else {
            dialog.primaryButton.setText(R.string.button_text_yes);
            dialog.actionButton.setText(R.string.button_text_no);
            dialog.primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    if (activityRef == null) {
                    } else {
                        BaseDrawerActivity baseActivity = (BaseDrawerActivity)activityRef.get();
                        if (baseActivity != null) {
                            AnalyticsLogger.logScreenEvent(baseActivity, EventNames.VIDEO_YES, ActionKeys.clickEventKey);
                            VideoActivity.start(baseActivity);
                        }
                    }
                    // The explicit HelpActivity.super form reaches the base back handling from
                    // inside the anonymous listener, closing help after the video is started.
                    HelpActivity.super.onBackPressed();
                }
            });

            dialog.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logScreenEvent(self, EventNames.VIDEO_NO, ActionKeys.clickEventKey);
                    dialog.dismissDialog();
                    // On "no", help closes first and only then does the parent get
                    // AppTracker.ensureController.
                    HelpActivity.super.onBackPressed();
                    if (activityRef == null) {
                    } else {
                        BaseDrawerActivity baseActivity = (BaseDrawerActivity)activityRef.get();
                        if (baseActivity != null) {
                            AppTracker.ensureController(baseActivity);
                        }
                    }
                }
            });

            dialog.showIfRunning();
        }
    }

    /**
     * Must be called before the help screen is exited for the video or controller step to run.
     */
    public static void setParentActivity(BaseDrawerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onBackPressed() {
        showExitConfirmation();
    }

    /**
     * Static, so it reads only the static arrays. Page count always equals the number of image
     * resources.
     */
    static class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageImageIds.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            SubsamplingScaleImageView view = new SubsamplingScaleImageView(context);
            view.setImage(ImageSource.resource(pageImageIds[position]));
            // Limits pinch zoom to three times the image's base scale.
            view.setMaxScale(3.0f);
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // Cache the view so showPage() can reach it when the page is selected.
            pageViews[position] = view;
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager, but the pageViews entry keeps it until onDestroy
            // clears the array.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the view itself as the page
            // key.
            return view == object;
        }
    }

    /**
     * Builds the label from localized words. For position 2 with 8 images it reads "<page> 3 <of>
     * 8, " followed by the swipe-or-click hint. A page the pager has not yet built has a null
     * cache entry and keeps its current scale.
     */
    private void showPage(int position) {
        String swipeOrClick = getString(UiHelper.isSwipeEnabled(this) ?
                R.string.swipe_back_to_exit_help : R.string.click_back_to_exit_help);

        pageNumberView.setText(pageWord + " " + (position + 1) + " " + ofWord + " " +
                    pageImageIds.length + ", " + swipeOrClick);

        if (pageViews[position] != null) {
            pageViews[position].setMaxScale(3.0f);
        }

        titleView.setText(pageTitles[position]);
    }

    private void showFirstPage() {
        showPage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMode(4);
        running = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        pageWord = getString(R.string.page);
        ofWord = getString(R.string.of);

        // Indexes here must match the order of pageImageIds, or titles will belong to the wrong
        // images.
        pageTitles[0] = getString(R.string.title_help_all_logo);
        pageTitles[1] = getString(R.string.title_help_calc);
        pageTitles[2] = getString(R.string.title_help_calc_long);
        pageTitles[3] = getString(R.string.title_help_basics);
        pageTitles[4] = getString(R.string.title_help_graph);
        pageTitles[5] = getString(R.string.title_help_script);
        pageTitles[6] = getString(R.string.title_help_dialogs);
        pageTitles[7] = getString(R.string.title_help_screens_logo);

        pager = findViewById(R.id.helpScalarViewPager);

        titleView = findViewById(R.id.helpPageTitle);
        pageNumberView = findViewById(R.id.helpPageNumber);
        exitButton = findViewById(R.id.helpActivityButtonExit);

        HelpActivity.PageAdapter adapter = new HelpActivity.PageAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                showPage(position);
                AnalyticsLogger.logIntEvent(self, EventNames.HELP_PAGE_SELECTED, ActionKeys.pageIndexEventKey, position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            // Loaded once per listener, so every click reuses the same animation.
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            @Override
            public void onClick(View v) {
                exitButton.startAnimation(zoomAnimation);
                UiHelper.hapticTap();
                AnalyticsLogger.logScreenEvent(self, EventNames.HELP_EXIT, ActionKeys.clickEventKey);
                showExitConfirmation();
            }
        });

        // Show the first page's labels shortly after the layout is set up.
        new Handler().postDelayed(() -> showFirstPage(), 200);
    }

    @Override
    public void onDestroy() {
        running = false;
        // Drops the cached views so the static array does not keep views of a destroyed activity.
        Arrays.fill(pageViews, null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        running = false;
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after the base onStart, restoring the flag that onStop cleared when the screen
        // becomes visible again.
        running = true;
    }
}
