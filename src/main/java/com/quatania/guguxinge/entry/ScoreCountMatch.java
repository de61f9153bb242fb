package com.quatania.guguxinge.entry;

/**
 * A Match of a competition plus its homed and basketed counts, as the competition detail list
 * shows them.
 */
public class ScoreCountMatch extends Match {
    /**
     * 归巢羽数
     */
    private int count;
    /**
     * 上笼羽数
     */
    private int candidatecount;

    public int getCount() {
        return count;
    }

    public int getCandidatecount() {
        return candidatecount;
    }
}
