/*
 * Abstract CardView for one result model. setData stores the model and, when the model carries a
 * click action, makes the whole card clickable with a pressed-state foreground. Subclasses read
 * the model in bindView and release their resources in unbindView.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.view.View;

import com.alsato.boost.res.R;
import com.alsato.boost.common.taskresult.model.BaseTaskResult;

public abstract class BaseResultCard<T extends BaseTaskResult> extends CardView {

    private T data;

    public BaseResultCard(Context context) {
        super(context);
    }

    public void setData(T data) {
        this.data = data;
        if (this.data != null) {
            // 如果设置了click listener，则需要为其设置点击效果
            if (this.data.clickAction != null) {
                setClickable(true);
                setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bg_cardview_foreground_selector));

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the current data at click time, so a later setData with another
                        // action, or with a null one, takes effect without registering the
                        // listener again.
                        if (BaseResultCard.this.data != null && BaseResultCard.this.data.clickAction != null) {
                            BaseResultCard.this.data.clickAction.onCardClick(BaseResultCard.this);
                        }
                    }
                });
            }
        }
    }

    public T getData() {
        return data;
    }

    public abstract void bindView();

    public abstract void unbindView();
}
