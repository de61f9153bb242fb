/*
 * A StoreService that uploads nothing: each of the four upload overloads returns empty text at
 * once, without reading the data or file and without calling the handler, and setDebug and cancel
 * do nothing. UserModuleInstance falls back to it when it is given no store service, so avatar and
 * home-image updates still have a service to call.
 */
package com.renvivex.module.user;

import com.renvivex.cloudstorage.StoreService;
import com.renvivex.cloudstorage.StoreServiceHandler;

import java.io.File;
import java.util.Hashtable;

public class EmptyStoreService implements StoreService {
    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public String upload(String uploadToken, String key, String mimeType, Hashtable<String, String> customParams, byte[] data, StoreServiceHandler handler) {
        return "";
    }

    @Override
    public String upload(String uploadToken, String key, String mimeType, Hashtable<String, String> customParams, File file, StoreServiceHandler handler) {
        return "";
    }

    @Override
    public String upload(String uploadToken, String key, Hashtable<String, String> customParams, byte[] data, StoreServiceHandler handler) {
        return "";
    }

    @Override
    public String upload(String uploadToken, String key, Hashtable<String, String> customParams, File file, StoreServiceHandler handler) {
        return "";
    }

    @Override
    public void cancel(String key) {

    }
}
