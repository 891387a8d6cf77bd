/*
 * Builds the weather payload: a type byte followed by the four WeatherModel fields. It wraps the
 * payload with SendData.getWeatherInfoValue and passes it to SDKCmdManager.sendCustomOrder,
 * returning whatever that call returns.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.proxy;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.WeatherModel;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager;

/**
 * 天气推送: [type] [weather code] [temperature] [min] [max], one signed byte each.
 */
public class WeatherProxy {

    public static byte[] syncWeatherInfo(WeatherModel weather, int type) {
        // Each cast keeps the low 8 bits, so -5 becomes 0xFB in two's complement. The order type,
        // code, temperature, min, max is the frame layout given above.
        byte[] value = new byte[]{(byte) type, (byte) weather.getWeatherCode(), (byte) weather.getTemperature(),
                (byte) weather.getMinTemperature(), (byte) weather.getMaxTemperature()};
        return SDKCmdManager.sendCustomOrder(SendData.getWeatherInfoValue(value), "同步天气");
    }
}
