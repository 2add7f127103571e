/*
 * Empty EventBus marker; on receipt the listener service reloads its summary and foreground
 * notification.
 */
package com.alsato.boost.notificationclean.event;

public final class NotificationCleanAllCompleteEvent

{
}
