/*
 * An immutable weather value set once in the constructor and read through getters.
 * WeatherProxy.syncWeatherInfo narrows each field to a signed byte, so only values from -128 to
 * 127 are sent unchanged.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.model;

/**
 * 天气: weather code and temperatures in degrees Celsius.
 */
public class WeatherModel {
    private final int weatherCode;
    private final int temperature;
    private final int minTemperature;
    private final int maxTemperature;

    /**
     * No range check is done here. A temperature of 200 would be sent as 200 − 256 = -56 after the
     * byte cast in WeatherProxy.
     */
    public WeatherModel(int weatherCode, int temperature, int minTemperature, int maxTemperature) {
        this.weatherCode = weatherCode;
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }
}
