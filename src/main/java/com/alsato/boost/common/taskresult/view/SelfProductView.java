/*
 * Card promoting a list of apps. bindView starts with the card hidden and inflates one row per
 * product, holding its icon, its name and a download handler. It attaches the content and shows
 * the card only when at least one row was added. Tapping a row or its download button opens a
 * redirect screen for the product URL when one is set. Otherwise it opens the product's page in
 * the app market by its product id.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.res.R;
import com.alsato.boost.common.taskresult.model.SelfProductResult;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.MarketLinkUtils;
import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;

public class SelfProductView extends BaseResultCard<SelfProductResult> {

    private static final ThLogger logger = ThLogger.forClass(SelfProductView.class);

    public SelfProductView(Context context) {
        super(context);
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void bindView() {
        final SelfProductResult data = getData();
        // Stays hidden when the product list is empty, because the early return below skips both
        // addView and setVisibility(VISIBLE).
        setVisibility(View.GONE);

        final View view = View.inflate(getContext(), R.layout.view_task_result_self_product_card_view, null);
        LinearLayout contentView = view.findViewById(R.id.ll_content);

        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(data.title);

        Button learnMoreBtn = view.findViewById(R.id.btn_learn_more);
        learnMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                data.learnMoreAction.onCardClick(SelfProductView.this);
            }
        });

        // 为每个产品创建view
        for (final SelfProductResult.ProductItem pb : data.products) {
            final View itemView = View.inflate(getContext(), R.layout.view_task_result_self_product_item, null);

            ImageView iconImage = itemView.findViewById(R.id.iv_app_icon);
            Glide.with(getContext()).load(pb.iconUrl).into(iconImage);

            TextView nameView = itemView.findViewById(R.id.tv_app_name);
            nameView.setText(pb.appName);

            View downloadBtn = itemView.findViewById(R.id.btn_download);

            // The row and its download button share one listener, so both taps behave the same.
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();

                    if(!TextUtils.isEmpty(pb.url)){
                        Intent intent = new Intent(context, MarketUrlRedirectActivity.class);
                        intent.putExtra("AppName", pb.appName);
                        intent.putExtra("OriginalUrl",pb.url);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK, since there is no existing task to launch into.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);

                    } else {
                        // Fallback for an empty or null URL: opens the market listing identified
                        // by productId.
                        MarketLinkUtils.openAppInMarket(context, pb.productId, "GalleryVault", "TaskResult", "CrossPromotion", true);
                    }
                }
            };

            downloadBtn.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

            contentView.addView(itemView);
        }

        // Zero rows means the product list was empty; the card stays hidden and its content is
        // never attached.
        if (contentView.getChildCount() <= 0) {
            logger.debug("No app, don't startAnimation self product.");
            return;
        }

        // The content is attached only after every row has been added to it.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setVisibility(View.VISIBLE);
    }
}
