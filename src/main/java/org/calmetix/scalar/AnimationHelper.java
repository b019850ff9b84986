/*
 * Attaches touch and click behaviour to views. makeDraggable lets a view be dragged within the
 * screen bounds and treats a release without a drag as a tap that toggles the activity's start
 * drawer. On a release after a drag, it saves the view's position as fractions of the screen under
 * orientation-specific keys. setRotatingClick and rotateAndSetClick give an image a click that
 * plays a one-turn rotation and logs it. The drag offset lives in static fields, so every listener
 * made by makeDraggable reads and writes the same pair.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

abstract class AnimationHelper {

    static String logTag = AppLogger.tagFor(AnimationHelper.class.getSimpleName());
    /**
     * Distance from the view's top-left corner to the finger at ACTION_DOWN; each ACTION_DOWN
     * overwrites it, whichever view it lands on.
     */
    private static int dragOffsetX;
    private static int dragOffsetY;

    static void makeDraggable(ExecutionStatusProvider provider, View toDrag) {
        if (provider == null) {
            return;
        }
        if (toDrag == null) {
            return;
        }
        if(!provider.isRunning()) {
            return;
        }
        // The cast needs the provider to be a BaseDrawerActivity, since its drawer and preference
        // keys are used below; any other implementation throws ClassCastException here.
        final BaseDrawerActivity activity = (BaseDrawerActivity) provider;
        Animation zoomInEffect = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        toDrag.setOnTouchListener(new View.OnTouchListener() {
            long downTime;
            boolean dragged = false;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (view == null) {
                    return false;
                }
                if (e == null) {
                    return false;
                }
                // Raw coordinates are relative to the screen, and subtracting the stored offset
                // keeps the finger on the same spot of the view: a finger at 300 with the view at
                // 250 gives an offset of 50, so a later finger at 400 puts the view at 350.
                int x = (int) e.getRawX();
                int y = (int) e.getRawY();
                Resources res = activity.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                int toDragWidth = view.getWidth();
                int toDragHeight = view.getHeight();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        dragOffsetX = x - (int) view.getX();
                        dragOffsetY = y - (int) view.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves in the first 100 ms after the press are consumed without moving
                        // the view or marking a drag, so a quick tap stays a tap.
                        if (System.currentTimeMillis() - downTime < 100) {
                            return true;
                        }
                        int newX = x - dragOffsetX;
                        int newY = y - dragOffsetY;
                        // Prevent from going off-screen.
                        // --------------------------------
                        if (newX < 0) {
                            newX = 0;
                        }
                        if (newY < 0) {
                            newY = 0;
                        }
                        // Example: on a screen 1080 wide with a view 200 wide, a newX of 950 gives
                        // 950 + 200 > 1080, so newX becomes 880 and the view's right edge sits on
                        // the screen edge.
                        if (newX + toDragWidth > screenWidth) {
                            newX = screenWidth - toDragWidth;
                        }
                        if (newY + toDragHeight > screenHeight) {
                            newY = screenHeight - toDragHeight;
                        }
                        // --------------------------------
                        dragged = true;
                        // Move the button to new position on screen
                        // --------------------------------
                        view.setX(newX);
                        view.setY(newY);
                        // --------------------------------

                        return true;

                    case MotionEvent.ACTION_UP:
                        // Breaking here still reaches the reset of dragged after the switch, but
                        // skips the tap and save handling.
                        if (!provider.isRunning()) {
                            break;
                        }
                        if (!dragged) {
                            UiHelper.hapticTap();
                            toDrag.startAnimation(zoomInEffect);
                            DrawerLayout dl = activity.drawerLayout;
                            if (dl != null) {
                                if (dl.isDrawerOpen(Gravity.START)) {
                                    activity.drawerLayout.closeDrawer(Gravity.START);
                                } else {
                                    activity.drawerLayout.openDrawer(Gravity.START);
                                }
                            }
                            AnalyticsLogger.logScreenEvent(activity, EventNames.menuButton, ActionKeys.clickEventKey);
                            // After the drawer is toggled, performClick still fires any click
                            // listener set on the view.
                            view.performClick();
                        } else {
                            // The position is stored as a fraction of the screen size, so X 540 on
                            // a 1080-pixel width is saved as 0.5; orientations other than portrait
                            // and landscape save nothing.
                            float pctX = view.getX() / dm.widthPixels;
                            float pctY = view.getY() / dm.heightPixels;
                            int orientation = activity.getResources().getConfiguration().orientation;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                AppTracker.putFloatPref(activity.portraitWidthKey, pctX);
                                AppTracker.putFloatPref(activity.portraitHeightKey, pctY);
                            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                AppTracker.putFloatPref(activity.landscapeWidthKey, pctX);
                                AppTracker.putFloatPref(activity.landscapeHeightKey, pctY);
                            }
                            AnalyticsLogger.logScreenEvent(activity, EventNames.menuButton, ActionKeys.dragEventKey);
                        }
                        // The tip is requested after every release while the host runs, whether it
                        // was a tap or a drag.
                        TipManager.showTip(activity, TipManager.TipType.MenuOpenButton);
                        break;
                    default:
                        // Other actions, such as ACTION_CANCEL, leave dragged as it is; the next
                        // ACTION_DOWN clears it when it reaches the end of the switch.
                        return true;
                }
                dragged = false;
                return true;
            }
        });
    }

    /**
     * Unlike rotateAndSetClick, plays nothing until the first click and logs through
     * logActivityEvent, so any Activity can be passed.
     */
    static void setRotatingClick(Activity activity, ImageView pic) {
        if (activity == null){
            return;
        }
        if (pic == null){
            return;
        }
        final Animation rotateEffect = AnimationUtils.loadAnimation(activity, R.anim.rotate_once);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.hapticTap();
                pic.startAnimation(rotateEffect);
                AnalyticsLogger.logActivityEvent(activity, EventNames.rotatingImage,
                        ActionKeys.clickEventKey);
            }
        });
    }

    /**
     * Plays the rotation once right away, then attaches the same click behaviour as
     * setRotatingClick but logs it as a screen event.
     */
    static void rotateAndSetClick(BaseDrawerActivity activity, ImageView pic) {
        if (activity == null){
            return;
        }
        if (pic == null){
            return;
        }
        final Animation rotateEffect = AnimationUtils.loadAnimation(activity, R.anim.rotate_once);
        pic.startAnimation(rotateEffect);

        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.hapticTap();
                pic.startAnimation(rotateEffect);
                AnalyticsLogger.logScreenEvent(activity, EventNames.rotatingImage,
                        ActionKeys.clickEventKey);
            }
        });
    }
}
