package com.calvofen.sdk.push.center.subscription.event;

/**
 * Marks the events the notification center posts for the subscriptions.
 */
public interface BaseNotificationEvent {
}
