package com.quatania.guguxinge.entry;

/**
 * The score-live refresh rule: a list reloads when the current second modulo value equals
 * refreshno, checked again every delaytime seconds.
 */
public class RefreshNoEntry {
    /**
     * 取模的基数
     */
    private int value;
    /**
     * 刷新的余数
     */
    private int refreshno;
    /**
     * 检查间隔，单位秒
     */
    private int delaytime;

    public int getValue() {
        return value;
    }

    public int getRefreshno() {
        return refreshno;
    }

    public int getDelaytime() {
        return delaytime;
    }
}
