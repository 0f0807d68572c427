/*
 * Checks command framing and parsing without Android: frames built by the BLEBluetoothManager pack
 * methods are read back through Packet.parse, FunDo.LeCommand and TimeDecoder, and raw payloads
 * are fed to HistoryParser. The tests pin down the frame layout, the rejection of damaged frames,
 * text cutting at whole UTF-8 characters, the start time carried by a sync request, and the sleep
 * and temperature record forms.
 */
package com.valbelia.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelio.fundo.HistoryParser;
import com.obvelio.fundo.TimeDecoder;
import com.obvelio.fundo.bean.HistoryRecord;
import com.valbelia.bluetooth.pkt.FunDo;
import com.valbelia.bluetooth.pkt.Packet;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BLEBluetoothManagerTest {

    /**
     * The layout is header byte, type, data type, a two-byte big-endian length, the payload, and
     * one checksum byte; for slot 2 and "Help" the length is 1 + 4 = 5.
     */
    @Test
    public void frameCarriesHeaderTypeLengthPayloadAndChecksum() {
        byte[] frame = BLEBluetoothManager.BLE_COMMAND_a2d_setAdditionalText_pack(2, "Help");

        assertEquals(0xAB, frame[0] & 0xff);
        assertEquals(BLEBluetoothManager.TYPE_SETTING, frame[1]);
        assertEquals(BLEBluetoothManager.SET_ADDITIONAL_TEXT, frame[2]);
        assertEquals(5, ((frame[3] & 0xff) << 8) | (frame[4] & 0xff));
        // The checksum is the low byte of the sum of every byte after the header and before the
        // checksum itself.
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) sum += frame[i] & 0xff;
        assertEquals(sum & 0xff, frame[frame.length - 1] & 0xff);
        assertArrayEquals(new byte[]{2, 'H', 'e', 'l', 'p'}, FunDo.LeCommand.parse(frame).getData());
    }

    @Test
    public void parseRejectsWrongChecksumLengthAndHeader() {
        byte[] good = BLEBluetoothManager.BLE_COMMAND_a2d_getBatteryStatus_pack();
        byte[] badSum = good.clone();
        // Each damaged copy differs from the good frame in exactly one way: a wrong checksum, one
        // extra trailing byte, or a wrong header.
        badSum[badSum.length - 1]++;
        byte[] badLength = Arrays.copyOf(good, good.length + 1);
        byte[] badHeader = good.clone();
        badHeader[0] = 0x55;
        for (byte[] frame : new byte[][]{badSum, badLength, badHeader}) {
            try {
                Packet.parse(frame);
                fail("accepted " + Arrays.toString(frame));
            } catch (IllegalArgumentException expected) {
            }
        }
        // Five bytes cover the header, type, data type and both length bytes; with only four
        // available the length is unknown and -1 comes back, and with five the full frame size is
        // returned.
        assertEquals(-1, Packet.frameLength(good, 4));
        assertEquals(good.length, Packet.frameLength(good, 5));
    }

    @Test
    public void longTextIsCutWholeCharactersWithinLimit() {
        // Every character takes two UTF-8 bytes, so any cut has to fall on an even byte offset to
        // keep characters whole.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) text.append('\u00e9');   // two bytes each in UTF-8
        byte[] data = Packet.parse(BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(3, text.toString())).getData();

        // Exactly MAX_TEXT_BYTES must remain, and decoding them must produce no replacement
        // character, which proves no character was split.
        assertEquals(BLEBluetoothManager.MAX_TEXT_BYTES, data.length);
        assertFalse(new String(data, StandardCharsets.UTF_8).contains("\ufffd"));
    }

    @Test
    public void syncRequestCarriesStartTimeAndUnreadableTimeMeansNow() {
        Packet p = Packet.parse(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(BLEBluetoothManager.SYNC_HEART, "2024-03-05-14-30-09"));
        Calendar from = TimeDecoder.decode(p.getData());

        assertEquals(BLEBluetoothManager.TYPE_SYNC, p.getType());
        assertEquals(BLEBluetoothManager.SYNC_HEART, p.getDataType());
        assertEquals(2024, from.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, from.get(Calendar.MONTH));
        assertEquals(14, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(9, from.get(Calendar.SECOND));

        // A start time that cannot be read is replaced by the current time; the check allows five
        // seconds of slack.
        Calendar now = TimeDecoder.decode(Packet.parse(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(1, "yesterday")).getData());
        assertTrue(Math.abs(now.getTimeInMillis() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void historyParserReadsSleepAndTemperatureForms() {
        byte[] sleep = {24, 3, 5, 23, 0, 0, 0, 75, 0, 25, 0x08, (byte) 0xFC, 1,
                24, 3, 6, 0, 0, 0, (byte) 0x80, 0, 0, 100, 0, 0, 2};
        List<HistoryRecord> nights = HistoryParser.parseHistoryStatic(new FunDo.LeCommand(
                BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_SLEEP, sleep));

        // Two nights come back: the first has 0.75 deep-sleep hours from time point 23.0, while
        // the second's deepSleepHours is null, so callers must handle a missing value.
        assertEquals(2, nights.size());
        assertEquals(0.75, nights.get(0).deepSleepHours, 1e-9);
        assertEquals(23.0, nights.get(0).sleepTimePoint, 1e-9);
        assertNull(nights.get(1).deepSleepHours);
        assertEquals(2, nights.get(1).state);

        byte[] temperature = {24, 3, 5, 30, 8, 0, 36, 5, 8, 30, 36, 7};
        List<HistoryRecord> day = HistoryParser.parseHistoryStatic(new FunDo.LeCommand(
                BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_TEMPERATURE, temperature));

        // The temperature form gives one record per reading, with values 36.5 and 36.7.
        assertEquals(2, day.size());
        assertEquals(36.5, day.get(0).value, 1e-9);
        assertEquals(36.7, day.get(1).value, 1e-9);
    }
}
