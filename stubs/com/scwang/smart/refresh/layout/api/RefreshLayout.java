// Stand-in for SmartRefreshLayout 2 (com.scwang.smart.refresh.layout.api.RefreshLayout): the Maven Central build is made against the old support library.
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
    boolean autoRefresh();

    boolean autoRefreshAnimationOnly();

    RefreshLayout finishRefresh();

    boolean isRefreshing();
}
