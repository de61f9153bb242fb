/*
 * Holds one joint-live league's id, title and image as read-only values: the class has getters but
 * no setters or constructor.
 */
package com.quatania.guguxinge.entry;

/**
 * A joint-live league.
 */
public class Jointlive {
    /**
     * 联合直播ID
     */
    private int id;
    /**
     * 标题
     */
    private String title;
    /**
     * 图片
     */
    private String image;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
