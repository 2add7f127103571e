/*
 * Empty EventBus marker; on receipt the listener service sweeps the currently active
 * notifications.
 */
package com.alsato.boost.notificationclean.event;

public final class NotificationCleanEnabledEvent
{
}
