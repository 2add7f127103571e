package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ui.R;

/**
 * A row with a switch. A tap asks the listener first; only when it agrees does the switch flip,
 * and the listener hears the new state.
 */
public class ToggleItem extends ThinkListItem {

    public interface ToggleButtonClickListener {
        boolean onBeforeToggle(int id, boolean isOn);

        void onToggleChanged(int id, boolean isOn);
    }

    private final ThinkToggleButton toggleButton;
    private ToggleButtonClickListener listener;

    public ToggleItem(Context context, int itemId, String title, boolean on) {
        super(context, itemId, title, R.layout.th_thinklist_item_toggle);
        toggleButton = findViewById(R.id.th_toggle_button);
        toggleButton.setChecked(on);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = toggleButton.isOn();
                if (listener == null || listener.onBeforeToggle(itemId, on)) {
                    toggleButton.setChecked(!on);
                    if (listener != null) {
                        listener.onToggleChanged(itemId, !on);
                    }
                }
            }
        });
    }

    public void setToggleButtonClickListener(ToggleButtonClickListener listener) {
        this.listener = listener;
    }
}
