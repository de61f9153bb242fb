package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment (微博). A forward carries the forwarded moment in origin and its id in originid (0 for an
 * original post). weibotype tells posts, news shares and topic posts apart; viewtype is a local
 * row type.
 */
public class Weibo {
    /**
     * 微博ID
     */
    private int id;
    /**
     * 发布用户ID
     */
    private int userid;
    /**
     * 发布用户
     */
    private WeiboUser weibouser;
    /**
     * 内容
     */
    private String content;
    /**
     * 微博类型
     */
    private int weibotype;
    /**
     * 图片
     */
    private List<Picture> pictures = new ArrayList<>();
    /**
     * 话题ID，0 为没有话题
     */
    private int weibotopicid;
    /**
     * 话题
     */
    private WeiboTopic weibotopic;
    /**
     * 原微博ID，0 为原创
     */
    private int originid;
    /**
     * 原微博
     */
    private Weibo origin;
    /**
     * 分享的新闻ID
     */
    private int newsid;
    /**
     * 分享的新闻标题
     */
    private String newstitle;
    /**
     * 分享的新闻图片
     */
    private String newsimage;
    /**
     * 转发数
     */
    private int forwardcount;
    /**
     * 评论数
     */
    private int commentcount;
    /**
     * 收藏记录
     */
    private List<WeiboCollection> collections = new ArrayList<>();
    /**
     * 是否有效 0 已删除 1 有效
     */
    private int isvalid;
    /**
     * 发布时间
     */
    private int timestamp;
    /**
     * 视图类型
     */
    private int viewtype;

    public int getId() {
        return id;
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

    public int getWeibotype() {
        return weibotype;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public int getWeibotopicid() {
        return weibotopicid;
    }

    public WeiboTopic getWeibotopic() {
        return weibotopic;
    }

    public int getOriginid() {
        return originid;
    }

    public Weibo getOrigin() {
        return origin;
    }

    public int getNewsid() {
        return newsid;
    }

    public String getNewstitle() {
        return newstitle;
    }

    public String getNewsimage() {
        return newsimage;
    }

    public int getForwardcount() {
        return forwardcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public List<WeiboCollection> getCollections() {
        return collections;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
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
