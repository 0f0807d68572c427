package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: WeatherInfo
 */
public class WeatherInfo {
    /**
     * One day of forecast. The type is the band's weather icon number; temperatures are whole
     * degrees Celsius and may be negative.
     */
    private int WeatherType;
    /**
     * Min and max are not ordered here: min -3, max 5 is stored as given, and so is min 5, max -3.
     */
    private int WeatherMinTemp;
    private int WeatherMaxTemp;

    public WeatherInfo() {
    }

    public int getWeatherType() {
        return WeatherType;
    }

    public void setWeatherType(int weatherType) {
        WeatherType = weatherType;
    }

    public int getWeatherMinTemp() {
        return WeatherMinTemp;
    }

    public void setWeatherMinTemp(int weatherMinTemp) {
        WeatherMinTemp = weatherMinTemp;
    }

    public int getWeatherMaxTemp() {
        return WeatherMaxTemp;
    }

    public void setWeatherMaxTemp(int weatherMaxTemp) {
        WeatherMaxTemp = weatherMaxTemp;
    }
}
