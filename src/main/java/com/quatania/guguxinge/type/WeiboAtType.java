/*
 * Maps each mention source code, 0 to 4, to its display name; it has no static lookup by code,
 * only getName and getValue on each constant.
 */
package com.quatania.guguxinge.type;

/**
 * Where a mention came from, the weiboattype of WeiboNotificationAt.
 */
public enum WeiboAtType {
    //0.微博被@/1.微博评论被@/2.转发微博正文被@/3.转发评论正文被@/4.转发微博用户名被@
    weibo("微博被@", 0),
    weibocomment("微博评论被@", 1),
    forwardcontent("转发微博正文被@", 2),
    forwardcomment("转发评论正文被@", 3),
    forwardusername("转发微博用户名被@", 4);

    private String name;
    private int value;

    private WeiboAtType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
