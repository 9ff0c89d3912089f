/*
 * Lists phone brands, or iPhone models, in a three-column grid so the user can pick their phone
 * when reporting a problem. handleIntent reads the isAndroid extra, and initData then sets the
 * header and fills phoneBeans to match, so it needs handleIntent and initViews to have run first.
 * Picking an item saves its name as the phone brand in FeedbackManager and opens the scan tool
 * screen. onStart adds the screen to the manager's list.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.utils.FeedbackManager;
import com.braderio.t9ikandian.entity.FeedBackPhoneBean;

import java.util.ArrayList;

/**
 *
 * 选择手机品牌界面
 */

public class FeedBackMoblieBrandActivity extends BaseActivity {
    private ImageView phoneTypeIcon;
    private TextView phoneTypeText;
    private RecyclerView brandList;
    /**
     * Set from the intent in handleIntent; it decides both the header and which list is built.
     */
    private boolean isAndroid;
    /**
     * Built once in initPhoneBrands and read by the adapter by position; its order is the grid
     * order.
     */
    private ArrayList<FeedBackPhoneBean> phoneBeans;
    private BrandAdapter brandAdapter;

    //初始化手机品牌列表
    private void initPhoneBrands() {
        phoneBeans = new ArrayList<>();
        // Android gives 11 entries with icons, filling rows of 3, 3, 3 and 2; the other branch
        // gives 9 text-only iPhone entries, three full rows. The iPhone entries' number is never
        // shown as an image, because the adapter hides the icon view in that mode.
        if (isAndroid) {
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_huawei, "华为"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_mi, "小米"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_oppo, "oppo"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_vivo, "vivo"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_snmsung, "三星"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_meizu, "魅族"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_coolpad, "酷派"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_gionee, "金立"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_ls, "乐视"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_lenovo, "联想"));
            phoneBeans.add(new FeedBackPhoneBean(R.mipmap.ic_brand_fg_other, "其他"));
        } else {
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 7"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 6s"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 6"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone se"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 5s"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 5c"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 5"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 4s"));
            phoneBeans.add(new FeedBackPhoneBean(1, "iPhone 4"));

        }

    }

    @Override
    protected void initData() {
        // Needs phoneTypeIcon and phoneTypeText from initViews and isAndroid from handleIntent;
        // the list is built after the header is set and before the adapter is attached.
        if (isAndroid) {
            phoneTypeIcon.setImageResource(R.mipmap.ic_brand_fg_android);
            phoneTypeText.setText("安卓手机");

        } else {
            phoneTypeIcon.setImageResource(R.mipmap.ic_brand_fg_ios);
            phoneTypeText.setText("苹果手机");

        }
        initPhoneBrands();
        brandAdapter = new BrandAdapter();
        brandList.setAdapter(brandAdapter);
        // When focus lands on the RecyclerView itself, as it can with D-pad navigation, it is
        // passed on to the first attached child so the cursor starts on a real item; with no
        // children, focus stays on the list.
        brandList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.i("abc", "hasfocus:" + hasFocus);
                if (hasFocus) {
                    if (brandList.getChildCount() > 0) {
                        View childView = brandList.getChildAt(0);
                        childView.requestFocus();
                    }
                }
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

        // Defaults to true, so a caller that leaves out the extra gets the Android list.
        isAndroid = intent.getBooleanExtra("isAndroid", true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_brand;
    }

    @Override
    protected void initViews() {
        phoneTypeIcon = (ImageView) findView(R.id.iv_phone_type);
        phoneTypeText = (TextView) findView(R.id.tv_phone_type);
        brandList = (RecyclerView) findView(R.id.rcv_brand);
        //设置管理器
        brandList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected View getContentView() {
        return null;
    }

    /**
     * Adapts phoneBeans to the grid; both the item layout mode and the click action depend on the
     * activity's isAndroid flag and its list.
     */
    class BrandAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(FeedBackMoblieBrandActivity.this);
            View view = inflater.inflate(R.layout.item_brand_phone, parent, false);
            BrandViewHolder viewHolder = new BrandViewHolder(view);
            view.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            BrandViewHolder brandViewHolder = (BrandViewHolder) holder;
            // Items are made focusable so D-pad navigation can move between them and press them.
            holder.itemView.setFocusable(true);
            // Visibility is set for all three views in both branches because holders are recycled,
            // and a holder keeps whatever an earlier bind left unless it is reset here.
            if (isAndroid) {
                brandViewHolder.brandIcon.setVisibility(View.VISIBLE);
                brandViewHolder.brandNameText.setVisibility(View.VISIBLE);
                brandViewHolder.brandNameText.setText(phoneBeans.get(position).phoneName);
                brandViewHolder.brandIcon.setImageResource(phoneBeans.get(position).imageRes);
                brandViewHolder.brandNameIosText.setVisibility(View.GONE);
            } else {
                brandViewHolder.brandIcon.setVisibility(View.GONE);
                brandViewHolder.brandNameText.setVisibility(View.GONE);
                brandViewHolder.brandNameIosText.setVisibility(View.VISIBLE);
                brandViewHolder.brandNameIosText.setText(phoneBeans.get(position).phoneName);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the item was bound. Only the brand is saved
                    // here, with null for the other two fields; the scan tool screen later saves
                    // values for those two with a null brand.
                    FeedbackManager.getInstance().saveFeedbackInfo(phoneBeans.get(position).phoneName, null, null);
                    Intent intent = new Intent(FeedBackMoblieBrandActivity.this, FeedBackScanToolActivity.class);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Follows phoneBeans, so initPhoneBrands must run before the grid is first laid out;
            // the count is 11 for Android and 9 for iPhone.
            return phoneBeans.size();
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {

            private final ImageView brandIcon;
            private final TextView brandNameText;
            private final TextView brandNameIosText;

            /**
             * Looks up all three views once for each holder, so binding does no lookups; the item
             * layout must contain all three ids.
             */
            public BrandViewHolder(View itemView) {
                super(itemView);
                brandIcon = itemView.findViewById(R.id.iv_brand_icon);
                brandNameText = itemView.findViewById(R.id.tv_brand_name);
                brandNameIosText = itemView.findViewById(R.id.tv_brand_name_ios);

            }
        }
    }

    protected void onStart() {
        super.onStart();
        FeedbackManager.getInstance().addActivity(this);
    }

}
