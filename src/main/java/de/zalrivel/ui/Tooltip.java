/*
 * Shows a one-time hint under a toolbar item: first for the home item, then, once that has been
 * shown, for a visible share item. The learned flags load from the default SharedPreferences in
 * the constructor and are set and saved as soon as a hint appears, so each hint appears at most
 * once across launches. At most one hint view exists at a time: showIfRequired adds it to the
 * container with a tag, and hide, called by TooltipTouchListener on any touch, finds it by that
 * tag, removes it and allows the next hint.
 */
package de.zalrivel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalrivel.R;
import de.zalrivel.util.DisplayUnitsConverter;

public class Tooltip {
    /**
     * Key for check if Drawer was already opened
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String PREF_USER_LEARNED_PUSH_ICON = "user_learned_push_icon";
    private static final String PREF_USER_LEARNED_SHARE_ICON = "user_learned_share_icon";

    public static final int TOUCH_ITEM_SIZE_DP = 42;

    public static final int ACTION_SHARE = R.id.action_share;
    private static final int ACTION_HOME = android.R.id.home;

    public static final int TOOLTIP_PADDING = 10;
    /**
     * Tag that marks the hint view so getTooltip, hide and setVisible can find it in the
     * container.
     */
    private static final String TOOLTIP = "tooltip";
    public static final int HALF_OF_TOUCH_ITEM_DP = 21;


    private ViewGroup tooltipContainer;
    private boolean userLearnedDrawer;
    private boolean userLearnedPushIcon;
    private boolean userLearnedShareIcon;


    private Context context;
    private Toolbar toolbar;
    /**
     * True while a hint is in the container, so no second hint is added until hide resets it.
     */
    private boolean tooltipShown;


    public Tooltip(Context context, Toolbar toolbar, ViewGroup tooltipContainer) {
        this.context = context;
        this.toolbar = toolbar;
        this.tooltipContainer = tooltipContainer;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        userLearnedPushIcon = sp.getBoolean(PREF_USER_LEARNED_PUSH_ICON, false);
        userLearnedShareIcon = sp.getBoolean(PREF_USER_LEARNED_SHARE_ICON, false);
    }


    /**
     * Shows a tooltip for the home or share menu item if one is required and none is shown yet.
     *
     * @param menu
     */
    public void showIfRequired(Menu menu) {
        // Nothing happens while the toolbar is not VISIBLE; a later call can still show the hint.
        if (isToolbarVisible() && !tooltipShown) {
            int itemForTooltipId = -1;
            // The home hint comes first; the share hint is only considered once the drawer hint
            // has been learned.
            if (isHomeTooltipRequired()) {
                itemForTooltipId = ACTION_HOME;
            } else if (isShareTooltipRequired(menu)) {
                itemForTooltipId = ACTION_SHARE;
            }

            if (itemForTooltipId != -1) {
                showTooltipForMenuItem(itemForTooltipId);
                // Only hide() clears it.
                tooltipShown = true;
            }
        }
    }

    /**
     * The share item must exist in the menu and be visible, so a menu without it never triggers
     * this hint.
     */
    private boolean isShareTooltipRequired(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_share);
        return item != null && item.isVisible() && !userLearnedShareIcon;
    }


    private boolean isHomeTooltipRequired() {
        return !userLearnedDrawer;
    }


    private boolean isToolbarVisible() {
        return (toolbar.getVisibility() == View.VISIBLE);
    }

    /**
     * Builds a padded white-on-gray TextView, adds it to the container and at once marks the item
     * as learned. The params are RelativeLayout ones, so the right-alignment rule for share
     * assumes the container is a RelativeLayout.
     */
    private void showTooltipForMenuItem(final int itemForTooltipId) {
        TextView tooltipView = new TextView(context);
        tooltipView.setTag(TOOLTIP);
        tooltipView.setText(getTooltipText(itemForTooltipId));
        tooltipView.setTextColor(Color.WHITE);
        tooltipView.setBackgroundColor(Color.DKGRAY);
        int padding = (int) DisplayUnitsConverter.dipToPixels(context, TOOLTIP_PADDING);
        tooltipView.setPadding(padding, padding, padding, padding);
        // the tooltip leaves the touch item at the other edge free
        tooltipView.setMaxWidth(getDisplayWidth() - (int) DisplayUnitsConverter.dipToPixels(context, TOUCH_ITEM_SIZE_DP));
        tooltipView.setOnTouchListener(new TooltipTouchListener(this));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // home sits at the left edge of the toolbar, share at the right; the tooltip starts below
        // the middle of its item
        int margin = (int) DisplayUnitsConverter.dipToPixels(context, HALF_OF_TOUCH_ITEM_DP);
        if (itemForTooltipId == ACTION_SHARE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = margin;
        } else {
            params.leftMargin = margin;
        }
        tooltipContainer.addView(tooltipView, params);
        onTooltipShown(itemForTooltipId);
    }


    private String getTooltipText(int itemForTooltipId) {
        String tooltipText;
        switch (itemForTooltipId) {
            case ACTION_HOME:
                tooltipText = context.getString(R.string.tooltip_home_menu);
                break;
            case ACTION_SHARE:
                tooltipText = context.getString(R.string.tooltip_share);
                break;
            default:
                tooltipText = context.getString(R.string.tooltip_push);
        }

        return tooltipText;
    }

    /**
     * The context must be an Activity, or the cast throws; returns the default display's width in
     * pixels.
     */
    private int getDisplayWidth() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }


    /**
     * With no hint in the container this only resets tooltipShown.
     */
    public void hide() {
        View toBeDeleted = getTooltip();
        if (toBeDeleted != null) {
            tooltipContainer.removeView(toBeDeleted);
        }
        tooltipShown = false;
    }

    private View getTooltip() {
        return tooltipContainer.findViewWithTag(TOOLTIP);
    }

    /**
     * Marks the item as learned in memory and queues the preference write with apply, so the hint
     * is not offered again even if it is never touched.
     */
    public void onTooltipShown(int itemId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = null;

        switch (itemId) {
            case ACTION_HOME:
                key = PREF_USER_LEARNED_DRAWER;
                userLearnedDrawer = true;
                break;
            case ACTION_SHARE:
                key = PREF_USER_LEARNED_SHARE_ICON;
                userLearnedShareIcon = true;
        }
        sp.edit().putBoolean(key, true).apply();
    }


    /**
     * GONE also frees the hint's space. tooltipShown is left unchanged, so a hidden hint still
     * blocks new ones until hide is called.
     */
    public void setVisible(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        View tooltip = getTooltip();
        if (tooltip != null) {
            tooltip.setVisibility(visibility);
        }
    }
}
