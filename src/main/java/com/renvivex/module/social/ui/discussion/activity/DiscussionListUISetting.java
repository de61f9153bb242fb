/*
 * Mutable bundle of resource ids for a discussion list screen: the page layout, the section and
 * item row layouts, an emptycomment layout, and per-item star, reply and sex icons. The
 * constructor loads the module defaults, and several of these are the same resources
 * DiscussionDetailUISetting uses. Each setter returns this so overrides can be chained.
 */
package com.renvivex.module.social.ui.discussion.activity;

import com.renvivex.module.social.ui.discussion.R;

public class DiscussionListUISetting {
	private int layout;
	private int sectionLayout;
	private int itemLayout;
	private int emptyLayout;
	private int itemStaredDrawable;
	private int itemUnstaredDrawable;
	private int itemReplyLayout;
	private int itemFemaleDrawable;
	private int itemMaleDrawable;

	public DiscussionListUISetting() {
		// Whole-screen layout, separate from the per-row itemLayout and the sectionLayout headers.
		layout = R.layout.cbs_discussion_list;
		sectionLayout = R.layout.cbs_discussion_list_section;
		itemLayout = R.layout.cbs_discussion_list_item;
		emptyLayout = R.layout.cbs_discussion_emptycomment;
		// The item icon and reply layout defaults from here on match DiscussionDetailUISetting's,
		// so both screens share them until one is overridden.
		itemStaredDrawable = R.drawable.cbs_discussion_star_stared_default;
		itemUnstaredDrawable = R.drawable.cbs_discussion_star_unstared_default;
		itemReplyLayout = R.layout.cbs_discussion_list_item_reply;
		itemFemaleDrawable = R.drawable.cbs_discussion_sex_female_default;
		itemMaleDrawable = R.drawable.cbs_discussion_sex_male_default;
	}

	public int getLayout() {
		return layout;
	}

	/**
	 * Values are stored as given; nothing in this class inflates or checks them.
	 */
	public DiscussionListUISetting setLayout(int layout) {
		this.layout = layout;
		return this;
	}

	public int getSectionLayout() {
		return sectionLayout;
	}

	public DiscussionListUISetting setSectionLayout(int sectionLayout) {
		this.sectionLayout = sectionLayout;
		return this;
	}

	public int getItemLayout() {
		return itemLayout;
	}

	public DiscussionListUISetting setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
		return this;
	}

	public int getEmptyLayout() {
		return emptyLayout;
	}

	public DiscussionListUISetting setEmptyLayout(int emptyLayout) {
		this.emptyLayout = emptyLayout;
		return this;
	}

	public int getItemStaredDrawable() {
		return itemStaredDrawable;
	}

	public DiscussionListUISetting setItemStaredDrawable(int itemStaredDrawable) {
		this.itemStaredDrawable = itemStaredDrawable;
		return this;
	}

	public int getItemUnstaredDrawable() {
		return itemUnstaredDrawable;
	}

	public DiscussionListUISetting setItemUnstaredDrawable(int itemUnstaredDrawable) {
		this.itemUnstaredDrawable = itemUnstaredDrawable;
		return this;
	}

	public int getItemReplyLayout() {
		return itemReplyLayout;
	}

	public DiscussionListUISetting setItemReplyLayout(int itemReplyLayout) {
		this.itemReplyLayout = itemReplyLayout;
		return this;
	}

	public int getItemFemaleDrawable() {
		return itemFemaleDrawable;
	}

	public DiscussionListUISetting setItemFemaleDrawable(int itemFemaleDrawable) {
		this.itemFemaleDrawable = itemFemaleDrawable;
		return this;
	}

	public int getItemMaleDrawable() {
		return itemMaleDrawable;
	}

	/**
	 * Like every setter here, this one returns this. For example, new
	 * DiscussionListUISetting().setItemLayout(a).setEmptyLayout(b) changes two ids and keeps the
	 * other seven defaults.
	 */
	public DiscussionListUISetting setItemMaleDrawable(int itemMaleDrawable) {
		this.itemMaleDrawable = itemMaleDrawable;
		return this;
	}
}
