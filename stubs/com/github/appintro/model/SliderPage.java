// Replacement for the intro slider's SliderPage (the library isn't served): what one slide shows.
package com.github.appintro.model;

/**
 * Holds only title, description, image and background colour; the library's SliderPage also
 * carries text colours and typefaces.
 */
public class SliderPage {
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int backgroundColorRes;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }
}
