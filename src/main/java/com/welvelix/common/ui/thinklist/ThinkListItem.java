package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.common.ui.R;

/**
 * A row of a ThinkList: a title and an optional comment under it; the id is what the row reports
 * to its listener.
 */
public abstract class ThinkListItem extends LinearLayout {

    public interface OnThinkItemClickListener {
        void onThinkItemClick(int id);
    }

    protected final int itemId;
    protected final TextView titleView;
    protected final TextView commentView;

    protected ThinkListItem(Context context, int itemId, String title, int layoutRes) {
        super(context);
        this.itemId = itemId;
        LayoutInflater.from(context).inflate(layoutRes, this);
        titleView = findViewById(R.id.th_tv_list_item_text);
        commentView = findViewById(R.id.th_tv_list_item_comment);
        titleView.setText(title);
    }

    public void setComment(CharSequence comment) {
        commentView.setText(comment);
        commentView.setVisibility(comment == null || comment.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
