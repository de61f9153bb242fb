/*
 * Receives an upload task's outcome and progress, keyed by its task id.
 */
package com.renvivex.cloudstorage;

public interface StoreServiceHandler {
	void onSuccess(String id, String name, String url);
	void onException(String id, String name, Exception error);
	void onProgress(String id, String name, double progress);
}
