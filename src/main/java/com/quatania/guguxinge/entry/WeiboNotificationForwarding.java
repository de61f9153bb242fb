/*
 * A data holder for a repost notification. It pairs the repost and the reposted post, each by id
 * and as a Weibo, with the recipient, the time and a view type.
 */
package com.quatania.guguxinge.entry;

public class WeiboNotificationForwarding {
	/**
	 * 微博转发通知ID
	 */
	private int id;
	/**
	 * 转发微博ID
	 */
	private int weiboid;

	/**
	 * 转发微博
	 */
	private Weibo weibo = new Weibo();
	/**
	 * 被转发微博ID
	 */
	private int referenceid;
	/**
	 * 被转发微博
	 */
	private Weibo reference = new Weibo();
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

	public int getWeiboid() {
		return weiboid;
	}

	public void setWeiboid(int weiboid) {
		this.weiboid = weiboid;
	}

	/**
	 * Not null on a new instance, because both Weibo fields are created when the object is built.
	 * setWeibo(null) can still make it null.
	 */
	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	/**
	 * Set independently of reference, and nothing checks that the two describe the same post.
	 */
	public int getReferenceid() {
		return referenceid;
	}

	public void setReferenceid(int referenceid) {
		this.referenceid = referenceid;
	}

	public Weibo getReference() {
		return reference;
	}

	/**
	 * Replaces the Weibo created at construction. Passing null makes getReference return null.
	 */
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
