/*
 * A data holder for a comment notification. It carries the comment by id and as a WeiboComment,
 * the commented post by id and as a Weibo, the recipient, the time and a view type.
 */
package com.quatania.guguxinge.entry;

/**
 * 微博评论
 */
public class WeiboNotificationComment {


	/**
	 * 微博评论通知ID
	 */
	private int id;

	/**
	 * 微博评论COMMENT ID
	 */
	private int weibocommentid;
	/**
	 * 微博评论
	 */
	private WeiboComment weibocomment;
	/**
	 * 被评论微博ID
	 */
	private int referenceid;
	/**
	 * 被评论微博
	 */
	private Weibo reference;
	/**
	 * 消息接收人ID
	 */
	private int consigneeid;
	/**
	 * 操作时间
	 */
	private int timestamp;

	/**
	 * 视图类型
	 */
	private int viewtype;

	public int getViewtype() {
		return viewtype;
	}

	public void setViewtype(int viewtype) {
		this.viewtype = viewtype;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWeibocommentid() {
		return weibocommentid;
	}

	public void setWeibocommentid(int weibocommentid) {
		this.weibocommentid = weibocommentid;
	}

	/**
	 * Returns null unless setWeibocomment was called. The object is not kept in step with
	 * weibocommentid.
	 */
	public WeiboComment getWeibocomment() {
		return weibocomment;
	}

	public void setWeibocomment(WeiboComment weibocomment) {
		this.weibocomment = weibocomment;
	}

	/**
	 * referenceid and reference are set independently, and nothing keeps the embedded Weibo
	 * matching this id.
	 */
	public int getReferenceid() {
		return referenceid;
	}

	public void setReferenceid(int referenceid) {
		this.referenceid = referenceid;
	}

	/**
	 * Returns null unless setReference was called. Unlike the forwarding notification, this class
	 * does not create a Weibo up front.
	 */
	public Weibo getReference() {
		return reference;
	}

	public void setReference(Weibo reference) {
		this.reference = reference;
	}

	public int getConsigneeid() {
		return consigneeid;
	}

	public void setConsigneeid(int consigneeid) {
		this.consigneeid = consigneeid;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

}
