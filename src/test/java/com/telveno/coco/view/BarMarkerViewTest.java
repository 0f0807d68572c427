/*
 * Checks the text the heart-rate, blood-oxygen and blood-pressure markers put in their tvContent
 * view for a CandleEntry. Each text is the x label from the formatter given to the constructor,
 * then " | ", then the values, or "-" when the entry is all zeros. The shown helper calls
 * refreshContent and reads the text back.
 */
package com.telveno.coco.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.telveno.coco.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the candle-chart markers show for a selected slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarMarkerViewTest {

    /**
     * Turns x into "Day" plus its whole number, so the expected strings show which part comes from
     * the formatter.
     */
    private final ValueFormatter days = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return "Day" + (int) value;
        }
    };

    private static String shown(MarkerView marker, CandleEntry entry) {
        // No Highlight is passed, so the text can depend only on the entry.
        marker.refreshContent(entry, null);
        return ((TextView) marker.findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void rangeMarkersShowLowToHighAndDashForEmptySlot() {
        HeartRateBarMarkerView heart = new HeartRateBarMarkerView(RuntimeEnvironment.getApplication(), days);
        // CandleEntry takes x, high, low, open and close; the marker shows low then high, and open
        // and close do not appear.
        assertEquals("Day1 | 56-98", shown(heart, new CandleEntry(1, 98, 56, 72, 60)));
        // Temperatures keep their decimal, whole values lose the ".0".
        assertEquals("Day2 | 36.2-37", shown(heart, new CandleEntry(2, 37f, 36.2f, 36.5f, 36.4f)));
        // An all-zero entry counts as an empty slot and shows a dash instead of "0-0".
        assertEquals("Day3 | -", shown(heart, new CandleEntry(3, 0, 0, 0, 0)));

        BloodOxygenBarMarkerView oxygen = new BloodOxygenBarMarkerView(RuntimeEnvironment.getApplication(), days);
        // Each end of the oxygen range gets its own percent sign.
        assertEquals("Day0 | 95%-98%", shown(oxygen, new CandleEntry(0, 98, 95, 97, 96)));
    }

    @Test
    public void bloodPressureMarkerShowsSystolicOverDiastolic() {
        BloodPressureMarkerView bp = new BloodPressureMarkerView(RuntimeEnvironment.getApplication(), days);
        // The chart builds (x, high = systolic, low = diastolic, systolic, diastolic).
        assertEquals("Day8 | 121/78mmHg", shown(bp, new CandleEntry(8, 121, 78, 121, 78)));
        // As with the range markers, all zeros means no reading.
        assertEquals("Day9 | -", shown(bp, new CandleEntry(9, 0, 0, 0, 0)));
    }
}
