/*
 * Glide bitmap transformation that redraws the loaded bitmap with rounded corners, taking the
 * radius in dp. The radius is converted to pixels once in the constructor and used both for
 * drawing and in the cache id.
 */
package com.braderio.t9ikandian.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Each instance keeps its own radius, and getId reflects it.
     */
    private float radius = 0f;

    public RoundedCornersTransform(Context context, int radiusDp) {
        super(context);
        // Converts dp to pixels with the system display density; for example, density 2.0 and 6 dp
        // give 12 px.
        radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        // The rounded pixel radius is part of the id, so Glide caches results of different radii
        // separately; 12 px yields the class name followed by "12".
        return getClass().getName() + Math.round(radius);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap mBitmap) {
        if (mBitmap == null) {
            return null;
        }
        // Reuses a pooled bitmap of matching size and config when one exists, and allocates a new
        // one otherwise.
        Bitmap output = pool.get(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        // The clamped shader paints the source pixels inside the rounded rectangle that covers the
        // whole bitmap.
        paint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, mBitmap.getWidth(), mBitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
