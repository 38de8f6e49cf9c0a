/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. Own code with only the members the app calls. The menus are panels laid over
 * the activity's window: the left side panel and the right side panel, each as wide as the screen
 * less the behind offset, shown one at a time. Shadow, fade and touch settings are only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int SLIDING_WINDOW = 0;

    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout leftPanel;
    private final FrameLayout rightPanel;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int shadowDrawable;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        leftPanel = new FrameLayout(context);
        rightPanel = new FrameLayout(context);
        addView(leftPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(rightPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        showContent();
    }

    /**
     * LEFT puts the menu on the left, RIGHT on the right, LEFT_RIGHT the menu on the left and the
     * secondary menu on the right.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMenu(int layoutRes) {
        inflateInto(mode == RIGHT ? rightPanel : leftPanel, layoutRes);
    }

    public void setSecondaryMenu(int layoutRes) {
        inflateInto(rightPanel, layoutRes);
    }

    private void inflateInto(FrameLayout panel, int layoutRes) {
        panel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, panel, true);
    }

    /**
     * Lays the menus over the activity's window, so activity.findViewById reaches their views.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The menus are as wide as the screen less this offset.
     */
    public void setBehindOffset(int offset) {
        int width = Math.max(0, getResources().getDisplayMetrics().widthPixels - offset);
        leftPanel.getLayoutParams().width = width;
        rightPanel.getLayoutParams().width = width;
        leftPanel.requestLayout();
        rightPanel.requestLayout();
    }

    /** Shows the left side: the menu, unless the mode is RIGHT. */
    public void showMenu() {
        show(leftPanel);
    }

    /** Shows the right side: the secondary menu, or the menu in RIGHT mode. */
    public void showSecondaryMenu() {
        show(rightPanel);
    }

    public void showContent() {
        show(null);
    }

    public void showContent(boolean animate) {
        showContent();
    }

    private void show(View panel) {
        leftPanel.setVisibility(panel == leftPanel && leftPanel.getChildCount() > 0 ? VISIBLE : GONE);
        rightPanel.setVisibility(panel == rightPanel && rightPanel.getChildCount() > 0 ? VISIBLE : GONE);
    }

    public boolean isMenuShowing() {
        return leftPanel.getVisibility() == VISIBLE || rightPanel.getVisibility() == VISIBLE;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }
}
