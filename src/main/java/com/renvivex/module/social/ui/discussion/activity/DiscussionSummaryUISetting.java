/*
 * Holds the layout and drawable resource ids that DiscussionSummaryActivity inflates: the page,
 * the section heading, each comment row, the empty-list view and the two sex icons. Each setter
 * returns this, so a subclass can chain overrides on a new instance and return it from
 * getUISetting; fields left unset keep the defaults below.
 */
package com.renvivex.module.social.ui.discussion.activity;

import com.renvivex.module.social.ui.discussion.R;

public class DiscussionSummaryUISetting {
    /**
     * Page layout; it has to contain the ids the activity looks up in onCreate.
     */
    private int layout = R.layout.cbs_discussion_summary;
    private int sectionLayout = R.layout.cbs_discussion_list_section;
    private int itemLayout = R.layout.cbs_discussion_summary_item;
    private int emptyLayout = R.layout.cbs_discussion_emptycomment;
    /**
     * The female icon marks comments whose sender sex is 0, and the male icon marks any other
     * value.
     */
    private int itemFemaleDrawable = R.drawable.cbs_discussion_sex_female_default;
    private int itemMaleDrawable = R.drawable.cbs_discussion_sex_male_default;

    public int getLayout() {
        return layout;
    }

    public DiscussionSummaryUISetting setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public int getSectionLayout() {
        return sectionLayout;
    }

    public DiscussionSummaryUISetting setSectionLayout(int sectionLayout) {
        this.sectionLayout = sectionLayout;
        return this;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public DiscussionSummaryUISetting setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
        return this;
    }

    public int getEmptyLayout() {
        return emptyLayout;
    }

    public DiscussionSummaryUISetting setEmptyLayout(int emptyLayout) {
        this.emptyLayout = emptyLayout;
        return this;
    }

    public int getItemFemaleDrawable() {
        return itemFemaleDrawable;
    }

    public DiscussionSummaryUISetting setItemFemaleDrawable(int itemFemaleDrawable) {
        this.itemFemaleDrawable = itemFemaleDrawable;
        return this;
    }

    public int getItemMaleDrawable() {
        return itemMaleDrawable;
    }

    public DiscussionSummaryUISetting setItemMaleDrawable(int itemMaleDrawable) {
        this.itemMaleDrawable = itemMaleDrawable;
        return this;
    }
}
