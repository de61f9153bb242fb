/*
 * Fetches a coordinate forecast in two chained HTTP requests. The daily forecast is decoded and
 * turned into a Forecast by ForecastResponseHandler. Only when that succeeds does the code send a
 * realtime request, whose result patches the first daily entry before the caller's listener gets
 * the Forecast. Both requests go through one shared HttpClient, created in the constructor.
 */
package com.renvivex.weatherservice.caiyun;

import com.renvivex.log.L;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.weatherservice.Forecast;
import com.renvivex.weatherservice.WeatherListener;
import com.renvivex.weatherservice.WeatherService;

public class CaiyunService implements WeatherService {

    private static final String TAG = CaiyunService.class.getName();

    private String key = "";
    /**
     * The first %s is the key and the second is the location, written as "longitude,latitude" in
     * that order.
     */
    private String url_forecast = "https://api.caiyunapp.com/v2/%s/%s/forecast.json";
    private String url_realtime = "https://api.caiyunapp.com/v2.6/%s/%s/realtime";
    private HttpClient httpClient;

    public CaiyunService(String key) {
        this.key = key;
        httpClient = new HttpClient();
    }

    @Override
    public void getForecast(final double latitude, final double longitude, final WeatherListener weatherListener) {
        // The handler's listener is an inner adapter rather than the caller's, so the realtime
        // step can run between parsing and delivery.
        final Request request = new Request(String.format(url_forecast, key, longitude + "," + latitude))
                .setDecoder(new GsonDecoder(CaiyunWeather.class))
                .setResponseHandler(new ForecastResponseHandler(latitude, longitude, new WeatherListener() {
                    @Override
                    public void onForecast(final Forecast forecast) {
                        // Runs only after a parsed forecast arrives, so the two requests are
                        // strictly sequential.
                        Request request = new Request(String.format(url_realtime, key, longitude + "," + latitude))
                                .setDecoder(new GsonDecoder(RealtimeWeather.class))
                                .setResponseHandler(new SimpleResponseHandler<RealtimeWeather>() {
                                    @Override
                                    public void onSuccess(RealtimeWeather data) {
                                        // Both levels are checked for null, and the size check
                                        // keeps get(0) from throwing on an empty list.
                                        if (data.getResult() != null && data.getResult().getRealtime() != null) {
                                            if (forecast.getWeathers().size() > 0) {
                                                forecast.getWeathers().get(0).setPrecipitation((float) data.getResult().getRealtime().getTemperature());
                                            }
                                        }
                                        weatherListener.onForecast(forecast);

                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // A failed realtime step still delivers the daily forecast
                                        // unchanged, so the caller always gets one forecast once
                                        // the first request has parsed.
                                        weatherListener.onForecast(forecast);
                                    }

                                    @Override
                                    public void onException(Request request, Exception e) {
                                        // The base handling runs first, then the forecast is
                                        // delivered as in onFailure.
                                        super.onException(request, e);
                                        weatherListener.onForecast(forecast);
                                    }
                                });
                        httpClient.send(request);
                    }

                    @Override
                    public void onError(String message) {
                        // The handler's own message is dropped and replaced with one fixed failure
                        // text.
                        weatherListener.onError("获取失败, 请稍后再试");
                    }
                }));

        httpClient.send(request);
    }

    @Override
    public void getForecast(String cityId, WeatherListener weatherListener) {
        L.e(TAG, "not implemented");
    }

    @Override
    public void getForecastByCityName(String cityName, WeatherListener weatherListener) {
        L.e(TAG, "not implemented");
    }
}
