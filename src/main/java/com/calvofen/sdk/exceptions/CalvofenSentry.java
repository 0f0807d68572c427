/*
 * Forwards exceptions to a reporter created by reflection: the constructor creates the named class
 * with the Context and looks up its onException(Throwable) method once, and each onException call
 * then invokes that method. Both results are cached in fields, so the reflection lookup happens
 * only at construction.
 */
package com.calvofen.sdk.exceptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Optional bridge to com.calvofen.sentry.CalvofenSentry, loaded by reflection. If that class is
 * absent, every report is silently dropped.
 */
public class CalvofenSentry implements ExceptionListener {

    private static final String CLASS = "com.calvofen.sentry.CalvofenSentry";
    private static final String TAG = CalvofenSentry.class.getSimpleName();
    private static final String METHOD = "onException";

    /**
     * Chained from the public constructor; on its own it leaves both fields null.
     */
    private CalvofenSentry() {
    }

    @Nullable
    private Object sentry;

    /**
     * Resolved only when an instance was created; stays null otherwise.
     */
    private Method onException;

    public CalvofenSentry(@NonNull Context context) {
        this();
        this.sentry = getCalvofenSentry(context);
        if (null != sentry)
            onException = getOnException(sentry);
        Log.d(TAG, "CalvofenSentry: sentry := " + sentry);
        Log.d(TAG, "CalvofenSentry: onException := " + onException);
    }

    @Override
    public void onException(@NonNull Throwable e) {
        try {
            if (null != this.sentry && null != onException) {
                // Checked reflection failures, including exceptions thrown inside the reporter and
                // wrapped in InvocationTargetException, are printed, not rethrown.
                onException.invoke(sentry, e);
            }
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    @Nullable
    private Method getOnException(@NonNull Object sentry) {
        try {
            // getDeclaredMethod matches only a method declared on that exact class with a single
            // Throwable parameter, not an inherited one.
            return sentry.getClass().getDeclaredMethod(METHOD, Throwable.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static Object getCalvofenSentry(@NonNull Context context) {
        try {
            // Needs a public constructor that takes exactly a Context; any reflection failure
            // prints a stack trace and gives null.
            return Class.forName(CLASS).getDeclaredConstructor(Context.class).newInstance(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }
}
