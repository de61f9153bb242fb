/*
 * Plain record of one stored setting: an attribute name and its string value, tied to a user id
 * and an app id. SyncedRuntimeCache matches attr against registered sync names. Setters return the
 * same object, so calls can be chained.
 */
package com.renvivex.module.user.entity;

public class Setting {
	private int  id;
	private int  userid;
	private int  appid;
	private String attr;
	private String value;

	public Setting setId(int id) {
		this.id = id;
		return this;
	}

	public Setting setUserid(int userid) {
		this.userid = userid;
		return this;
	}

	public Setting setAppid(int appid) {
		this.appid = appid;
		return this;
	}

	public Setting setAttr(String attr) {
		this.attr = attr;
		return this;
	}

	public Setting setValue(String value) {
		this.value = value;
		return this;
	}

	public int getId() {
		return id;
	}

	public int getUserid() {
		return userid;
	}

	public int getAppid() {
		return appid;
	}

	public String getAttr() {
		return attr;
	}

	public String getValue() {
		return value;
	}
}
