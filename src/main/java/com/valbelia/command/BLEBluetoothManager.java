package com.valbelia.command;

import android.content.Context;

import com.obvelio.fundo.TimeDecoder;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.bluetooth.pkt.Packet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the frames the app sends to a BT1 band (see Packet for the frame). Each builder returns a
 * whole frame for KCTBluetoothManager.sendCommand_a2d.
 * <p>
 * Settings (type 2) and device commands (type 3) are answered with the same type and data type:
 * settings with the payload {1}, the firmware version as ASCII text, the battery as one byte of
 * percent, the firmware update request with {1} when the band restarts into DFU mode. The band
 * sends DEVICE_SOS unasked: {1} when the wearer presses its SOS key, {0} when the SOS is called
 * off on the band. Sync
 * requests (type 5, the data type naming what to send, the payload the 6-byte start time) are
 * answered with history frames (type 18):
 * <ul>
 * <li>2: body temperature of one day: year-2000, month, day, sampling minutes, then per entry
 * hour, minute, degrees, tenths;</li>
 * <li>4: sleep: per entry 6 time bytes, deep, light and time point in hundredths of hours (16
 * bits, -32768 none) and a state byte;</li>
 * <li>6: heart rate: per entry 6 time bytes and beats per minute;</li>
 * <li>7: blood oxygen: per entry 6 time bytes and percent;</li>
 * <li>8: steps: per entry 6 time bytes (start of the hour), steps, metres, kcal (16 bits
 * each);</li>
 * <li>9: exercise: per entry 6 time bytes (start), minutes, steps, kcal (16 bits each) and the
 * sport;</li>
 * <li>10: live steps (synRealData_pack): steps, metres, kcal (16 bits each).</li>
 * </ul>
 * The 6 time bytes are year-2000, month, day, hour, minute, second (TimeDecoder). 16-bit values
 * are big-endian.
 */
public class BLEBluetoothManager {
    /** The band's GATT service, the characteristic the app writes and the one the band notifies. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor, through which GATT
     * notifications are switched on.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Wire values of the frame's type byte; the band reads them as they stand, so none may change.
     */
    public static final int TYPE_SETTING = 2;
    public static final int TYPE_DEVICE = 3;
    public static final int TYPE_NOTIFICATION = 4;
    public static final int TYPE_SYNC = 5;
    public static final int TYPE_REAL_DATA = 6;
    public static final int TYPE_HISTORY = 18;

    /**
     * Data types within TYPE_SETTING; the band answers with the same type and data type.
     */
    public static final int SET_TIME = 1;
    public static final int SET_SYSTEM = 2;
    public static final int SET_INFORMATION = 3;
    public static final int SET_ALARM_CLOCK = 4;
    public static final int SET_SEDENTARY = 5;
    public static final int SET_DRINK = 6;
    public static final int SET_DISTURB = 7;
    public static final int SET_AUTO_HEART = 8;
    public static final int SET_TEMPERATURE_MONITOR = 9;
    public static final int SET_UNIT = 10;
    public static final int SET_ADDITIONAL_TEXT = 11;
    public static final int SET_MEDICINE_REMIND = 12;

    /**
     * Data types within TYPE_DEVICE. DEVICE_SOS arrives from the band unasked, and no builder here
     * sends it.
     */
    public static final int DEVICE_FIRMWARE = 1;
    public static final int DEVICE_BATTERY = 2;
    public static final int DEVICE_FIND = 3;
    public static final int DEVICE_FIRMWARE_UPDATE = 4;
    public static final int DEVICE_CANCEL_SOS = 5;
    public static final int DEVICE_SOS = 6;

    /** Sync data types, as synData_pack takes them. */
    public static final int SYNC_SLEEP = 1;
    /**
     * Request numbers differ from the history numbers of the replies: heart is asked for as 2 and
     * comes back as 6.
     */
    public static final int SYNC_HEART = 2;
    public static final int SYNC_STEPS = 3;
    public static final int SYNC_EXERCISE = 4;
    public static final int SYNC_OXYGEN = 7;
    public static final int SYNC_TEMPERATURE = 8;

    /** History data types of type 18 replies. */
    public static final int HISTORY_TEMPERATURE = 2;
    public static final int HISTORY_SLEEP = 4;
    public static final int HISTORY_HEART = 6;
    public static final int HISTORY_OXYGEN = 7;
    public static final int HISTORY_STEPS = 8;
    public static final int HISTORY_EXERCISE = 9;
    public static final int HISTORY_REAL_STEPS = 10;

