package com.braderio.t9ikandian.component.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braderio.t9ikandian.HomeTabFragment;
import com.braderio.t9ikandian.SetFragment;
import com.braderio.t9ikandian.component.fragment.CharacterFragment;
import com.braderio.t9ikandian.component.fragment.FeatureFragment;
import com.braderio.t9ikandian.component.fragment.TabModelFragment;
import com.braderio.t9ikandian.entity.HomeTabInfo;

import java.util.List;

/**
 * The pages of TvTabLayoutActivity, one per tab, titled by the tab name; the tab's type picks
 * the page: 0 QR code, 1 web page, 2 settings, 3 image list, 4 tools.
 */
public class HomeTabAdapter extends FragmentPagerAdapter {
    private final List<HomeTabInfo> tabs;

    public HomeTabAdapter(FragmentManager fm, List<HomeTabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // This is called only when the fragment manager has no page yet for this item id.
        HomeTabInfo info = tabs.get(position);
        switch (info.getType()) {
            case 0:
                return new HomeTabFragment();
            case 1:
                Bundle args = new Bundle();
                // Only the web page gets the tab info through its arguments. The image-list page
                // gets it through newInstance.
                args.putSerializable("extra_tab_info", info);
                FeatureFragment feature = new FeatureFragment();
                feature.setArguments(args);
                return feature;
            case 2:
                return new SetFragment();
            case 3:
                return TabModelFragment.newInstance(info);
            default:
                // Any type other than 0 to 3 gets the tools page.
                return CharacterFragment.newInstance();
        }
    }

    /**
     * Pages are kept per tab entry, so a new menu (new entries) gets new pages rather than the
     * previous menu's pages at the same positions.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(tabs.get(position));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTabName();
    }
}
