package com.obvelio.fundo;

import java.util.Calendar;

/**
 * Times in band packets are 6 bytes: year - 2000, month (1-12), day, hour, minute, second.
 */
public class TimeDecoder {

    public static Calendar toCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return cal;
    }

    public static Calendar decode(byte[] data) {
        return decodeAt(data, 0);
    }

    public static Calendar decodeAt(byte[] data, int off) {
        return toCalendar((data[off] & 0xff) + 2000, data[off + 1] & 0xff, data[off + 2] & 0xff,
                data[off + 3] & 0xff, data[off + 4] & 0xff, data[off + 5] & 0xff);
    }

    public static byte[] encode(Calendar cal) {
        return new byte[]{(byte) (cal.get(Calendar.YEAR) - 2000), (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.HOUR_OF_DAY),
                (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND)};
    }
}
