// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview), which no registry serves:
// written from the app's callers. A camera is a device: this plain stand-in has no camera to
// read from, so it shows an empty preview and never reports a code.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/** A camera preview that reports the QR codes it reads to its listener. */
public class QRCodeReaderView extends View {

    /** Told the text of a code read and where its corner points were seen. */
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private long autofocusInterval;
    private boolean backCamera = true;
    private boolean previewing;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    /** Milliseconds between focus attempts. */
    public void setAutofocusInterval(long autofocusIntervalInMs) {
        // Only stored here, while the library's view refocuses the camera at this interval.
        autofocusInterval = autofocusIntervalInMs;
    }

    public void setBackCamera() {
        backCamera = true;
    }

    /** Starts the preview; with no camera here nothing is read. */
    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** Releases the camera; callable by the owner ahead of the view being taken down. */
    @Override
    public void onDetachedFromWindow() {
        previewing = false;
        super.onDetachedFromWindow();
    }
}
