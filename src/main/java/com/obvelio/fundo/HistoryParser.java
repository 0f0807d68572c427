/*
 * Turns a FunDo.LeCommand of type 18 into HistoryRecord objects, choosing the layout by the
 * command's data type. Type 2 is a day header followed by four-byte timed entries. Type 4 is a run
 * of 13-byte sleep records, and type 5 is a single such record. Type 3 is one two-byte value
 * stamped with the current time. Any other command type or data type, or a payload below the
 * layout's minimum length, yields null rather than an empty list.
 */
package com.obvelio.fundo;

import com.obvelio.fundo.bean.HistoryRecord;
import com.valbelia.bluetooth.pkt.FunDo;
import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryParser {
    private final int typeCode;

    public HistoryParser(int typeCode) {
        this.typeCode = typeCode;
    }

    int getTypeCode() {
        return typeCode;
    }

    public List<HistoryRecord> parseHistory(FunDo.LeCommand pkt) {
        return parseHistoryStatic(pkt);
    }

    public static List<HistoryRecord> parseHistoryStatic(FunDo.LeCommand pkt) {
        if (pkt.getType() != 18)
            return null;
        byte[] data = pkt.getData();
        int dataType = pkt.getDataType();

        List<HistoryRecord> history = null;
        switch (dataType) {
            case 2:
                // A payload of exactly the 4-byte header returns an empty list, not null.
                if (data.length >= 4) {
                    history = new ArrayList<>();
                    int year = (int) (data[0] & 0xff) + 2000;
                    int month = (int) (data[1] & 0xff);
                    int day = (int) (data[2] & 0xff);
                    int samplingInterval = (int) data[3];
                    Calendar cal = TimeDecoder.toCalendar(year, month, day, 0, 0, 0);
                    // Entries start after the header, and fewer than four trailing bytes are
                    // dropped: a length of 10 gives one entry at bytes 4 to 7. The single Calendar
                    // is changed for each entry. getTime returns a new Date every time, so earlier
                    // records keep their own times.
                    for (int index = 4; index <= data.length - 4; index += 4) {
                        int hour = (int) (data[index] & 0xff);
                        int min = (int) (data[index + 1] & 0xff);
                        // The two bytes are joined as decimal text, not scaled. So 1 and 5 give
                        // 1.5, 1 and 50 also give 1.5, and 1 and 12 give 1.12.
                        String ver = (int) (data[index + 2] & 0xff) + "." + (int) (data[index + 3] & 0xff);
                        double step = Double.parseDouble(ver);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, min);
                        history.add(new HistoryRecord(cal.getTime(), step, 0));
                    }
                }
                break;
            case 4:
                if (data.length >= 13) {
                    history = new ArrayList<>();
                    // Each 13-byte record has its time decoded from its start, three shorts at
                    // offsets 6, 8 and 10, and a state byte at offset 12. A partial trailing
                    // record is ignored, so 30 bytes give two records.
                    for (int index = 0; index <= data.length - 13; index += 13) {
                        Calendar cal = TimeDecoder.decodeAt(data, index);
                        short value1 = ByteReader.readShort(data, index + 6);
                        short value2 = ByteReader.readShort(data, index + 8);
                        short value3 = ByteReader.readShort(data, index + 10);
                        int sleepStateInfo = data[index + 12] & 0xff;
                        // -32768 marks a missing value and becomes null. Any other value counts
                        // hundredths, so 750 gives 7.5.
                        Double deepSleepHours = value1 == -32768 ? null : value1 / 100.0;
                        Double lightSleepHours = value2 == -32768 ? null : value2 / 100.0;
                        Double sleepTimePoint = value3 == -32768 ? null : value3 / 100.0;
                        history.add(new HistoryRecord(cal.getTime(), deepSleepHours, lightSleepHours, sleepTimePoint, sleepStateInfo));
                    }
                }
                break;
            case 5:
                if (data.length >= 13) {
                    history = new ArrayList<>();
                    // Same layout as one data-type-4 record, read from offset 0; bytes past the
                    // thirteenth are ignored.
                    Calendar cal = TimeDecoder.decode(data);
                    short value1 = ByteReader.readShort(data, 6);
                    short value2 = ByteReader.readShort(data, 8);
                    short value3 = ByteReader.readShort(data, 10);
                    int sleepStateInfo = data[12] & 0xff;
                    Double deepSleepHours = value1 == -32768 ? null : value1 / 100.0;
                    Double lightSleepHours = value2 == -32768 ? null : value2 / 100.0;
                    Double sleepTimePoint = value3 == -32768 ? null : value3 / 100.0;
                    history.add(new HistoryRecord(cal.getTime(), deepSleepHours, lightSleepHours, sleepTimePoint, sleepStateInfo));
                }
                break;
            case 3:
                if (data.length >= 2) {
                    history = new ArrayList<>();
                    // Same decimal joining as data type 2: 72 and 0 give 72.0, stamped with the
                    // time of parsing.
                    String ver = (int) (data[0] & 0xff) + "." + (int) (data[1] & 0xff);
                    double hr = Double.parseDouble(ver);
                    history.add(new HistoryRecord(new Date(), hr, 0));
                }
                break;
        }

        return history;
    }
}
