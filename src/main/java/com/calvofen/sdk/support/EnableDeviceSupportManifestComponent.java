/*
 * Registers extra hardware codec descriptors with the WebRTC codec factories and, on one model and
 * product pair, replaces the encoder factory's static exception model list through reflection. The
 * work starts in attachInfo, which the platform calls on a provider declared in the manifest while
 * the app process starts, before Application.onCreate. attachInfo first rejects an authority that
 * starts with the default prefix, then calls init, then hands off to the base class. The data
 * methods return empty results because the class stores nothing.
 */
package com.calvofen.sdk.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.webrtc.CodecDescriptorFactory;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.VideoCodecType;
import org.webrtc.codecs.CodecDescriptor;

public final class EnableDeviceSupportManifestComponent extends ContentProvider
{
    private static final String TAG = "EnableDeviceSupportManifestComponent";

    /**
     * Set true only when the reflective replacement succeeds on the matching device, and false on
     * any other device; an exception thrown before the write leaves it at its previous value.
     */
    public static boolean HAS_SPECIFIC_DEVICE_MANAGEMENT = false;


    /**
     * Runs the fix-ups in a fixed order; each one catches its own exceptions, so a failure in one
     * does not stop the next.
     */
    protected void init(@NonNull Context context)
    {
        //replace the hardware encoder blacklist for the Nexus 7
        addImproperNexus7BlacklistFlagRegistration();

        addMissingQComCodecRegistration();

        addMissingAmazonRegistration();
    }

    /**
     * Find this model hardware codec registed without blacklisting
     */
    private void addImproperNexus7BlacklistFlagRegistration()
    {
        Log.d(TAG, "addImproperNexus7BlacklistFlagRegistration() called");
        try
        {
            // Both the model and the product must match. The field is static, so null is passed as
            // the instance to set() below.
            if ("Nexus 7".equals(Build.MODEL) && "razor".equals(Build.PRODUCT))
            {
                Field h264_hw_exception_models = HardwareVideoEncoderFactory.class.getDeclaredField("H264_HW_EXCEPTION_MODELS");
                h264_hw_exception_models.setAccessible(true);

                // The whole value of the field is replaced, so only these two entries remain in
                // the list.
                List<String> list_as_string = Arrays.asList("SAMSUNG-SGH-I337", "Nexus 4");
                h264_hw_exception_models.set(null, list_as_string);

                // Restores the accessibility flag on this Field object once the write is done.
                h264_hw_exception_models.setAccessible(false);

                HAS_SPECIFIC_DEVICE_MANAGEMENT = true;
            }
            else
            {
                HAS_SPECIFIC_DEVICE_MANAGEMENT = false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Find this model hardware codec registed
     */
    private void addMissingAmazonRegistration()
    {
        Log.d(TAG, "addMissingAmazonRegistration() called, first seen for Amazon device");
        try
        {
            // Each descriptor pairs a codec name prefix with the same numeric argument. The
            // boolean is true for the encoder and false for the decoder, matching the registry
            // each one is added to.
            CodecDescriptor qcomDescriptor_encoder = new CodecDescriptor("OMX.MTK.VIDEO.ENCODER.", 19, true);
            CodecDescriptor qcomDescriptor_decoder = new CodecDescriptor("OMX.MTK.VIDEO.DECODER.", 19, false);

            // Encoders are registered per codec type, here only H264, while decoders go to one
            // shared registry.
            CodecDescriptorFactory.getEncoders(VideoCodecType.H264).register(qcomDescriptor_encoder);
            CodecDescriptorFactory.getDecoders().register(qcomDescriptor_decoder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Find this model hardware codec registed
     */
    private void addMissingQComCodecRegistration()
    {
        Log.d(TAG, "addMissingQComCodecRegistration() called, first seen for razor device");
        try
        {
            CodecDescriptor qcomDescriptor_encoder = new CodecDescriptor("OMX.qcom.video.encoder.", 19, true);
            CodecDescriptor qcomDescriptor_decoder = new CodecDescriptor("OMX.qcom.video.decoder.", 19, false);

            CodecDescriptorFactory.getEncoders(VideoCodecType.H264).register(qcomDescriptor_encoder);
            CodecDescriptorFactory.getDecoders().register(qcomDescriptor_decoder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Find this model hardware codec registed
     */
    private void addMissingHisiCodecRegistration()
    {
        Log.d(TAG, "addMissingHisiCodecRegistration() called, first seen for VOG-L29 device");
        try
        {
            CodecDescriptor hisiCodecDescriptor_encoder = new CodecDescriptor("OMX.hisi.video.encoder.", 19, true);
            CodecDescriptor hisiCodecDescriptor_decoder = new CodecDescriptor("OMX.hisi.video.decoder.", 19, false);

            CodecDescriptorFactory.getEncoders(VideoCodecType.H264).register(hisiCodecDescriptor_encoder);
            // The same encoder descriptor is registered for both H264 and VP8.
            CodecDescriptorFactory.getEncoders(VideoCodecType.VP8).register(hisiCodecDescriptor_encoder);
            CodecDescriptorFactory.getDecoders().register(hisiCodecDescriptor_decoder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used in the null ProviderInfo message and in the authority shown in the manifest hint.
     */
    protected String getComponentName()
    {
        return EnableDeviceSupportManifestComponent.class.getSimpleName();
    }

    @Override
    public final void attachInfo(@NonNull Context context, @Nullable ProviderInfo info)
    {
        String classname = getClass().getName();

        // A null ProviderInfo fails at once. A null authority is treated as empty, which does not
        // start with the prefix and so passes the check.
        if (null == info) throw new NullPointerException(getComponentName() + " ProviderInfo cannot be null.");
        String authority = null != info.authority ? info.authority : "";

        // An authority that begins with the default prefix, for example "com.calvofen.support.X",
        // is rejected with a message showing the manifest entry built from applicationId and the
        // component name.
        if (authority.startsWith(getDefaultAuthority()))
        {
            throw new IllegalStateException("Incorrect authority provider. " +
                    "Please set into your AndroidManifest the following provider :\n" +
                    "    <application>\n" +
                    "        <provider\n" +
                    "            android:authorities=\"${applicationId}." + getComponentName() + "\"\n" +
                    "            android:name=\"" + classname + "\"" +
                    "            android:enabled=\"true\"\n" +
                    "            android:exported=\"false\" />\n" +
                    "    </application>");
        }

        // init runs before super.attachInfo, so the codec changes are done before the base class
        // calls onCreate.
        init(context);

        super.attachInfo(context, info);
    }

    protected String getDefaultAuthority()
    {
        return "com.calvofen.support.";
    }

    /**
     * Nothing is stored, so delete and update report zero rows, and query, insert and getType
     * return null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public @Nullable String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Override
    public @Nullable Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        return null;
    }

    /**
     * Returns true so the provider counts as loaded; the real work has already run in attachInfo.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public @Nullable Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        return 0;
    }
}
