package com.renvivex.cloudstorage.qiniu.entity;

/**
 * Body of a finished upload; Gson maps the JSON key name onto this field.
 */
public class QiniuResult {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
