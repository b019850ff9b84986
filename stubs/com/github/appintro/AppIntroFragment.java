// Replacement for the intro slider's AppIntroFragment (the library isn't served): one slide, with its
// background colour, title, image and description; the views are built in code.
package com.github.appintro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";
    private static final String BACKGROUND = "background";

    public static AppIntroFragment createInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, sliderPage.getTitle());
        args.putCharSequence(DESCRIPTION, sliderPage.getDescription());
        args.putInt(IMAGE, sliderPage.getImageDrawable());
        args.putInt(BACKGROUND, sliderPage.getBackgroundColorRes());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(24 * density);

        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        // The bottom padding keeps the text clear of the intro's button bar
        page.setPadding(padding, padding, padding, Math.round(72 * density));
        if (args.getInt(BACKGROUND) != 0) {
            page.setBackgroundColor(ContextCompat.getColor(requireContext(), args.getInt(BACKGROUND)));
        }

        TextView title = new TextView(getContext());
        title.setText(args.getCharSequence(TITLE));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The title and description are always white in this stub, while the library's
        // AppIntroFragment can take their colours from the SliderPage.
        title.setTextColor(0xFFFFFFFF);
        title.setGravity(Gravity.CENTER);
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(getContext());
        if (args.getInt(IMAGE) != 0) image.setImageResource(args.getInt(IMAGE));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(0, padding, 0, padding);
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView description = new TextView(getContext());
        description.setText(args.getCharSequence(DESCRIPTION));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setTextColor(0xFFFFFFFF);
        description.setGravity(Gravity.CENTER);
        page.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }
}
