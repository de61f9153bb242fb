/*
 * Describes the daily forecast JSON as nested plain classes with getters only. The top level
 * carries a status string and a result, the result holds one daily block, and that block keeps six
 * separate lists, one per measure. The lists share no index: an entry in one list is tied to the
 * others only through its date string. Nothing here checks that the lists have the same length or
 * order. No class has a setter or constructor, so values come only from whatever builds the object
 * from the response.
 */
package com.renvivex.weatherservice.caiyun;

import java.util.List;

/**
 * Caiyun daily forecast response (forecast.json). Field names are the JSON keys; each daily array
 * holds one entry per date ("yyyy-MM-dd...").
 */
public class CaiyunWeather {
    /**
     * Raw status text from the response; nothing here interprets it, so callers compare it
     * themselves.
     */
    private String status;
    private ResultEntity result;

    public String getStatus() {
        return status;
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        /**
         * Until something sets it, this field and every list below hold Java's default null, so a
         * reader should check for null rather than assume an empty list.
         */
        private DailyEntity daily;

        public DailyEntity getDaily() {
            return daily;
        }

        public static class DailyEntity {
            private List<TemperatureEntity> temperature;
            private List<SkyconEntity> skycon;
            private List<AqiEntity> aqi;
            private List<Pm25Entity> pm25;
            private List<PrecipitationEntity> precipitation;
            private List<WindEntity> wind;

            public List<TemperatureEntity> getTemperature() {
                return temperature;
            }

            public List<SkyconEntity> getSkycon() {
                return skycon;
            }

            public List<AqiEntity> getAqi() {
                return aqi;
            }

            public List<Pm25Entity> getPm25() {
                return pm25;
            }

            public List<PrecipitationEntity> getPrecipitation() {
                return precipitation;
            }

            public List<WindEntity> getWind() {
                return wind;
            }

            /**
             * Daily temperature, degrees Celsius.
             */
            public static class TemperatureEntity {
                private String date;
                /**
                 * max and min are primitives, so a value never set reads as 0.0 and can't be told
                 * apart from a real 0 degrees.
                 */
                private double max;
                private double min;

                public String getDate() {
                    return date;
                }

                public double getMax() {
                    return max;
                }

                public double getMin() {
                    return min;
                }
            }

            /**
             * Daily sky condition, e.g. CLEAR_DAY, RAIN.
             */
            public static class SkyconEntity {
                private String date;
                /**
                 * Kept as the raw sky code string; nothing here maps it to an enum or an icon.
                 */
                private String value;

                public String getDate() {
                    return date;
                }

                public String getValue() {
                    return value;
                }
            }

            public static class AqiEntity {
                private String date;
                private double avg;

                public String getDate() {
                    return date;
                }

                public double getAvg() {
                    return avg;
                }
            }

            public static class Pm25Entity {
                private String date;
                private double avg;

                public String getDate() {
                    return date;
                }

                public double getAvg() {
                    return avg;
                }
            }

            public static class PrecipitationEntity {
                private String date;
                private double avg;

                public String getDate() {
                    return date;
                }

                public double getAvg() {
                    return avg;
                }
            }

            public static class WindEntity {
                private String date;
                /**
                 * Unlike the other daily entries, wind's average is an object holding speed and
                 * direction rather than a single number.
                 */
                private AvgEntity avg;

                public String getDate() {
                    return date;
                }

                public AvgEntity getAvg() {
                    return avg;
                }

                /**
                 * Average wind: speed in km/h, direction in degrees clockwise from north.
                 */
                public static class AvgEntity {
                    private double speed;
                    private double direction;

                    public double getSpeed() {
                        return speed;
                    }

                    public double getDirection() {
                        return direction;
                    }
                }
            }
        }
    }
}
