/*
 * Turns a decoded CaiyunWeather response into a Forecast and hands it to a WeatherListener. The
 * daily data arrives as separate series (temperature, sky, AQI, PM2.5, precipitation, wind), each
 * a list of dated items. Every item's date becomes a seconds timestamp, and items with the same
 * timestamp are merged into one Weather entry. A missing series reports onError while the others
 * are still merged. onForecast fires once at the end whenever the daily block exists.
 */
package com.renvivex.weatherservice.caiyun;

import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.weatherservice.Forecast;
import com.renvivex.weatherservice.Weather;
import com.renvivex.weatherservice.WeatherListener;
import com.renvivex.weatherservice.WeatherType;
import com.renvivex.weatherservice.WindDirection;
import com.renvivex.weatherservice.WindLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The Forecast is built in the constructor and kept as instance state, so each request needs a new
 * handler. Reusing one would merge a second response into the first one's entries.
 */
public class ForecastResponseHandler extends SimpleResponseHandler<CaiyunWeather> {
    private Forecast forecast;
    private WeatherListener weatherListener;
    /**
     * SimpleDateFormat is not thread-safe, so each handler keeps its own. It parses in the JVM's
     * default time zone, which fixes which instant counts as a day's midnight.
     */
    private SimpleDateFormat simpleDateFormat;

    /**
     * Used for coordinate lookups; the city fields stay null.
     */
    public ForecastResponseHandler(double latitude, double longitude, WeatherListener weatherListener) {
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        forecast = new Forecast().setLatitude(latitude).setLongitude(longitude);
        this.weatherListener = weatherListener;
    }

    /**
     * A type of 0 stores the name as a city code, and any other value stores it as a city name.
     */
    public ForecastResponseHandler(String name, int type, WeatherListener weatherListener) {
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (type == 0) {
            forecast = new Forecast().setCityCode(name);
        } else {
            forecast = new Forecast().setCityName(name);
        }
        this.weatherListener = weatherListener;
    }

