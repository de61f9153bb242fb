package com.renvivex.cloudstorage;

import java.io.File;
import java.util.Hashtable;

/**
 * Upload front end. Each upload returns a task id, and that same id is passed to cancel and to
 * every StoreServiceHandler callback for that upload. The File forms read the whole file into
 * memory first. In QiniuService, the forms without a name pass a null name.
 */
public interface StoreService {
	/**
	 * 上传文件
	 * @param module application information
	 * @param operation upload operation information
	 * @param args addtional parameters
	 * @param file upload file
	 * @param handler handle the event of uploading
	 */
	public String upload(String module, String operation, Hashtable<String, String> args,
				File file, StoreServiceHandler handler);
	
	/**
	 * 上传文件
	 * @param name save name "a.png"
	 * @param module application information
	 * @param operation upload operation information
	 * @param args addtional parameters
	 * @param file upload file
	 * @param handler handle the event of uploading
	 */
	public String upload(String name, String module, String operation, Hashtable<String, String> args,
				File file, StoreServiceHandler handler);
	
	/**
	 * 上传文件
	 * @param module application information
	 * @param operation upload operation information
	 * @param args addtional parameters
	 * @param data upload data
	 * @param handler handle the event of uploading
	 */
	public String upload(String module, String operation, Hashtable<String, String> args,
				byte[] data, StoreServiceHandler handler);
	
	/**
	 * 上传文件
	 * @param name save name "a.png"
	 * @param module application information
	 * @param operation upload operation information
	 * @param args addtional parameters
	 * @param data upload data
	 * @param handler handle the event of uploading
	 */
	public String upload(String name, String module, String operation, Hashtable<String, String> args,
				byte[] data, StoreServiceHandler handler);
	
	/**
	 * 取消上传
	 * @param id task id
	 */
	public void cancel(String id);
	
	/**
	 * debug mode
	 * @param value true/false
	 */
	public void setDebug(boolean value);

}
