/*
 * Adds nothing to ViewPager; it gives the layout a type of the app's own to name.
 */
package org.calmetix.scalar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the help screen's pages, declared in activity_help.
 */
public class ScalarViewPager extends ViewPager {

    /**
     * The constructor the layout inflater calls for a view declared in XML.
     */
    public ScalarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
