/*
 * Empty EventBus marker; on receipt the listener service removes its foreground notification.
 */
package com.alsato.boost.notificationclean.event;

public final class NotificationCleanDisabledEvent
{
}
