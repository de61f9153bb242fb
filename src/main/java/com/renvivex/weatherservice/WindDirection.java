/*
 * Models eight compass directions with int codes. It can map a code back to a constant, or bucket
 * an angle in degrees into one of the eight 45-degree sectors. ForecastResponseHandler uses
 * fromAngle on the average wind direction.
 */
package com.renvivex.weatherservice;

public enum  WindDirection {

    N(0), // 北
    EN(1), // 东北
    E(2), // 东
    ES(3), // 东南
    S(4), // 南
    WS(5), // 西南
    W(6), // 西
    WN(7), // 西北

    /**
     * The code 99 sits outside the 0 to 7 range on purpose, so it never collides with a real
     * direction.
     */
    UNKNOW(99);

    private int value;

    WindDirection(int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 7 return the matching direction; every other code, including 99, reaches the
     * default and returns UNKNOW.
     */
    public static WindDirection valueOf(int value) {
        switch (value) {
            case 0:
                return N;

            case 1:
                return EN;

            case 2:
                return E;

            case 3:
                return ES;

            case 4:
                return S;

            case 5:
                return WS;

            case 6:
                return W;

            case 7:
                return WN;

            default:
                return UNKNOW;
        }
    }

    /**
     * Works in 45-degree sectors centred on multiples of 45. Example: -30 becomes 330, which is
     * not below 292.5 but is below 337.5, so it returns WN; 45 returns EN.
     */
    public static WindDirection fromAngle(double angle) {
        // Brings negative input up into range, so -720 becomes 0.
        while (angle < 0) {
            angle += 360;
        }

        // The test is strict, so exactly 360 stays 360 and falls through to N at the end. 725
        // becomes 5, which gives N.
        while (angle > 360) {
            angle -= 360;
        }

        if (angle < 22.5)
            return N;

        if (angle < 67.5)
            return EN;

        if (angle < 112.5)
            return E;

        if (angle < 157.5)
            return ES;

        if (angle < 202.5)
            return S;

        if (angle < 247.5)
            return WS;

        if (angle < 292.5)
            return W;

        if (angle < 337.5)
            return WN;

        // Covers 337.5 up to 360. A NaN angle also ends here, because every comparison is false.
        return N;
    }

    public int getValue() {
        return value;
    }
}
