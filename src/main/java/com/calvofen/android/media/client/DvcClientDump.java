/*
 * Wraps a native handle given to the constructor and passes it to native methods for the size and
 * the buffer; release frees it natively and then sets the field to 0, so later calls pass 0.
 */
package com.calvofen.android.media.client;

import android.support.annotation.Nullable;

import java.nio.ByteBuffer;

public class DvcClientDump {

    private long native_source;

    public DvcClientDump(long description) {
        native_source = description;
    }

    public void release() {
        releaseNative(native_source);
        this.native_source = 0;
    }

    public long size() {
        return sizeNative(native_source);
    }

    public @Nullable ByteBuffer buffer() {
        return pointerToByteBuffer(native_source);
    }

    private native void releaseNative(long source_far);

    private native long sizeNative(long source_far);

    private native @Nullable ByteBuffer pointerToByteBuffer(long source_far);
}
