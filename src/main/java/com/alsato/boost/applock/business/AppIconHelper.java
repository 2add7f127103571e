/*
 * Shows an app's icon, and optionally its label, in the given views. Two fixed package strings
 * stand for lock features rather than installed apps, so both methods check for them first and
 * show a bundled drawable or a theme color instead. For real packages, a PackageItem wraps the
 * name and is passed to Glide as the load model, so Glide needs a model loader registered for
 * PackageItem to turn it into an icon.
 */
package com.alsato.boost.applock.business;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.common.glide.IconScaleTransformation;
import com.alsato.boost.common.glide.IconShapeTransformation;
import com.alsato.boost.common.glide.RoundedIconTransformation;
import com.alsato.boost.res.R;
import com.welvelix.common.util.DensityUtils;

public final class AppIconHelper {
    /**
     * Either view may be null, and a null view is skipped. For the two fake entries the label view
     * is left untouched and only the icon is set.
     */
    public static void loadIconAndLabel(Context context, String packageName, ImageView iconImageView, TextView labelTextView) {
        if ("com.recents.task.fake".equals(packageName)) {
            // Recent apps entry
            if (iconImageView == null) {
                return;
            }
            iconImageView.setImageResource(R.drawable.ic_vector_recent_tasks);
            return;
        }
        if ("com.welvelix.incomingcall.fake".equals(packageName)) {
            // IncomingCall apps entry
            if (iconImageView == null) {
                return;
            }

            iconImageView.setImageResource(R.drawable.ic_vector_incoming_call);
            return;
        }

        // The label and icon both come from this one PackageItem, built from nothing but the
        // package name.
        PackageItem packageItem = new PackageItem(packageName);

        if (labelTextView != null) {
            labelTextView.setText(packageItem.getLabel(context));
        }

        if (iconImageView != null) {
            RequestBuilder drawableRequestBuilder = Glide.with(context).load((Object) packageItem);
            drawableRequestBuilder.into(iconImageView);
        }

    }

    /**
     * Unlike loadIconAndLabel, iconImageView must not be null here. The fake entries get only a
     * background color: no icon is drawn and any image already in the view stays.
     */
    public static void loadIcon(Context context, String packageName, ImageView iconImageView) {
        if ("com.recents.task.fake".equals(packageName) || "com.welvelix.incomingcall.fake".equals(packageName)) {
            iconImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.th_primary));
            return;
        }

        // The transformations run in order: scale, then shape, then rounding. The rounding gets a
        // radius of DensityUtils.dpToPx(context, 30f) and a second argument of 5, passed as is.
        MultiTransformation circleCrop = new MultiTransformation(new IconScaleTransformation(), new IconShapeTransformation(), new RoundedIconTransformation(DensityUtils.dpToPx(context, 30f), 5));
        PackageItem packageItem = new PackageItem(packageName);
        RequestBuilder drawableRequestBuilder = Glide.with(context).load(packageItem);
        // bitmapTransform puts the combined transformation on the decoded bitmap before Glide
        // hands it to the view.
        drawableRequestBuilder.apply(RequestOptions.bitmapTransform(circleCrop)).into(iconImageView);
    }
}
