/*
 * Enumerates sky types, each with a fixed int code, and maps codes back to constants so a type can
 * be stored or sent as a number.
 */
package com.renvivex.weatherservice;

public enum WeatherType {
    CLEAR(0),
    PARTLY_CLOUDY(1),
    CLOUDY(2),
    RAIN(3),
    SNOW(4),
    WIND(5),
    FOG(6),
    HAZE(7),
    SAND(8),

    /**
     * Code 9; valueOf also returns this for any unmatched code.
     */
    UNKNOW(9);

    private int value;

    WeatherType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by code. Codes 0 to 8 map one to one,
     * and anything else, such as -1 or 9, falls to the default and gives UNKNOW.
     */
    public static WeatherType valueOf(int value) {
        switch (value) {
            case 0:
                return CLEAR;

            case 1:
                return PARTLY_CLOUDY;

            case 2:
                return CLOUDY;

            case 3:
                return RAIN;

            case 4:
                return SNOW;

            case 5:
                return WIND;

            case 6:
                return FOG;

            case 7:
                return HAZE;

            case 8:
                return SAND;

            default:
                return UNKNOW;
        }
    }
}
