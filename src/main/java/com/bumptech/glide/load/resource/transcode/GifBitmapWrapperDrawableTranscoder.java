package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

/**
 * A {@link ResourceTranscoder} that converts {@link GifBitmapWrapper}s into {@link
 * GlideDrawable}s, returning the wrapped GIF resource when there is no bitmap, or using the given
 * {@link ResourceTranscoder} to convert the wrapped bitmap into a {@link GlideBitmapDrawable}.
 */
public class GifBitmapWrapperDrawableTranscoder implements ResourceTranscoder<GifBitmapWrapper, GlideDrawable> {

    private final ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapTranscoder;


    public GifBitmapWrapperDrawableTranscoder(ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapTranscoder) {
        this.bitmapTranscoder = bitmapTranscoder;
    }

    @Override
    public Resource<GlideDrawable> transcode(Resource<GifBitmapWrapper> resource) {
        // A wrapper that holds both a bitmap and a GIF is shown as the bitmap. The GIF resource is
        // used only when no bitmap resource is present.
        GifBitmapWrapper gifBitmap = resource.get();
        Resource<Bitmap> bitmapResource = gifBitmap.getBitmapResource();

        final Resource<? extends GlideDrawable> result;
        if (bitmapResource != null) {
            result = bitmapTranscoder.transcode(bitmapResource);
        } else {
            result = gifBitmap.getGifResource();
        }
        // This cast is unchecked. Both branches give a Resource whose value is a GlideDrawable
        // subtype, and callers only read from it.
        return (Resource<GlideDrawable>) result;
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
