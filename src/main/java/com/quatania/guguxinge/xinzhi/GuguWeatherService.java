/*
 * Builds a forecast for one coordinate by merging three HTTP sources into a single shared
 * Forecast. A Caiyun forecast supplies daily AQI, and a Xinzhi daily forecast supplies
 * temperatures, wind and a weather code per day. A Xinzhi current-conditions reading is applied to
 * today's entry. getForecast clears the shared state and sends all three requests; each response
 * handler adds or updates Weather objects keyed by the day's local midnight in epoch seconds, so
 * data from different sources for the same day lands on one entry. Each handler sets a finished
 * flag and, on usable data, a success flag; showWeather reports only when all finished flags are
 * set, choosing onForecast or onError from the success flags.
 */
package com.quatania.guguxinge.xinzhi;

import com.renvivex.log.L;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.renvivex.weatherservice.Forecast;
import com.renvivex.weatherservice.Weather;
import com.renvivex.weatherservice.WeatherListener;
import com.renvivex.weatherservice.WeatherService;
import com.renvivex.weatherservice.WeatherType;
import com.renvivex.weatherservice.WindDirection;
import com.renvivex.weatherservice.WindLevel;
import com.renvivex.weatherservice.caiyun.CaiyunWeather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class GuguWeatherService implements WeatherService {
    private static final String TAG=GuguWeatherService.class.getName();
    /**
     * Parses every day string into local midnight; getTime()/1000 turns that into the epoch-second
     * key that checkExisted compares.
     */
    private SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat csimpleDateFormat= new SimpleDateFormat();
    private String caiyunkey="";
    private String xinzhikey="";
    /**
     * Formatted with the Caiyun key and "longitude,latitude"; longitude comes first here, while
     * both Xinzhi templates take "latitude:longitude".
     */
    private String caiyunUrlTpl="https://api.caiyunapp.com/v2/%s/%s/forecast.json";
    private String xinzhiUrlTpl="https://api.thinkpage.cn/v3/weather/daily.json?key=%s&location=%s&start=0&days=3";
    private String nowUrlTpl="https://api.thinkpage.cn/v3/weather/now.json?key=%s&location=%s";
    private HttpClient httpClient = new HttpClient();
    /**
     * Replaced on each getForecast call; all three handlers and showNow write into its weather
     * list, so it is the state the responses share.
     */
    private Forecast forecast;
    private WeatherListener weatherListener;


    /**
     * pm, future and now record that the AQI, daily and current data were applied; pmF, futureF
     * and nowF record only that the matching request finished, successfully or not. showWeather
     * needs all three finished flags before it reports, and all three success flags for
     * onForecast.
     */
    private boolean pm=false;
    private boolean future=false;
    private boolean now=false;
    private boolean pmF=false;
    private boolean futureF=false;
    private boolean nowF=false;
    /**
     * Current-conditions block, held here until the daily request has finished; showNow does the
     * merge.
     */
    private NowWeather.ResultsEntity.NowEntity nowEntity;

    /**
     * Text handed to onError; every handler writes it only while it is null.
     */
    private String msg="";

    /**
     * Runs at the start of getForecast so a previous call's finished flags, held reading and
     * listener do not carry into the new call; it clears now and the three finished flags but
     * leaves pm and future as they were.
     */
    private void reset(){
        now=pmF=futureF=nowF=false;
        msg="";
        nowEntity=null;
        weatherListener=null;
    }


    /**
     * Stores the two API keys; they are read only when getForecast formats its request URLs.
     */
    public GuguWeatherService(String caiyunkey,String xinzhikey){
        this.caiyunkey=caiyunkey;
        this.xinzhikey=xinzhikey;
    }


    /**
     * Sends the three requests back to back without waiting on any of them; results come back
     * through the handlers, and the listener is reached from showWeather once the last of the
     * three has finished.
     */
    @Override
    public void getForecast(double latitude, double longitude, WeatherListener listener) {
        reset();
        weatherListener = listener;
        forecast=new Forecast();
        forecast.setLatitude(latitude);
        forecast.setLongitude(longitude);
        // Caiyun request decoded by Gson into CaiyunWeather; only the daily AQI list is read from
        // it.
        Request request = new Request(String.format(caiyunUrlTpl,caiyunkey,longitude+","+latitude))
                .setDecoder(new GsonDecoder(CaiyunWeather.class))
                .setResponseHandler(new SimpleResponseHandler<CaiyunWeather>() {
                    @Override
                    public void onSuccess(CaiyunWeather caiyunWeather) {
                        // Marked finished first, so every branch below counts toward showWeather's
                        // check.
                        pmF=true;
                        if(caiyunWeather.getStatus().equals("ok")){
                            if(caiyunWeather.getResult()!=null){
                                if(caiyunWeather.getResult().getDaily()!=null){
                                    if(caiyunWeather.getResult().getDaily().getAqi()!=null) {
                                        for (CaiyunWeather.ResultEntity.DailyEntity.AqiEntity aqiEntity : caiyunWeather.getResult().getDaily().getAqi()) {
                                            try {
                                                // The date string parses to that day's local
                                                // midnight in seconds, the same key the daily
                                                // handler computes for the same day string, so AQI
                                                // and temperatures merge into one Weather. A date
                                                // that fails to parse skips only that entry.
                                                long timestamp = simpleDateFormat.parse(aqiEntity.getDate()).getTime()/1000;
                                                Weather weather=checkExisted(forecast.getWeathers(),timestamp);
                                                if(weather==null){
                                                    weather=new Weather();
                                                    forecast.getWeathers().add(weather);
                                                }
                                                // The entry's average is stored as the day's AQI,
                                                // narrowed to float.
                                                weather.setTimestamp(timestamp).setAqi((float) aqiEntity.getAvg());
                                            } catch (ParseException e) {
                                            }
                                        }
                                        // Set once the AQI list exists, even if some of its dates
                                        // failed to parse.
                                        pm=true;
                                    }else if(msg==null) {
                                        msg = "获取失败, 请稍后再试";
                                    }
                                }else if(msg==null) {
                                    msg = "获取失败, 请稍后再试";
                                }
                            }else if(msg==null) {
                                msg = "获取失败, 请稍后再试";
                            }
                        }else if(msg==null) {
                            // A status other than "ok" becomes the error text itself, subject to
                            // the null check.
                            msg = caiyunWeather.getStatus();
                        }
                        showWeather();
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        // The request still counts as finished, so showWeather is not left waiting
                        // on it.
                        pmF=true;
                        if(GuguWeatherService.this.msg==null) {
                            GuguWeatherService.this.msg = "获取失败, 请稍后再试";
                        }
                        showWeather();
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        // The base handler's onException runs first, then this is handled like
                        // onFailure.
                        super.onException(request, e);
                        pmF=true;
                        if(GuguWeatherService.this.msg==null) {
                            GuguWeatherService.this.msg = "获取失败, 请稍后再试";
                        }
                        showWeather();
                    }
                });
        httpClient.send(request);


        // Xinzhi daily request; this handler fills temperatures, wind and weather type per day,
        // and its finish is what lets showNow merge the current reading.
        request = new Request(String.format(xinzhiUrlTpl,xinzhikey,latitude+":"+longitude))
                .setDecoder(new GsonDecoder(XinzhiWeather.class))
                .setResponseHandler(new SimpleResponseHandler<XinzhiWeather>() {
                    @Override
                    public void onSuccess(XinzhiWeather xinzhiWeather) {
                        futureF=true;
                        // Only the first result location is read.
                        if(xinzhiWeather.getResults()!=null&&xinzhiWeather.getResults().size()>0){
                            XinzhiWeather.ResultsEntity result=xinzhiWeather.getResults().get(0);
                            if(result.getDaily()!=null){
                                // Set before the loop; an exception on any day clears it and later
                                // days do not set it again, so one bad day makes the call end in
                                // onError.
                                future=true;
                                for(XinzhiWeather.ResultsEntity.DailyEntity dailyEntity:result.getDaily()){
                                    try {
                                        long timestamp = simpleDateFormat.parse(dailyEntity.getDate()).getTime()/1000;
                                        Weather weather=checkExisted(forecast.getWeathers(),timestamp);
                                        if(weather==null){
                                            weather=new Weather();
                                            forecast.getWeathers().add(weather);
                                        }
                                        weather.setTimestamp(timestamp);
                                        // Low and high arrive as strings; a non-numeric value
                                        // throws NumberFormatException, caught below with the
                                        // other failures.
                                        weather.setTemperatureMin(Float.parseFloat(dailyEntity.getLow()));
                                        weather.setTemperatureMax(Float.parseFloat(dailyEntity.getHigh()));

                                        // wind speed is given in km/h, fromSpeed expects m/s
                                        if(dailyEntity.getWind_speed()!=null&&!dailyEntity.getWind_speed().equals("")){
                                            // For example, 18 km/h becomes 18*1000/3600 = 5 m/s
                                            // before fromSpeed picks the level.
                                            weather.setWindLevel(WindLevel.fromSpeed(Double.parseDouble(dailyEntity.getWind_speed())*1000/3600));
                                        }else{
                                            weather.setWindLevel(WindLevel.UNKNOW);
                                        }
                                        if(dailyEntity.getWind_direction_degree()!=null&&!dailyEntity.getWind_direction_degree().equals("")){
                                            // Degrees are passed to fromAngle as parsed; a missing
                                            // or empty value gives UNKNOW.
                                            weather.setWindDirection(WindDirection.fromAngle(Double.parseDouble(dailyEntity.getWind_direction_degree())));
                                        }else{
                                            weather.setWindDirection(WindDirection.UNKNOW);
                                        }
                                        if(dailyEntity.getCode_day()!=null&&!dailyEntity.getCode_day().equals("")) {
                                            // Groups the numeric day code onto WeatherType; a code
                                            // not listed, such as 39, falls to CLEAR, while a
                                            // missing or empty code gives UNKNOW. A non-integer
                                            // code throws and is caught below.
                                            switch (Integer.parseInt(dailyEntity.getCode_day())) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 38:
                                                    weather.setWeatherType(WeatherType.CLEAR);
                                                    break;
                                                case 4:
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                    weather.setWeatherType(WeatherType.PARTLY_CLOUDY);
                                                    break;
                                                case 9:
                                                case 37:
                                                    weather.setWeatherType(WeatherType.CLOUDY);
                                                    break;
                                                case 10:
                                                case 11:
                                                case 12:
                                                case 13:
                                                case 14:
                                                case 15:
                                                case 16:
                                                case 17:
                                                case 18:
                                                case 19:
                                                    weather.setWeatherType(WeatherType.RAIN);
                                                    break;
                                                case 20:
                                                case 21:
                                                case 22:
                                                case 23:
                                                case 24:
                                                case 25:
                                                    weather.setWeatherType(WeatherType.SNOW);
                                                    break;
                                                case 26:
                                                case 27:
                                                case 28:
                                                case 29:
                                                case 31:
                                                    weather.setWeatherType(WeatherType.HAZE);
                                                    break;
                                                case 30:
                                                    weather.setWeatherType(WeatherType.FOG);
                                                    break;
                                                case 32:
                                                case 33:
                                                case 34:
                                                case 35:
                                                case 36:
                                                    weather.setWeatherType(WeatherType.WIND);
                                                    break;
                                                default:
                                                    weather.setWeatherType(WeatherType.CLEAR);
                                            }
                                        }else{
                                            weather.setWeatherType(WeatherType.UNKNOW);
                                        }
                                    } catch (Exception e) {
                                        // Reached on any parse failure within a day; entries
                                        // already added or partly filled stay in the forecast.
                                        if(msg==null) {
                                            msg = "获取失败, 请稍后再试";
                                        }
                                        future=false;
                                    }
                                }
                            }else if(msg==null) {
                                msg = "获取失败, 请稍后再试";
                            }
                        }else if(msg==null) {
                            msg = "获取失败, 请稍后再试";
                        }
                        // showNow runs before showWeather so that a reading which arrived earlier
                        // is merged into today's entry, setting now, before the final check reads
                        // it.
                        showNow();
                        showWeather();
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        futureF=true;
                        if(GuguWeatherService.this.msg==null) {
                            GuguWeatherService.this.msg = "获取失败, 请稍后再试";
                        }
                        // futureF is now set, so showNow can still merge a held reading into
                        // today's entry even though the daily data failed.
                        showNow();
                        showWeather();
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        futureF=true;
                        if(GuguWeatherService.this.msg==null) {
                            GuguWeatherService.this.msg = "获取失败, 请稍后再试";
                        }
                        showNow();
                        showWeather();
                    }
                });
        httpClient.send(request);




        // Xinzhi current-conditions request; the handler only stores the reading, and showNow
        // decides when to merge it.
        request = new Request(String.format(nowUrlTpl,xinzhikey,latitude+":"+longitude))
                .setDecoder(new GsonDecoder(NowWeather.class))
                .setResponseHandler(new SimpleResponseHandler<NowWeather>() {
                    @Override
                    public void onSuccess(NowWeather nowWeather) {
                        nowF=true;
                        // Only the first result is read; a result with no now block sets neither
                        // msg nor now, which later leads showWeather to onError.
                        if(nowWeather.getResults()!=null&&nowWeather.getResults().size()>0){
                            NowWeather.ResultsEntity result=nowWeather.getResults().get(0);
                            if(result.getNow()!=null){

                                nowEntity=result.getNow();
                                // If the daily request already finished this merges at once;
                                // otherwise showNow returns without acting and the daily handler's
                                // own call does the merge.
                                showNow();
                            }
                        }else {
                            if(msg==null) {
                                msg = "获取失败, 请稍后再试";
                            }
                        }

                        // Called on every path because nowF is set either way.
                        showWeather();
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        nowF=true;
                        if(GuguWeatherService.this.msg==null) {
                            GuguWeatherService.this.msg = "获取失败, 请稍后再试";
                        }
                        showWeather();
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        nowF=true;
                        if(GuguWeatherService.this.msg==null) {
                            GuguWeatherService.this.msg = "获取失败, 请稍后再试";
                        }
                        showWeather();
                    }
                });
        httpClient.send(request);
    }
    /**
     * Linear search for the Weather whose timestamp equals the key exactly; returns null when none
     * matches, and each caller then creates one and appends it. Two sources giving the same day
     * string therefore share one entry.
     */
    private Weather checkExisted(List<Weather> weathers,long timestamp){
        for(Weather weather:weathers){
            if(weather.getTimestamp()==timestamp){
                return weather;
            }
        }
        return null;
    }
    /**
     * Merges the held reading into today's Weather. It acts only when the reading is held and the
     * daily request has finished, which places its writes after the daily loop, so today's wind
     * and weather type from the reading replace the daily ones.
     */
    private void showNow(){
        if(nowEntity!=null&&futureF){
            try {
                // Today's key: the yyyy-MM-dd text is parsed back through simpleDateFormat, giving
                // local midnight in seconds, the same form the AQI and daily keys take.
                long timestamp = simpleDateFormat.parse(F.Date.format(S.getTimeStamp(),"yyyy-MM-dd")).getTime()/1000;
                Weather weather=checkExisted(forecast.getWeathers(),timestamp);
                if(weather==null){
                    weather=new Weather();
                    forecast.getWeathers().add(weather);
                }
                weather.setTimestamp(timestamp);
                weather.setPrecipitation(Float.parseFloat(nowEntity.getTemperature()));

                if(nowEntity.getWind_speed()!=null&&!nowEntity.getWind_speed().equals("")){
                    // Same km/h to m/s step as the daily handler; for example, 7.2 km/h becomes
                    // 7.2*1000/3600 = 2 m/s.
                    weather.setWindLevel(WindLevel.fromSpeed(Double.parseDouble(nowEntity.getWind_speed())*1000/3600));
                }else{
                    weather.setWindLevel(WindLevel.UNKNOW);
                }
                if(nowEntity.getWind_direction_degree()!=null&&!nowEntity.getWind_direction_degree().equals("")){
                    weather.setWindDirection(WindDirection.fromAngle(Double.parseDouble(nowEntity.getWind_direction_degree())));
                }else{
                    weather.setWindDirection(WindDirection.UNKNOW);
                }
                if(nowEntity.getCode()!=null&&!nowEntity.getCode().equals("")) {
                    // Same code grouping as the daily handler; keep the two switches in step when
                    // changing either.
                    switch (Integer.parseInt(nowEntity.getCode())) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 38:
                            weather.setWeatherType(WeatherType.CLEAR);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            weather.setWeatherType(WeatherType.PARTLY_CLOUDY);
                            break;
                        case 9:
                        case 37:
                            weather.setWeatherType(WeatherType.CLOUDY);
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            weather.setWeatherType(WeatherType.RAIN);
                            break;
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            weather.setWeatherType(WeatherType.SNOW);
                            break;
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 31:
                            weather.setWeatherType(WeatherType.HAZE);
                            break;
                        case 30:
                            weather.setWeatherType(WeatherType.FOG);
                            break;
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                            weather.setWeatherType(WeatherType.WIND);
                            break;
                        default:
                            weather.setWeatherType(WeatherType.CLEAR);
                    }
                }else{
                    weather.setWeatherType(WeatherType.UNKNOW);
                }
                // Reached only after every field parsed; an exception skips it and leaves now
                // false.
                now=true;
            }catch (Exception e) {
                if(msg==null) {
                    msg = "获取失败, 请稍后再试";
                }
            }
        }
    }

    /**
     * Does nothing but pass TAG and a message to L.e; the listener is never called.
     */
    @Override
    public void getForecast(String city, WeatherListener listener) {
        L.e(TAG,"not implemented");
    }

    /**
     * Like the city overload above, the listener is never called.
     */
    @Override
    public void getForecastByCityName(String city, WeatherListener listener) {
        L.e(TAG,"not implemented");
    }
    // Reports the result only once all three requests have finished
    private void showWeather(){
        if(pmF&&futureF&&nowF){
            // onForecast needs all three success flags; if any source failed, the partly filled
            // forecast is dropped and only msg goes to onError.
            if(pm&&future&&now) {
                weatherListener.onForecast(forecast);
            }else{
                weatherListener.onError(msg);
            }
        }
    }
}
