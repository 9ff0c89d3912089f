/*
 * Loads one image from a URL passed in the arguments and shows it. Progress and failure views are
 * toggled according to the result. The fragment acts as its own Glide RequestListener: loadImage
 * shows the spinner, then onException shows the failure views, or onResourceReady hides all the
 * overlays.
 */
package com.braderio.t9ikandian.component.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.image.ImageLoader;

public class ImageFragment extends BaseFragment implements RequestListener<String,Bitmap> {
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageView failImageView;
    private TextView failTextView;

    public static ImageFragment newInstance(String url){
        Bundle arg = new Bundle();
        // The key must match the one read in initData, or the URL is lost and no load starts.
        arg.putString("extra_img_url", url);
        ImageFragment imageFragment = new ImageFragment();
        imageFragment.setArguments(arg);
        return imageFragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.image_fr;
    }

    @Override
    protected void initViews(View view) {
        imageView = findView(R.id.iv_image_fr);
        progressBar = findView(R.id.pb_loading_img_fr);
        failImageView = findView(R.id.iv_load_fail_img_fr);
        failTextView = findView(R.id.tv_load_fail_img_fr);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        String url = null;
        if(bundle != null) {
            url = bundle.getString("extra_img_url");
        }
        // A null or empty URL, or missing arguments, skips loading entirely, leaving the overlay
        // views as the layout defines them.
        if(!TextUtils.isEmpty(url))
        {
            loadImage(url);
        }
    }

    private void loadImage(String url) {
        // The failure views are hidden before loading, so a retry on the same fragment does not
        // keep showing an earlier failure.
        progressBar.setVisibility(View.VISIBLE);
        failImageView.setVisibility(View.GONE);
        failTextView.setVisibility(View.GONE);
        ImageLoader.loadImageWithListener(getActivity(), url,imageView, this);
    }

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        showLoadFailed();
        // Returning false leaves Glide to update the target with its own error handling after the
        // failure views are shown.
        return false;
    }

    private void showLoadFailed() {
        progressBar.setVisibility(View.GONE);
        failImageView.setVisibility(View.VISIBLE);
        failTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        hideAllViews();
        // Returning false lets Glide place the bitmap into imageView itself; this method only
        // clears the overlays.
        return false;
    }

    private void hideAllViews() {
        progressBar.setVisibility(View.GONE);
        failImageView.setVisibility(View.GONE);
        failTextView.setVisibility(View.GONE);
    }
}