    @Override
    public void onSuccess(CaiyunWeather content) {
        // Any status other than "ok" is passed to onError verbatim (see the last else), and
        // nothing is parsed.
        if (content.getStatus().equals("ok")) {
            if (content.getResult() != null) {
                if (content.getResult().getDaily() != null) {
                    if (content.getResult().getDaily().getTemperature() != null) {
                        // This is the first series merged, so it usually creates the entries;
                        // later series mostly find and update them.
                        for (CaiyunWeather.ResultEntity.DailyEntity.TemperatureEntity entity : content.getResult().getDaily().getTemperature()) {
                            try {
                                // Midnight of the date in milliseconds, divided by 1000 to give
                                // seconds. The same date string in any series gives the same key,
                                // which is what lets the series merge.
                                long timestamp = simpleDateFormat.parse(entity.getDate()).getTime() / 1000;
                                // Remove-then-append keeps one entry per day. Example: after
                                // temperature the list is [A, B]. The next series handles A,
                                // giving [B] and then [B, A], and then B, giving [A] and then [A,
                                // B]. When series list days in the same order, the final order
                                // matches theirs.
                                Weather existed = checkExisted(forecast.getWeathers(), timestamp);
                                if (existed == null) {
                                    existed = new Weather();
                                } else {
                                    forecast.getWeathers().remove(existed);
                                }
                                existed.setTimestamp(timestamp)
                                        .setTemperatureMax((float) entity.getMax())
                                        .setTemperatureMin((float) entity.getMin());
                                forecast.getWeathers().add(existed);
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                    } else {
                        // A missing temperature series triggers onError, yet the other series are
                        // still merged and onForecast still fires, so a listener can receive both
                        // calls.
                        weatherListener.onError("获取失败, 请稍后再试");
                    }

                    if (content.getResult().getDaily().getSkycon() != null) {
                        for (CaiyunWeather.ResultEntity.DailyEntity.SkyconEntity entity : content.getResult().getDaily().getSkycon()) {
                            try {
                                long timestamp = simpleDateFormat.parse(entity.getDate()).getTime() / 1000;
                                Weather existed = checkExisted(forecast.getWeathers(), timestamp);
                                if (existed == null) {
                                    existed = new Weather();
                                } else {
                                    forecast.getWeathers().remove(existed);
                                }
                                existed.setTimestamp(timestamp);

                                // Day and night variants fold into one type and SLEET counts as
                                // RAIN. Any value not listed, including one missing from this
                                // chain, falls to CLEAR, so SAND and UNKNOW are never produced
                                // here.
                                if (entity.getValue().equals("CLEAR_DAY")) {
                                    //晴天
                                    existed.setWeatherType(WeatherType.CLEAR);
                                } else if (entity.getValue().equals("CLEAR_NIGHT")) {
                                    //晴夜
                                    existed.setWeatherType(WeatherType.CLEAR);
                                } else if (entity.getValue().equals("PARTLY_CLOUDY_DAY")) {
                                    //多云
                                    existed.setWeatherType(WeatherType.PARTLY_CLOUDY);
                                } else if (entity.getValue().equals("PARTLY_CLOUDY_NIGHT")) {
                                    //多云
                                    existed.setWeatherType(WeatherType.PARTLY_CLOUDY);
                                } else if (entity.getValue().equals("CLOUDY")) {
                                    //阴
                                    existed.setWeatherType(WeatherType.CLOUDY);
                                } else if (entity.getValue().equals("RAIN")) {
                                    //雨
                                    existed.setWeatherType(WeatherType.RAIN);
                                } else if (entity.getValue().equals("SLEET")) {
                                    //雨
                                    existed.setWeatherType(WeatherType.RAIN);
                                } else if (entity.getValue().equals("SNOW")) {
                                    //雪
                                    existed.setWeatherType(WeatherType.SNOW);
                                } else if (entity.getValue().equals("WIND")) {
                                    //风
                                    existed.setWeatherType(WeatherType.WIND);
                                } else if (entity.getValue().equals("FOG")) {
                                    //雾
                                    existed.setWeatherType(WeatherType.FOG);
                                } else if (entity.getValue().equals("HAZE")) {
                                    //霾
                                    existed.setWeatherType(WeatherType.HAZE);
                                } else {
                                    //晴天
                                    existed.setWeatherType(WeatherType.CLEAR);
                                }

                                forecast.getWeathers().add(existed);
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                    } else {
                        weatherListener.onError("获取失败, 请稍后再试");
                    }

                    // Only the daily average is kept; other fields of the AQI item are ignored.
                    if (content.getResult().getDaily().getAqi() != null) {
                        for (CaiyunWeather.ResultEntity.DailyEntity.AqiEntity entity : content.getResult().getDaily().getAqi()) {
                            try {
                                long timestamp = simpleDateFormat.parse(entity.getDate()).getTime() / 1000;
                                Weather existed = checkExisted(forecast.getWeathers(), timestamp);
                                if (existed == null) {
                                    existed = new Weather();
                                } else {
                                    forecast.getWeathers().remove(existed);
                                }
                                existed.setTimestamp(timestamp)
                                        .setAqi((float) entity.getAvg());
                                forecast.getWeathers().add(existed);
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                    } else {
                        weatherListener.onError("获取失败, 请稍后再试");
                    }

                    // The PM2.5 series merges the same way, storing its daily average.
                    if (content.getResult().getDaily().getPm25() != null) {
                        for (CaiyunWeather.ResultEntity.DailyEntity.Pm25Entity entity : content.getResult().getDaily().getPm25()) {
                            try {
                                long timestamp = simpleDateFormat.parse(entity.getDate()).getTime() / 1000;
                                Weather existed = checkExisted(forecast.getWeathers(), timestamp);
                                if (existed == null) {
                                    existed = new Weather();
                                } else {
                                    forecast.getWeathers().remove(existed);
                                }
                                existed.setTimestamp(timestamp)
                                        .setPm25((float) entity.getAvg());
                                forecast.getWeathers().add(existed);
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                    } else {
                        weatherListener.onError("获取失败, 请稍后再试");
                    }

                    // Daily average precipitation is written here.
                    if (content.getResult().getDaily().getPrecipitation() != null) {
                        for (CaiyunWeather.ResultEntity.DailyEntity.PrecipitationEntity entity : content.getResult().getDaily().getPrecipitation()) {
                            try {
                                long timestamp = simpleDateFormat.parse(entity.getDate()).getTime() / 1000;
                                Weather existed = checkExisted(forecast.getWeathers(), timestamp);
                                if (existed == null) {
                                    existed = new Weather();
                                } else {
                                    forecast.getWeathers().remove(existed);
                                }
                                existed.setTimestamp(timestamp)
                                        .setPrecipitation((float) entity.getAvg());
                                forecast.getWeathers().add(existed);
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                    } else {
                        weatherListener.onError("获取失败, 请稍后再试");
                    }

                    // Wind is the last series merged, so when it is present, its day order sets
                    // the final list order.
                    if (content.getResult().getDaily().getWind() != null) {
                        for (CaiyunWeather.ResultEntity.DailyEntity.WindEntity entity : content.getResult().getDaily().getWind()) {
                            try {
                                long timestamp = simpleDateFormat.parse(entity.getDate()).getTime() / 1000;
                                Weather existed = checkExisted(forecast.getWeathers(), timestamp);
                                if (existed == null) {
                                    existed = new Weather();
                                } else {
                                    forecast.getWeathers().remove(existed);
                                }
                                // The direction in degrees is bucketed by fromAngle. The speed is
                                // multiplied by 1000/3600 to turn km/h into m/s, so 36 becomes
                                // 10.0 before WindLevel.fromSpeed.
                                existed.setTimestamp(timestamp)
                                        .setWindDirection(WindDirection.fromAngle(entity.getAvg().getDirection()))
                                        .setWindLevel(WindLevel.fromSpeed(entity.getAvg().getSpeed() * 1000.0 / 3600.0));
                                forecast.getWeathers().add(existed);
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                    } else {
                        weatherListener.onError("获取失败, 请稍后再试");
                    }

                    // Reached whenever the daily block exists, even if one or more onError calls
                    // happened above.
                    weatherListener.onForecast(forecast);
                } else {
                    // With no daily block, only onError is sent and no forecast follows.
                    weatherListener.onError("获取失败, 请稍后再试");
                }
            } else {
                weatherListener.onError("获取失败, 请稍后再试");
            }
        } else {
            weatherListener.onError(content.getStatus());
        }
    }

    /**
     * The code and message are discarded; the listener always gets the same fixed text.
     */
    @Override
    public void onFailure(int code, String message) {
        weatherListener.onError("获取失败, 请稍后再试");
    }

    /**
     * Linear scan that returns the first entry whose timestamp equals target, or null so the
     * caller creates a new Weather. Each lookup costs one pass over the list.
     */
    private Weather checkExisted(List<Weather> weathers, long target) {
        for (Weather weather : weathers) {
            if (weather.getTimestamp() == target) {
                return weather;
            }
        }

        return null;
    }
}
