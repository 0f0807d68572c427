/*
 * Static helpers for Android UI code: converting between density-independent and pixel units,
 * throttling repeated taps by keeping the last tap time on the view itself, painting a rounded
 * two-color horizontal gradient background, and converting body measurements between metric and
 * imperial units as numbers or display strings. The methods keep no state of their own. smartFtIn
 * builds on formatFtIn, and the weight helpers return "0" or "0.00" for empty input instead of
 * parsing it.
 */
package com.telveno.coco.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.telveno.coco.common.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ToolUtil {
    /**
     * dp(dip)转换为px
     */
    public static int dip2px(Context context , float pxValue) {
        // Multiplies by the display density and adds 0.5 before truncating, so positive results
        // round to the nearest pixel; e.g. 10 at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density ;
        return (int)(pxValue * scale + 0.5f) ;
    }

    /**
     *  px转换为dp(dip)
     */
    public static int px2dip(Context context , float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density ;
        // Divides by the density instead; e.g. 28 at density 2.75 gives 10.18 + 0.5, which
        // truncates to 10.
        return (int)(dipValue / scale + 0.5f) ;
    }

    /**
     * * 500毫秒内重复点击时返回true
     */
    public static boolean avoidRepeatClick(View view) {
        // The previous tap time lives in the view's tag under key -1, so each view is throttled on
        // its own; with no tag, time 0 means the first tap is never treated as a repeat.
        Long time = 0L;
        if (view.getTag(-1) != null) {
            time = (Long) view.getTag(-1);
        }
        Boolean avoidRepeatClick = (System.currentTimeMillis() - time) <= 500 ;
        // The current time is stored on every call, repeats included, so tapping steadily faster
        // than every 500 ms keeps being reported as a repeat.
        view.setTag(-1, System.currentTimeMillis());
        return avoidRepeatClick;
    }

    public static String GetFormat(int d , float number) {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(d);
        //设置分组
        format.setGroupingSize(0);
        //向下舍入
        format.setRoundingMode(RoundingMode.FLOOR);
        // With FLOOR and d = 1, 2.79 formats as "2.7" and -2.71 as "-2.8"; trailing zeros are
        // dropped, so 3.0 gives "3".
        String p = format.format(number);
        return p;
    }

    /**
     * * 设置背景渐变色
     */
    public static void setGradientBg(String colorLeft , String colorRight , View view) {
        int color[] = { Color.parseColor(colorLeft), Color.parseColor(colorRight)};
        GradientDrawable gradientDrawable = new GradientDrawable() ;
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT) ;
        gradientDrawable.setColors(color) ;
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT) ;
        // The radius is given in pixels, not dp.
        gradientDrawable.setCornerRadius(10f) ;
        view.setBackground(gradientDrawable) ;
    }

    public static int[] formatFtIn(double cmVal) {
        int[] results = new int[2] ;
        // Converts centimeters to inches; e.g. 180 cm gives 70.87 in, which truncates to 70 and
        // then splits into 5 ft 10 in.
        double inched = cmVal * 0.3937008;
        int feet = 0;
        int inches = 0;
        if (inched > 12.0) {
            inches = (int) inched;
            feet = (int) (inches / 12);
            inches = inches % 12;
        } else {
            // Values of 12 inches or less are reported wholly as inches, with feet set to 0.
            feet = 0;
            inches = (int) (inched);
        }
        // Index 0 holds feet and index 1 holds inches, and smartFtIn reads them in that order.
        results[0] = feet;
        results[1] = inches;
        return results;
    }

    public static String smartFtIn(double ctme , Context ctx) {
        int[] results = formatFtIn(ctme);
        return String.valueOf(results[0]) + " " + ctx.getResources().getString(R.string.unit_ft) + "  " + String.valueOf(results[1]) + " " + ctx.getResources().getString(R.string.unit_in);
    }

    /**
     * * 格式化体重
     */
    @SuppressLint("DefaultLocale")
    public static String formatWeighttolb(String kg) {
        if (TextUtils.isEmpty(kg)) return "0";
        // The input is parsed as a float, so non-numeric text throws NumberFormatException; the
        // output uses the default locale, so the decimal separator may be a comma.
        double lbs = Float.parseFloat(kg) * 2.20462262185;
        return String.format("%.1f" , lbs);
    }

    @SuppressLint("DefaultLocale")
    public static String formatWeighttokg(String lbs) {
        if (TextUtils.isEmpty(lbs)) return "0";
        return String.format("%.1f" , Float.parseFloat(lbs) * 0.45359237);
    }

    @SuppressLint("DefaultLocale")
    public static String formatWeighttokgNoFormat(String lbs) {
        if (TextUtils.isEmpty(lbs)) return "0";
        // Returns the full product without rounding to one decimal.
        return String.valueOf(Float.parseFloat(lbs) * 0.45359237);
    }

    /**
     * * 格式化体重,保留一位小数
     */
    public static String formatWeightKgToKg(String kg) {
        if (kg == null || TextUtils.isEmpty(kg)) return "0.00";
        // %.1f rounds half-up; e.g. "70.25" gives "70.3".
        return String.format("%.1f" , Double.valueOf(Float.parseFloat(kg)));
    }

    /**
     * * 格式化体重,保留一位小数
     */
    public static String formatWeightRawToRounded(String originKg) {
        if (originKg == null || TextUtils.isEmpty(originKg)) return "0.00";
        return String.format("%.1f" , Double.valueOf(Float.parseFloat(originKg)));
    }

    @SuppressLint("DefaultLocale")
    public static String formatWeightRawLbToRawKg(String lbs) {
        if (TextUtils.isEmpty(lbs)) return "0";
        return String.format("%.1f" , Float.parseFloat(lbs) * 0.45359237);
    }

    public static float formatsheshitohua(float sheshi) {
        float sh = sheshi * 9f / 5f + 32f;
        // Rounds to one decimal place; e.g. 37 °C gives 986 tenths, which is 98.6 °F.
        return (float) Math.round(sh * 10) / 10;
    }

    public static double formathuatosheshi(float shihua) {
        float sh = (shihua - 32f) * 5f / 9f;
        // Rounds to one decimal place; e.g. 100 °F gives 37.78, which rounds to 378 tenths, or
        // 37.8.
        return Math.round(sh * 10) / 10f;
    }

    public static double formatCelsiusToFahrenheit(float celsus) {
        return celsus * 9f / 5f + 32f;
    }

    public static int formatMetertoYard(double metric) {
        // Truncates and then adds 1; e.g. 100 m is 109.36 yd, which becomes 109 and then 110.
        return (int) (metric * 1.0936133) + 1;
    }

    public static int formatYardtoMeter(double yards) {
        // Truncates toward zero; e.g. 110 yd is 100.58 m, which is returned as 100.
        return (int) (yards * 0.9144);
    }
}
