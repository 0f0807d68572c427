package com.valbelia.bluetooth.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.RawRes;
import android.util.AndroidException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StreamUtils {

    /**
     * Default chunk size for copy when the caller supplies no buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads an entire file into a single byte array.
     */
    public static byte[] readBytes(File file) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return readBytes(inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Reads an entire input stream into a single byte array.  Does not close the stream.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        // File streams are read through their channel in one call instead of being copied in
        // chunks.
        if (input instanceof FileInputStream) {
            return readBytes(((FileInputStream) input).getChannel());
        }
        // available() is only a starting size hint; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.available());
        copy(input, baos);
        return baos.toByteArray();
    }


    /**
     * Reads an entire file into a single byte array using the {@link FileChannel}. This does not
     * change the position of the file channel.
     *
     * @param fileChannel File channel for reading
     * @return All the data read from the file, as a {@code byte[]}
     */
    public static byte[] readBytes(FileChannel fileChannel) throws IOException {
        long originalPosition = fileChannel.position();
        // The (int) cast limits files to under 2 GiB. A single read() call is assumed to fill the
        // array; any shortfall leaves zeros at the end.
        byte[] data = new byte[(int) fileChannel.size()];
        fileChannel.read(ByteBuffer.wrap(data), 0);
        // The original position is restored so a caller's later reads are unaffected.
        fileChannel.position(originalPosition);
        return data;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copy a file.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        copyFile(sourceFile, destFile, true);
    }

    /**
     * Copy a file, but optionally keep reading the source stream until the end
     * instead of stopping at a read that returns no bytes.
     */
    public static void copyFile(File sourceFile, File destFile, boolean copyUntilEof)
            throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            copy(in, out, copyUntilEof);
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Copy the contents of a stream to the specified file, which will be created.
     *
     * @param in
     *      inputStream
     * @param dstFile
     *      destination file
     *
     * @throws IOException
     */
    public static void copyToFile(InputStream in, File dstFile) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstFile);
            StreamUtils.copy(in, out);
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, true);
    }

    /**
     * Copy the contents of an input stream to an output stream. Unless
     * {@code copyUntilEof} is set, copying stops at a read that returns no bytes.
     */
    public static long copy(InputStream in, OutputStream out, boolean copyUntilEof)
            throws IOException {
        return copy(in, out, BUFFER_SIZE, copyUntilEof);
    }

    public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        return copy(in, out, bufferSize, true);
    }

    public static long copy(InputStream in, OutputStream out, int bufferSize, boolean copyUntilEof) throws IOException {
		return copy(in, out, new byte[bufferSize], copyUntilEof);

    }

    public static long copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        return copy(in, out, buffer, true);
    }

    public static long copy(InputStream in, OutputStream out, byte[] buffer, boolean copyUntilEof) throws IOException {
        long totalBytes = 0;
        while (true) {
            int bytesRead = in.read(buffer);
            // With copyUntilEof false, a read that returns 0 bytes ends the copy before end of
            // stream is reached.
            if (bytesRead == EOF || (bytesRead == 0 && !copyUntilEof)) {
                break;
            }
            out.write(buffer, 0, bytesRead);
            totalBytes += bytesRead;
        }
        return totalBytes;
    }

    private static final int EOF = -1;


    /**
     * Returns {@code true} if the given Uri represents a ZIP file.
     *
     * @throws java.io.IOException if the file was not found or a read error happened during detection
     * @throws android.util.AndroidException if the Uri could not be opened
     */
    public static boolean isZipFile(Context context, Uri uri) throws IOException, AndroidException {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new AndroidException("Unable to create stream");
            }
            return isZipStream(inputStream);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns {@code true} if the given file is a ZIP file.
     *
     * @throws java.io.IOException if the file was not found or a read error happened during detection
     */
    public static boolean isZipFile(File file) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return isZipStream(inputStream);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns {@code true} if the given resource represents a ZIP file.
     *
     * @throws java.io.IOException if the file was not found or a read error happened during detection
     */
    public static boolean isZipResource(Context context, @RawRes int resId) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            return isZipStream(inputStream);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns {@code true} if the given stream represents contents of a ZIP file.
     *
     * @throws java.io.IOException if a read error happened during detection or the stream was not readable
     */
    private static boolean isZipStream(InputStream inputStream) throws IOException {
        // Only the first entry header is read; a stream with no entry, or not a ZIP at all,
        // returns false. The ZipInputStream is not closed here; the caller closes the underlying
        // stream.
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry entry = zipInputStream.getNextEntry();
        return entry != null;
    }

}
