/*
 * Turns either a headset plug/unplug broadcast Intent or one or two platform AudioDeviceInfo
 * objects into a value holding input and output device ids, plug state, device name and microphone
 * availability. The Intent parser checks the action and the extras in a fixed order and throws
 * ParseException on the first problem it finds. The Intent carries no device ids, so that path
 * stores 0 for both. The AudioDeviceInfo parsers need API 23 and take the ids and product name
 * from the platform objects.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Represents data from #{@link Intent} on headset plug/unplug.
 * There are several types of wired headset
 * <ul>
 *     <li><i>Headset</i> - headphones + microphone</li>
 *     <li><i>Headphones</i> - headphones (no microphone)</li>
 * </ul>
 */
public final class WiredHeadsetPlugState {
    /**
     * Keys and accepted values of the plug broadcast extras; a state or microphone value other
     * than 0 or 1 is rejected.
     */
    private static final String EXTRA_STATE = "state";
    private static final int STATE_UNPLUGGED = 0;
    private static final int STATE_PLUGGED = 1;

    private static final String EXTRA_NAME = "name";

    private static final String EXTRA_MICROPHONE = "microphone";
    private static final int MIC_UNAVAILABLE = 0;
    private static final int MIC_AVAILABLE = 1;

    /**
     * Checks run in this order: null Intent, action, state present and valid, optional name,
     * microphone present and valid. Example: state=1, microphone=0 and no name gives plugged=true,
     * name "" and hasMicrophone=false.
     */
    public static WiredHeadsetPlugState parse(Intent intent) throws ParseException {
        if (!(intent != null)) throw new ParseException("Null parameter");
        if (!(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())))
            throw new ParseException("Intent - missing action");
        if (!(intent.hasExtra(EXTRA_STATE))) {
            throw new ParseException("Intent - missing extra state");
        }
        boolean isPlugged;
        // The -1 default matches neither case, so a value outside 0 and 1 falls to the default
        // branch and throws.
        int plugState = intent.getIntExtra(EXTRA_STATE, -1);
        switch (plugState) {
            case STATE_UNPLUGGED:
                isPlugged = false;
                break;
            case STATE_PLUGGED:
                isPlugged = true;
                break;
            default:
                throw new ParseException("Intent - incorrect plug state");
        }

        // The name starts empty and stays empty when the extra is absent.
        String name = "";
        if (intent.hasExtra(EXTRA_NAME)) { // optional information
            name = intent.getStringExtra(EXTRA_NAME);
        }

        boolean hasMicrophone;
        // Unlike the name, the microphone extra is mandatory, so a broadcast without it fails the
        // whole parse.
        if (!(intent.hasExtra(EXTRA_MICROPHONE))) {
            throw new ParseException("Intent - missing microphone extra state");
        }
        int micState = intent.getIntExtra(EXTRA_MICROPHONE, -1);
        switch (micState) {
            case MIC_UNAVAILABLE:
                hasMicrophone = false;
                break;
            case MIC_AVAILABLE:
                hasMicrophone = true;
                break;
            default:
                throw new ParseException("Intent - incorrect microphone availability state");
        }

        // Both ids are 0 because the broadcast carries no device ids.
        return new WiredHeadsetPlugState(0, 0, isPlugged, name, hasMicrophone);
    }

    /**
     * A wired headset has a microphone, so its one id is stored as both input and output id. Wired
     * headphones get input id 0 and hasMicrophone=false. Any other device type throws
     * ParseException with an empty message.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static WiredHeadsetPlugState parse(@NonNull final AudioDeviceInfo info,
                                              final boolean isPlugged) throws ParseException {
        switch (info.getType()) {
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return new WiredHeadsetPlugState(info.getId(), info.getId(),
                                                 isPlugged,
                                                 info.getProductName().toString(),
                                                 true);

            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return new WiredHeadsetPlugState(0, info.getId(),
                                                 isPlugged,
                                                 info.getProductName().toString(),
                                                 false);
            default:
                throw new ParseException("");
        }
    }
    /**
     * Neither device's type is checked and nothing is thrown here. The name always comes from
     * headphonesInfo, and a microphone is always reported.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static WiredHeadsetPlugState parse(@NonNull final AudioDeviceInfo headphonesInfo,
                                              @NonNull final AudioDeviceInfo microphoneInfo,
                                              final boolean isPlugged) throws ParseException {
        return new WiredHeadsetPlugState(headphonesInfo.getId(), microphoneInfo.getId(),
                                         isPlugged,
                                         headphonesInfo.getProductName().toString(),
                                         true);
    }

    /**
     * An id of 0 means that side is unknown, as on the Intent path or the input of plain
     * headphones.
     */
    private int mInputDeviceId;
    private int mOutputDeviceId;
    private final boolean mIsPlugged;
    private final String mName;
    private final boolean mHasMicrophone;


    /**
     * Nothing is validated here, and name may be any value the caller passes.
     */
    public WiredHeadsetPlugState(final int inputDeviceId,
                                 final int outputDeviceId,
                                 final boolean isPlugged,
                                 final String name,
                                 final boolean hasMicrophone) {
        this.mInputDeviceId = inputDeviceId;
        this.mOutputDeviceId = outputDeviceId;
        this.mIsPlugged = isPlugged;
        this.mName = name;
        this.mHasMicrophone = hasMicrophone;
    }

    public int getInputDeviceId() {
        return mInputDeviceId;
    }

    public int getOutputDeviceId() {
        return mOutputDeviceId;
    }

    public boolean isPlugged() {
        return mIsPlugged;
    }

    public String getName() {
        return mName;
    }

    public boolean hasMicrophone() {
        return mHasMicrophone;
    }

    @Override
    public String toString() {
        return "WiredHeadsetPlugState{" +
                "mInputDeviceId=" + mInputDeviceId +
                ", mOutputDeviceId=" + mOutputDeviceId +
                ", mIsPlugged=" + mIsPlugged +
                ", mName='" + mName + '\'' +
                ", mHasMicrophone=" + mHasMicrophone +
                '}';
    }
}
