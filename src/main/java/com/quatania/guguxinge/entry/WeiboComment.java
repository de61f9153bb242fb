package com.quatania.guguxinge.entry;

/**
 * A comment on a moment. viewtype is a local row type.
 */
public class WeiboComment {
    /**
     * 评论ID
     */
    private int id;
    /**
     * 微博ID
     */
    private int weiboid;
    /**
     * 评论用户ID
     */
    private int userid;
    /**
     * 评论用户
     */
    private WeiboUser weibouser;
    /**
     * 内容
     */
    private String content;
    /**
     * 是否有效 0 已删除 1 有效
     */
    private int isvalid;
    /**
     * 评论时间
     */
    private int timestamp;
    /**
     * 视图类型
     */
    private int viewtype;

    public int getId() {
        return id;
    }

    public int getWeiboid() {
        return weiboid;
    }

    public int getUserid() {
        return userid;
    }

    public WeiboUser getWeibouser() {
        return weibouser;
    }

    public String getContent() {
        return content;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
