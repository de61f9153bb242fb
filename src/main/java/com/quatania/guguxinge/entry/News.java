package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article. newstars lists who starred it; viewtype is a local row type (-1 marks the empty
 * placeholder row).
 */
public class News {
    /**
     * 新闻ID
     */
    private int id;
    /**
     * 标题
     */
    private String title;
    /**
     * 封面图片
     */
    private String image;
    /**
     * 发布者
     */
    private String publisher;
    /**
     * 内容链接
     */
    private String contenturl;
    /**
     * 阅读数
     */
    private int readcount;
    /**
     * 评论数
     */
    private int commentcount;
    /**
     * 发布时间
     */
    private int timestamp;
    /**
     * 收藏记录
     */
    private List<NewsStar> newstars = new ArrayList<>();
    /**
     * 视图类型
     */
    private int viewtype;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getContenturl() {
        return contenturl;
    }

    public int getReadcount() {
        return readcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public List<NewsStar> getNewstars() {
        return newstars;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
