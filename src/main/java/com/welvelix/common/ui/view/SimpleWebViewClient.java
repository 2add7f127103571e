package com.welvelix.common.ui.view;

import android.webkit.WebViewClient;

/**
 * The WebViewClient that the app's web screens extend.
 */
public class SimpleWebViewClient extends WebViewClient {
}
