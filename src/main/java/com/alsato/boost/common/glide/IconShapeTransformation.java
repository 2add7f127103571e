package com.alsato.boost.common.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Gives an app icon a square shape by cropping it to its center.
 */
public class IconShapeTransformation extends BitmapTransformation {
    private static final byte[] ID = "com.alsato.boost.common.glide.IconShapeTransformation".getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        return TransformationUtils.centerCrop(pool, toTransform, size, size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconShapeTransformation;
    }

    @Override
    public int hashCode() {
        return IconShapeTransformation.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
