// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: written from the app's callers.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tagged events: post(event, tag) reaches every method of a registered object that is marked
 * {@link Subscriber} with that tag and whose one parameter takes the event, on the thread its mode
 * names.
 */
public final class EventBus {

    private static final String TAG = "EventBus";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Adds the object's subscriber methods, its superclasses' included; a second call adds none. */
    public void register(Object subscriber) {
        if (subscriber == null) return;
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.target == subscriber) return;
            }
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("java.")) break;
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber annotation = m.getAnnotation(Subscriber.class);
                    if (annotation == null || m.getParameterTypes().length != 1) continue;
                    m.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, m, annotation.tag(),
                            box(m.getParameterTypes()[0]), annotation.mode()));
                }
            }
        }
    }

    /** Removes all of the object's subscriber methods. */
    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).target == subscriber) subscriptions.remove(i);
            }
        }
    }

    /** Delivers the event to every subscriber method with this tag whose parameter takes it. */
    public void post(Object event, String tag) {
        if (event == null) return;
        List<Subscription> matching = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.eventType.isInstance(event)) matching.add(s);
            }
        }
        for (final Subscription s : matching) {
            deliver(s, event);
        }
    }

    private void deliver(final Subscription s, final Object event) {
        switch (s.mode) {
            case POST:
                invoke(s, event);
                break;
            case ASYNC:
                asyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        invoke(s, event);
                    }
                });
                break;
            case MAIN:
            default:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(s, event);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(s, event);
                        }
                    });
                }
                break;
        }
    }

    private void invoke(Subscription s, Object event) {
        // a subscriber removed while the event was on its way is not called
        synchronized (subscriptions) {
            if (!subscriptions.contains(s)) return;
        }
        try {
            s.method.invoke(s.target, event);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + s.method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // An exception thrown by a subscriber goes back to whoever called post, or to the main
            // or pool thread that ran the subscriber. AndroidEventBus catches such exceptions and
            // prints their stack trace instead.
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> eventType;
        final ThreadMode mode;

        Subscription(Object target, Method method, String tag, Class<?> eventType, ThreadMode mode) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.eventType = eventType;
            this.mode = mode;
        }
    }
}
