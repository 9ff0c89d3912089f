package com.braderio.t9ikandian.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.braderio.t9ikandian.R;

/**
 * A row of page dots; the dot of the page shown is selected.
 */
public class SlidePointView extends LinearLayout {

    public SlidePointView(Context context) {
        this(context, null);
    }

    public SlidePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Makes one dot per page and selects the first.
     */
    public void setPageSize(int size) {
        removeAllViews();
        int dotSize = getResources().getDimensionPixelSize(R.dimen.slide_point_size);
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.selector_slide_point);
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            // Half a dot on each side leaves one dot's width between neighbours.
            params.leftMargin = dotSize / 2;
            params.rightMargin = dotSize / 2;
            addView(dot, params);
        }
        // Selects dot 0. With a size of 0 nothing is selected.
        onPageScrolled(0, 0.0F, 0);
    }

    /**
     * Selects the dot nearest to position plus the scrolled fraction of the next page.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 2 scrolled 0.6 toward page 3 rounds to 2.6 → 3, so dot 3 is selected. At 0.4
        // the selection stays on dot 2.
        int selected = Math.round(position + positionOffset);
        // An index past the last dot leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
    }
}
