// Replacement for the intro slider's AppIntroPageTransformerType (the library isn't served): how the
// pages move while the user swipes.
package com.github.appintro;

import android.view.View;

public abstract class AppIntroPageTransformerType {
    /** Sets the look of a page at the given position (0 centred, -1 left, 1 right). */
    abstract void transformPage(View page, float position);

    /** Pages turn about their vertical axis as they slide. */
    public static final class Flow extends AppIntroPageTransformerType {
        public static final Flow INSTANCE = new Flow();

        private Flow() {
        }

        @Override
        void transformPage(View page, float position) {
            page.setRotationY(-30f * Math.max(-1f, Math.min(1f, position)));
        }
    }
}
