// Stand-in for SmartRefreshLayout 2 (com.scwang.smart.refresh.layout.api.RefreshHeader): the header view a refresh layout shows while refreshing.
package com.scwang.smart.refresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
