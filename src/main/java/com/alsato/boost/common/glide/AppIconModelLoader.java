package com.alsato.boost.common.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.alsato.boost.common.model.DigestSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.security.MessageDigest;

/**
 * Lets Glide load any DigestSource: the icon of the app its package names. Registered on Glide's
 * registry once at start ({@link #register(Context)}), so Glide.with(..).load(item) shows the
 * item's app icon, as a Drawable or, with asBitmap(), as a Bitmap.
 */
public final class AppIconModelLoader implements ModelLoader<DigestSource, Bitmap> {

    private final Context appContext;

    private AppIconModelLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static void register(Context context) {
        Glide.get(context).getRegistry().prepend(DigestSource.class, Bitmap.class, new Factory(context));
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull DigestSource model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new IconKey(model), new IconFetcher(appContext, model.getPackageName()));
    }

    @Override
    public boolean handles(@NonNull DigestSource model) {
        return model.getPackageName() != null;
    }

    public static final class Factory implements ModelLoaderFactory<DigestSource, Bitmap> {
        private final Context appContext;

        public Factory(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @NonNull
        @Override
        public ModelLoader<DigestSource, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new AppIconModelLoader(appContext);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * One app, one icon: items of the same package share the cached icon. The disk key is the
     * digest the item gives.
     */
    static final class IconKey implements Key {
        private final DigestSource source;

        IconKey(DigestSource source) {
            this.source = source;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            source.updateDigest(messageDigest);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IconKey && source.getPackageName().equals(((IconKey) o).source.getPackageName());
        }

        @Override
        public int hashCode() {
            return source.getPackageName().hashCode();
        }
    }

    static final class IconFetcher implements DataFetcher<Bitmap> {
        private final Context context;
        private final String packageName;

        IconFetcher(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            Drawable icon;
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                callback.onLoadFailed(e);
                return;
            }
            if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
                callback.onDataReady(((BitmapDrawable) icon).getBitmap());
                return;
            }
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            callback.onDataReady(bitmap);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
