package com.quatania.guguxinge.xinzhi;

import java.util.List;

/**
 * The body of the Xinzhi (thinkpage) daily-forecast API. All values come as text, as the API sends
 * them.
 */
public class XinzhiWeather {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * The forecast for one location.
     */
    public static class ResultsEntity {
        private List<DailyEntity> daily;

        public List<DailyEntity> getDaily() {
            return daily;
        }

        /**
         * One day: date (yyyy-MM-dd), daytime weather code, low and high temperature, wind speed
         * in km/h and wind direction in degrees.
         */
        public static class DailyEntity {
            private String date;
            private String code_day;
            private String high;
            private String low;
            private String wind_speed;
            private String wind_direction_degree;

            public String getDate() {
                return date;
            }

            public String getCode_day() {
                return code_day;
            }

            public String getHigh() {
                return high;
            }

            public String getLow() {
                return low;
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
