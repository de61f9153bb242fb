package com.quatania.guguxinge.entry;

/**
 * A splash advert, shown only between starttime and endtime.
 */
public class WelcomeAdvert {
    /**
     * 图片
     */
    private String image;
    /**
     * 开始时间
     */
    private int starttime;
    /**
     * 结束时间
     */
    private int endtime;

    public String getImage() {
        return image;
    }

    public int getStarttime() {
        return starttime;
    }

    public int getEndtime() {
        return endtime;
    }
}
