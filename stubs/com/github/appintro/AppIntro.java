// Replacement for the intro slider's AppIntro (the library isn't served): an activity that pages
// through the added slides, with Skip (Back in wizard mode), Next and Done buttons and page dots.
// Skip, Done and page changes call onSkipPressed, onDonePressed and onSlideChanged; the activity
// never finishes itself. The views are built in code.
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    /** Fixed, so that the slides the fragment manager restores find their pager again. */
    private static final int PAGER_ID = 0x00A99001;
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    private TextView dots;
    private boolean wizardMode;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = currentPage < slides.size() ? slides.get(currentPage) : null;
                currentPage = position;
                updateButtons();
                onSlideChanged(oldFragment, slides.get(position));
            }
        });

        skipButton = barButton("\u00BB");
        skipButton.setOnClickListener(v -> {
            if (wizardMode) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            } else {
                onSkipPressed(currentSlide());
            }
        });
        nextButton = barButton("\u276F");
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        doneButton = barButton("\u2713");
        doneButton.setOnClickListener(v -> onDonePressed(currentSlide()));
        dots = new TextView(this);
        dots.setGravity(Gravity.CENTER);
        dots.setTextColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(skipButton);
        bar.addView(dots, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton);
        bar.addView(doneButton);

        FrameLayout root = new FrameLayout(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        updateButtons();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    public void setTransformer(AppIntroPageTransformerType transformer) {
        pager.setPageTransformer(true, transformer::transformPage);
    }

    /** In wizard mode the left button goes back a slide instead of skipping the intro. */
    public void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
        skipButton.setText(wizardMode ? "\u276E" : "\u00BB");
        updateButtons();
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private Button barButton(String text) {
        Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        return button;
    }

    private void updateButtons() {
        int count = slides.size();
        int page = pager.getCurrentItem();
        boolean last = page >= count - 1;
        skipButton.setVisibility(wizardMode && page == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) text.append(i == page ? '\u25CF' : '\u25CB');
        dots.setText(text);
    }
}
