/*
 * Hosts a three-page ViewPager of feature introductions and announces each page change to the rest
 * of the app by broadcast. getLayoutId names the layout, initViews finds the pager, and initData
 * attaches the adapter and the page-change listener. initData uses the pager that initViews looks
 * up, so initViews has to run first. FunctionPagerAdapter builds the page fragments by index, and
 * titles sets both the page count and the page titles.
 */
package com.braderio.t9ikandian.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.fragment.function.FunctionOneFragment;
import com.braderio.t9ikandian.component.fragment.function.FunctionThressFragment;
import com.braderio.t9ikandian.component.fragment.function.FunctionTwoFragment;

public class FunctionIntroduceFragment extends BaseFragment{

    //view
    private ViewPager viewPager;

    //title
    private String[] titles = {"功能介绍","功能介绍","功能介绍"};

    /**
     * Stores position in the arguments under the key "position".
     */
    public static FunctionIntroduceFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("position",position);
        FunctionIntroduceFragment fragment = new FunctionIntroduceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_function_introduce;
    }

    @Override
    protected void initViews(View view) {
        viewPager = view.findViewById(R.id.vp_function_pager);
    }

    @Override
    protected void initData() {
        // The adapter gets its fragment manager from getChildFragmentManager(); page count follows titles, so the three
        // entries fix the pager at three pages.
        viewPager.setAdapter(new FunctionPagerAdapter(getChildFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int value) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滚动时
            }

            @Override
            public void onPageSelected(int position) {
                //广播从1开始的页码
                sendSlideBroadcast(position + 1);
            }
        });
    }

    /**
     * Sends an implicit broadcast with action com.action.slidebocast and the page number in the
     * extra "position"; selecting the first page (index 0) sends 1. It calls getActivity()
     * directly, so it needs the fragment to be attached.
     */
    private void sendSlideBroadcast(int position){
        Intent intent = new Intent();
        intent.putExtra("position",position);
        intent.setAction("com.action.slidebocast");
        getActivity().sendBroadcast( intent);
    }

    private class FunctionPagerAdapter extends FragmentPagerAdapter {

        public FunctionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Indexes 0, 1 and 2 map to the three function pages; any other index yields a
            // FeaturesFragment.
            if(position == 0){
                return new FunctionOneFragment();
            }else if(position == 1){
                return new FunctionTwoFragment();
            }else if(position == 2){
                return new FunctionThressFragment();
            }else{
                return  FeaturesFragment.newInstance();
            }

        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
