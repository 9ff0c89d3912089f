/*
 * Static helpers that load a URL into an ImageView through Glide as a bitmap, with the alpha
 * animation from AppResources. The variants differ in placeholder, error image, rounded-corner
 * transform, disk caching and listener. fadeOutAndReload chains a fade down to 0.4 opacity and,
 * when that ends, fades back in while reloading the image with 6 dp corners.
 */
package com.braderio.t9ikandian.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.braderio.t9ikandian.network.AppResources;

public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).asBitmap()
                .animate(AppResources.Anim.anim_alpha)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int localResouceId) {
        Glide.with(context).load(url).asBitmap()
                .placeholder(localResouceId)
                .animate(AppResources.Anim.anim_alpha)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * The same resource serves as both placeholder and error image. No disk cache strategy is set
     * here, unlike the unrounded loaders, so Glide's default applies.
     */
    public static void loadRoundedWithPlaceholder(Context context, String url, ImageView imageView, int radiusDp, int localResouceId) {
        Glide.with(context).load(url).asBitmap()
                .error(localResouceId)
                .placeholder(localResouceId)
                .animate(AppResources.Anim.anim_alpha)
                .transform(new RoundedCornersTransform(context, radiusDp))
                .into(imageView);
    }

    /**
     * The listener receives Glide's success and failure callbacks for this load, typed to a String
     * model and a Bitmap resource.
     */
    public static void loadImageWithListener(Context context, String url, ImageView imageView, RequestListener<String, Bitmap> listener) {
        Glide.with(context).load(url).asBitmap()
                .animate(AppResources.Anim.anim_alpha)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(listener)
                .into(imageView);
    }

    public static void fadeOutAndReload(final Context context, final String url, final ImageView imageView) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.4f);
        alphaAnimation.setDuration(1000);
        imageView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-in and the reload start together, so the new image arrives while
                // opacity climbs from 0.4 back to 1 over 1000 ms.
                fadeIn(imageView);
                // The corner radius here is fixed at 6 dp, whatever radius earlier loads used.
                loadRounded(context, url, imageView, 6);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public static void loadRounded(Context context, String url, ImageView imageView, int radiusDp) {
        Glide.with(context).load(url).asBitmap()
                .animate(AppResources.Anim.anim_alpha)
                .transform(new RoundedCornersTransform(context, radiusDp))
                .into(imageView);
    }

    private static void fadeIn(ImageView imageView) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1f);
        alphaAnimation.setDuration(1000);
        imageView.startAnimation(alphaAnimation);
    }
}
