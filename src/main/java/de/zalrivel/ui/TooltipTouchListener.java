/*
 * Removes the tooltip on the first touch it gets and returns true, so the tooltip view consumes
 * that touch.
 */
package de.zalrivel.ui;

import android.view.MotionEvent;
import android.view.View;

class TooltipTouchListener implements View.OnTouchListener {

    final Tooltip tooltip;

    TooltipTouchListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        tooltip.hide();
        return true;
    }
}
