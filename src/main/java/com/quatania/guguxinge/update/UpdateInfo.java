package com.quatania.guguxinge.update;

/**
 * 更新信息
 * <p>
 * Filled by the caller's InfoParser from the server's latest version; hasUpdate stays false when
 * the installed version is current.
 */
public class UpdateInfo {

	public boolean hasUpdate = false;

	public boolean isForce = false;

	public int versionCode;

	public String versionName;

	public String updateContent;

	public String url;

	public String md5;
}
