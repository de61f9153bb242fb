/*
 * Plain data holder for one record: its id, owning user id, type and subject id. Each setter
 * returns this, so calls can be chained, and ShitThread fills instances from the server's decoded
 * list.
 */
package com.renvivex.module.shit;

public class Shit {
	private int id;
	private int userid;
	private int shittype;
	private int subjectid;

	public int getId() {
		return id;
	}

	public Shit setId(int id) {
		this.id = id;
		return this;
	}

	public int getUserid() {
		return userid;
	}

	public Shit setUserid(int userid) {
		this.userid = userid;
		return this;
	}

	public int getShittype() {
		return shittype;
	}

	public Shit setShittype(int shittype) {
		this.shittype = shittype;
		return this;
	}

	public int getSubjectid() {
		return subjectid;
	}

	public Shit setSubjectid(int subjectid) {
		this.subjectid = subjectid;
		return this;
	}
}
