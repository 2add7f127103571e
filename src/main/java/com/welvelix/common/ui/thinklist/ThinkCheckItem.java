package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.ui.R;

/**
 * A row with a title and a check mark, for lists where one choice is picked; a tap reports the
 * row's id, and the listener decides which row is checked.
 */
public class ThinkCheckItem extends ThinkListItem {

    private final ImageView checkView;
    private boolean checked;

    public ThinkCheckItem(Context context, int itemId, String title) {
        super(context, itemId, title, R.layout.th_thinklist_item_check);
        checkView = findViewById(R.id.th_iv_list_item_check);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isChecked() {
        return checked;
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
