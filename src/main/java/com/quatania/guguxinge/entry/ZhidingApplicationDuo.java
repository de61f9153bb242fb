/*
 * A data holder for one foot ring's applications to specified matches. It holds the ring number, a
 * sequence number, the entrant's code and name, and a list of MatchesBean entries, one per match
 * applied for. Each entry repeats footring and matcherbh, and nothing here checks that they agree
 * with the outer values.
 */
package com.quatania.guguxinge.entry;

import java.util.List;

public class ZhidingApplicationDuo {

	/**
	 * footring : 872
	 * seq : 1
	 * matcherbh : TEST_PERSON_1
	 * matches : [{"id":7,"specifiedapplicationid":1559,"specifiedmatchid":13,"specifiedruleid":9,"specifiedrulegroupid":1,"matchid":23,"footring":"872","footringorigin":"[401,600]","matcherbh":"TEST_PERSON_1","competitionid":19,"entryfee":"100","groupdovecount":0}]
	 */

	private String footring;
	/**
	 * Stored only; the class neither assigns nor checks sequence order.
	 */
	private int seq;
	private String matcherbh;
	/**
	 * Has no key in the sample above. When it is never set it stays null.
	 */
	private String matchername;
	/**
	 * Null until set. The setter keeps the caller's list reference.
	 */
	private List<MatchesBean> matches;

	public String getFootring() {
		return footring;
	}

	public void setFootring(String footring) {
		this.footring = footring;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getMatcherbh() {
		return matcherbh;
	}

	public void setMatcherbh(String matcherbh) {
		this.matcherbh = matcherbh;
	}

	public String getMatchername() {
		return matchername;
	}

	public void setMatchername(String matchername) {
		this.matchername = matchername;
	}

	public List<MatchesBean> getMatches() {
		return matches;
	}

	public void setMatches(List<MatchesBean> matches) {
		this.matches = matches;
	}

	/**
	 * One application entry. It links the application (specifiedapplicationid) by id to a
	 * specified match, a rule, a rule group, a plain match and a competition.
	 */
	public static class MatchesBean {
		/**
		 * id : 7
		 * specifiedapplicationid : 1559
		 * specifiedmatchid : 13
		 * specifiedruleid : 9
		 * specifiedrulegroupid : 1
		 * matchid : 23
		 * footring : 872
		 * footringorigin : [401,600]
		 * matcherbh : TEST_PERSON_1
		 * competitionid : 19
		 * entryfee : 100
		 * groupdovecount : 0
		 */

		private int id;
		private int specifiedapplicationid;
		private int specifiedmatchid;
		private int specifiedruleid;
		private int specifiedrulegroupid;
		private int matchid;
		private String footring;
		/**
		 * Kept as text in the bracketed form shown in the sample, [401,600]. Nothing here parses
		 * it or checks footring against it.
		 */
		private String footringorigin;
		private String matchername;
		private String matcherbh;
		private int competitionid;
		/**
		 * Kept as a String, "100" in the sample. Callers must parse it and handle null or
		 * non-numeric text.
		 */
		private String entryfee;
		/**
		 * Reads 0 both when supplied as 0, as in the sample, and when never set, so 0 alone does
		 * not show that a value arrived.
		 */
		private int groupdovecount;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getSpecifiedapplicationid() {
			return specifiedapplicationid;
		}

		public void setSpecifiedapplicationid(int specifiedapplicationid) {
			this.specifiedapplicationid = specifiedapplicationid;
		}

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

		public int getMatchid() {
			return matchid;
		}

		public void setMatchid(int matchid) {
			this.matchid = matchid;
		}

		public String getFootring() {
			return footring;
		}

		public void setFootring(String footring) {
			this.footring = footring;
		}

		public String getFootringorigin() {
			return footringorigin;
		}

		public void setFootringorigin(String footringorigin) {
			this.footringorigin = footringorigin;
		}

		public String getMatchername() {
			return matchername;
		}

		public void setMatchername(String matchername) {
			this.matchername = matchername;
		}

		public String getMatcherbh() {
			return matcherbh;
		}

		public void setMatcherbh(String matcherbh) {
			this.matcherbh = matcherbh;
		}

		public int getCompetitionid() {
			return competitionid;
		}

		public void setCompetitionid(int competitionid) {
			this.competitionid = competitionid;
		}

		public String getEntryfee() {
			return entryfee;
		}

		public void setEntryfee(String entryfee) {
			this.entryfee = entryfee;
		}

		public int getGroupdovecount() {
			return groupdovecount;
		}

		public void setGroupdovecount(int groupdovecount) {
			this.groupdovecount = groupdovecount;
		}
	}
}
