// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: written from the app's callers.
package org.simple.eventbus;

/** Where a subscriber method is run. */
public enum ThreadMode {
    /** On the main thread: at once when posted there, else handed to it. */
    MAIN,
    /** On the posting thread, at once. */
    POST,
    /** On a background thread. */
    ASYNC
}
