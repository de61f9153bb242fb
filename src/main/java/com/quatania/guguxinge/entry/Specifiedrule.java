/*
 * A plain data holder for one specified rule and the match entries attached to it. It has no logic
 * beyond field access. Values go in and out through getter and setter pairs named after the keys
 * in the sample field comment, and the nested MatchesBean class mirrors one element of the matches
 * array. Nothing is validated, parsed or derived here, so every rule on these values must be kept
 * by the code that fills the object.
 */
package com.quatania.guguxinge.entry;

import java.util.List;

public class Specifiedrule {
	/**
	 * id : 7
	 * title : 福建闽南赛鸽57标准赛
	 * specifiedrulegroupid : 1
	 * matches : []
	 * groupdovecount : 57
	 * alivedovecount : 55
	 * isallowedunifiedfootring : 1
	 * multidovescorerule : 1
	 * specifiedruletype : PARTIALFOOTRINGORDER
	 * specifiedruleparams : {"specifiedruleparams":"{\"specifiedruletype\":\"PARTIALFOOTRINGORDER\",\"specifiedruleparams\":\"+\"}","scorefeerate":"(3,2.0e|10,2.0e|12,1.5e|14,1.5e|15,1.0e|16,1.0e|17,0.5e)","timingdevicerate":"8c"}
	 * createuserid : 746
	 * createtime : 1492247067
	 * isvalid : 1
	 */

	private int id;
	private String title;
	private int specifiedrulegroupid;
	private int groupdovecount;
	private int alivedovecount;
	private int isallowedunifiedfootring;
	private int multidovescorerule;
	private String specifiedruletype;
	/**
	 * Held as raw text and never parsed here. In the sample it is a JSON object whose own
	 * specifiedruleparams member is again a JSON string with escaped quotes, so a reader must
	 * decode it twice to reach the inner specifiedruletype.
	 */
	private String specifiedruleparams;
	private int createuserid;
	/**
	 * Stored as an int, so any value above 2147483647 (Integer.MAX_VALUE) cannot be represented.
	 */
	private int createtime;
	private int isvalid;
	/**
	 * Null on a new instance until setMatches is called. The sample also shows it arriving as an
	 * empty array, so readers should handle both null and empty.
	 */
	private List<MatchesBean> matches;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSpecifiedrulegroupid() {
		return specifiedrulegroupid;
	}

	public void setSpecifiedrulegroupid(int specifiedrulegroupid) {
		this.specifiedrulegroupid = specifiedrulegroupid;
	}

	public int getGroupdovecount() {
		return groupdovecount;
	}

	public void setGroupdovecount(int groupdovecount) {
		this.groupdovecount = groupdovecount;
	}

	public int getAlivedovecount() {
		return alivedovecount;
	}

	public void setAlivedovecount(int alivedovecount) {
		this.alivedovecount = alivedovecount;
	}

	public int getIsallowedunifiedfootring() {
		return isallowedunifiedfootring;
	}

	public void setIsallowedunifiedfootring(int isallowedunifiedfootring) {
		this.isallowedunifiedfootring = isallowedunifiedfootring;
	}

	public int getMultidovescorerule() {
		return multidovescorerule;
	}

	public void setMultidovescorerule(int multidovescorerule) {
		this.multidovescorerule = multidovescorerule;
	}

	public String getSpecifiedruletype() {
		return specifiedruletype;
	}

	public void setSpecifiedruletype(String specifiedruletype) {
		this.specifiedruletype = specifiedruletype;
	}

	public String getSpecifiedruleparams() {
		return specifiedruleparams;
	}

	public void setSpecifiedruleparams(String specifiedruleparams) {
		this.specifiedruleparams = specifiedruleparams;
	}

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public int getIsvalid() {
		return isvalid;
	}

	public void setIsvalid(int isvalid) {
		this.isvalid = isvalid;
	}

	public List<MatchesBean> getMatches() {
		// Returns the stored list itself, so changes made through the returned list change this
		// object's matches.
		return matches;
	}

	public void setMatches(List<MatchesBean> matches) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// through getMatches.
		this.matches = matches;
	}

	/**
	 * One entry of the matches array. In the sample its specifiedruleid and specifiedrulegroupid
	 * equal the enclosing rule's id and specifiedrulegroupid (7 and 1), which links it back to
	 * that rule. Nothing in either class enforces that match.
	 */
	public static class MatchesBean {
		/**
		 * specifiedmatchid : 12
		 * specifiedruleid : 7
		 * specifiedrulegroupid : 1
		 * entryfee : 0.0
		 * createuserid : 746
		 * createtime : 1492247067
		 * isvalid : 1
		 * applicationcount : 1
		 */

		private int specifiedmatchid;
		private int specifiedruleid;
		private int specifiedrulegroupid;
		/**
		 * Kept as a String even though the sample shows 0.0. Callers must parse it before doing
		 * arithmetic, and must handle null or non-numeric text themselves.
		 */
		private String entryfee;
		private int createuserid;
		private int createtime;
		private int isvalid;
		/**
		 * A plain stored count. It is not computed from any list in this class.
		 */
		private int applicationcount;

		public int getSpecifiedmatchid() {
			return specifiedmatchid;
		}

		public void setSpecifiedmatchid(int specifiedmatchid) {
			this.specifiedmatchid = specifiedmatchid;
		}

		public int getSpecifiedruleid() {
			return specifiedruleid;
		}

		public void setSpecifiedruleid(int specifiedruleid) {
			this.specifiedruleid = specifiedruleid;
		}

		public int getSpecifiedrulegroupid() {
			return specifiedrulegroupid;
		}

		public void setSpecifiedrulegroupid(int specifiedrulegroupid) {
			this.specifiedrulegroupid = specifiedrulegroupid;
		}

		public String getEntryfee() {
			return entryfee;
		}

		public void setEntryfee(String entryfee) {
			this.entryfee = entryfee;
		}

		public int getCreateuserid() {
			return createuserid;
		}

		public void setCreateuserid(int createuserid) {
			this.createuserid = createuserid;
		}

		public int getCreatetime() {
			return createtime;
		}

		public void setCreatetime(int createtime) {
			this.createtime = createtime;
		}

		public int getIsvalid() {
			return isvalid;
		}

		public void setIsvalid(int isvalid) {
			this.isvalid = isvalid;
		}

		public int getApplicationcount() {
			return applicationcount;
		}

		public void setApplicationcount(int applicationcount) {
			this.applicationcount = applicationcount;
		}
	}
}
