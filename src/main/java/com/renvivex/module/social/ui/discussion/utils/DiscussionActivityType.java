/*
 * Fixed string codes for four discussion activity kinds: reply, star, unstar and comment.
 */
package com.renvivex.module.social.ui.discussion.utils;

/***
 *  Discussion活动类型
 *
 */
public class DiscussionActivityType {
    public static final String Reply = "reply";            //回复
    public static final String Star = "star";              //点赞
    public static final String UnStar = "unstar";          //取消点赞
    public static final String Comment = "comment";        //评论
}
