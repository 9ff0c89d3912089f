/*
 * Shows the images of one home tab, described by a HomeTabInfo passed in the arguments, in both a
 * ViewPager of ImageFragment pages and a vertical RecyclerView that snaps to one item at a time.
 * initViews reads the tab info, gives both adapters the shared imageUrls list, and wires up focus
 * handling. When the list gains focus, focus moves to the first completely visible item. The first
 * focus on item 0 scrolls once to item 1, and scrolling back to the top returns focus to the
 * activity's tab layout and re-arms that scroll through needsFocusRequest. Each time scrolling
 * stops, the viewed position is reported.
 */
package com.braderio.t9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braderio.t9ikandian.ClickableAdapter;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.TvTabLayoutActivity;
import com.braderio.t9ikandian.entity.HomeTabInfo;
import com.braderio.t9ikandian.image.ImageLoader;
import com.braderio.t9ikandian.tv.common.PhotoBehaviorReporter;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TabModelFragment extends BaseFragment {

    private final String tag = "TabModelFragment";
    /**
     * Starts empty so both adapters count zero items without tab info; initViews replaces it with
     * tabInfo.getImgList().
     */
    private List<String> imageUrls = new ArrayList<>();
    private HomeTabInfo tabInfo;

    private RecyclerView recyclerView;
    /**
     * One-shot flag: while true, the next focus on item 0 scrolls to item 1; the scroll listener
     * sets it again when the list returns to the top.
     */
    private boolean needsFocusRequest = true;


    public TabModelFragment() {
    }

    /**
     * The info is stored as a Serializable under the key initViews reads it back from.
     */
    public static TabModelFragment newInstance(HomeTabInfo info) {
        Bundle args = new Bundle();
        args.putSerializable("extra_tab_info", info);
        TabModelFragment fragment = new TabModelFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.tab_model_one_fr;
    }

    @Override
    protected void initViews(View view) {
        Bundle args = getArguments();
        if (args != null) {
            tabInfo = (HomeTabInfo) args.getSerializable("extra_tab_info");
        }
        // Without tab info neither the pager nor the list gets an adapter.
        if (tabInfo != null) {
            imageUrls = tabInfo.getImgList();
            final ViewPager pager = findView(R.id.pager);
            pager.setAdapter(new ImagePagerAdapter(getChildFragmentManager()));
            recyclerView = findView(R.id.rv_tab_model_fr);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            ImageAdapter adapter = new ImageAdapter();
            recyclerView.setAdapter(adapter);

            // LinearSnapHelper settles the list on a single item after each scroll or fling.
            LinearSnapHelper helper = new LinearSnapHelper();
            helper.attachToRecyclerView(recyclerView);
            // Focus given to the RecyclerView itself is passed to the first completely visible
            // child; nothing happens if no child is completely visible.
            recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        View focusView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        if (focusView != null) {
                            focusView.requestFocus();
                        }
                    }
                }
            });

            // The scroll listener is only added when there are images, and is posted so it is
            // attached after the current setup work has run.
            if (imageUrls.size() > 0) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    int index = layoutManager.findFirstVisibleItemPosition();
                                    // Index 0 means the list is back at the top: focus returns to
                                    // the tab bar and the one-shot scroll to item 1 is re-armed.
                                    if (index == 0) {
                                        ((TvTabLayoutActivity)getActivity()).getTabLayout().requestTabFocus();
                                        needsFocusRequest = true;
                                        Log.d("testFocus", "SCROLL_STATE_IDLE");
                                    }

                                    // The reported position is 1-based; index 2 is reported as 3.
                                    PhotoBehaviorReporter.reportPhotoBehavior(index + 1, activity);
                                }
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                Log.d("scroll", "dy: " + dy);
                            }
                        });
                    }
                });
            }
        }
    }


    @Override
    protected void initData() {
    }

    private class ImageAdapter extends ClickableAdapter<ImageAdapter.ImageViewHolder> {

        @Override
        public int getItemCount() {
            return imageUrls.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_fr, parent, false));
        }

        @Override
        public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
            ImageViewHolder vh = (ImageViewHolder) holder;
            String imgUrl = imageUrls.get(position);
            ImageLoader.loadImage(getActivity(),imgUrl, vh.imageView);

            // Each item shows the cached QR code when one is stored; otherwise the layout's
            // default image stays.
            String qrCodeUrl = PreferenceStore.getQrcodeUrl(getActivity());
            if (!TextUtils.isEmpty(qrCodeUrl)) {
                ImageLoader.loadRoundedWithPlaceholder(getActivity(),qrCodeUrl, vh.qrCodeView, DensityUtil.dpToPx(getActivity(), 10.0F), R.mipmap.ic_qr_code);
            }

            vh.imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // position is the value captured at bind time, so only the view bound at
                    // position 0 triggers the scroll.
                    if (hasFocus && position == 0) {
                        Log.d("testFocus", "onFocusChange");
                        if (needsFocusRequest) {
                            needsFocusRequest = false;
                            recyclerView.smoothScrollToPosition(1);
                        }
                    }
                }
            });
        }


        public class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private ImageView qrCodeView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image_fr);
                qrCodeView = itemView.findViewById(R.id.iv_qr_code_image_fr);
            }
        }
    }


    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new ImageFragment for the URL at that position, so the pager and the
            // list show the same images.
            return ImageFragment.newInstance(imageUrls.get(position));
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }
}
