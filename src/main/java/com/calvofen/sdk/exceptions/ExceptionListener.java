/*
 * Callback that receives a non-null throwable to report; CalvofenSentry implements it.
 */
package com.calvofen.sdk.exceptions;

import android.support.annotation.NonNull;

public interface ExceptionListener {
    void onException(@NonNull Throwable e);
}
