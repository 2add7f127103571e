/*
 * Empty EventBus marker that the listener service posts after storing each intercepted
 * notification.
 */
package com.alsato.boost.notificationclean.event;

public final class NotificationInterceptedEvent
{
}
