package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

public final class ResultContainer extends LinearLayout {
    public List<BaseResultCard<?>> cards;

    public ResultContainer(Context context) {
        super(context);
        // Cards stack top to bottom.
        setOrientation(LinearLayout.VERTICAL);
    }
}
