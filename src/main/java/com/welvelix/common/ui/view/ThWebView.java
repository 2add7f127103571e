package com.welvelix.common.ui.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the app's web screens use.
 */
public class ThWebView extends WebView {

    public ThWebView(Context context) {
        super(context);
    }
}
