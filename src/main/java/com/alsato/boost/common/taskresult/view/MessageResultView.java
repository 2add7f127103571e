/*
 * Renders a MessageResult as a card. Each call to bindView inflates a fresh layout and shows or
 * hides each part depending on whether its field is set. It then appends that layout to the card.
 * unbindView has nothing to release. getData must not be null when bindView runs.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.res.R;
import com.alsato.boost.common.taskresult.model.MessageResult;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.ui.view.HorizontalProgressBar;

import java.util.List;

public final class MessageResultView extends BaseResultCard<MessageResult> {

    public MessageResultView(Context context) {
        super(context);
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void bindView() {
        MessageResult data = getData();

        View view = View.inflate(getContext(), R.layout.view_task_result_message_card_view, null);

        TextView titleView = view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView contentView = view.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(data.content)) {
            contentView.setText(data.content);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        ImageView iconView = view.findViewById(R.id.iv_title_icon);
        // A value of 0 or below is treated as no icon.
        if (data.iconResId > 0) {
            iconView.setImageResource(data.iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        View iconBgContainer = view.findViewById(R.id.ll_icon_bg);
        // Set even when the icon itself is hidden.
        iconBgContainer.setBackgroundColor(data.iconBackgroundColor);

        HorizontalProgressBar progressBar = view.findViewById(R.id.progress_bar);
        if (data.showProgress) {
            progressBar.setVisibility(View.VISIBLE);
            // Progress is on a 0 to 100 scale because the max is set to 100 below; for example, 45
            // fills just under half the bar.
            int progress = data.progress;
            progressBar.setProgress(progress);
            progressBar.setBackgroundColor(data.progressBackgroundColor);
            progressBar.setForegroundColor(data.progressColor);
            progressBar.setMax(100);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // With a null or empty list, the icons container keeps the visibility it has in the
        // layout.
        if (data.icons != null && data.icons.size() > 0) {
            LinearLayout iconsContainer = view.findViewById(R.id.icons_container);
            iconsContainer.removeAllViews();

            List<PackageItem> icons = data.icons;
            boolean hasMoreIcons = data.hasMoreIcons;

            iconsContainer.removeAllViews();
            iconsContainer.setVisibility(View.VISIBLE);

            // Each icon cell is 30 dp square with a 5 dp end margin, converted to pixels for the
            // current screen density.
            int iiconSize = DensityUtils.dpToPx(getContext(), 30);

            int count = 0;
            for (PackageItem pi : icons) {
                // count is checked before each add, so only positions 0, 1 and 2 are added; with
                // five icons, the loop stops when count reaches 3.
                if (count > 2) {
                    break;
                }

                ImageView iconImageView = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iiconSize, iiconSize);
                lp.setMarginEnd(DensityUtils.dpToPx(getContext(), 5));
                iconsContainer.addView(iconImageView, lp);
                // Glide is given the PackageItem itself as the model, not a URL or a drawable.
                Glide.with(getContext()).load(pi).into(iconImageView);
                count++;
            }

            // 最多只显示3个图标，如果还有更多则显示...
            if (hasMoreIcons) {
                TextView moreTextView = new TextView(getContext());
                moreTextView.setText("...");
                moreTextView.setTextColor(getContext().getResources().getColor(R.color.th_text_gray));
                // The size is in scaled pixels, the default unit for TextView.
                moreTextView.setTextSize(16);
                moreTextView.setTypeface(null, Typeface.BOLD);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iiconSize, iiconSize);
                lp.setMarginEnd(DensityUtils.dpToPx(getContext(), 5));
                iconsContainer.addView(moreTextView, lp);
            }
        }

        Button button = view.findViewById(R.id.btn_positive);
        if (!TextUtils.isEmpty(data.buttonText)) {
            button.setText(data.buttonText);
            button.setVisibility(View.VISIBLE);

            // Without an action, the button is still shown but does nothing when tapped.
            if (data.buttonAction != null) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives this card, not the button.
                        data.buttonAction.onCardClick(MessageResultView.this);
                    }
                });
            }
        } else {
            button.setVisibility(View.GONE);
        }

        // Full width, with height wrapping the inflated content.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
