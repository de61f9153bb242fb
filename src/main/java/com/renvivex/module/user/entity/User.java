/*
 * User profile record that Android can pass between components as a Parcelable, and that UserCache
 * stores as JSON. It holds account fields such as id, names, token and role, five free extra
 * strings, three membership numbers and a group of openid, unionid and wx fields. writeToParcel
 * and the private Parcel constructor must write and read the fields in the same order and with the
 * same types, because a Parcel carries no field names. CREATOR is the entry point Android uses to
 * rebuild instances from a Parcel.
 */
package com.renvivex.module.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
	private int id;
	private String username;
	private String nickname;
	private String realname;
	/**
	 * sex starts at -1 rather than 0, so a User made with the no-arg constructor and never given a
	 * sex reports -1. Gson also uses that constructor, so it keeps -1 when the JSON lacks the
	 * field.
	 */
	private int sex = -1;
	private String birthday;
	private String avatar;
	private String homeimage;
	private String token;
	private int roleid;
	private int islocked;
	private String extra_1;
	private String extra_2;
	private String extra_3;
	private String extra_4;
	private String extra_5;

	private int membershipid;
	private int membershipendtime;
	private int membershipfootringcount;

	private String openid_open;
	private String openid_mp;
	private String unionid;
	private String wxavatar;
	private String wxnickname;

	public User() {
	}

	/**
	 * Reads the 24 values, ints and strings interleaved, in the same sequence writeToParcel writes
	 * them. A new field needs a read here and a write there at the same position. Otherwise every
	 * later value shifts, and ints get read out of string data.
	 */
	private User(Parcel in) {
		id = in.readInt();
		username = in.readString();
		nickname = in.readString();
		realname = in.readString();
		sex = in.readInt();
		birthday = in.readString();
		avatar = in.readString();
		homeimage = in.readString();
		token = in.readString();
		roleid = in.readInt();
		islocked = in.readInt();
		extra_1 = in.readString();
		extra_2 = in.readString();
		extra_3 = in.readString();
		extra_4 = in.readString();
		extra_5 = in.readString();

		membershipid = in.readInt();
		membershipendtime = in.readInt();
		membershipfootringcount = in.readInt();

		openid_open = in.readString();
		openid_mp = in.readString();
		unionid = in.readString();
		wxavatar = in.readString();
		wxnickname = in.readString();
	}

	public int getId() {
		return id;
	}

	/**
	 * Setters up to setExtra_5 return this, so calls chain, for example new
	 * User().setId(7).setToken(t).
	 */
	public User setId(final int id) {
		this.id = id;
		return this;
	}

	public String getUserName() {
		return username;
	}

	public User setUserName(final String username) {
		this.username = username;
		return this;
	}

	public String getNickName() {
		return nickname;
	}

	public User setNickName(final String nickname) {
		this.nickname = nickname;
		return this;
	}

	public String getRealName() {
		return realname;
	}

	public User setRealName(final String realname) {
		this.realname = realname;
		return this;
	}

	public int getSex() {
		return sex;
	}

	public User setSex(final int sex) {
		this.sex = sex;
		return this;
	}


	public String getBirthday() {
		return birthday;
	}

	public User setBirthday(final String birthday) {
		this.birthday = birthday;
		return this;
	}

	public String getAvatar() {
		return avatar;
	}

	public User setAvatar(final String avatar) {
		this.avatar = avatar;
		return this;
	}

	public String getHomeImage() {
		return homeimage;
	}

	public User setHomeImage(final String homeimage) {
		this.homeimage = homeimage;
		return this;
	}

	public String getToken() {
		return token;
	}

	public User setToken(final String token) {
		this.token = token;
		return this;
	}

	/**
	 * roleid and islocked have getters but no setters. They get values only through the Parcel
	 * constructor or reflective JSON decoding such as Gson in UserCache. isLocked returns the raw
	 * int, not a boolean.
	 */
	public int getRoleId() {
		return roleid;
	}

	public int isLocked() {
		return islocked;
	}

	public String getExtra_1() {
		return extra_1;
	}

	public User setExtra_1(final String extra_1) {
		this.extra_1 = extra_1;
		return this;
	}

	public String getExtra_2() {
		return extra_2;
	}

	public User setExtra_2(final String extra_2) {
		this.extra_2 = extra_2;
		return this;
	}

	public String getExtra_3() {
		return extra_3;
	}

	public User setExtra_3(final String extra_3) {
		this.extra_3 = extra_3;
		return this;
	}

	public String getExtra_4() {
		return extra_4;
	}

	public User setExtra_4(final String extra_4) {
		this.extra_4 = extra_4;
		return this;
	}

	public String getExtra_5() {
		return extra_5;
	}

	public User setExtra_5(final String extra_5) {
		this.extra_5 = extra_5;
		return this;
	}

	public int getMembershipid() {
		return membershipid;
	}

	/**
	 * From here on setters return void, so they cannot be chained like the ones above.
	 */
	public void setMembershipid(final int membershipid) {
		this.membershipid = membershipid;
	}

	public int getMembershipendtime() {
		return membershipendtime;
	}

	public void setMembershipendtime(final int membershipendtime) {
		this.membershipendtime = membershipendtime;
	}

	public int getMembershipfootringcount() {
		return membershipfootringcount;
	}

	public void setMembershipfootringcount(final int membershipfootringcount) {
		this.membershipfootringcount = membershipfootringcount;
	}

	public String getOpenid_open() {
		return openid_open;
	}

	public void setOpenid_open(final String openid_open) {
		this.openid_open = openid_open;
	}

	public String getOpenid_mp() {
		return openid_mp;
	}

	public void setOpenid_mp(final String openid_mp) {
		this.openid_mp = openid_mp;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(final String unionid) {
		this.unionid = unionid;
	}

	public String getWxavatar() {
		return wxavatar;
	}

	public void setWxavatar(final String wxavatar) {
		this.wxavatar = wxavatar;
	}

	public String getWxnickname() {
		return wxnickname;
	}

	public void setWxnickname(final String wxnickname) {
		this.wxnickname = wxnickname;
	}


	/**
	 * 0 means the flattened form holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is not consulted. Parcel.writeString accepts null and readString returns it as null,
	 * so unset string fields come back unset.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(realname);
		dest.writeInt(sex);
		dest.writeString(birthday);
		dest.writeString(avatar);
		dest.writeString(homeimage);
		dest.writeString(token);
		dest.writeInt(roleid);
		dest.writeInt(islocked);
		dest.writeString(extra_1);
		dest.writeString(extra_2);
		dest.writeString(extra_3);
		dest.writeString(extra_4);
		dest.writeString(extra_5);

		dest.writeInt(membershipid);
		dest.writeInt(membershipendtime);
		dest.writeInt(membershipfootringcount);

		dest.writeString(openid_open);
		dest.writeString(openid_mp);
		dest.writeString(unionid);
		dest.writeString(wxavatar);
		dest.writeString(wxnickname);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild User objects from a
	 * Parcel. newArray lets it allocate typed arrays.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