    /** Longest text payload the band shows. */
    public static final int MAX_TEXT_BYTES = 240;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * A language's index is its code on the band, so entries may only be appended; reordering
     * changes the language the band shows.
     */
    private static final String[] LANGUAGES = {"en", "zh", "ja", "ko", "de", "fr", "es", "it", "pt", "ru"};

    private static byte[] frame(int type, int dataType, byte... payload) {
        // Packet refuses a payload over 0xFFFF bytes with IllegalArgumentException.
        return new Packet(type, dataType, payload).toBytes();
    }

    /**
     * The band's language code for the phone's language; an unknown language gives 0, English.
     */
    public static int getLanguageMode() {
        // getLanguage gives the two-letter ISO 639 code, for example "de", which maps to 4.
        String lang = Locale.getDefault().getLanguage();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(lang)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The phone's current time, keeping the band's 12/24-hour setting (the last byte 0xFF).
     */
    public static byte[] BLE_COMMAND_a2d_settime_pack() {
        return settime(0xFF);
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(boolean is12Hour) {
        return settime(is12Hour ? 1 : 0);
    }

    private static byte[] settime(int hourFormat) {
        byte[] t = TimeDecoder.encode(Calendar.getInstance());
        // The first 6 bytes are the encoded time; copyOf to 7 adds the byte that holds the hour
        // format.
        byte[] p = Arrays.copyOf(t, 7);
        p[6] = (byte) hourFormat;
        return frame(TYPE_SETTING, SET_TIME, p);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(int language, boolean is12Hour) {
        return frame(TYPE_SETTING, SET_SYSTEM, (byte) language, (byte) (is12Hour ? 1 : 0));
    }

    /**
     * Payload: sex, age, height (cm), weight (kg) as one byte each, 0xFF when the map lacks the
     * key, then the step goal in 4 bytes, -1 when it lacks "goal".
     */
    public static byte[] BLE_COMMAND_a2d_setInformation_pack(Context context, Map<String, Object> params) {
        // The goal goes big-endian in four bytes: 10000 gives 00 00 27 10, and the default -1
        // gives FF FF FF FF.
        int goal = intOf(params, "goal", -1);
        // Each cast keeps the low 8 bits, so a value over 255 wraps; 0xFF marks a missing key.
        return frame(TYPE_SETTING, SET_INFORMATION,
                (byte) intOf(params, "sex", 0xFF), (byte) intOf(params, "age", 0xFF),
                (byte) intOf(params, "height", 0xFF), (byte) intOf(params, "weight", 0xFF),
                (byte) (goal >> 24), (byte) (goal >> 16), (byte) (goal >> 8), (byte) goal);
    }

    /**
     * Payload: the count, then per alarm enable, hour, minute, repeat days (bit 0 Monday) and
     * type.
     */
    public static byte[] BLE_COMMAND_a2d_setAlarmClock_pack(List<? extends Map<String, Object>> alarms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write keeps only the low 8 bits, so the count must stay below 256 or the band reads a
        // wrong one.
        out.write(alarms.size());
        for (Map<String, Object> a : alarms) {
            out.write(boolOf(a, "enable") ? 1 : 0);
            out.write(intOf(a, "hour", 0));
            out.write(intOf(a, "minute", 0));
            out.write(repeatOf(a));
            // A map without "type" sends type 1.
            out.write(intOf(a, "type", 1));
        }
        return frame(TYPE_SETTING, SET_ALARM_CLOCK, out.toByteArray());
    }

    /**
     * Payload: enable, start hour, end hour, interval minutes, step threshold (16 bits), repeat.
     */
    public static byte[] BLE_COMMAND_a2d_setSedentary_pack(Map<String, Object> params) {
        // The threshold goes big-endian in two bytes: 500 gives 01 F4.
        int threshold = intOf(params, "threshold", 0);
        return frame(TYPE_SETTING, SET_SEDENTARY, (byte) (boolOf(params, "enable") ? 1 : 0),
                (byte) intOf(params, "start", 0), (byte) intOf(params, "end", 0), (byte) intOf(params, "time", 60),
                (byte) (threshold >> 8), (byte) threshold, (byte) repeatOf(params));
    }

    /**
     * Payload: enable, start hour and minute, end hour and minute, repeat, interval minutes.
     */
    public static byte[] BLE_COMMAND_a2d_setDrink_pack(Map<String, Object> params) {
        // Here repeat comes before the interval, unlike sedentary where it is last; the band reads
        // fields by position.
        return frame(TYPE_SETTING, SET_DRINK, (byte) (boolOf(params, "enable") ? 1 : 0),
                (byte) intOf(params, "startHour", 0), (byte) intOf(params, "startMin", 0),
                (byte) intOf(params, "endHour", 0), (byte) intOf(params, "endMin", 0),
                (byte) repeatOf(params), (byte) intOf(params, "interval", 60));
    }

    public static byte[] BLE_COMMAND_a2d_setDisturb_pack(Map<String, Object> params) {
        return frame(TYPE_SETTING, SET_DISTURB, (byte) (boolOf(params, "enable") ? 1 : 0),
                (byte) intOf(params, "startHour", 0), (byte) intOf(params, "startMin", 0),
                (byte) intOf(params, "endHour", 0), (byte) intOf(params, "endMin", 0));
    }

    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(Map<String, Object> params) {
        // Without "interval" the band is asked to measure every 5 minutes.
        return frame(TYPE_SETTING, SET_AUTO_HEART, (byte) (boolOf(params, "enable") ? 1 : 0),
                (byte) intOf(params, "startHour", 0), (byte) intOf(params, "startMin", 0),
                (byte) intOf(params, "endHour", 0), (byte) intOf(params, "endMin", 0),
                (byte) intOf(params, "interval", 5));
    }

    public static byte[] BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(boolean on, int startHour, int startMin,
                                                                               int endHour, int endMin, int interval) {
        return frame(TYPE_SETTING, SET_TEMPERATURE_MONITOR, (byte) (on ? 1 : 0), (byte) startHour, (byte) startMin,
                (byte) endHour, (byte) endMin, (byte) interval);
    }

    public static byte[] BLE_COMMAND_a2d_setUnit_pack(int distanceUnit, int temperatureUnit) {
        return frame(TYPE_SETTING, SET_UNIT, (byte) distanceUnit, (byte) temperatureUnit);
    }

    /**
     * Payload: the slot, then the text in UTF-8, cut to MAX_TEXT_BYTES.
     */
    public static byte[] BLE_COMMAND_a2d_setAdditionalText_pack(int slot, String text) {
        // The text is cut before the slot byte is added, so the payload is at most 241 bytes.
        byte[] t = textBytes(text, MAX_TEXT_BYTES);
        byte[] p = new byte[t.length + 1];
        p[0] = (byte) slot;
        System.arraycopy(t, 0, p, 1, t.length);
        return frame(TYPE_SETTING, SET_ADDITIONAL_TEXT, p);
    }

    /**
     * Payload: the count, then per reminder hour, minute, repeat days, the name's byte length and
     * the name in UTF-8 (at most 32 bytes). An empty list clears the band's reminders.
     */
    public static byte[] BLE_COMMAND_a2d_medicineRemind_pack(MedicineRemindItem... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(items.length);
        // One Calendar serves every item; hour and minute come out in the phone's time zone.
        Calendar cal = Calendar.getInstance();
        for (MedicineRemindItem item : items) {
            cal.setTime(item.timePoint);
            // At most 32 bytes, so the length byte written below always holds it.
            byte[] name = textBytes(item.medicine, 32);
            out.write(cal.get(Calendar.HOUR_OF_DAY));
            out.write(cal.get(Calendar.MINUTE));
            out.write(item.getRepeat());
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        return frame(TYPE_SETTING, SET_MEDICINE_REMIND, out.toByteArray());
    }

    public static byte[] BLE_COMMAND_a2d_getFirmwareData_pack() {
        return frame(TYPE_DEVICE, DEVICE_FIRMWARE);
    }

    public static byte[] BLE_COMMAND_a2d_getBatteryStatus_pack() {
        return frame(TYPE_DEVICE, DEVICE_BATTERY);
    }

    public static byte[] BLE_COMMAND_a2d_findDevice_pack() {
        return frame(TYPE_DEVICE, DEVICE_FIND);
    }

    public static byte[] BLE_COMMAND_a2d_sendFirmwareUpdate_pack() {
        return frame(TYPE_DEVICE, DEVICE_FIRMWARE_UPDATE);
    }

    public static byte[] BLE_COMMAND_a2d_cancelSOS() {
        return frame(TYPE_DEVICE, DEVICE_CANCEL_SOS);
    }

    /**
     * The message type is the data type; the payload is the text in UTF-8, cut to MAX_TEXT_BYTES.
     */
    public static byte[] BLE_COMMAND_a2d_sendNotificationData_pack(int messageType, String content) {
        return frame(TYPE_NOTIFICATION, messageType, textBytes(content, MAX_TEXT_BYTES));
    }

    /**
     * Asks for the records of one kind (SYNC_*) from a time given as "yyyy-MM-dd-HH-mm-ss"; an
     * unreadable time asks from now.
     */
    public static byte[] BLE_COMMAND_a2d_synData_pack(int type, String fromTime) {
        Calendar cal = Calendar.getInstance();
        try {
            // Locale.US fixes the parsing rules whatever the phone's locale.
            Date d = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).parse(fromTime);
            cal.setTime(d);
        } catch (ParseException | NullPointerException e) {
            // from now
        }
        // A null or unreadable time leaves cal at now, as Calendar.getInstance set it.
        return frame(TYPE_SYNC, type, TimeDecoder.encode(cal));
    }

    /**
     * Body temperature of today.
     */
    public static byte[] BLE_COMMAND_a2d_synBodyTemperature_pack() {
        return BLE_COMMAND_a2d_synBodyTemperature_pack(Calendar.getInstance());
    }

    /**
     * Body temperature of the day of the given time, from its start.
     */
    public static byte[] BLE_COMMAND_a2d_synBodyTemperature_pack(Calendar day) {
        // Cloned so the caller's Calendar is not moved to midnight.
        Calendar cal = (Calendar) day.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return frame(TYPE_SYNC, SYNC_TEMPERATURE, TimeDecoder.encode(cal));
    }

    /**
     * Blood oxygen of an MTK band, the latest readings.
     */
    public static byte[] BLE_COMMAND_a2d_sendMTKOxyen_pack() {
        // No payload, unlike the other sync requests, which carry a start time.
        return frame(TYPE_SYNC, SYNC_OXYGEN);
    }

    /**
     * Live data of one kind (3: steps of today so far).
     */
    public static byte[] BLE_COMMAND_a2d_synRealData_pack(int type) {
        // The kind goes as the data type, with no payload.
        return frame(TYPE_REAL_DATA, type);
    }

    private static int intOf(Map<String, Object> params, String key, int def) {
        Object v = params.get(key);
        // Any Number goes through intValue, so 2.9 gives 2; a missing key or a string such as "60"
        // gives def.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    private static boolean boolOf(Map<String, Object> params, String key) {
        Object v = params.get(key);
        // Only a Boolean true counts; a missing key, null or the string "true" gives false.
        return v instanceof Boolean && (Boolean) v;
    }

    /**
     * "repeat" as a string of '1' and '0' from Monday: char i set gives bit i.
     */
    private static int repeatOf(Map<String, Object> params) {
        Object v = params.get("repeat");
        int bits = 0;
        if (v instanceof String) {
            String s = (String) v;
            // Example: "1000001" sets bits 0 and 6, 0x41, Monday and Sunday. Characters past the
            // seventh or other than '1' are ignored; a non-string gives 0.
            for (int i = 0; i < s.length() && i < 7; i++) {
                if (s.charAt(i) == '1') bits |= 1 << i;
            }
        }
        return bits;
    }

    /**
     * UTF-8 bytes of text, cut at a character boundary to at most max bytes; null gives none.
     */
    private static byte[] textBytes(String text, int max) {
        if (text == null) return new byte[0];
        byte[] b = text.getBytes(UTF8);
        if (b.length <= max) return b;
        // b.length is over max here, so b[end] is in range.
        int end = max;
        // step back over continuation bytes so no character is cut in half
        while (end > 0 && (b[end] & 0xC0) == 0x80) end--;
        // Example: "aé" with max 2 is 61 C3 A9; b[2] is a continuation byte, end backs up to 1,
        // and only "a" is kept.
        return Arrays.copyOf(b, end);
    }
}
