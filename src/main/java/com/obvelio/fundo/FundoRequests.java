package com.obvelio.fundo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvelio.fundo.bean.clockdial.BackgroundCompatInfo;
import com.obvelio.fundo.bean.clockdial.ClockDialCompatInfo;
import com.obvelio.fundo.bean.clockdial.ClockDialStatus;
import com.obvelio.fundo.bean.clockdial.DialIdList;
import com.valbelia.bluetooth.pkt.Packet;

/**
 * The custom clock dial requests (frame type 7). The Integer replies are the status byte: 1 done,
 * 2 dial in use, 3 not enough room.
 */
public class FundoRequests {
    public static final int TYPE_CLOCK_DIAL = 7;
    /** Frame type of the dial file data that follows an accepted require-push. */
    public static final int TYPE_FLASH_DATA = 8;

    static final int GET_STATUS = 1;
    static final int GET_DIAL_ID_LIST = 2;
    static final int GET_COMPAT_INFO = 3;
    static final int SWITCH_TO = 4;
    static final int DELETE_DIAL = 5;
    static final int DELETE_BACKGROUND = 6;
    static final int REQUIRE_PUSH_DIAL = 7;
    static final int GET_BACKGROUND_COMPAT_INFO = 8;
    static final int REQUIRE_PUSH_BACKGROUND = 9;
    static final int CANCEL_PUSH = 10;

    private static final RequestBuilder.Decoder<Integer> STATUS = new RequestBuilder.Decoder<Integer>() {
        @Nullable
        @Override
        public Integer decode(@NonNull byte[] data) {
            return data[0] & 0xff;
        }
    };

    private final Object tag;

    private FundoRequests(Object tag) {
        this.tag = tag;
    }

    /**
     * tag names the requests' owner, for logs.
     */
    public static FundoRequests with(Object tag) {
        return new FundoRequests(tag);
    }

    private <T> RequestBuilder<T> build(int dataType, byte[] payload, RequestBuilder.Decoder<T> decoder) {
        return new RequestBuilder<>(tag, new Packet(TYPE_CLOCK_DIAL, dataType, payload), decoder);
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public RequestBuilder<ClockDialStatus> customClockDialGetStatus() {
        return build(GET_STATUS, null, new RequestBuilder.Decoder<ClockDialStatus>() {
            @Nullable
            @Override
            public ClockDialStatus decode(@NonNull byte[] data) {
                return ClockDialStatus.parse(data);
            }
        });
    }

    public RequestBuilder<DialIdList> customClockDialGetDialIdList() {
        return build(GET_DIAL_ID_LIST, null, new RequestBuilder.Decoder<DialIdList>() {
            @Nullable
            @Override
            public DialIdList decode(@NonNull byte[] data) {
                return DialIdList.parse(data);
            }
        });
    }

    public RequestBuilder<ClockDialCompatInfo> customClockDialGetCompatInfo() {
        return build(GET_COMPAT_INFO, null, new RequestBuilder.Decoder<ClockDialCompatInfo>() {
            @Nullable
            @Override
            public ClockDialCompatInfo decode(@NonNull byte[] data) {
                return ClockDialCompatInfo.parse(data);
            }
        });
    }

    public RequestBuilder<BackgroundCompatInfo> customClockDialGetBackgroundCompatInfo() {
        return build(GET_BACKGROUND_COMPAT_INFO, null, new RequestBuilder.Decoder<BackgroundCompatInfo>() {
            @Nullable
            @Override
            public BackgroundCompatInfo decode(@NonNull byte[] data) {
                return BackgroundCompatInfo.parse(data);
            }
        });
    }

    public RequestBuilder<Integer> customClockDialSwitchTo(int dialId) {
        return build(SWITCH_TO, int32(dialId), STATUS);
    }

    public RequestBuilder<Integer> customClockDialDeleteDial(int dialId) {
        return build(DELETE_DIAL, int32(dialId), STATUS);
    }

    public RequestBuilder<Integer> customClockDialDeleteBackground() {
        return build(DELETE_BACKGROUND, null, STATUS);
    }

    /**
     * Payload: the room index, the file length (32 bits), then the dial's feature bytes.
     */
    public RequestBuilder<Integer> customClockDialRequirePushDial(int roomIndex, long length, @Nullable byte[] features) {
        int n = features != null ? features.length : 0;
        byte[] p = new byte[5 + n];
        p[0] = (byte) roomIndex;
        System.arraycopy(int32((int) length), 0, p, 1, 4);
        if (n > 0) System.arraycopy(features, 0, p, 5, n);
        return build(REQUIRE_PUSH_DIAL, p, STATUS);
    }

    /**
     * Payload: the file length (32 bits), width and height (16 bits each).
     */
    public RequestBuilder<Integer> customClockDialRequirePushBackground(long length, int width, int height) {
        byte[] p = new byte[8];
        System.arraycopy(int32((int) length), 0, p, 0, 4);
        p[4] = (byte) (width >> 8);
        p[5] = (byte) width;
        p[6] = (byte) (height >> 8);
        p[7] = (byte) height;
        return build(REQUIRE_PUSH_BACKGROUND, p, STATUS);
    }

    public RequestBuilder<Integer> customClockDialCancelPush() {
        return build(CANCEL_PUSH, null, STATUS);
    }
}
