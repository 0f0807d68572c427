/*
 * Wraps a Runnable with a name so that any Exception it throws is logged as a warning under that
 * name and swallowed, never reaching the thread or executor that runs it; Errors are not caught.
 */
package com.zalsalin.voice.devicemanagement.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Objects;

public class Task implements Runnable
{
    private static final String TAG = "Task";

    public static Task create(@NonNull final String name, @NonNull final Runnable runnable)
    {
        return new Task(name, runnable);
    }

    protected final String mName;
    protected final Runnable mRunnable;

    protected Task(@NonNull final String name, @NonNull final Runnable runnable)
    {
        mName = Objects.requireNonNull(name);
        mRunnable = Objects.requireNonNull(runnable);
    }

    @Override
    public void run()
    {
        try
        {
            mRunnable.run();
        }
        catch (Exception e)
        {
            Log.w(TAG, "Task '" + mName + "' caught an exception.", e);
        }
    }
}
