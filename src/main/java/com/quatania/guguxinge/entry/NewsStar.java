package com.quatania.guguxinge.entry;

/**
 * One user's star (collection) of a news article.
 */
public class NewsStar {
    /**
     * 收藏ID
     */
    private int id;
    /**
     * 收藏用户ID
     */
    private int userid;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }
}
