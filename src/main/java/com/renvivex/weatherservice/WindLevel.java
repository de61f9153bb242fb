package com.renvivex.weatherservice;

/**
 * Wind force on the Beaufort scale as extended in China, levels 0–17 with codes equal to the
 * level. UNKNOW uses 99.
 */
public enum WindLevel {

    LEVEL0(0), // 无风 < 0.3 m/s
    LEVEL1(1), // 软风 0.3–1.5
    LEVEL2(2), // 轻风 1.6–3.3
    LEVEL3(3), // 微风 3.4–5.4
    LEVEL4(4), // 和风 5.5–7.9
    LEVEL5(5), // 劲风 8.0–10.7
    LEVEL6(6), // 强风 10.8–13.8
    LEVEL7(7), // 疾风 13.9–17.1
    LEVEL8(8), // 大风 17.2–20.7
    LEVEL9(9), // 烈风 20.8–24.4
    LEVEL10(10), // 狂风 24.5–28.4
    LEVEL11(11), // 暴风 28.5–32.6
    LEVEL12(12), // 台风 32.7–36.9
    LEVEL13(13), // 37.0–41.4
    LEVEL14(14), // 41.5–46.1
    LEVEL15(15), // 46.2–50.9
    LEVEL16(16), // 51.0–56.0
    LEVEL17(17), // >= 56.1

    UNKNOW(99);

    /**
     * Lower bound, in m/s, of levels 1 to 17.
     */
    private static final double[] LOWER_BOUNDS = {
            0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7, 37.0, 41.5, 46.2,
            51.0, 56.1
    };

    private int value;

    WindLevel(int value) {
        this.value = value;
    }

    /**
     * Takes a wind speed in metres per second; e.g. 10 gives LEVEL5. A negative speed or NaN
     * gives UNKNOW.
     */
    public static WindLevel fromSpeed(double speed) {
        if (Double.isNaN(speed) || speed < 0) {
            return UNKNOW;
        }
        int level = 0;
        while (level < LOWER_BOUNDS.length && speed >= LOWER_BOUNDS[level]) {
            level++;
        }
        return values()[level];
    }

    public int getValue() {
        return value;
    }
}
