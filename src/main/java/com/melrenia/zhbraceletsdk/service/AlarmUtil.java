/*
 * Converts an alarm list to and from a semicolon-separated text form, and edits such a list in
 * place. serializeAlarms and parseAlarms undo each other for well-formed items, and
 * toCheckBooleans and toCheckInt translate the day byte to seven flags and back. The edit helpers
 * change the list they are given and return that same object.
 */
package com.melrenia.zhbraceletsdk.service;

import com.melrenia.zhbraceletsdk.bean.AlarmInfo;
import com.melrenia.zhbraceletsdk.util.CommonUtil2;

import java.util.ArrayList;

/**
 * @文件名: AlarmUtil
 * @功能描述: 闹钟列表
 */
class AlarmUtil {
    /**
     * Alarms are saved as "hour,minute,check,enable" items joined by ';', e.g. "7,30,31,1" is 07:30
     * on the first five days, enabled.
     */
    static String serializeAlarms(ArrayList<AlarmInfo> alarmList) {
        StringBuilder builder = new StringBuilder();
        for (AlarmInfo alarmInfo : alarmList) {
            // The separator goes only between items, so an empty list gives "", which parseAlarms
            // turns back into an empty list.
            if (builder.length() > 0) {
                builder.append(';');
            }
            // The & 0xFF turns the signed byte into 0..255, so a check byte of (byte) 0x80 is
            // written as 128, not -128.
            builder.append(alarmInfo.getAlarmHour()).append(',')
                    .append(alarmInfo.getAlarmMinute()).append(',')
                    .append(alarmInfo.getAlarmCheck() & 0xFF).append(',')
                    .append(alarmInfo.getAlarmEnable() ? 1 : 0);
        }
        return builder.toString();
    }

    /**
     * A null or empty string gives an empty list; an item that is not four numbers is skipped.
     */
    static ArrayList<AlarmInfo> parseAlarms(String alarmData) {
        ArrayList<AlarmInfo> alarmList = new ArrayList<>();
        if (alarmData == null || alarmData.isEmpty()) {
            return alarmList;
        }
        // split drops trailing empty strings, so "7,30,31,1;" yields one item; an empty item
        // between ";;" splits to one value and is skipped by the length check.
        for (String item : alarmData.split(";")) {
            String[] values = item.split(",");
            if (values.length != 4) {
                continue;
            }
            try {
                // The cast to byte keeps the low eight bits, so 128 read back gives the same byte
                // that was saved; enable is true only for exactly "1", and hour and minute are not
                // range checked.
                alarmList.add(new AlarmInfo(Integer.parseInt(values[0]), Integer.parseInt(values[1]),
                        (byte) Integer.parseInt(values[2]), "1".equals(values[3])));
            } catch (NumberFormatException e) {
                // A bad number drops only this item, after logging it; the other items still load.
                CommonUtil2.log("AlarmUtil", "skipped alarm " + item);
            }
        }
        return alarmList;
    }

    static ArrayList<AlarmInfo> deleteAlarm(ArrayList<AlarmInfo> alarmList, int position) {
        // remove(int) throws IndexOutOfBoundsException for a position outside 0..size-1, and it
        // shifts later alarms down by one.
        alarmList.remove(position);
        return alarmList;
    }

    static ArrayList<AlarmInfo> updateAlarm(ArrayList<AlarmInfo> alarmList, AlarmInfo alarmInfo, int position) {
        // The position must already exist; set throws for an index outside 0..size-1 rather than
        // appending.
        alarmList.set(position, alarmInfo);
        return alarmList;
    }

    static ArrayList<AlarmInfo> addAlarm(ArrayList<AlarmInfo> alarmList, AlarmInfo alarmInfo) {
        alarmList.add(alarmInfo);
        return alarmList;
    }

    /**
     * Seven days, bit 0 first; e.g. 0x05 gives true, false, true, false, false, false, false.
     */
    static boolean[] toCheckBooleans(byte check) {
        // Only bits 0..6 are read, so bit 7 of the byte is ignored.
        boolean[] checks = new boolean[7];
        for (int i = 0; i < checks.length; i++) {
            checks[i] = (check & (1 << i)) != 0;
        }
        return checks;
    }

    /**
     * Entry i sets bit i, so {true, false, true} gives 5; any array length is accepted.
     */
    static int toCheckInt(boolean[] checks) {
        int check = 0;
        for (int i = 0; i < checks.length; i++) {
            if (checks[i]) {
                check |= 1 << i;
            }
        }
        return check;
    }
}
