/*
 * Holds the upload token read by Gson from the token endpoint's JSON reply.
 */
package com.renvivex.cloudstorage.qiniu.entity;

public class Uptoken {
	private String uptoken;

	public void setUptoken(String uptoken) {
		this.uptoken = uptoken;
	}

	public String getUptoken() {
		return this.uptoken;
	}
	
}
