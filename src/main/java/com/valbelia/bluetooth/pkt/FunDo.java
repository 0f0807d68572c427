package com.valbelia.bluetooth.pkt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The band's command set over Packet frames.
 */
public class FunDo {

    /**
     * A frame read as a band command: its type, data type and payload.
     */
    public static class LeCommand extends Packet {
        public LeCommand(int type, int dataType, @Nullable byte[] data) {
            super(type, dataType, data);
        }

        /**
         * See Packet.parse for the rules a frame must meet.
         */
        @NonNull
        public static LeCommand parse(@NonNull byte[] frame) {
            // An IllegalArgumentException from Packet.parse passes straight through; the command
            // keeps the payload array that parse copied out of the frame.
            Packet p = Packet.parse(frame);
            return new LeCommand(p.getType(), p.getDataType(), p.getData());
        }
    }
}
