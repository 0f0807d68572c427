/*
 * Labels an x-axis indexed by minute of the day, writing an hour label only on entries that are
 * multiples of 12 and leaving all others blank.
 */
package com.telveno.coco.formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.util.TimeUtil;

public class TestXAxisvalueFormater extends ValueFormatter {

    @Override
    public String getFormattedValue(float paramFloat) {
        String toLocalFormat = "";
        int index = (int) paramFloat;
        if (index % 12 == 0) {
            // Integer division turns minutes into hours, so 720 gives "12:00 PM" while 60, 72 and
            // 84 all give hour 1.
            int hour = (index) / 60;
            if (hour == 0 || hour == 24) {
                toLocalFormat = "12:00 AM";
            } else if (hour == 12) {
                toLocalFormat = "12:00 PM";
            } else if (hour < 12) {
                toLocalFormat = String.format("%02d:00 AM", hour);
            } else {
                toLocalFormat = String.format("%02d:00 PM", hour - 12);
            }

            // Localizes the text through TimeUtil, then strips the English and Chinese markers in
            // the same way as the hour-of-day formatter.
            toLocalFormat = TimeUtil.getFormattedTime(ApplicationController.getInstance().getContext(), toLocalFormat);
            return toLocalFormat.replace("AM", "")
                    .replace("上午", "")
                    .replace("PM", "")
                    .replace("下午", "")
                    .trim();
        } else {
            return "";
        }
    }
}
