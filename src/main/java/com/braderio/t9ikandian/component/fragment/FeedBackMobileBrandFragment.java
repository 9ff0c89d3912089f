/*
 * Shows a three-column grid of Android phone brands with icons, or iPhone models as text only, and
 * records the tapped entry's name as feedback through FeedbackManager. The static
 * FeedBackMainFragment.androidSelected flag is read three times: for the header icon and label,
 * when filling phones, and again for each row in onBindViewHolder. Nothing is built in initData;
 * setUserVisibleHint builds everything each time the page becomes visible. It uses the views set
 * in initViews, then refills phones, then attaches a fresh BrandAdapter that reads that list.
 * Tapping an item only stores the name; nothing is submitted from this page.
 */
package com.braderio.t9ikandian.component.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.utils.FeedbackManager;
import com.braderio.t9ikandian.entity.FeedBackPhoneBean;

import java.util.ArrayList;

/**
 * Lets the user pick a phone brand (Android) or model (iOS) for feedback; the list shown depends
 * on FeedBackMainFragment.androidSelected each time the page is shown.
 */
public class FeedBackMobileBrandFragment extends BaseFragment {

    private ImageView phoneTypeIcon;
    private TextView phoneTypeText;
    private RecyclerView brandList;
    private ArrayList<FeedBackPhoneBean> phones;
    private BrandAdapter adapter;
    /**
     * Starts true and is never changed in this class, so as written every visible transition
     * rebuilds the page.
     */
    protected boolean dataLoaded = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_brand;
    }

    @Override
    protected void initViews(View view) {
        phoneTypeIcon = findView(R.id.iv_phone_type);
        phoneTypeText = findView(R.id.tv_phone_type);
        brandList = findView(R.id.rcv_brand);
        // Three columns: the 11 Android entries fill four rows, the last holding two, while the 9
        // iPhone entries fill exactly three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        brandList.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Views and the list are rebuilt each time the page is shown, so switching between Android
        // and iOS on the main screen takes effect the next time this page comes back.
        if (isVisibleToUser && dataLoaded){
            if (FeedBackMainFragment.androidSelected) {
                phoneTypeIcon.setImageResource(R.mipmap.ic_brand_fg_android);
                phoneTypeText.setText("安卓手机");
            } else {
                phoneTypeIcon.setImageResource(R.mipmap.ic_brand_fg_ios);
                phoneTypeText.setText("苹果手机");
            }
            // The list must be refilled before the new adapter is attached, because the adapter's
            // item count and bindings read phones directly.
            loadPhones();
            adapter = new BrandAdapter();
            brandList.setAdapter(adapter);
            // When the RecyclerView itself takes focus, such as from D-pad navigation, focus is
            // passed to its first child so that an actual item is highlighted. If no children are
            // laid out yet, nothing happens. The listener is set again on every show and replaces
            // the previous one.
            brandList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.i("abc", "hasfocus:" + hasFocus);
                    if (hasFocus){
                        if (brandList.getChildCount() > 0){
                            brandList.getChildAt(0).requestFocus();
                        }
                    }
                }
            });
        }
    }

    private void loadPhones() {
        // A new list replaces the old one on every call, so entries never pile up across repeated
        // shows.
        phones = new ArrayList<FeedBackPhoneBean>();
        if (FeedBackMainFragment.androidSelected) {
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_huawei, "华为"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_mi, "小米"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_oppo, "oppo"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_vivo, "vivo"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_snmsung, "三星"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_meizu, "魅族"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_coolpad, "酷派"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_gionee, "金立"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_ls, "乐视"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_lenovo, "联想"));
            phones.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_other, "其他"));
        } else {
            // The icon value of iOS entries is never read, because onBindViewHolder hides the icon
            // and shows only the iOS name text.
            phones.add(new FeedBackPhoneBean(1, "iPhone 7"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 6s"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 6"));
            phones.add(new FeedBackPhoneBean(1, "iPhone se"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 5s"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 5c"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 5"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 4s"));
            phones.add(new FeedBackPhoneBean(1, "iPhone 4"));
        }
    }

    class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_brand_phone, parent, false);
            BrandViewHolder viewHolder = new BrandViewHolder(v);
            // The holder is kept as the item view's tag, so code that has only the View can get
            // back to its holder.
            v.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BrandViewHolder holder, final int position) {
            holder.itemView.setFocusable(true);
            // Android rows show the icon plus the name view, and the separate iOS text view is
            // hidden. iOS rows hide both and show only the iOS text. Every branch sets the
            // visibility of all three views, so a recycled holder never keeps the other mode's
            // layout.
            if (FeedBackMainFragment.androidSelected) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(phones.get(position).phoneName);
                holder.iconView.setImageResource(phones.get(position).imageRes);
                holder.iosNameView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.iosNameView.setVisibility(View.VISIBLE);
                holder.iosNameView.setText(phones.get(position).phoneName);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the phone name is saved, with null passed for the other two arguments.
                    // The captured position stays valid because phones is replaced only together
                    // with a new adapter.
                    FeedbackManager.getInstance().saveFeedbackInfo(phones.get(position).phoneName,null,null);
                }

            });
        }

        @Override
        public int getItemCount() {
            // phones is never null here, because an adapter is created only after loadPhones has
            // filled the list.
            return phones.size();
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;
            private final TextView nameView;
            private final TextView iosNameView;

            public BrandViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.iv_brand_icon);
                nameView = view.findViewById(R.id.tv_brand_name);
                iosNameView = view.findViewById(R.id.tv_brand_name_ios);
            }
        }
    }

}
