/*
 * A data holder for one follow relation between two users. The left side is the follower and the
 * right side the followed user. Each side carries an id, a nickname, the nickname's spelling, a
 * sex code and an avatar. viewtype and firstLetter travel with the relation for display. Nothing
 * here derives firstLetter or the spelling fields from the nicknames, so whoever fills the object
 * must set them.
 */
package com.quatania.guguxinge.entry;

public class WatchRelation {
	/**
	 * 关注关系ID
	 */
	private int id;
	/**
	 * 关注方用户ID
	 */
	private int leftuserid;
	/**
	 * 关注方昵称
	 */
	private String leftusernickname;

	/**
	 * 拼音
	 */
	private String leftusernicknamespell;

	/**
	 * 拼音
	 */
	private String rightusernicknamespell;
	/**
	 * 关注犯性别 0 未知， 1 男， 2 女
	 */
	private int leftusersex;
	/**
	 * 关注方头像链接地址
	 */
	private String leftuseravatar;

	/**
	 * 被关注方用户ID
	 */
	private int rightuserid;
	/**
	 * 被关注方昵称
	 */
	private String rightusernickname;
	/**
	 * 被关注犯性别 0 未知， 1 男， 2 女
	 */
	private int rightusersex;
	/**
	 * 被关注方头像链接地址
	 */
	private String rightuseravatar;
	/**
	 * 视图类型
	 */
	private int viewtype = 0;
	/**
	 * Not computed from either nickname or spelling in this class. It stays null until
	 * setFirstLetter is called.
	 */
	private String firstLetter;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLeftuserid() {
		return leftuserid;
	}

	public void setLeftuserid(int leftuserid) {
		this.leftuserid = leftuserid;
	}

	public String getLeftusernickname() {
		return leftusernickname;
	}

	public void setLeftusernickname(String leftusernickname) {
		this.leftusernickname = leftusernickname;
	}

	/**
	 * Returns the raw sex code as stored. There is no range check, so values outside the
	 * documented 0 to 2 pass through unchanged.
	 */
	public int getLeftusersex() {
		return leftusersex;
	}

	public void setLeftusersex(int leftusersex) {
		this.leftusersex = leftusersex;
	}

	public String getLeftuseravatar() {
		return leftuseravatar;
	}

	public void setLeftuseravatar(String leftuseravatar) {
		this.leftuseravatar = leftuseravatar;
	}

	public int getRightuserid() {
		return rightuserid;
	}

	public void setRightuserid(int rightuserid) {
		this.rightuserid = rightuserid;
	}

	public String getRightusernickname() {
		return rightusernickname;
	}

	public void setRightusernickname(String rightusernickname) {
		this.rightusernickname = rightusernickname;
	}

	public int getRightusersex() {
		return rightusersex;
	}

	public void setRightusersex(int rightusersex) {
		this.rightusersex = rightusersex;
	}

	public String getRightuseravatar() {
		return rightuseravatar;
	}

	public void setRightuseravatar(String rightuseravatar) {
		this.rightuseravatar = rightuseravatar;
	}

	/**
	 * Returns 0 unless setViewtype has changed it, because the field starts at 0.
	 */
	public int getViewtype() {
		return viewtype;
	}

	public void setViewtype(int viewtype) {
		this.viewtype = viewtype;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	/**
	 * Holds whatever spelling the caller supplied. It is not kept in step with leftusernickname if
	 * that nickname changes.
	 */
	public String getLeftusernicknamespell() {
		return leftusernicknamespell;
	}

	public void setLeftusernicknamespell(String leftusernicknamespell) {
		this.leftusernicknamespell = leftusernicknamespell;
	}

	public String getRightusernicknamespell() {
		return rightusernicknamespell;
	}

	public void setRightusernicknamespell(String rightusernicknamespell) {
		this.rightusernicknamespell = rightusernicknamespell;
	}
}
