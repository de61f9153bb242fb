/*
 * Holds one forecast entry: a time, a sky type, temperature range, precipitation, wind level and
 * direction, AQI and PM2.5. Setters return this so values can be chained. Entries are filled in
 * piecemeal by ForecastResponseHandler, one data series at a time.
 */
package com.renvivex.weatherservice;

/**
 * Any field whose series was missing keeps its Java default: 0 for the numbers and null for the
 * three enum fields.
 */
public class Weather {

    /**
     * 天气时间
     */
    private long timestamp;

    /**
     * 天气类型
     */
    private WeatherType weatherType;

    /**
     * 最低温度
     */
    private float temperatureMin;

    /**
     * 最高温度
     */
    private float temperatureMax;

    /**
     * 降水量
     */
    private float precipitation;

    /**
     * 风力等级
     */
    private WindLevel windLevel;

    /**
     * 风向
     */
    private WindDirection windDirection;

    /**
     * AQI
     */
    private float aqi;

    /**
     * PM2.5
     */
    private float pm25;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * ForecastResponseHandler stores seconds, not milliseconds, here, taken from midnight of the
     * parsed date. Entries that share this value are treated as the same day and merged.
     */
    public Weather setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public WeatherType getWeatherType() {
        return weatherType;
    }

    /**
     * Remains null until a sky value is mapped; the mapping in ForecastResponseHandler never
     * assigns SAND or UNKNOW.
     */
    public Weather setWeatherType(WeatherType weatherType) {
        this.weatherType = weatherType;
        return this;
    }

    public float getTemperatureMin() {
        return temperatureMin;
    }

    public Weather setTemperatureMin(float temperatureMin) {
        this.temperatureMin = temperatureMin;
        return this;
    }

    public float getTemperatureMax() {
        return temperatureMax;
    }

    public Weather setTemperatureMax(float temperatureMax) {
        this.temperatureMax = temperatureMax;
        return this;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public Weather setPrecipitation(float precipitation) {
        this.precipitation = precipitation;
        return this;
    }

    public WindLevel getWindLevel() {
        return windLevel;
    }

    /**
     * Filled from WindLevel.fromSpeed with a speed already converted from km/h by the handler.
     */
    public Weather setWindLevel(WindLevel windLevel) {
        this.windLevel = windLevel;
        return this;
    }

    public WindDirection getWindDirection() {
        return windDirection;
    }

    public Weather setWindDirection(WindDirection windDirection) {
        this.windDirection = windDirection;
        return this;
    }

    public float getAqi() {
        return aqi;
    }

    /**
     * The handler stores the daily average value of the AQI series here.
     */
    public Weather setAqi(float aqi) {
        this.aqi = aqi;
        return this;
    }

    public float getPm25() {
        return pm25;
    }

    public Weather setPm25(float pm25) {
        this.pm25 = pm25;
        return this;
    }
}
