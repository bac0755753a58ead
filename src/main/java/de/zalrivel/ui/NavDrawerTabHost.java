/*
 * Builds a two-tab strip with a sliding underline. init reads the left and right tab texts and the
 * text size from XML attributes, then adds a horizontal LinearLayout holding two equal-weight
 * TextViews and, on top of it, a colored indicator aligned to its bottom. The first onLayout sizes
 * the indicator to one tab and places it under the selected tab. Each later click on a different
 * tab animates the indicator there and reports the new index to the OnTabSelectedListener. The
 * selected index starts at 0, the left tab.
 */
package de.zalrivel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalrivel.util.DisplayUnitsConverter;

import de.zalrivel.R;
import de.zalrivel.util.FontManager;

public class NavDrawerTabHost extends RelativeLayout {
    private static final String TAG = NavDrawerTabHost.class.getSimpleName();
    /**
     * Initial indicator width in pixels, kept only until the first onLayout replaces it with one
     * tab's width.
     */
    private static final int DEFAULT_WIDTH = 120;
    private static final int TAB_LAYOUT_PADDING = 8;
    /**
     * Fixed id for the tab layout, needed because the indicator's ALIGN_BOTTOM rule names its
     * anchor by id.
     */
    private static final int TAB_LAYOUT_ID = 2000;
    private static final int ANIMATION_DURATION = 200;
    private static final int INDICATOR_HEIGHT = 5;
    public static final int BACKGROUND_COLOR = Color.TRANSPARENT;

    private LinearLayout tabLayout;
    private View indicator;
    private int selectedItem;
    private OnTabSelectedListener tabSelectedListener;
    private final OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int old = selectedItem;
            // the clicked tab's position is its index within the tab layout
            selectedItem = ((LinearLayout) view.getParent()).indexOfChild(view);
            // Clicking the tab that is already selected neither moves the indicator nor notifies
            // the listener. Otherwise the indicator slides over 200 ms to the clicked tab's x,
            // e.g. to 540 when a 1080 px wide strip switches to the right tab.
            if (old != selectedItem) {
                indicator.animate().setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).translationX(getIndicatorPosition()).start();
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(selectedItem);
                }
            }
        }
    };

    /**
     * Interface to add/edit tabs before initializing fragments.
     */
    public interface OnTabSelectedListener {
        /**
         * Indicates tab was selected.
         *
         * @param position position of the tab
         */
        public abstract void onTabSelected(int position);
    }

    /**
     * Plain constructor to support instantiating UI via Java
     *
     * @param context
     */
    public NavDrawerTabHost(Context context) {
        super(context);
        init(context, null);
    }

    public NavDrawerTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavDrawerTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Returns the selected tab's x within the tab layout, which the indicator takes as its own x.
     */
    private float getIndicatorPosition() {
        View child = tabLayout.getChildAt(selectedItem);
        return child.getX();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerTabHost, 0, 0);

        if (typedArray != null) {
            String textLeft, textRight;
            float textSize;
            try {
                textLeft = typedArray.getString(R.styleable.NavDrawerTabHost_tabTextLeft);
                textRight = typedArray.getString(R.styleable.NavDrawerTabHost_tabTextRight);
                // The text size defaults to 14 and is applied as scaled pixels by setTextSize.
                textSize = typedArray.getFloat(R.styleable.NavDrawerTabHost_tabTextSize, 14);
            } finally {
                typedArray.recycle();
            }

            // Order matters: the tab layout must exist before addTextView adds tabs to it, and the
            // indicator is added last so it draws over the tabs.
            addTabLayout(context);
            addTextView(context, textLeft, textSize);
            addTextView(context, textRight, textSize);
            addIndicator(context);

        }

    }

    private void addIndicator(Context context) {
        indicator = new View(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DEFAULT_WIDTH, (int) DisplayUnitsConverter.dpToPixels(context, INDICATOR_HEIGHT));
        // Matching the tab layout's bottom edge puts the indicator over the bottom of the tabs
        // rather than below them.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, TAB_LAYOUT_ID);
        indicator.setLayoutParams(layoutParams);
        indicator.setBackgroundColor(context.getResources().getColor(R.color.primary));

        addView(indicator);
    }

    private void addTabLayout(Context context) {
        tabLayout = new LinearLayout(context);
        tabLayout.setId(TAB_LAYOUT_ID);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setLayoutParams(layoutParams);
        tabLayout.setBackgroundColor(BACKGROUND_COLOR);
        int padding = (int) DisplayUnitsConverter.dipToPixels(context, TAB_LAYOUT_PADDING);
        tabLayout.setPadding(0, padding, 0, padding);

        addView(tabLayout);
    }

    private void addTextView(Context context, String text, float textSize) {
        TextView tv = new TextView(context);
        // Zero width with weight 0.5 splits the tab layout into equal halves, which onLayout
        // relies on when it divides the host width by the tab count.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        Typeface typeface = FontManager.getInstance(context.getAssets()).
                getFont("Fonts/PragatiNarrow-Regular.ttf");
        tv.setTypeface(typeface);

        tv.setTextSize(textSize);
        tv.setTextColor(context.getResources().getColor(R.color.drawer_tabs_text_color));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setOnClickListener(listener);

        tabLayout.addView(tv);
    }

    /**
     * Set by the first onLayout; later layouts with another width keep the indicator as first
     * sized.
     */
    private boolean isIndicatorInSyncState = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // on first layout: size the indicator to one tab and move it to the selected tab
        if (!isIndicatorInSyncState) {
            isIndicatorInSyncState = true;

            ViewGroup.LayoutParams param = indicator.getLayoutParams();
            // For example, l = 0 and r = 1080 with two tabs gives an indicator 540 px wide.
            param.width = (r - l) / tabLayout.getChildCount();
            indicator.setLayoutParams(param);

            // super.onLayout has already laid out the tabs, so the selected tab's x is valid here.
            float x = getIndicatorPosition();
            indicator.setX(x);
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }


    /**
     * Only one listener is kept; a new one replaces it, and null stops notifications.
     */
    public void setTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }
}
