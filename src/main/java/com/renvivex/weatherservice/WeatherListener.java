/*
 * Callback that receives either a finished Forecast or an error message from a WeatherService.
 */
package com.renvivex.weatherservice;

public interface WeatherListener {

    void onForecast(Forecast forecast);

    void onError(String message);
}
