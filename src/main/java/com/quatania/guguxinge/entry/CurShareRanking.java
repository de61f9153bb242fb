package com.quatania.guguxinge.entry;

/**
 * The current user's place in the share ranking.
 */
public class CurShareRanking {
    /**
     * 排名
     */
    private int ranking;

    public int getRanking() {
        return ranking;
    }
}
