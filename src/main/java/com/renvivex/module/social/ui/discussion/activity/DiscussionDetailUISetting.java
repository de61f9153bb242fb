/*
 * Mutable bundle of resource ids for a discussion detail screen: the page layout, icons for the
 * starred and unstarred states, the reply row layout, and the female and male icons. The
 * constructor fills each field with the module's default resource, and each setter returns this. A
 * caller can therefore override only some ids in one chained expression and keep the rest.
 */
package com.renvivex.module.social.ui.discussion.activity;

import com.renvivex.module.social.ui.discussion.R;

public class DiscussionDetailUISetting {
	private int detailLayout;
	private int staredDrawable;
	private int unstaredDrawable;
	private int replyLayout;
	private int femaleDrawable;
	private int maleDrawable;

	public DiscussionDetailUISetting() {
		detailLayout = R.layout.cbs_discussion_detail;
		staredDrawable = R.drawable.cbs_discussion_star_stared_default;
		unstaredDrawable = R.drawable.cbs_discussion_star_unstared_default;
		// Same default as the item reply layout in DiscussionListUISetting.
		replyLayout = R.layout.cbs_discussion_list_item_reply;
		femaleDrawable = R.drawable.cbs_discussion_sex_female_default;
		maleDrawable = R.drawable.cbs_discussion_sex_male_default;
	}

	public int getDetailLayout() {
		return detailLayout;
	}

	/**
	 * The id is stored as given; nothing here inflates or checks it.
	 */
	public DiscussionDetailUISetting setDetailLayout(int detailLayout) {
		this.detailLayout = detailLayout;
		return this;
	}

	public int getStaredDrawable() {
		return staredDrawable;
	}

	public DiscussionDetailUISetting setStaredDrawable(int staredDrawable) {
		this.staredDrawable = staredDrawable;
		return this;
	}

	public int getUnstaredDrawable() {
		return unstaredDrawable;
	}

	public DiscussionDetailUISetting setUnstaredDrawable(int unstaredDrawable) {
		this.unstaredDrawable = unstaredDrawable;
		return this;
	}

	public int getReplyLayout() {
		return replyLayout;
	}

	public DiscussionDetailUISetting setReplyLayout(int replyLayout) {
		this.replyLayout = replyLayout;
		return this;
	}

	public int getFemaleDrawable() {
		return femaleDrawable;
	}

	public DiscussionDetailUISetting setFemaleDrawable(int femaleDrawable) {
		this.femaleDrawable = femaleDrawable;
		return this;
	}

	public int getMaleDrawable() {
		return maleDrawable;
	}

	public DiscussionDetailUISetting setMaleDrawable(int maleDrawable) {
		this.maleDrawable = maleDrawable;
		return this;
	}
}
