/*
 * Callback that receives the zero-based position of each notification the clean loop has handled.
 */
package com.alsato.boost.notificationclean.filter;

public interface NotificationProgressCallback {
    public void onProgress(int result);
}
