/*
 * Forecast lookup by coordinates, by city id or by city name, with each result delivered through a
 * WeatherListener callback.
 */
package com.renvivex.weatherservice;

public interface WeatherService {

    void getForecast(double latitude, double longitude, WeatherListener weatherListener);

    void getForecast(String cityId, WeatherListener weatherListener);

    void getForecastByCityName(String cityName, WeatherListener weatherListener);
}
