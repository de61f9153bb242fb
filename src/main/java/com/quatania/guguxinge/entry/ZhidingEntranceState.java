/*
 * Holds three counts for an entrance screen (groups, orders and unaudited items) as plain ints;
 * the sample shows 3, 5 and 2.
 */
package com.quatania.guguxinge.entry;

public class ZhidingEntranceState {
	/**
	 * groupcount : 3
	 * ordercount : 5
	 * unauditedcount : 2
	 */

	private int groupcount;
	private int ordercount;
	private int unauditedcount;

	public int getGroupcount() {
		return groupcount;
	}

	public void setGroupcount(int groupcount) {
		this.groupcount = groupcount;
	}

	public int getOrdercount() {
		return ordercount;
	}

	public void setOrdercount(int ordercount) {
		this.ordercount = ordercount;
	}

	/**
	 * Nothing requires this to stay at or below ordercount. Any int is stored as given.
	 */
	public int getUnauditedcount() {
		return unauditedcount;
	}

	public void setUnauditedcount(int unauditedcount) {
		this.unauditedcount = unauditedcount;
	}
}
