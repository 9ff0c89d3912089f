package com.braderio.t9ikandian.component.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderio.t9ikandian.R;

/**
 * A row of focusable tabs for a ViewPager, one per page titled by the adapter's page title. A
 * tab that gains focus shows its page; a page change marks its tab as the current one.
 */
public class TvTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private int current;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrent(position);
        }
    };

    public TvTabLayout(Context context) {
        this(context, null);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter (again on every call) and follows the pager.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager's listener is removed, so a replaced pager no longer moves these tabs.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        tabStrip.removeAllViews();
        // The pager must already have an adapter.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The number of tabs is fixed at this call. A later change to the adapter needs
            // another call.
            tabStrip.addView(newTab(i, adapter.getPageTitle(i)));
        }
        pager.addOnPageChangeListener(pageListener);
        // This marks the current tab without moving focus.
        setCurrent(pager.getCurrentItem());
    }

    private TabView newTab(final int position, CharSequence title) {
        TabView tab = new TabView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tab.setTextColor(getResources().getColorStateList(R.color.selector_tv_tab_text));
        tab.setBackgroundResource(R.drawable.selector_tv_tab);
        // 16 dp in pixels, e.g. 24 px at density 1.5.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a gain of focus moves the pager. The page change then marks this tab
                // through onPageSelected.
                if (hasFocus) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return tab;
    }

    private void setCurrent(int position) {
        // current can point past the last tab. getCurTab then returns null, and requestTabFocus
        // needs a tab there.
        current = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // The selected state drives the tab's text colour and background selectors.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /** The tab of the current page, or null while there are no tabs. */
    public TabView getCurTab() {
        return (TabView) tabStrip.getChildAt(current);
    }

    /** The index of the current tab. */
    public int getCurrent() {
        return current;
    }

    /** True while one of the tabs holds focus. */
    public boolean hasTabFocus() {
        return tabStrip.hasFocus();
    }

    /** Moves focus to the current tab. */
    public void requestTabFocus() {
        getCurTab().requestFocus();
    }

    /** Focuses the first tab and shows its page. */
    public void selectFirstTab() {
        // Needs at least one tab.
        tabStrip.getChildAt(0).requestFocus();
        viewPager.setCurrentItem(0);
    }

    public void setTabViewNextFocusDownId(int position, int id) {
        // position must be an existing tab.
        tabStrip.getChildAt(position).setNextFocusDownId(id);
    }

    public void setTabViewTag(int position, Object tag) {
        ((TabView) tabStrip.getChildAt(position)).setmTag(tag);
    }

    /** One tab: its title and the tag the screen gives it. */
    public static class TabView extends TextView {
        private Object mTag;

        public TabView(Context context) {
            super(context);
        }

        public Object getmTag() {
            return mTag;
        }

        public void setmTag(Object tag) {
            mTag = tag;
        }
    }
}
