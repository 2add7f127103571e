/*
 * Holds one Context in a public, non-final field that callers may read or reassign after
 * construction.
 */
package com.alsato.boost.common.taskresult;

import android.content.Context;

/**
 * Context的对象容器。
 */
public final class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
