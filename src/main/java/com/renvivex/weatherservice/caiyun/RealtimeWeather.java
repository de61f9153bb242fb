/*
 * Models the realtime response as result, then realtime, then a single temperature, read through a
 * chain of getters.
 */
package com.renvivex.weatherservice.caiyun;

/**
 * Caiyun realtime response. Field names are the JSON keys.
 */
public class RealtimeWeather {
    /**
     * Null until set, so a chained read down to the temperature fails on an object that was never
     * filled.
     */
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private RealtimeEntity realtime;

        public RealtimeEntity getRealtime() {
            return realtime;
        }

        public static class RealtimeEntity {
            /**
             * Degrees Celsius.
             */
            private double temperature;

            public double getTemperature() {
                return temperature;
            }
        }
    }
}
