/*
 * Extends User with two lists of WatchRelation: the relations in which this user follows others,
 * and those in which others follow this user.
 */
package com.quatania.guguxinge.entry;

import com.renvivex.module.user.entity.User;

import java.util.List;

public class WeiboUser extends User {
	/**
	 * 关注用户列表
	 */
	private List<WatchRelation> watchlist;
	/**
	 * 被关注用户列表
	 */
	private List<WatchRelation> watchedlist;

	public List<WatchRelation> getWatchlist() {
		return watchlist;
	}

	/**
	 * Both list fields start null. Each setter keeps the caller's list reference rather than a
	 * copy.
	 */
	public void setWatchlist(List<WatchRelation> watchlist) {
		this.watchlist = watchlist;
	}

	public List<WatchRelation> getWatchedlist() {
		return watchedlist;
	}

	public void setWatchedlist(List<WatchRelation> watchedlist) {
		this.watchedlist = watchedlist;
	}
}
