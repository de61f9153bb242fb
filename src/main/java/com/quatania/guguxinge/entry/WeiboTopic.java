/*
 * A data holder for a post topic run as a contest. It holds its images, title, creation, start and
 * end times, rule texts, result, a visibility flag, a display order and a status code.
 */
package com.quatania.guguxinge.entry;

/**
 * 微博话题
 */
public class WeiboTopic {

	/**
	 * 微博话题ID
	 */
	private int id;
	/**
	 * 微博话题图片
	 */
	private String titleimage;
	/**
	 * 微博话题正方形图标
	 */
	private String icon;
	/**
	 * 微博话题大背景图片
	 */
	private String backgroundimage;
	/**
	 * 微博话题标题
	 */
	private String title;
	/**
	 * 创建时间
	 */

	private int timestamp;
	/**
	 * 比赛活动开始时间
	 */

	private int starttime;
	/**
	 * 比赛活动结束时间
	 */

	private int endtime;
	/**
	 *  是否允许使用UGC功能
	 */
	private int allowugc;
	/**
	 * 比赛细则
	 */
	private String rule;
	/**
	 * 是否在微博主界面展示 0不展示 1展示
	 */
	private int isvisible;
	/**
	 * 比赛结果
	 */
	private String result;
	/**
	 * 在微博界面显示顺序
	 */
	private int ordernumber;
	/**
	 * 比赛规则说明
	 */
	private String ruledesc;


	// 状态    0 : 未开始 1：进行中 2： 已结束
	private int status;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitleimage() {
		return titleimage;
	}

	public void setTitleimage(String titleimage) {
		this.titleimage = titleimage;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBackgroundimage() {
		return backgroundimage;
	}

	public void setBackgroundimage(String backgroundimage) {
		this.backgroundimage = backgroundimage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * starttime and endtime are independent ints. Nothing checks that starttime comes before
	 * endtime.
	 */
	public int getStarttime() {
		return starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public int getEndtime() {
		return endtime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

	/**
	 * Returns the raw flag as stored. This class defines no meaning or range for its values.
	 */
	public int getAllowugc() {
		return allowugc;
	}

	public void setAllowugc(int allowugc) {
		this.allowugc = allowugc;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * Returns the raw flag. Per the field comment, 0 hides and 1 shows, and any other value is
	 * stored as given.
	 */
	public int getIsvisible() {
		return isvisible;
	}

	public void setIsvisible(int isvisible) {
		this.isvisible = isvisible;
	}


	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Only a stored number; this class does no ordering by it.
	 */
	public int getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(int ordernumber) {
		this.ordernumber = ordernumber;
	}

	public String getRuledesc() {
		return ruledesc;
	}

	public void setRuledesc(String ruledesc) {
		this.ruledesc = ruledesc;
	}

	/**
	 * Status is stored, not computed. It is never derived from starttime, endtime and the current
	 * time here, so it can disagree with them unless setStatus is kept in step.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
