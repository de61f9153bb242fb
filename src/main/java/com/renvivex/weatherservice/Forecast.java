/*
 * Holds one location's forecast: city identifiers, coordinates and a list of Weather entries.
 * Setters return this, so a Forecast can be built in one chained expression, as
 * ForecastResponseHandler does.
 */
package com.renvivex.weatherservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain mutable bean with no validation; latitude and longitude default to 0.0 and the city fields
 * to null until set.
 */
public class Forecast {

    /**
     * 城市名称, 例如: 浦东新区
     */
    private String cityName;

    /**
     * 城市编码
     */
    private String cityCode;

    /**
     * 经纬度: 纬度
     */
    private double latitude;

    /**
     * 经纬度: 经度
     */
    private double longitude;

    /**
     * 预测天气
     */
    private List<Weather> weathers;

    /**
     * Starting with an empty list means getWeathers never returns null unless setWeathers(null) is
     * called, so callers can add to it at once.
     */
    public Forecast() {
        weathers = new ArrayList<>();
    }

    public String getCityName() {
        return cityName;
    }

    public Forecast setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public String getCityCode() {
        return cityCode;
    }

    public Forecast setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public Forecast setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public Forecast setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * Returns the live list, not a copy; ForecastResponseHandler adds and removes entries through
     * it while merging data by day.
     */
    public List<Weather> getWeathers() {
        return weathers;
    }

    /**
     * Replaces the list reference outright; later edits through getWeathers act on the list passed
     * in here.
     */
    public Forecast setWeathers(List<Weather> weathers) {
        this.weathers = weathers;
        return this;
    }
}
