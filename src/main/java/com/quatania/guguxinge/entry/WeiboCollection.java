/*
 * A data holder for one collected-post record. It ties a user id and an embedded WeiboUser to the
 * id of the collected post, with a timestamp and a view type.
 */
package com.quatania.guguxinge.entry;

public class WeiboCollection {
	/**
	 * 收藏ID
	 */
	private int id;
	/**
	 * 时间戳
	 */
	private int timestamp;
	/**
	 * 用户ID
	 */

	private int userid;
	/**
	 * 用户
	 */

	private WeiboUser weibouser;
	/**
	 * 微博ID
	 */

	private int weiboid;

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

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public WeiboUser getWeibouser() {
		return weibouser;
	}

	/**
	 * Stores the given reference. weibouser starts null, so getWeibouser can return null even when
	 * userid is set, and nothing keeps the two consistent.
	 */
	public void setWeibouser(WeiboUser weibouser) {
		this.weibouser = weibouser;
	}

	public int getWeiboid() {
		return weiboid;
	}

	public void setWeiboid(int weiboid) {
		this.weiboid = weiboid;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

}
