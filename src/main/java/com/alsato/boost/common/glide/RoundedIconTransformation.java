package com.alsato.boost.common.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds an app icon's corners with the given radius, after moving it in by a margin.
 */
public class RoundedIconTransformation extends BitmapTransformation {
    private static final byte[] ID = "com.alsato.boost.common.glide.RoundedIconTransformation".getBytes(CHARSET);
    private final int radius;
    private final int margin;

    public RoundedIconTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, outWidth - 2 * margin);
        int height = Math.max(1, outHeight - 2 * margin);
        Bitmap scaled = TransformationUtils.fitCenter(pool, toTransform, width, height);
        return TransformationUtils.roundedCorners(pool, scaled, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedIconTransformation && ((RoundedIconTransformation) o).radius == radius
                && ((RoundedIconTransformation) o).margin == margin;
    }

    @Override
    public int hashCode() {
        return 31 * radius + margin;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }
}
