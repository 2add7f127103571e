package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvelix.common.ui.R;

/**
 * A row with a title and a value; a tap reports the row's id.
 */
public class ThinkListTextItem extends ThinkListItem {

    private final TextView valueView;

    public ThinkListTextItem(Context context, int itemId, String title) {
        super(context, itemId, title, R.layout.th_thinklist_item_text);
        valueView = findViewById(R.id.th_tv_list_item_value);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setThinkItemClickListener(final OnThinkItemClickListener listener) {
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThinkItemClick(itemId);
            }
        });
    }
}
