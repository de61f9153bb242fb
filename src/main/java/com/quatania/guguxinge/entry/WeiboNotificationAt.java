/*
 * A data holder for one mention notification. It records which post or comment mentioned the
 * recipient, the kind of mention, the text, and the sender's id, nickname, avatar and sex code,
 * plus a timestamp and a view type.
 */
package com.quatania.guguxinge.entry;

public class WeiboNotificationAt {

	/**
	 * 微博@ ID
	 */
	private int id;
	/**
	 * 微博@类型 0，微博被@；1，微博评论被@；2，转发微博正文被@；3，转发评论正文被@；4，转发微博用户名被@
	 */
	private int weiboattype;
	/**
	 * 微博@内容
	 */
	private String content;
	/**
	 * 微博ID
	 */
	private int weiboid;
	/**
	 * 微博评论ID
	 */
	private int commentid;
	/**
	 * 受信息用户ID
	 */
	private int consigneeid;
	/**
	 * 操作时间
	 */
	private int timestamp;
	/**
	 * Sender details are held as separate plain fields rather than as a user object, so each must
	 * be set on its own.
	 */
	private String sendernickname;
	private int senderid;

	private String senderavatar;

	/**
	 * 视图类型
	 */
	private int viewtype;
	/**
	 * 发送方性别
	 */
	private int sendersex;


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

	/**
	 * Returns the raw type code. The field comment lists 0 to 4, and no check rejects other
	 * values.
	 */
	public int getWeiboattype() {
		return weiboattype;
	}

	public void setWeiboattype(int weiboattype) {
		this.weiboattype = weiboattype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getWeiboid() {
		return weiboid;
	}

	public void setWeiboid(int weiboid) {
		this.weiboid = weiboid;
	}

	/**
	 * Nothing here requires commentid for any mention type. When it is not set it reads 0, so 0
	 * cannot tell "no comment" apart from "not filled".
	 */
	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getConsigneeid() {
		return consigneeid;
	}

	public void setConsigneeid(int consigneeid) {
		this.consigneeid = consigneeid;
	}

	/**
	 * Stored as an int, so values above 2147483647 cannot be held.
	 */
	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String getSendernickname() {
		return sendernickname;
	}

	public void setSendernickname(String sendernickname) {
		this.sendernickname = sendernickname;
	}

	public int getSenderid() {
		return senderid;
	}

	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}

	public String getSenderavatar() {
		return senderavatar;
	}

	public void setSenderavatar(String senderavatar) {
		this.senderavatar = senderavatar;
	}

	public int getSendersex() {
		return sendersex;
	}

	public void setSendersex(int sendersex) {
		this.sendersex = sendersex;
	}
}
