/*
 * Base for overlay activities with no enter or exit animation. The content is a full-screen frame
 * that finishes the activity when tapped. onCreate is final, so subclasses add their UI only
 * through setUpContent, which runs after that frame is set.
 */
package com.welvelix.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 透明Activity的默认实现。<br/>
 * 进入和退出时都调用overridePendingTransition(0, 0)，内容是一个点击即关闭的全屏FrameLayout。<br/>
 * setUpContent用于设置具体内容。
 */

public abstract class TransparentActivity extends ThemedActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate to suppress the opening transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout rootFrame = new FrameLayout(this);
        rootFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(rootFrame);

        // Runs last, after the tap-to-close frame has become the content view.
        setUpContent();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish to suppress the closing transition.
        overridePendingTransition(0, 0);
    }

    /** 用于在透明Activity中设置UI */
    protected abstract void setUpContent();

}
