/*
 * Maps share-failure codes to user messages; getMessage returns the stored text for a known code,
 * otherwise a generic unknown-error message.
 */
package com.renvivex.android.component.share.umeng.constant;

import java.util.Hashtable;

/**
 * 平台分享失败类
 */
public final class Failures {
	
	private static Hashtable<Integer, String> failures = new Hashtable<Integer, String>();
	
	static{
		failures.put(1, "暂不支持该类型");
	}
	
	/**
	 * 根据错误码获取错误信息
	 */
	public static String getMessage(int code){
		if(failures.containsKey(code))
			return failures.get(code);
		return "未知错误, 请与客服联系";
	}

}
