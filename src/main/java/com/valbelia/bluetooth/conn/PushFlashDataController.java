/*
 * Sends a stream to the band as a chain of frames. start reports the planned packets and sends the
 * first frame. The write completion of each frame reports progress and calls sendNext again, so
 * only one frame is in flight at a time. finish ends the transfer on end of stream, a failed
 * write, a read error or cancel, and reports the end once, on the main thread or on the
 * connection's handler as callbackOnMain chooses.
 */
package com.valbelia.bluetooth.conn;

import android.support.annotation.NonNull;

import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * One flash data transfer over a BleConnection: the stream is sent as frames of the given type and
 * data type, each carrying its offset (4 bytes, big-endian) and up to the chunk size (CHUNK_SIZE
 * unless given) of bytes. The next
 * frame goes out once the previous one has been written. All work runs on the connection's
 * handler.
 */
public class PushFlashDataController {
    public static final int CHUNK_SIZE = 200;

    private final BleConnection connection;
    private final int type;
    private final int dataType;
    private final InputStream input;
    private final boolean closeInput;
    private final PushFlashDataCallback callback;
    private final boolean callbackOnMain;
    private final long total;
    private final int chunkSize;
    /**
     * Byte position of the next chunk in the stream. It starts at startOffset, grows by each chunk
     * read and is written at the head of every frame.
     */
    private long offset;
    private long packetIndex;
    /**
     * Set once by finish. After that, sendNext sends nothing and any later finish call returns at
     * once.
     */
    private volatile boolean finished;

    PushFlashDataController(BleConnection connection, int type, int dataType, InputStream input, boolean closeInput,
                            long startOffset, long total, int chunkSize, PushFlashDataCallback callback,
                            boolean callbackOnMain) {
        this.connection = connection;
        this.type = type;
        this.dataType = dataType;
        this.input = input;
        this.closeInput = closeInput;
        this.callback = callback;
        this.callbackOnMain = callbackOnMain;
        this.offset = startOffset;
        this.total = total;
        this.chunkSize = chunkSize;
    }

    void start() {
        // Ceiling division of the bytes left to send: total 1000, startOffset 0 and chunkSize 200
        // give 5, while total 1001 gives 6.
        final long packets = (total - offset + chunkSize - 1) / chunkSize;
        report(new Runnable() {
            @Override
            public void run() {
                callback.onPrePush(PushFlashDataController.this, total, packets);
            }
        });
        sendNext();
    }

    private void sendNext() {
        if (finished) {
            return;
        }
        try {
            byte[] buf = new byte[chunkSize];
            // readFully fills the buffer unless the stream ends, so only the last frame can be
            // short. A read of 0 bytes means the stream is used up, and the transfer ends as a
            // success.
            int n = readFully(buf);
            if (n <= 0) {
                finish(null, false);
                return;
            }
            // The offset goes first, most significant byte first; for example, offset 400 is
            // written as 00 00 01 90.
            byte[] payload = new byte[4 + n];
            payload[0] = (byte) (offset >> 24);
            payload[1] = (byte) (offset >> 16);
            payload[2] = (byte) (offset >> 8);
            payload[3] = (byte) offset;
            System.arraycopy(buf, 0, payload, 4, n);
            offset += n;
            packetIndex++;
            final long sent = offset;
            final long index = packetIndex;
            final long count = (total + chunkSize - 1) / chunkSize;
            // The runnable runs once the frame has been written. A false return means the write
            // was not accepted, and the transfer then ends with an error.
            if (!connection.write(new Packet(type, dataType, payload).toBytes(), new Runnable() {
                @Override
                public void run() {
                    report(new Runnable() {
                        @Override
                        public void run() {
                            // the total first, then the bytes sent so far
                            callback.onProgress(PushFlashDataController.this, (int) total, (int) sent, index, count);
                        }
                    });
                    sendNext();
                }
            })) {
                finish(new IOException("device not connected"), false);
            }
        } catch (IOException e) {
            finish(e, false);
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked. It stops at end of stream and
     * returns the count it read, which is short only for the final chunk.
     */
    private int readFully(byte[] buf) throws IOException {
        int n = 0;
        while (n < buf.length) {
            int r = input.read(buf, n, buf.length - n);
            if (r < 0) break;
            n += r;
        }
        return n;
    }

    public void cancel() {
        // Posting runs the cancel on the same handler as the sending, so it cannot land in the
        // middle of sendNext. A frame that was already written still completes, but its sendNext
        // then returns at once.
        connection.post(new Runnable() {
            @Override
            public void run() {
                finish(null, true);
            }
        });
    }

    private void finish(final Throwable error, final boolean cancelled) {
        // The first of success, error or cancel wins, so the callback hears exactly one ending,
        // and the input is closed at that point when closeInput is set.
        if (finished) {
            return;
        }
        finished = true;
        if (closeInput) {
            StreamUtils.closeQuietly(input);
        }
        report(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    callback.onCancelled(PushFlashDataController.this);
                } else if (error != null) {
                    callback.onError(PushFlashDataController.this, error);
                } else {
                    callback.onSuccess(PushFlashDataController.this);
                }
            }
        });
    }

    private void report(Runnable r) {
        // With no callback, nothing is reported, but frames are still sent.
        if (callback == null) {
            return;
        }
        if (callbackOnMain) {
            connection.postToMain(r);
        } else {
            connection.post(r);
        }
    }

    @Override
    public String toString() {
        return "PushFlashDataController{type=" + type + ", dataType=" + dataType + ", " + offset + "/" + total + "}";
    }
}
