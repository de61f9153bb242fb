/*
 * Uploads one byte array to Qiniu in two stages: it first fetches an upload token over HTTP from
 * the configured server, then hands the data, key and token to the Qiniu UploadManager. Results
 * from both stages go to one StoreServiceHandler under the task id given to upload. The id, key,
 * data and handler are kept in fields that the callbacks and cancel read later, so each instance
 * serves one task, which is how QiniuService uses it. cancel aborts the token request by its tag
 * and clears isUploading, which the Qiniu cancellation signal reads.
 */
package com.renvivex.cloudstorage.qiniu;

import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.cloudstorage.qiniu.entity.Uptoken;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 七牛上传器
 *
 */
public class Uploader {

	/**
	 * Filled with server, module, operation, then the extra pairs. For server S, module m,
	 * operation op and args {a=1}, the result is
	 * S/qiniustorage/api/v1/uptoken?module=m&operation=op&a=1& with the values appended unencoded.
	 */
	private static final String TokenUrlTpl = "%s/qiniustorage/api/v1/uptoken?module=%s&operation=%s&%s";
    
    private UploadManager uploadManager;
    private HttpClient httpClient = new HttpClient();
    private String key;
    private byte[] data;
    private StoreServiceHandler handler;
    private String id;
    
    private String server = "";
    private boolean debug = false;
    /**
     * Starts true, and only cancel sets it false; the Qiniu cancellation signal reports cancelled
     * once it is false.
     */
    private boolean isUploading = true;
    
	public Uploader(String server){
		// Builds a Qiniu upload manager with fixed timeouts and zone0; the server string is used
		// only as the base of the token URL.
		Configuration config = new Configuration.Builder()
		.connectTimeout(10)           
        .responseTimeout(60)         
        .zone(Zone.zone0)    
        .build();               
		uploadManager = new UploadManager(config);
		this.server = server;
	}
    
    /**
     * 上传文件
     * @param module application information
     * @param operation upload operation information
     * @param args addtional parameters
     * @param file upload file
     * @param handler handle the event of uploading
     */
    public void upload(String id, final String name, String module, String operation,
    			Hashtable<String, String> args, byte[] file,
    			final StoreServiceHandler handler) {
    	StringBuilder argBuilder = new StringBuilder();
    	// Each pair ends with '&'. A null or empty map adds nothing, so the URL still ends in "&"
    	// after the operation value.
    	if(args!=null && args.size()>0){
    		Iterator<String> it = args.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				argBuilder.append(key).append("=").append(args.get(key));
				argBuilder.append("&");
			}
    	}
    	String tokenUrl = String.format(TokenUrlTpl, server, module, operation, argBuilder.toString());
    	// data and key are read back from these fields in the token callback, and id and handler
    	// are also used by cancel.
    	this.id = id;
    	this.handler = handler;
    	this.key = name;
    	this.data = file;
    	if(uploadManager!=null){
    		Request request = new Request(tokenUrl)
    		.setTag(id)
			.setDecoder(new GsonDecoder(Uptoken.class))
			.setResponseHandler(new ResponseHandler() {
				
				@Override
				public void onResponse(Response response) {
					// Only HTTP 200 starts the upload; any other code goes to onException with the
					// code and message.
					if(response.getCode()==200){
						Uptoken result = (Uptoken) response.getResult();
						// Inside complete and progress, the key parameter is the one Qiniu
						// reports, and it shadows the field.
						uploadManager.put(data, key, result.getUptoken(), new UpCompletionHandler(){

							@Override
							public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
								// On success the response JSON is passed on as a string, which
								// QiniuService parses.
								if (respInfo.isOK()) {
									if(handler!=null)
										handler.onSuccess(id, key, jsonData.toString());
				                } else {
				                	if(handler!=null)
				                		handler.onException(id, key, new Exception(respInfo.error));
				                }
							}}, new UploadOptions(null, null, false, new UpProgressHandler(){

								@Override
								public void progress(String key, double percent) {
									if(handler!=null)
										handler.onProgress(id, key, percent);
								}}, new UpCancellationSignal() {
				                    @Override
				                    public boolean isCancelled() {
				                        // Polled by the Qiniu SDK during the upload, so cancel can
				                        // stop a transfer already under way.
				                        return !isUploading;
				                    }
				                }));
					}else{
						if(handler!=null)
							handler.onException(id, key, 
									new Exception(String.format("code: %d\tmessage: %s", response.getCode(), response.getMessage())));
					}
				}
				
				@Override
				public void onException(Request request, Exception error) {
					if(handler!=null)
						handler.onException(id, key, error);
				}
			});
    		httpClient.setDebug(debug);
    		// The request is tagged with the task id, which cancel uses to abort it.
    		httpClient.send(request);
    	}else{
    		if(handler != null)
    			handler.onException(id, key, new Exception("qiniu service is not inited"));
    	}
    }
    
    /**
     * 取消上传
     */
    public void cancel(){
    	// Only the first call acts: it aborts the token request by its tag, makes the cancellation
    	// signal return true and reports a "user canceled" exception.
    	if(isUploading){
    		httpClient.cancel(id);
    		isUploading = false;
    		if(handler!=null)
    			handler.onException(id, key, new Exception("user canceled"));
    	}
    }
    
    /**
     * Takes effect on the token client at once, as well as when upload next sends a request.
     */
    public void setDebug(boolean value) {
		this.debug = value;
		httpClient.setDebug(value);
		
	}

}
