/*
 * Sends a custom watch face ("clock dial"), a background image, or a dial whose own background and
 * preview images are replaced by given bitmaps to a connected BLE device, one push at a time.
 * startPush moves onto the worker looper. There the dial is validated or downloaded into a cache
 * file on a background executor. A chain of device requests follows: status, room ids, free space,
 * optional deletions, a push request, the flash transfer and an optional switch. Every step
 * carries the same ClockDialPushController and first checks that it is still the active push, so
 * late results are dropped. Events reach the caller's callback as runnables posted to the main or
 * the worker looper.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvelio.fundo.ApiRequestSigner;
import com.obvelio.fundo.FundoRequests;
import com.obvelio.fundo.PacketCallback;
import com.obvelio.fundo.bean.clockdial.BackgroundCompatInfo;
import com.obvelio.fundo.bean.clockdial.ClockDialCompatInfo;
import com.obvelio.fundo.bean.clockdial.ClockDialStatus;
import com.obvelio.fundo.bean.clockdial.DialIdList;
import com.obvelio.utils.BackgroundExecutor;
import com.valbelia.bluetooth.MainHandler;
import com.valbelia.bluetooth.ResourceTooLargeException;
import com.valbelia.bluetooth.SafeHandler;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Checksum;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.StreamCopier;
import com.valbelia.bluetooth.utils.StreamUtils;
import com.valbelia.bluetooth.utils.Utils;
import com.valbelia.bluetooth.utils.bytes.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

public class ClockDialPusher {
    /**
     * Gates only the debug log in cancel; every other log call in the class ignores it.
     */
    private static final boolean LOG_ENABLED = true;
    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "a";

    /**
     * Handler for callback delivery when the controller asked for the main thread; it is built
     * with this pusher as its owner argument.
     */
    private final SafeHandler<ClockDialPusher> mainHandler = new MainHandler<>(this);
    private final BleConnection connection;
    /**
     * Handler on the looper given to the constructor. Results computed on the background executor
     * come back through it, so controller checks and step hand-offs happen on this one looper.
     */
    private final SafeHandler workerHandler;
    /**
     * The single push in progress, or null when idle. Only dispatchPush sets it, and only while it
     * is null. notifySuccess, notifyCancelled and notifyError clear it. isCurrent compares against
     * it so that continuations of an ended push stop.
     */
    private ClockDialPushController activeController;

    /**
     * The connection supplies both the cache directory for dial files and the transport for every
     * device request and flash transfer.
     */
    ClockDialPusher(BleConnection conn, Looper workerLooper) {
        connection = conn;
        workerHandler = new SafeHandler<>(workerLooper, this);
    }

    /**
     * Returns the controller at once and does all checking on the worker looper, so a busy pusher
     * or bad input arrives as the callback's onError rather than as a thrown exception. dialId is
     * used only when dialData is null; the dial is then downloaded with sigKey and sigToken.
     * cbOnMain picks main-looper or worker-looper delivery for every callback of this push.
     */
    ClockDialPushController startPush(@Nullable final Integer dialId, @Nullable final InputStream dialData, final boolean
            closeDialDataAfterComplete, @Nullable final Bitmap background, @Nullable final Bitmap preview, final
                                      boolean switchTo
            , final boolean deleteBackgroundWhenComplete, ClockDialPushCallback callback, boolean cbOnMain,
                                      final String sigKey
            , final String sigToken) throws IllegalStateException {
        final ClockDialPushController cont = new ClockDialPushController(this, callback, cbOnMain);
        // If startPush is itself called on the worker looper this runs inline, but callbacks are
        // still posted, so none of them runs before startPush has returned the controller.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                dispatchPush(cont, dialId, dialData, closeDialDataAfterComplete, switchTo,
                        deleteBackgroundWhenComplete, background, preview, sigKey, sigToken);
            }
        });
        return cont;
    }

    private void dispatchPush(@NonNull final ClockDialPushController cont, final Integer dialId, final InputStream
            dialData, final boolean closeDialDataAfterComplete, final boolean switchTo, final boolean
                                      deleteBackgroundWhenComplete, final Bitmap background, final Bitmap preview,
                              final String
                                      sigKey, final String sigToken) {
        // Only one push may be active; the first caller claims the pusher and keeps it until a
        // terminal notifier clears activeController.
        if (activeController == null) {
            activeController = cont;
        } else {
            // The busy case cannot go through notifyError, because that method only delivers to
            // the active controller and cont is not it; so the error is posted here directly to
            // the queue the caller chose.
            final Throwable busyEx = new IllegalStateException("already an other ClockDialPush task, please wait complete or " +
                    "cancel it.");
            Log.w(TAG, "onError: " + Utils.throwableToString(busyEx));
            cont.release();
            if (cont.callback != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onError(cont, busyEx);
                    }
                };
                if (cont.notifyOnMain) {
                    postToMainQueue(r);
                } else {
                    postToWorker(r);
                }
            }
            // No later step will ever see this stream, so a rejected call that was asked to close
            // its stream closes it here.
            if (dialData != null && closeDialDataAfterComplete) {
                try {
                    dialData.close();
                } catch (Throwable ignored) {
                }
            }
            return;
        }

        // notifyValidating posts its event, and every later event of this push is posted to the
        // same queue afterwards, so the caller sees onValidating first.
        notifyValidating(cont);

        // Given data wins over a dial id: the id is downloaded only when no stream was passed.
        // Example: dialId 12 together with a non-null stream pushes the stream and ignores 12.
        if (dialId != null && dialData == null) {
            downloadAndPushDial(cont, dialId, switchTo,
                    deleteBackgroundWhenComplete, background, preview, sigKey, sigToken);
        } else {
            dispatchStreamPush(cont, dialData, closeDialDataAfterComplete, switchTo,
                    deleteBackgroundWhenComplete, background, preview);
        }
    }

    /**
     * The dial's images are replaced only when dial, background and preview are all present.
     * Otherwise the dial is pushed unchanged, or else the background alone. So a dial with a
     * background but no preview drops the background, and a background with no dial ignores the
     * preview.
     */
    private void dispatchStreamPush(final @NonNull ClockDialPushController cont, final @Nullable InputStream
            dialSrc, final boolean closeDialSrcWhenComplete, final boolean switchTo, final boolean
                                            deleteBackground, final @Nullable Bitmap background, final @Nullable
                                            Bitmap preview) {
        if (dialSrc == null || background == null || preview == null) {
            if (dialSrc != null) {
                saveAndValidateDial(cont, dialSrc, closeDialSrcWhenComplete, switchTo, deleteBackground);
            } else if (background != null) {
                pushBackground(cont, background);
            } else {
                notifyError(cont, new IllegalArgumentException("no dial or background"));
            }
        } else {
            pushDialWithBackground(cont, dialSrc, closeDialSrcWhenComplete, background, preview, switchTo,
                    deleteBackground);
        }
    }

    /**
     * Downloads the whole dial into memory on the background executor, then returns to the worker
     * looper to continue with a stream that is marked for closing. Both the success and the
     * failure branch first check that cont is still current, so a push cancelled during the
     * download neither continues nor reports.
     */
    private void downloadAndPushDial(@NonNull final ClockDialPushController cont, @NonNull final Integer dialId,
                                     final boolean switchTo, final boolean deleteBackground, final Bitmap background,
                                     final Bitmap preview,
                                     final String sigKey, final String sigToken) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "pushDialDownload: download dial " + dialId);
                    // The URL is built from the given key, token and dial id with a fixed type
                    // string; an exception here or during the download lands in the catch below.
                    String url = ApiRequestSigner.getInstance(connection.getContext())
                            .buildSignedUrlWithKey(sigKey, sigToken, dialId, "dial");

                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    StreamCopier.download(url, outputStream, true);

                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // A download that finishes after a cancel or error is dropped here,
                            // and isCurrent releases the stale controller.
                            if (!isCurrent(cont)) {
                                return;
                            }
                            dispatchStreamPush(cont, new ByteArrayInputStream(outputStream.toByteArray()), true,
                                    switchTo, deleteBackground, background, preview);
                        }
                    });
                } catch (final Throwable ex) {
                    // The failure is handed to the worker looper too, so notifyError and the
                    // activeController check always run there.
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.v(TAG, "pushDialDownload: exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, ex);
                        }
                    });
                }
            }
        });
    }

    private void pushDialWithBackground(@NonNull final ClockDialPushController cont, final InputStream dialSrc, final
    boolean closeDialSrcWhenComplete, @NonNull final Bitmap background, @NonNull final Bitmap preview, final boolean
                                                switchTo, final boolean deleteBackground) {
        // Runs on the worker looper once the dial file is saved and its checksum matched. It
        // rewrites the background and preview images inside that file in place, and only then
        // starts the device sequence.
        saveAndValidateDial(cont, dialSrc, closeDialSrcWhenComplete, new DialDataCallback() {
            @Override
            public void onDialDataReady(@NonNull final ClockDialPushController cont, DialHeader header, byte[]
                    dialFeatures) {
                // Bit 0 of the first feature byte opts out of the circular preview. Example: no
                // features, or a first byte of 0x02, gives needCircle true; 0x01 or 0x03 gives
                // false.
                final boolean needCircle = !(dialFeatures != null && dialFeatures.length > 0 && (dialFeatures[0] & 1)
                        != 0);

                // 准备背景数据
                final DialItemInfo backgroundItemInfo;
                final byte[] backgroundData;
                try {
                    // Item records are found through the header offsets, and each record's width
                    // and height set the size the new bitmap is scaled to before it is encoded in
                    // the dial's own format.
                    backgroundItemInfo = readItemInfo(cont.dialFile, header.backgroundOffset);
                    Log.v(TAG, "pushDialWithBackground: backgroundItemInfo: WxH=" + backgroundItemInfo.width + "x" +
                            backgroundItemInfo.height + ", size=" + backgroundItemInfo.dataSize);
                    backgroundData = encodeBitmap(background, backgroundItemInfo.width, backgroundItemInfo.height, header
                            .encodeFormat);
                    // The encoded bytes are written from the item's dataOffset, where readItemInfo
                    // found the 8-byte width, height and size prefix, so they may take dataSize
                    // plus those 8 bytes. Example: dataSize 1000 accepts 1008 encoded bytes and
                    // rejects 1009. The file is not touched yet at this point, so a rejection
                    // leaves it as saved.
                    if (backgroundData.length - 8 > backgroundItemInfo.dataSize) {
                        runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                Log.w(TAG, "pushDialWithBackground: background data too large");
                                notifyError(cont, new ResourceTooLargeException("background data too large"));
                            }
                        });
                        return;
                    }
                } catch (final Throwable ex) {
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.w(TAG, "pushDialWithBackground: preparing background exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, new Exception("prepare background fail", ex));
                        }
                    });
                    return;
                }

                // 准备预览数据
                final DialItemInfo previewItemInfo;
                final byte[] previewData;
                try {
                    previewItemInfo = readItemInfo(cont.dialFile, header.previewOffset);
                    Log.v(TAG, "pushDialWithBackground: previewItemInfo: WxH=" + previewItemInfo.width + "x" +
                            previewItemInfo.height + ", size=" + previewItemInfo.dataSize);
                    // The preview image is the new background with the preview bitmap drawn over
                    // it at the background's size, so transparent preview pixels show the new
                    // background. This combined image is cropped to a circle unless the feature
                    // bit opted out.
                    Bitmap b = overlayBitmap(background, preview);
                    if (needCircle) {
                        b = toCircle(b);
                    }
                    // The preview goes through the same scale-and-encode path as the background,
                    // with the preview record's size; the same 8-byte allowance check follows.
                    previewData = encodeBitmap(b, previewItemInfo.width, previewItemInfo.height, header.encodeFormat);
                    if (previewData.length - 8 > previewItemInfo.dataSize) {
                        runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                Log.w(TAG, "pushDialWithBackground: preview data too large");
                                notifyError(cont, new ResourceTooLargeException("preview data too large"));
                            }
                        });
                        return;
                    }
                } catch (final Throwable ex) {
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.w(TAG, "pushDialWithBackground: preparing preview exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, new Exception("prepare preview fail", ex));
                        }
                    });
                    return;
                }

                // 直接修改背景和预览文件
                RandomAccessFile outputFile = null;
                try {
                    // Mode "rwd" makes each content write reach storage synchronously. Both images
                    // are written before the checksum is rebuilt, because the checksum covers
                    // them.
                    outputFile = new RandomAccessFile(cont.dialFile, "rwd");
                    outputFile.seek(backgroundItemInfo.dataOffset);
                    outputFile.write(backgroundData);
                    outputFile.seek(previewItemInfo.dataOffset);
                    outputFile.write(previewData);

                    // 重新计算CRC
                    outputFile.seek(4);
                    Checksum crc = new Checksum();
                    byte[] tmp = new byte[8192];
                    int n;
                    while ((n = outputFile.read(tmp)) > 0) {
                        crc.update(tmp, 0, n);
                    }
                    // The read buffer is reused: its first 4 bytes receive the checksum, and only
                    // those 4 bytes are written at offset 0.
                    ByteUtils.putUInt32(tmp, crc.getValue());
                    outputFile.seek(0);
                    outputFile.write(tmp, 0, 4);

                    // Closing explicitly lets a close failure reach the catch and report an error;
                    // nulling the reference keeps finally from closing a second time.
                    outputFile.close();
                    outputFile = null;
                } catch (final Throwable ex) {
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.w(TAG, "pushDialWithBackground: preparing dial file exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, new Exception("prepare dial file fail", ex));
                        }
                    });
                    return;
                } finally {
                    StreamUtils.closeQuietly(outputFile);
                }

                // The header's dial id is used as parsed; replacing the images does not change it.
                pushDialPreparing(cont, header.dialId, dialFeatures, switchTo, deleteBackground);
            }
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bg. bg fills the whole area, and fg is drawn on
     * top after scaleBitmap fits it to the same size. Example: a 240x240 bg with a 300x200 fg
     * gives a 240x240 result in which fg is center-cropped and scaled to cover it.
     */
    public Bitmap overlayBitmap(Bitmap bg, Bitmap fg) {
        Bitmap b = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawBitmap(bg, null, new Rect(0, 0, b.getWidth(), b.getHeight()), null);
        fg = scaleBitmap(fg, b.getWidth(), b.getHeight());
        c.drawBitmap(fg, null, new Rect(0, 0, b.getWidth(), b.getHeight()), null);
        return b;
    }

    /**
     * Returns the same instance when the size already matches. Otherwise
     * ThumbnailUtils.extractThumbnail builds a bitmap of exactly newW by newH by scaling and
     * center-cropping, not by stretching.
     */
    public Bitmap scaleBitmap(Bitmap b, int newW, int newH) {
        if (b.getWidth() != newW || b.getHeight() != newH) {
            b = ThumbnailUtils.extractThumbnail(b, newW, newH);
        }
        return b;
    }

    /**
     * Draws an opaque circle on a transparent canvas, then draws the source through SRC_IN, so
     * only source pixels inside the circle survive, in their own colors. The radius is half the
     * width. Example: a 240x280 source gives a circle centered at (120, 140) with radius 120, and
     * the top and bottom 20 rows end up transparent.
     */
    public Bitmap toCircle(Bitmap bg) {
        Bitmap b = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);    //创建一个新的和SRC长度宽度一致的位图
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setAntiAlias(true);//抗锯齿
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bg.getWidth() / 2f, bg.getHeight() / 2f, bg.getWidth() / 2f, paint);//绘制圆形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bg, rect, rect, paint);//绘制图片
        return b;
    }


    /**
     * A dial pushed as it is: once validated, the device-side sequence starts with the header's
     * dial id.
     */
    private void saveAndValidateDial(@NonNull final ClockDialPushController cont, final InputStream dialSrc, final
    boolean closeDialSrcWhenComplete, final boolean switchTo, final boolean deleteBackground) {
        // This path makes no edits to the cache file, so the device receives the source bytes up
        // to the header's data size exactly as they came.
        saveAndValidateDial(cont, dialSrc, closeDialSrcWhenComplete, new DialDataCallback() {
            @Override
            public void onDialDataReady(@NonNull ClockDialPushController cont, DialHeader header, byte[]
                    dialFeatures) {
                pushDialPreparing(cont, header.dialId, dialFeatures, switchTo, deleteBackground);
            }
        });
    }

    /**
     * Copies the source into a new cache file on the background executor while checking its header
     * and checksum. It then hands the header and any trailing feature bytes to onDataCallback on
     * the worker looper. The file keeps at most header.dataSize bytes; bytes past that are not
     * written but gathered as features. Each failure becomes an error posted to the worker.
     */
    private void saveAndValidateDial(@NonNull final ClockDialPushController cont, final InputStream dialSrc, final
    boolean closeDialSrcWhenComplete, final DialDataCallback onDataCallback) {
        // The cache directory is read on the calling worker thread, before the executor task
        // starts.
        final File dir = connection.getContext().getCacheDir();

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                try {
                    // The file is stored on cont before anything is written, because every later
                    // step, including the flash transfer, reads it from there. The name joins the
                    // controller's string form and the current time.
                    cont.dialFile = new File(dir, "flashData" + String.valueOf(cont) + System.currentTimeMillis());
                    outputStream = new FileOutputStream(cont.dialFile);
                    // do/while(false) lets each rejection break straight out to the finally
                    // cleanup.
                    do {
                        // 读取头部校验
                        byte[] buf = new byte[8192];
                        int len, sz = 64;
                        // The header must come back from one read of 64 bytes and carry the fixed
                        // magic value at offset 4; otherwise the dial is rejected. Because ||
                        // short-circuits, the magic is read only when all 64 bytes arrived.
                        if ((len = dialSrc.read(buf, 0, sz)) < sz || ByteUtils.getInt32At(buf, 4) != -469960084) {
                            final int length = len;
                            runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCurrent(cont)) {
                                        return;
                                    }
                                    // The log separates short data from bad magic; the caller gets
                                    // the same InvalidObjectException either way.
                                    Log.v(TAG, length < 64 ? "clock dial data too short" : "invalid" +
                                            " clock dial magic");
                                    notifyError(cont, new InvalidObjectException("invalid clock dial"));
                                }
                            });
                            break;
                        }

                        // The parsed header is final so the posted callback can carry it to the
                        // worker looper.
                        final DialHeader header = new DialHeader();
                        header.crc = ByteUtils.getInt32(buf);
                        header.magic = ByteUtils.getInt32At(buf, 4);
                        header.dataSize = ByteUtils.getUInt32At(buf, 8);
                        header.reserved12 = ByteUtils.getUInt16At(buf, 12);
                        header.reserved14 = ByteUtils.getUInt16At(buf, 14);
                        header.previewOffset = ByteUtils.getUInt32At(buf, 16);
                        header.backgroundOffset = ByteUtils.getUInt32At(buf, 20);
                        header.reserved24 = ByteUtils.getUInt32At(buf, 24);
                        header.reserved28 = ByteUtils.getUInt32At(buf, 28);
                        header.reserved32 = ByteUtils.getUInt16At(buf, 32);
                        header.reserved34 = ByteUtils.getUInt16At(buf, 34);
                        header.reserved36 = ByteUtils.getUInt16At(buf, 36);
                        header.reserved38 = ByteUtils.getUInt16At(buf, 38);
                        header.dialId = ByteUtils.getInt32At(buf, 40);
                        // Byte 44 is skipped. The encode format is byte 45 read as unsigned, and
                        // it later selects how replacement images are encoded.
                        header.encodeFormat = buf[45] & 0xff;

                        // 写入其余数据
                        int totalLength = len;
                        // The running checksum starts with header bytes 4 to 63, leaving out the
                        // stored checksum itself, and grows with every data byte written below.
                        Checksum crc = new Checksum(buf, 4, totalLength - 4);
                        outputStream.write(buf, 0, totalLength);
                        int written = totalLength;
                        // The loop keeps reading until the source ends or header.dataSize is
                        // reached.
                        while ((len = dialSrc.read(buf)) > 0) {
                            // Each read is trimmed to what is left of header.dataSize, counted
                            // from the start of the file, header included. Example: dataSize 10000
                            // with 8192-byte reads gives 64 + 8192 = 8256. The next read of 8192
                            // is trimmed to 1744, the total is 10000, and the loop stops with 6448
                            // untaken bytes in buf.
                            final int available = (int) Math.min(header.dataSize - totalLength, len);
                            // When a read arrives after exactly dataSize bytes were already taken,
                            // nothing of it is written; written becomes 0, so the whole read
                            // counts toward the features.
                            if (available <= 0) {
                                written = 0;
                                break;
                            }

                            written = available;
                            totalLength += written;
                            outputStream.write(buf, 0, written);
                            crc.update(buf, 0, written);

                            // A trimmed read means dataSize was reached; the untaken tail of buf
                            // stays there for the feature step.
                            if (written != len) {
                                break;
                            }
                        }

                        // 校验CRC
                        if (header.crc == crc.getValue()) {
                            // 校验特征数据
                            ByteArrayOutputStream cutOutputStream = new ByteArrayOutputStream();
                            // Features are the bytes after dataSize: the untaken tail of the last
                            // read plus one more read, so at most 16384 bytes are gathered before
                            // the size check. If the source ended before dataSize, len is not
                            // positive here and no features are gathered.
                            if (len > 0) {
                                if (written != len) {
                                    cutOutputStream.write(buf, written, len - written);
                                }
                                if ((len = dialSrc.read(buf)) > 0) {
                                    cutOutputStream.write(buf, 0, len);
                                }
                            }
                            // More than 200 feature bytes rejects the dial. An empty tail becomes
                            // null, which pushDialWithBackground reads as "crop the preview to a
                            // circle".
                            if (cutOutputStream.size() > 200) {
                                runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isCurrent(cont)) {
                                            return;
                                        }
                                        Log.v(TAG, "features too long");
                                        notifyError(cont, new InvalidObjectException("invalid clock dial"));
                                    }
                                });
                                break;
                            }
                            // null rather than an empty array, so the push request receives no
                            // feature bytes when the file had none.
                            final byte[] dialFeatures = cutOutputStream.size() > 0 ? cutOutputStream.toByteArray() :
                                    null;
                            // The callback is posted to the worker looper and skipped if cont
                            // stopped being current meanwhile, so a DialDataCallback always runs
                            // on the worker and only for the active push.
                            if (onDataCallback != null) {
                                runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isCurrent(cont)) {
                                            return;
                                        }
                                        onDataCallback.onDialDataReady(cont, header, dialFeatures);
                                    }
                                });
                            }
                        } else {
                            // A checksum mismatch, including one caused by a source that ended
                            // before dataSize, is reported as the same invalid-dial error as a bad
                            // header.
                            runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCurrent(cont)) {
                                        return;
                                    }
                                    Log.v(TAG, "clock dial crc error");
                                    notifyError(cont, new InvalidObjectException("invalid clock dial"));
                                }
                            });
                            break;
                        }
                    } while (false);
                } catch (final Throwable ex) {
                    // I/O errors from reading the source or writing the cache file arrive here,
                    // wrapped as a validation failure with the cause attached.
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.w(TAG, "pushDial: validating dial exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, new Exception("validate dial fail", ex));
                        }
                    });
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ex) {
                            // ignored
                        }
                    }
                    // When asked, the source is closed on every path: after success, after a
                    // rejection and after an exception.
                    if (closeDialSrcWhenComplete) {
                        try {
                            dialSrc.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the 64-byte item record at offset, follows its dataOffset (bytes 12 to 15) and reads
     * the 8-byte width, height and size prefix found there. Both offsets are absolute positions in
     * the file. A record or prefix cut short by the end of the file throws InvalidObjectException,
     * and the file is closed on every path.
     */
    private DialItemInfo readItemInfo(File file, long offset) throws IOException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            // Setting the channel position also moves this stream's read position, so the
            // following read starts at offset.
            input.getChannel().position(offset);
            byte[] tmp = new byte[64];
            if (input.read(tmp) < tmp.length) {
                throw new InvalidObjectException("invalid clock dial");
            }
            final DialItemInfo itemInfo = new DialItemInfo();
            itemInfo.reserved0 = ByteUtils.getUInt16(tmp);
            itemInfo.reserved2 = ByteUtils.getUInt16At(tmp, 2);
            itemInfo.reserved4 = ByteUtils.getUInt16At(tmp, 4);
            itemInfo.reserved6 = ByteUtils.getUInt16At(tmp, 6);
            itemInfo.reserved8 = ByteUtils.getUInt16At(tmp, 8);
            itemInfo.reserved10 = ByteUtils.getUInt16At(tmp, 10);
            itemInfo.dataOffset = ByteUtils.getUInt32At(tmp, 12);
            itemInfo.reserved16 = ByteUtils.getUInt32At(tmp, 16);
            itemInfo.reserved20 = ByteUtils.getUInt32At(tmp, 20);
            itemInfo.reserved24 = ByteUtils.getUInt16At(tmp, 24);

            // 读取数据区的宽、高和大小
            input.getChannel().position(itemInfo.dataOffset);
            // Only 8 bytes are reread into the same buffer, so any record bytes after index 7 that
            // remain in it are not used.
            if (input.read(tmp, 0, 8) < 8) {
                throw new InvalidObjectException("invalid clock dial");
            }

            itemInfo.width = ByteUtils.getUInt16(tmp);
            itemInfo.height = ByteUtils.getUInt16At(tmp, 2);
            itemInfo.dataSize = ByteUtils.getUInt32At(tmp, 4);

            return itemInfo;
        } finally {
            StreamUtils.closeQuietly(input);
        }
    }

    /**
     * Scales with scaleBitmap, so the bitmap is center-cropped to w by h, then encodes it in the
     * format selected by the header value; every error propagates to the caller.
     */
    private byte[] encodeBitmap(Bitmap b, int w, int h, int encodeFormat) throws Throwable {
        b = scaleBitmap(b, w, h);
        final EncodeFormat format = EncodeFormat.fromValue(encodeFormat);
        final BitmapEncoder encoder = new BitmapEncoder(b, true, 0);
        return encoder.encode(format);
    }

    /**
     * Entry of the device sequence for dial pushes. onPreparing is reported once here, because
     * retries re-enter at pushDialGetStatus. The sequence starts with no earlier storage refusal,
     * so the first space check trusts the device's free-space figure.
     */
    private void pushDialPreparing(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground) {
        if (!isCurrent(cont)) {
            return;
        }

        Log.i(TAG, "pushDial: pushDialPreparing: dialId=" + dialId + " dialSize=" + cont.dialFile.length());
        notifyPreparing(cont);
        pushDialGetStatus(cont, dialId, dialFeatures, switchTo, deleteBackground, null);
    }

    /**
     * First device step, and the step every retry returns to. requirePushDialThrowable carries a
     * storage refusal from an earlier push request; while it is non-null the space check treats
     * space as too small and tries to delete a dial instead. A null status or dialSupported false
     * ends the push.
     */
    private void pushDialGetStatus(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final Throwable
                                           requirePushDialThrowable) {
        if (!isCurrent(cont)) {
            return;
        }

        Log.i(TAG, "pushDial: pushDialPreparingGetStatus: dialId=" + dialId + " dialSize=" + cont.dialFile.length() + ", " +
                "requirePushDialThrowable=" + requirePushDialThrowable);
        // Like every request in this class, this one asks for its callbacks not to be delivered on
        // the main thread. The response-less onSuccess is treated as an unsupported device.
        FundoRequests.with(this).customClockDialGetStatus().on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<ClockDialStatus>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                    RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable ClockDialStatus response) {
                Log.i(TAG, "pushDial: pushDialPreparingGetStatus: customClockDialGetStatus: " + response);
                // A missing status body ends the push rather than retrying.
                if (response == null) {
                    Log.w(TAG, "pushDial: pushDialPreparingGetStatus: customClockDialGetStatus: device invalid " +
                            "response");
                    notifyError(cont, new Exception("invalid response from device"));
                } else if (!response.dialSupported) {
                    Log.i(TAG, "pushDial: pushDialPreparingGetStatus: customClockDialGetStatus: device response " +
                            "unsupported");
                    notifyError(cont, new UnsupportedOperationException("device response unsupported"));
                } else {
                    pushDialGetDialIdList(cont, dialId, dialFeatures, switchTo, deleteBackground,
                            requirePushDialThrowable, response);
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: pushDialPreparingGetStatus: customClockDialGetStatus: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: pushDialPreparingGetStatus: customClockDialGetStatus: onFailure: " + Utils.throwableToString
                        (ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Fetches the device's room and preset dial id lists and passes them on to the space check
     * together with the status.
     */
    private void pushDialGetDialIdList(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final Throwable
                                               requirePushDialThrowable, final ClockDialStatus currentStatus) {
        if (!isCurrent(cont)) {
            return;
        }

        FundoRequests.with(this).customClockDialGetDialIdList().on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<DialIdList>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                    RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable DialIdList dialIds) {
                Log.i(TAG, "pushDial: pushDialPreparingGetDialIdList: customClockDialGetDialIdList: " + dialIds);
                // A missing list ends the push; the check that follows relies on roomDialIds and
                // presetDialIds being present.
                if (dialIds == null) {
                    Log.w(TAG, "pushDial: pushDialPreparingGetDialIdList: customClockDialGetDialIdList: device " +
                            "invalid response");
                    notifyError(cont, new Exception("invalid response from device"));
                } else {
                    pushDialCheckSpace(cont, dialId, dialFeatures, switchTo, deleteBackground,
                            requirePushDialThrowable, currentStatus, dialIds);
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: pushDialPreparingGetDialIdList: customClockDialGetDialIdList: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: pushDialPreparingGetDialIdList: customClockDialGetDialIdList: onFailure: " +
                        Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Requires at least two rooms, because chooseRoomAndPush always reads indexes 0 and 1. It then
     * fetches the compatibility info that carries the device's free space.
     */
    private void pushDialCheckSpace(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final Throwable
                                            requirePushDialThrowable, final ClockDialStatus currentStatus, final DialIdList
                                            dialIds) {
        if (!isCurrent(cont)) {
            return;
        }

        Log.d(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: current dialId=" + currentStatus.currentDialId
                + " push dialId=" + dialId);
        Log.d(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: dialIdList: " + dialIds);
        // Too few rooms ends the push before any dial is deleted or written.
        if (dialIds == null || dialIds.roomDialIds.length < 2) {
            Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: dial room not enough");
            notifyError(cont, new Exception("dial room not enough"));
            return;
        }

        FundoRequests.with(this).customClockDialGetCompatInfo().on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<ClockDialCompatInfo>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                    RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable ClockDialCompatInfo compatInfo) {
                Log.i(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: " +
                        compatInfo);
                if (compatInfo == null) {
                    Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: " +
                            "customClockDialGetCompatInfo: device invalid response");
                    notifyError(cont, new Exception("invalid response from device"));
                } else {
                    pushDialCompatChecked(cont, dialId, dialFeatures, switchTo, deleteBackground,
                            requirePushDialThrowable, currentStatus, dialIds, compatInfo);
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: " +
                        "onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: " +
                        "onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    private void pushDialCompatChecked(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final Throwable
                                               requirePushDialThrowable, final ClockDialStatus currentStatus, final DialIdList
                                               dialIds, final ClockDialCompatInfo compatInfo) {
        // Space counts as enough only when the device's free space covers the whole cache file and
        // no earlier push request was refused for storage. Example: freeSpace 300000 with a
        // 250000-byte file goes straight to the room choice, unless a refusal is being carried.
        boolean enoughSpace = compatInfo.freeSpace >= cont.dialFile.length() && requirePushDialThrowable == null;
        if (enoughSpace) {
            chooseRoomAndPush(cont, dialId, dialFeatures, switchTo, deleteBackground, currentStatus, dialIds);
            return;
        }
        // The two log lines only say why the fast path was skipped; both cases go on to look for a
        // dial that can be deleted.
        if (requirePushDialThrowable != null) {
            Log.i(TAG, "pushDial: pushDialPreparingCheckSpace: requirePushDial not enough storage space");
        } else if (compatInfo.freeSpace < cont.dialFile.length()) {
            Log.i(TAG, "pushDial: pushDialPreparingCheckSpace: device free space less than dial");
        }

        // withoutChangeDial becomes true when at least one room holds a dial, that is, a non-zero
        // id, so something exists that could be deleted to make room.
        boolean withoutChangeDial = false;
        for (int val : dialIds.roomDialIds) {
            if (val != 0) {
                withoutChangeDial = true;
                break;
            }
        }
        // With every room empty nothing can be freed; an earlier refusal from the device is
        // reported in preference to the generic storage error.
        if (!withoutChangeDial) {
            Log.w(TAG, "pushDial: pushDialPreparingCheckSpace: device space too small");
            if (requirePushDialThrowable != null) {
                notifyError(cont, requirePushDialThrowable);
            } else {
                notifyError(cont, new IOException("device not enough storage space"));
            }
            return;
        }

        // 看能不能删除表盘
        pushDialFreeSpace(cont, dialId, dialFeatures, switchTo, deleteBackground, requirePushDialThrowable,
                currentStatus, dialIds);
    }

    /**
     * Picks a dial to delete: the first occupied room that is not the current dial; or, if the
     * only dial found is the current one, that dial after switching the watch to the first preset.
     * Example: rooms [5, 7] with current 5 delete 7; rooms [5, 0] with current 5 switch to the
     * preset, then delete 5.
     */
    private void pushDialFreeSpace(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final Throwable
                                           requirePushDialThrowable, final ClockDialStatus currentStatus, final DialIdList
                                           dialIds) {
        int firstCustomDialId = 0, customDialId = 0;
        for (int val : dialIds.roomDialIds) {
            if (val == 0) {
                continue;
            }
            if (firstCustomDialId == 0) {
                firstCustomDialId = val;
            }
            if (currentStatus.currentDialId != val) {
                customDialId = val;
                break;
            }
        }
        if (firstCustomDialId == 0) {
            Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: device space too small");
            notifyError(cont, new IOException("device not enough storage space"));
            return;
        }
        // The current dial cannot simply be deleted while shown, so the watch is first switched to
        // presetDialIds[0] and the first found dial is deleted afterwards.
        if (customDialId == 0) {
            // 只找到当前使用的表盘, 需要切换一下预设表盘, 以释放出原有表盘的空间
            final int deleteDialId = firstCustomDialId;
            // A switch status other than 1 is only logged, and the deletion is tried anyway; only
            // a null status, an unsupported reply or an error ends the push here.
            FundoRequests.with(this).customClockDialSwitchTo(dialIds.presetDialIds[0]).on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
                @Override
                public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                                  @NonNull RequestInfo request, @NonNull List<Packet> sentPackets,
                                                  @Nullable Integer status) {
                    Log.i(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialSwitchTo preset[0]=" + dialIds.presetDialIds[0] + ": " + status);
                    if (status == null) {
                        notifyError(cont, new Exception("invalid response from device"));
                    } else {
                        if (status.intValue() != 1) {
                            Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialSwitchTo preset[0]=" + dialIds.presetDialIds[0] + ": fail, try delete force");
                        }
                        pushDialThenDelete(cont, dialId, dialFeatures, switchTo, deleteBackground, requirePushDialThrowable,
                                deleteDialId);
                    }
                }

                @Override
                public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                      @NonNull RequestInfo request, @NonNull List<Packet> sentPackets) {
                    Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialSwitchTo preset[0]=" + dialIds.presetDialIds[0] + ": onUnsupported");
                    notifyError(cont, new UnsupportedOperationException("this device unsupported"));
                }

                @Override
                public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn,
                                    @NonNull RequestInfo request, @NonNull Throwable ex) {
                    Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialSwitchTo preset[0]=" + dialIds.presetDialIds[0] + ": onFailure: " + Utils.throwableToString(ex));
                    notifyError(cont, ex);
                }
            });
            return;
        }
        pushDialThenDelete(cont, dialId, dialFeatures, switchTo, deleteBackground, requirePushDialThrowable,
                customDialId);
    }

    /**
     * Deletes one dial. On status 1 the whole check restarts from the status query with the
     * refusal cleared, so free space, room ids and the room choice are all read again. Any other
     * status ends the push, with the earlier refusal as the error when one was carried.
     */
    private void pushDialThenDelete(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final Throwable
                                            requirePushDialThrowable, final int deleteDialId) {
        FundoRequests.with(this).customClockDialDeleteDial(deleteDialId).on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                    RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable Integer status) {
                Log.i(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialDeleteDial(" + deleteDialId
                        + "): " + status);
                // A null status ends the push; the deletion outcome is not known.
                if (status == null) {
                    notifyError(cont, new Exception("invalid response from device"));
                } else if (status.intValue() == 1) {
                    pushDialGetStatus(cont, dialId, dialFeatures, switchTo, deleteBackground, null);
                } else if (requirePushDialThrowable != null) {
                    notifyError(cont, requirePushDialThrowable);
                } else {
                    notifyError(cont, new IOException("device not enough storage space"));
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialDeleteDial(" + deleteDialId
                        + "): onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: pushDialPreparingCheckSpaceDelete: customClockDialDeleteDial(" + deleteDialId
                        + "): onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Picks room 1 when room 0 holds a dial and either room 1 is empty or room 0 holds the current
     * dial, and room 0 otherwise. Example: [0, 9] gives 0; [4, 0] gives 1; [4, 9] gives 1 when 4
     * is current and 0 when 9 or neither is. A chosen room that is occupied is emptied first.
     */
    private void chooseRoomAndPush(@NonNull final ClockDialPushController cont, final int dialId, final byte[]
            dialFeatures, final boolean switchTo, final boolean deleteBackground, final ClockDialStatus currentStatus,
                                   final DialIdList dialIds) {
        // 找空的空间, 如果都满了则避开当前使用的表盘
        int roomIndex;
        roomIndex = (dialIds.roomDialIds[0] != 0 && (dialIds.roomDialIds[1] == 0 || dialIds.roomDialIds[0] == currentStatus.currentDialId)) ? 1 : 0;
        // roomId is the dial now in the chosen room (0 when empty). otherRoomId goes to
        // requirePushDial as the dial to delete after a successful switch, and the switch happens
        // only when switchTo is set.
        final int roomId = dialIds.roomDialIds[roomIndex];
        final int otherRoomId = dialIds.roomDialIds[roomIndex ^ 1];
        // Final copy of roomIndex, because the anonymous callback below can only capture final
        // locals.
        final int roomIndex_1 = roomIndex;

        // If a room already holds the same id, the cache file first gets a new id, so the pushed
        // id differs from the one found. The room chosen above is kept for the new id.
        for (int val : dialIds.roomDialIds) {
            if (val == dialId) {
                // 表盘ID已存在, 改用另一个dialId
                writeDialIdAndPush(cont, dialId, new DialIdCallback() {
                    @Override
                    public void onDialIdReady(@NonNull ClockDialPushController cont, int dialId) {
                        // With the new id in place, an occupied chosen room is deleted first, and
                        // the sequence restarts from the status query; that restart chooses a room
                        // again and rechecks the rooms against the new id.
                        if (roomId != 0) {
                            Log.i(TAG, "pushDial: room(" + roomIndex_1 + ") already used by " + roomId + ", need " +
                                    "delete first");
                            deleteDialBeforePush(cont, roomId, dialId, dialFeatures, switchTo, deleteBackground);
                        } else {
                            Log.i(TAG, "pushDial: begin push " + dialId + "(" + (dialId & 0x7fffffff) + ") " +
                                    "to room " + roomIndex_1);
                            requirePushDial(cont, roomIndex_1, dialId, dialFeatures, otherRoomId, switchTo,
                                    deleteBackground);
                        }
                    }
                });
                return;
            }
        }

        if (roomId != 0) {
            Log.i(TAG, "pushDial: room(" + roomIndex + ") already used by " + roomId + ", need delete first");
            deleteDialBeforePush(cont, roomId, dialId, dialFeatures, switchTo, deleteBackground);
        } else {
            Log.i(TAG, "pushDial: begin push " + dialId + " to room " + roomIndex);
            requirePushDial(cont, roomIndex, dialId, dialFeatures, otherRoomId, switchTo, deleteBackground);
        }
    }

    /**
     * Toggles bit 31 of the dial id inside the cache file on the background executor, then resumes
     * on the worker looper with the new id. Example: 0x00001234 becomes 0x80001234, and 0x80001234
     * becomes 0x00001234.
     */
    private void writeDialIdAndPush(@NonNull final ClockDialPushController cont, final int dialId, final
    DialIdCallback cb) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile outputFile = null;
                try {
                    // Masking clears bit 31. If that changed nothing, bit 31 was clear, so it is
                    // set instead.
                    int newDialId = dialId & 0x7fffffff;
                    if (newDialId == dialId) {
                        newDialId = newDialId | 0x80000000;
                    }

                    // Mode "rwd" makes each content write reach storage synchronously before the
                    // callback resumes the push.
                    outputFile = new RandomAccessFile(cont.dialFile, "rwd");

                    // 修改新的dialId
                    byte[] tmp = new byte[8192];
                    ByteUtils.putUInt32(tmp, newDialId);
                    // Offset 40 is the header's dialId field. After it changes, the checksum over
                    // offset 4 to the end is rebuilt and stored at offset 0, so the file still
                    // matches its header.
                    outputFile.seek(40);
                    outputFile.write(tmp, 0, 4);

                    // 重新计算CRC
                    outputFile.seek(4);
                    Checksum crc = new Checksum();
                    int n;
                    while ((n = outputFile.read(tmp)) > 0) {
                        crc.update(tmp, 0, n);
                    }
                    ByteUtils.putUInt32(tmp, crc.getValue());
                    outputFile.seek(0);
                    outputFile.write(tmp, 0, 4);

                    outputFile.close();
                    outputFile = null;

                    // The callback is posted, and it is skipped when cont is no longer current, as
                    // with DialDataCallback.
                    if (cb != null) {
                        final int finalNewDialId = newDialId;
                        runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCurrent(cont)) {
                                    return;
                                }
                                cb.onDialIdReady(cont, finalNewDialId);
                            }
                        });
                    }
                } catch (final Throwable ex) {
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.w(TAG, "pushDial: preparing dial file exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, new Exception("prepare dial file fail", ex));
                        }
                    });
                } finally {
                    StreamUtils.closeQuietly(outputFile);
                }
            }
        });
    }

    /**
     * Makes the freshly pushed dial the active one and ends the push. On status 1 it reports 100
     * and then one success. That success comes from deleteDialAfterPush when another room's dial
     * is to be deleted, otherwise from deleteBackgroundAfterDialPush when deleteBackground is set,
     * otherwise directly. Status 2, 3 or any other value is an error, although the data was
     * already transferred.
     */
    private void switchToDialDirectly(@NonNull final ClockDialPushController cont, int dialId, final int
            deleteDialId, final boolean deleteBackground) {
        if (!isCurrent(cont)) {
            return;
        }

        FundoRequests.with(this).customClockDialSwitchTo(dialId).on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                              @NonNull RequestInfo request, @NonNull List<Packet> sentPackets,
                                              @Nullable Integer response) {
                Log.i(TAG, "pushDial: switchToDialDirectly: customClockDialSwitchTo: " + response);
                if (response == null) {
                    notifyError(cont, new Exception("invalid response from device"));
                } else {
                    switch (response.intValue()) {
                        case 1: {
                            notifyProgress(cont, (int) 100);
                            boolean success = true;
                            // success tracks whether a cleanup request still owes the success
                            // report; once one cleanup owns it, the later one is told not to
                            // report.
                            if (deleteDialId != 0) {
                                deleteDialAfterPush(cont, deleteDialId);
                                success = false;
                            }
                            if (deleteBackground) {
                                deleteBackgroundAfterDialPush(cont, success);
                                success = false;
                            }
                            if (success) {
                                notifySuccess(cont);
                            }
                            break;
                        }
                        case 3: {
                            notifyError(cont, new Exception("device not enough storage space"));
                            break;
                        }
                        case 2: {
                            notifyError(cont, new Exception("this clock dial already in use"));
                            break;
                        }
                        default: {
                            notifyError(cont, new Exception("unknown error"));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: switchToDialDirectly: customClockDialSwitchTo: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: switchToDialDirectly: customClockDialSwitchTo: onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Empties the chosen room before pushing. On status 1 the sequence restarts from the status
     * query, so room ids and free space are read fresh; any earlier storage refusal is dropped.
     */
    private void deleteDialBeforePush(@NonNull final ClockDialPushController cont, int deleteDialId, final int dialId,
                                      final byte[] dialFeatures, final boolean switchTo, final boolean deleteBackground) {
        FundoRequests.with(this).customClockDialDeleteDial(deleteDialId).on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                              @NonNull RequestInfo request, @NonNull List<Packet> sentPackets,
                                              @Nullable Integer response) {
                Log.i(TAG, "pushDial: deleteDialBeforePush: customClockDialDeleteDial: " + response);
                if (response == null) {
                    notifyError(cont, new Exception("invalid response from device"));
                } else {
                    switch (response.intValue()) {
                        case 1: {
                            // Restarting rather than pushing at once means the room choice is made
                            // again from the device's updated lists.
                            pushDialGetStatus(cont, dialId, dialFeatures, switchTo, deleteBackground, null);
                            break;
                        }
                        case 3: {
                            notifyError(cont, new Exception("device not enough storage space"));
                            break;
                        }
                        case 2: {
                            notifyError(cont, new Exception("this clock dial already in use"));
                            break;
                        }
                        default: {
                            notifyError(cont, new Exception("unknown error"));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: deleteDialBeforePush: customClockDialDeleteDial: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: deleteDialBeforePush: customClockDialDeleteDial: onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Asks the device to accept a dial of the cache file's length into roomIndex and sends the
     * feature bytes along. Status 1 starts the flash transfer. Status 3 goes back to the status
     * query carrying a storage error, which sends the space check down the delete path even if the
     * reported free space looked enough.
     */
    private void requirePushDial(@NonNull final ClockDialPushController cont, int roomIndex, final int dialId,
                                 final byte[] dialFeatures, final int deleteDialId, final boolean switchTo,
                                 final boolean deleteBackground) {
        if (!isCurrent(cont)) {
            return;
        }

        // The length sent is the cache file's, at most header.dataSize bytes. The feature bytes
        // travel in the request itself and are not part of the file.
        FundoRequests.with(this).customClockDialRequirePushDial(roomIndex, cont.dialFile.length(), dialFeatures).on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                              @NonNull RequestInfo request, @NonNull List<Packet> sentPackets,
                                              @Nullable Integer response) {
                Log.i(TAG, "pushDial: requirePushDial: customClockDialRequirePushDial: " + response);
                if (response == null) {
                    notifyError(cont, new Exception("invalid response from device"));
                } else {
                    switch (response.intValue()) {
                        case 1: {
                            pushFlashData(cont, dialId, deleteDialId, switchTo, deleteBackground);
                            break;
                        }
                        case 3: {
                            Log.i(TAG, "pushDial: requirePushDial: customClockDialRequirePushDial: device not enough storage space");
                            // This loop ends either when a later push request is accepted or when
                            // nothing more can be deleted, in which case this error is the one
                            // reported.
                            pushDialGetStatus(cont, dialId, dialFeatures, switchTo, deleteBackground,
                                    new Exception("device not enough storage space"));
                            break;
                        }
                        case 2: {
                            notifyError(cont, new Exception("this clock dial already in use"));
                            break;
                        }
                        default: {
                            notifyError(cont, new Exception("unknown error"));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushDial: requirePushDial: customClockDialRequirePushDial: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushDial: requirePushDial: customClockDialRequirePushDial: onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * The new dial is already active, so this cleanup never fails the push: a response, an
     * unsupported reply and an error all lead to success.
     */
    private void deleteDialAfterPush(@NonNull final ClockDialPushController cont, int deleteDialId) {
        if (!isCurrent(cont)) {
            return;
        }

        FundoRequests.with(this).customClockDialDeleteDial(deleteDialId).on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                              @NonNull RequestInfo request, @NonNull List<Packet> sentPackets,
                                              @Nullable Integer response) {
                Log.i(TAG, "pushDial: deleteDialAfterPush: customClockDialDeleteDial: " + response);
                notifySuccess(cont);
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.i(TAG, "pushDial: deleteDialAfterPush: customClockDialDeleteDial: onUnsupported");
                notifySuccess(cont);
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.i(TAG, "pushDial: deleteDialAfterPush: customClockDialDeleteDial: onFailure: " + Utils.throwableToString(ex));
                notifySuccess(cont);
            }
        });
    }

    /**
     * As with deleteDialAfterPush, every outcome counts as done. notifyWhenDone is false when
     * deleteDialAfterPush already owns the success report.
     */
    private void deleteBackgroundAfterDialPush(@NonNull final ClockDialPushController cont, final boolean notifyWhenDone) {
        if (!isCurrent(cont)) {
            return;
        }

        FundoRequests.with(this).customClockDialDeleteBackground().on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<Integer>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn,
                                              @NonNull RequestInfo request, @NonNull List<Packet> sentPackets,
                                              @Nullable Integer response) {
                Log.i(TAG, "pushDial: deleteBackgroundAfterDialPush: customClockDialDeleteBackground: " + response);
                if (notifyWhenDone) {
                    notifySuccess(cont);
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.i(TAG, "pushDial: deleteBackgroundAfterDialPush: customClockDialDeleteBackground: onUnsupported");
                if (notifyWhenDone) {
                    notifySuccess(cont);
                }
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.i(TAG, "pushDial: deleteBackgroundAfterDialPush: customClockDialDeleteBackground: onFailure: "
                        + Utils.throwableToString(ex));
                if (notifyWhenDone) {
                    notifySuccess(cont);
                }
            }
        });
    }

    /**
     * Streams the whole cache file to the device through the connection's flash transfer and keeps
     * the transfer's controller on cont while it runs. dialId 0 marks a background push, which
     * succeeds right after the transfer. A dial push then switches to the dial when switchTo is
     * set. Every callback clears the field and drops results for a push no longer current.
     */
    private void pushFlashData(@NonNull final ClockDialPushController cont, final int dialId, final int deleteDialId,
                               final boolean switchTo, final boolean deleteBackground) {
        if (!isCurrent(cont)) {
            return;
        }

        // The label only prefixes log lines.
        final String label = dialId != 0 ? "pushDial" : "pushBackground";

        // The stream is handed to the transfer; it is closed here only if opening it or starting
        // the transfer throws.
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(cont.dialFile);
            cont.flashDataController = connection.pushFlashData(
                    3,
                    1,
                    fileInputStream, true,
                    0L,
                    null, null,
                    new PushFlashDataCallback() {
                        // Last value forwarded, so repeated values from the transfer are not
                        // posted again.
                        int lastProgress;

                        @Override
                        public void onPrePush(PushFlashDataController flashCont, long prePackets,
                                              long pushPackets) {
                            Log.v(TAG, label + ": pushFlash: onPrePush: push data size: " + prePackets + " -> " +
                                    pushPackets);
                        }

                        @Override
                        public void onProgress(PushFlashDataController flashCont, int totalIndex, int totalCount,
                                               long packIndex, long packCount) {
                            int progress;
                            // A dial push is scaled to 99 so that the switch step reports the
                            // final 100; a background push is scaled to 100.
                            if (dialId != 0) {
                                progress = totalCount * 99 / totalIndex;  // 预留1%, 留给切换表盘
                            } else {
                                progress = totalCount * 100 / totalIndex;
                            }

                            if (progress != lastProgress) {
                                lastProgress = progress;
                                notifyProgress(cont, progress);
                            }
                        }

                        @Override
                        public void onCancelled(PushFlashDataController flashCont) {
                            // A cancelled transfer only clears the field and reports nothing
                            // itself.
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.v(TAG, label + ": pushFlash: onCancelled");
                            cont.flashDataController = null;
                        }

                        @Override
                        public void onSuccess(PushFlashDataController flashCont) {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            cont.flashDataController = null;

                            Log.i(TAG, label + ": pushFlash: onSuccess");
                            // A dial pushed without switchTo succeeds right after the transfer, so
                            // its deleteDialId and deleteBackground are not acted on.
                            if (dialId != 0) {
                                if (switchTo) {
                                    switchToDialDirectly(cont, dialId, deleteDialId, deleteBackground);
                                } else {
                                    notifySuccess(cont);
                                }
                            } else {
                                notifySuccess(cont);
                            }
                        }

                        @Override
                        public void onError(PushFlashDataController flashCont, Throwable ex) {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            cont.flashDataController = null;
                            Log.w(TAG, label + ": pushFlash: onError: " + Utils.throwableToString(ex));
                            notifyError(cont, ex);
                        }
                    }, false);
        } catch (Throwable ex) {
            Log.w(TAG, label + ": pushFlash: " + ex, ex);

            // The stream is closed before the error is reported, since the transfer did not start.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Throwable ignored) {
                }
            }
            notifyError(cont, ex);
        }
    }

    /**
     * Background-only sequence: a status check for background support, the background
     * compatibility info, encoding into a cache file and the push request. There is no room
     * choice, deletion or retry, and no validating step beyond the one dispatchPush already
     * reported.
     */
    private void pushBackground(@NonNull final ClockDialPushController cont, final Bitmap background) {
        if (!isCurrent(cont)) {
            return;
        }

        // 准备推送背景
        notifyPreparing(cont);

        FundoRequests.with(this).customClockDialGetStatus().on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<ClockDialStatus>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                    RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable ClockDialStatus status) {
                Log.i(TAG, "pushBackground: customClockDialGetStatus: " + status);
                if (status == null) {
                    Log.w(TAG, "pushBackground: customClockDialGetStatus: device invalid response");
                    notifyError(cont, new Exception("invalid response from device"));
                } else if (!status.backgroundSupported) {
                    Log.i(TAG, "pushBackground: customClockDialGetStatus: device response unsupported");
                    notifyError(cont, new UnsupportedOperationException("device response unsupported"));
                } else {
                    // The status is passed on because its current dial id goes into the background
                    // file's header.
                    pushBackgroundWithStatus(cont, background, status);
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushBackground: customClockDialGetStatus: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushBackground: customClockDialGetStatus: onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Fetches the width, height, encode format and maximum size the device accepts for a
     * background.
     */
    private void pushBackgroundWithStatus(@NonNull final ClockDialPushController cont, final Bitmap background, final
    ClockDialStatus status) {
        if (!isCurrent(cont)) {
            return;
        }

        FundoRequests.with(this).customClockDialGetBackgroundCompatInfo().on(connection).callbackOnMainThread(false).enqueue(new PacketCallback<BackgroundCompatInfo>() {
            @Override
            public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                    RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable BackgroundCompatInfo compatInfo) {
                Log.i(TAG, "pushBackground: customClockDialGetBackgroundCompatInfo: " + compatInfo);
                if (compatInfo == null) {
                    Log.w(TAG, "pushBackground: customClockDialGetBackgroundCompatInfo: device invalid response");
                    notifyError(cont, new Exception("invalid response from device"));
                } else {
                    writeBackgroundFile(cont, background, status, compatInfo);
                }
            }

            @Override
            public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull RequestInfo
                    request, @NonNull List<Packet> sentPackets) {
                Log.w(TAG, "pushBackground: customClockDialGetBackgroundCompatInfo: onUnsupported");
                notifyError(cont, new UnsupportedOperationException("this device unsupported"));
            }

            @Override
            public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull RequestInfo
                    request, @NonNull Throwable ex) {
                Log.w(TAG, "pushBackground: customClockDialGetBackgroundCompatInfo: onFailure: " + Utils.throwableToString(ex));
                notifyError(cont, ex);
            }
        });
    }

    /**
     * Builds the background file on the background executor. It resizes the bitmap to the device's
     * size, encodes it, fills a header into the first bytes of the encoded buffer, writes the
     * buffer to a new cache file stored on cont, then resumes on the worker looper.
     */
    private void writeBackgroundFile(@NonNull final ClockDialPushController cont, final Bitmap background, final ClockDialStatus
            status, final BackgroundCompatInfo compatInfo) {
        if (!isCurrent(cont)) {
            return;
        }

        final File dir = connection.getContext().getCacheDir();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                try {
                    Bitmap b = background;
                    // Unlike scaleBitmap, this draws the whole bitmap into the target rectangle,
                    // stretching it without cropping. Example: a 320x240 image for a 240x240
                    // target is squeezed horizontally. The new bitmap keeps the source's pixel
                    // config.
                    if (b.getWidth() != compatInfo.width || b.getHeight() != compatInfo.height) {
                        b = Bitmap.createBitmap(compatInfo.width, compatInfo.height, b.getConfig());
                        Canvas canvas = new Canvas(b);
                        canvas.drawBitmap(background, null, new Rect(0, 0, b.getWidth(), b.getHeight()), null);
                    }

                    EncodeFormat encodeFormat = EncodeFormat.fromValue(compatInfo.encodeFormat);
                    BitmapEncoder encoder = new BitmapEncoder(b, true, 20);
                    byte[] bytes = encoder.encode(encodeFormat);

                    // 写入background表盘头部信息
                    int itemId = status.currentDialId >= 65536 ? status.currentDialId : -1;
                    writeHeader(bytes, itemId);

                    cont.dialFile = new File(dir, "flashData" + String.valueOf(cont) + System.currentTimeMillis());
                    outputStream = new FileOutputStream(cont.dialFile);
                    outputStream.write(bytes);

                    // This continuation does not check the controller itself;
                    // requirePushBackground does so first.
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            requirePushBackground(cont, compatInfo);
                        }
                    });
                } catch (final Throwable ex) {
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCurrent(cont)) {
                                return;
                            }
                            Log.w(TAG, "pushBackground: preparing background exception: " + Utils.throwableToString(ex), ex);
                            notifyError(cont, new Exception("prepare background fail", ex));
                        }
                    });
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }

            // Overwrites bytes 4 to 19 of the encoded buffer in place: total length at 4, the
            // constants 20 and 1 at 8 and 10, flags at 12, and zeros at 16 and 18. The checksum
            // over bytes 4 to the end, taken after those writes, goes into bytes 0 to 3, so the
            // buffer must be at least 20 bytes long.
            private void writeHeader(byte[] buffer, int flags) {
                // 添加crc
                ByteUtils.putUInt32At(buffer, 4, buffer.length);
                ByteUtils.putUInt16At(buffer, 8, 20);
                ByteUtils.putUInt16At(buffer, 10, 1);
                ByteUtils.putUInt32At(buffer, 12, flags);
                ByteUtils.putUInt16At(buffer, 16, 0);
                ByteUtils.putUInt16At(buffer, 18, 0);

                Checksum crc = new Checksum(buffer, 4, buffer.length - 4);
                ByteUtils.putUInt32At(buffer, 0, crc.getValue());
            }
        });
    }

    /**
     * Checks the file against the device's maximum, asks the device to accept it, and on status 1
     * starts the flash transfer as a background push (dialId 0), with no switch and no deletions.
     */
    private void requirePushBackground(@NonNull final ClockDialPushController cont, final BackgroundCompatInfo compatInfo) {
        if (!isCurrent(cont)) {
            return;
        }

        // A file over the limit is rejected before any request is sent; the check uses the file
        // length, header included.
        if (cont.dialFile.length() > compatInfo.maxSize) {
            Log.w(TAG, "the background length=" + cont.dialFile.length() + " > compatInfo.maxSize=" + compatInfo.maxSize + ", " +
                    "cannot push");
            notifyError(cont, new UnsupportedOperationException("the background too large"));
            return;
        }

        FundoRequests.with(this)
                .customClockDialRequirePushBackground(cont.dialFile.length(), compatInfo.width, compatInfo.height)
                .on(connection)
                .callbackOnMainThread(false)
                .enqueue(new PacketCallback<Integer>() {
                    @Override
                    public void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection
                            conn, @NonNull RequestInfo request, @NonNull List<Packet> sentPackets, @Nullable Integer
                                                              response) {
                        Log.i(TAG, "pushBackground: customClockDialRequirePushBackground: " + response);
                        if (response == null) {
                            notifyError(cont, new Exception("invalid response from device"));
                        } else {
                            switch (response.intValue()) {
                                case 1: {
                                    pushFlashData(cont, 0, 0, false, false);
                                    break;
                                }
                                case 3: {
                                    notifyError(cont, new Exception("device not enough storage space"));
                                    break;
                                }
                                case 2: {
                                    notifyError(cont, new Exception("this clock dial already in use"));
                                    break;
                                }
                                default: {
                                    notifyError(cont, new Exception("unknown error"));
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection conn, @NonNull
                            RequestInfo request, @NonNull List<Packet> sentPackets) {
                        Log.w(TAG, "pushBackground: customClockDialRequirePushBackground: onUnsupported");
                        notifyError(cont, new UnsupportedOperationException("this device unsupported"));
                    }

                    @Override
                    public void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection conn, @NonNull
                            RequestInfo request, @NonNull Throwable ex) {
                        Log.w(TAG, "pushBackground: customClockDialRequirePushBackground: onFailure: " + Utils.throwableToString
                                (ex));
                        notifyError(cont, ex);
                    }
                });
    }

    /**
     * 外部接口:取消推送
     *
     * @param cont ClockDialPushController
     */
    public void cancel(@NonNull final ClockDialPushController cont) {
        if (LOG_ENABLED) {
            Log.d(TAG, "cancel");
        }
        // Runs on the worker looper. While cont is still current, deleteBackground sends the
        // cancel-push request, and notifyCancelled then releases cont and reports onCancelled. For
        // a push that already ended, both calls find cont stale and no callback fires.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                deleteBackground(cont);
                notifyCancelled(cont);
            }
        });
    }

    /**
     * Sends the device's cancel-push request only for the active push, with no response expected.
     * notifyError relies on calling it before it clears activeController.
     */
    private void deleteBackground(@NonNull final ClockDialPushController cont) {
        if (!isCurrent(cont)) {
            return;
        }
        FundoRequests.with(this).customClockDialCancelPush().on(connection).expectResponse(false).callbackOnMainThread(false).send();
    }

    /**
     * The check each asynchronous step makes before acting; a stale controller is released as soon
     * as it is noticed.
     */
    private boolean isCurrent(@NonNull final ClockDialPushController cont) {
        return checkCurrent(cont, true);
    }

    /**
     * Compares by identity with activeController. The terminal notifiers pass noticeOld false
     * because they release cont themselves just before checking.
     */
    private boolean checkCurrent(@NonNull final ClockDialPushController cont, boolean noticeOld) {
        if (cont != activeController) {
            if (noticeOld) {
                cont.release();
            }
            return false;
        }
        return true;
    }

    /**
     * Non-terminal events go only to the active push. They are always posted and never run inline,
     * so events on the same queue reach the callback in the order they were issued.
     */
    private void notifyValidating(@NonNull final ClockDialPushController cont) {
        Log.v(TAG, "onValidating");
        if (!isCurrent(cont)) {
            return;
        }
        if (cont.callback != null) {
            if (cont.notifyOnMain) {
                postToMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onValidating(cont);
                    }
                });
            } else {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onValidating(cont);
                    }
                });
            }
        }
    }


    /**
     * Issued once per push: from pushDialPreparing for dials and from pushBackground for
     * backgrounds.
     */
    private void notifyPreparing(@NonNull final ClockDialPushController cont) {
        Log.v(TAG, "onPushPreparing");
        if (!isCurrent(cont)) {
            return;
        }
        if (cont.callback != null) {
            if (cont.notifyOnMain) {
                postToMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onPreparing(cont);
                    }
                });
            } else {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onPreparing(cont);
                    }
                });
            }
        }
    }

    /**
     * Receives changed values from the flash transfer and, for dial pushes that switch, a final
     * 100 from switchToDialDirectly.
     */
    private void notifyProgress(@NonNull final ClockDialPushController cont, final int progress) {
        if (!isCurrent(cont)) {
            return;
        }
        if (cont.callback != null) {
            if (cont.notifyOnMain) {
                postToMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onProgress(cont, progress);
                    }
                });
            } else {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onProgress(cont, progress);
                    }
                });
            }
        }
    }

    /**
     * Terminal event. cont is released first, whatever its state; then only the active push clears
     * activeController and posts onSuccess. Clearing it makes every later continuation of this
     * push see itself as stale and stop, and lets a new push start.
     */
    private void notifySuccess(@NonNull final ClockDialPushController cont) {
        Log.v(TAG, "onSuccess");
        cont.release();
        if (!checkCurrent(cont, false)) {
            return;
        }
        activeController = null;
        if (cont.callback != null) {
            if (cont.notifyOnMain) {
                postToMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onSuccess(cont);
                    }
                });
            } else {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onSuccess(cont);
                    }
                });
            }
        }
    }

    /**
     * Same terminal pattern as notifySuccess, with onCancelled as the event.
     */
    private void notifyCancelled(@NonNull final ClockDialPushController cont) {
        Log.v(TAG, "onPushCancelled");
        cont.release();
        if (!checkCurrent(cont, false)) {
            return;
        }
        activeController = null;
        if (cont.callback != null) {
            if (cont.notifyOnMain) {
                postToMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onCancelled(cont);
                    }
                });
            } else {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onCancelled(cont);
                    }
                });
            }
        }
    }

    /**
     * Unlike the other terminal notifiers, this one also sends the device's cancel-push request,
     * and does so before activeController is cleared, because deleteBackground acts only while
     * cont is still current.
     */
    private void notifyError(@NonNull final ClockDialPushController cont, final Throwable ex) {
        Log.w(TAG, "onError: " + Utils.throwableToString(ex));
        cont.release();
        if (!checkCurrent(cont, false)) {
            return;
        }
        deleteBackground(cont);
        activeController = null;
        if (cont.callback != null) {
            if (cont.notifyOnMain) {
                postToMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onError(cont, ex);
                    }
                });
            } else {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        cont.callback.onError(cont, ex);
                    }
                });
            }
        }
    }


    /**
     * Always queues, even on the main looper; in effect the same as postToMainQueue.
     */
    private void postToMain(Runnable r) {
        if (r != null) {
            mainHandler.post(r);
        }
    }

    /**
     * Runs inline when already on the main looper with no delay; otherwise it queues with the
     * delay.
     */
    private void postToMainDelayed(Runnable r, long dlMillis) {
        if (r != null) {
            if (dlMillis <= 0 && Looper.myLooper() == mainHandler.getLooper()) {
                r.run();
            } else {
                mainHandler.postDelayed(r, dlMillis);
            }
        }
    }

    /**
     * Always queues, so callbacks on the main thread never run inside the step that issued them.
     */
    private void postToMainQueue(Runnable r) {
        if (r != null) {
            mainHandler.post(r);
        }
    }

    private void postToMainQueueDelayed(Runnable r, long dlMillis) {
        if (r != null) {
            mainHandler.postDelayed(r, dlMillis);
        }
    }

    private void removeMainCallback(Runnable r) {
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
    }

    /**
     * Runs inline on the worker looper and posts from any other thread. Background-executor
     * results use it to return to the worker; calls made from code already on the worker run at
     * once.
     */
    private void runOnWorker(Runnable r) {
        if (r != null) {
            if (Looper.myLooper() != workerHandler.getLooper()) {
                workerHandler.post(r);
            } else {
                r.run();
            }
        }
    }

    /**
     * Inline only on the worker looper with no delay; any delay, or another thread, queues the
     * task.
     */
    private void runOnWorkerDelayed(Runnable r, long dlMillis) {
        if (r != null) {
            if (dlMillis <= 0 && Looper.myLooper() == workerHandler.getLooper()) {
                r.run();
            } else {
                workerHandler.postDelayed(r, dlMillis);
            }
        }
    }

    /**
     * Always queues, even from the worker looper, so worker-side callback delivery never runs
     * inside the step that triggered it.
     */
    private void postToWorker(Runnable r) {
        if (r != null) {
            workerHandler.post(r);
        }
    }

    private void postToWorkerDelayed(Runnable r, long dlMillis) {
        if (r != null) {
            workerHandler.postDelayed(r, dlMillis);
        }
    }

    private void removeWorkerCallback(Runnable r) {
        if (r != null) {
            workerHandler.removeCallbacks(r);
        }
    }


    /**
     * Called on the worker looper, only for the active push, after the dial file was saved, its
     * checksum matched and its feature tail passed the 200-byte limit; the tail is null when
     * empty.
     */
    private interface DialDataCallback {
        void onDialDataReady(@NonNull ClockDialPushController cont, DialHeader header, byte[] dialFeatures);
    }

    /**
     * Receives the id that writeDialIdAndPush wrote into the cache file, on the worker looper and
     * only for the active push.
     */
    private interface DialIdCallback {
        void onDialIdReady(@NonNull ClockDialPushController cont, int dialId);
    }

    /**
     * Fields of the 64-byte dial header parsed by saveAndValidateDial. The checksum covers the
     * file from offset 4 on, and dataSize bounds the file bytes kept, header included. The two
     * offsets point at the item records that readItemInfo reads, and dialId is the id pushed and
     * switched to. Byte 44 and bytes 46 to 63 are not read; unsigned 32-bit values are held in
     * long.
     */
    private static class DialHeader {
        private int crc;                    // offset: 0 (4 bytes)
        private int magic;                  // offset: 4 (4 bytes)
        private long dataSize;              // offset: 8 (4 bytes)
        private int reserved12;             // offset: 12 (2 bytes)
        private int reserved14;             // offset: 14 (2 bytes)
        private long previewOffset;         // offset: 16 (4 bytes)
        private long backgroundOffset;      // offset: 20 (4 bytes)
        private long reserved24;            // offset: 24 (4 bytes)
        private long reserved28;            // offset: 28 (4 bytes)
        private int reserved32;             // offset: 32 (2 bytes)
        private int reserved34;             // offset: 34 (2 bytes)
        private int reserved36;             // offset: 36 (2 bytes)
        private int reserved38;             // offset: 38 (2 bytes)
        private int dialId;                 // offset: 40 (4 bytes)
        private int encodeFormat;           // offset: 45 (1 byte)
    }

    /**
     * One item record read by readItemInfo: bytes 0 to 25 of its 64-byte record plus the 8-byte
     * prefix at dataOffset. width and height are the size a replacement image is encoded at, and
     * dataSize is the room the encoded bytes may use beyond that prefix.
     */
    private static class DialItemInfo {
        private int reserved0;
        private int reserved2;
        private int reserved4;
        private int reserved6;
        private int reserved8;
        private int reserved10;
        private long dataOffset;
        private long reserved16;
        private long reserved20;
        private int reserved24;

        private int width;
        private int height;
        private long dataSize;
    }

}
