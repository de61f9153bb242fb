package com.quatania.guguxinge.xinzhi;

import java.util.List;

/**
 * The body of the Xinzhi (thinkpage) now-weather API. All values come as text, as the API sends
 * them.
 */
public class NowWeather {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * The result for one location.
     */
    public static class ResultsEntity {
        private NowEntity now;

        public NowEntity getNow() {
            return now;
        }

        /**
         * The current weather: weather code, temperature in degrees Celsius, wind speed in km/h
         * and wind direction in degrees.
         */
        public static class NowEntity {
            private String code;
            private String temperature;
            private String wind_speed;
            private String wind_direction_degree;

            public String getCode() {
                return code;
            }

            public String getTemperature() {
                return temperature;
            }

            public String getWind_speed() {
                return wind_speed;
            }

            public String getWind_direction_degree() {
                return wind_direction_degree;
            }
        }
    }
}
