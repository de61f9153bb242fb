/*
 * Implements StoreService by turning each upload request into a byte array, giving it a random
 * UUID task id and handing it to a fresh Uploader. Running Uploaders stay in the uploaders table
 * under their task id until cancel, or the wrapping UploaderHandler on success or error, removes
 * them. File overloads read the whole file into memory and pass it to the byte-array overloads,
 * which all end in the named byte-array upload. The debug flag is copied into each Uploader when
 * it is created, so changing it affects only later uploads.
 */
package com.renvivex.cloudstorage.qiniu;

import com.renvivex.cloudstorage.StoreService;
import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.cloudstorage.qiniu.entity.QiniuResult;
import com.renvivex.log.L;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.UUID;

/**
 * 七牛上传服务
 * 
 */
public class QiniuService implements StoreService {
	private static final String TAG = QiniuService.class.getCanonicalName();
	
    private String server = "";
    private boolean debug = false;
    
    public Hashtable<String, Uploader> uploaders = new Hashtable<>();
    private final Object lock = new Object();
    
    public QiniuService(String server){
    	this.server = server;
    }
    
    
    @Override
	public String upload(String module, String operation, Hashtable<String, String> args, File file,
			StoreServiceHandler handler) {
		// If reading fails, file2byte returns null, and the byte-array upload then reports it
		// through onException instead of throwing.
		byte[] b = file2byte(file);
		return upload(module, operation, args, b, handler);
	}
    
    @Override
    public String upload(String name, String module, String operation,
    			Hashtable<String, String> args, File file,
				StoreServiceHandler handler) {
    	byte[] b = file2byte(file);
		return upload(name, module, operation, args, b, handler);
    }
    
    @Override
	public String upload(String module, String operation, Hashtable<String, String> args,
			byte[] file, final StoreServiceHandler handler) {
    	// The save name stays null and goes through to the Uploader as its key.
    	return upload(null, module, operation, args, file, handler);
	}
    
    /**
     * 上传文件
     * @param name
     * @param module application information
     * @param operation upload operation information
     * @param args addtional parameters
     * @param handler handle the event of uploading
     */
    @Override
    public String upload(String name, String module, String operation,
    			Hashtable<String, String> args, byte[] file,
    			final StoreServiceHandler handler) {
    	String taskId = UUID.randomUUID().toString();
    	// Empty or unreadable input fails at once: the handler is called before upload returns and
    	// no Uploader is registered, though the id is still returned. The handler must not be null
    	// here, since it is called without a check.
    	if(file == null || file.length == 0){
    		handler.onException(taskId, name, new Exception("file is null"));
    		return taskId;
    	}
    	Uploader uploader = new Uploader(server);
    	uploader.setDebug(debug);
    	// Registered before the request is sent, so a later completion or cancel finds the entry
    	// under this id.
    	addUploader(taskId, uploader);
    	// Wrapping the caller's handler lets the service drop the task from uploaders before the
    	// caller hears of success or error.
    	uploader.upload(taskId, name, module, operation, args, file, new UploaderHandler(this, handler));
    	return taskId;
    }
    
    @Override
	public void cancel(String id) {
    	// Unknown or already finished ids are ignored.
    	if(!uploaders.containsKey(id))
			return;
		Uploader uploader =  uploaders.get(id);
		if(uploader!=null)
			uploader.cancel();
		// The uploader's cancel already reports through UploaderHandler, which removes the entry,
		// so this second removal finds nothing to remove.
		removeUploader(id);
    }
    
    private void addUploader(String id, Uploader uploader){
    	synchronized (lock) {
			uploaders.put(id, uploader);
		}
    }
    
    private void removeUploader(String id){
    	synchronized (lock) {
        	if(uploaders.containsKey(id)){
        		uploaders.remove(id);
        	}
		}
    }
    
    @Override
	public void setDebug(boolean value) {
		this.debug = value;
		
	}
    
    /**
     * Reads the file in 1024-byte chunks into memory; any exception is logged and yields null.
     */
    private byte[] file2byte(File f){
		try {
			FileInputStream fis = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readNumBytes = -1;
			while( (readNumBytes = fis.read(buf)) != -1){
				bos.write(buf, 0,readNumBytes);
			}
			fis.close();
			bos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			L.e(TAG, "", e);
			return null;
		}
	}
	
	
	/**
	 * Sits between an Uploader and the caller's handler, clearing the task from the service's
	 * table on success or error and passing progress through unchanged.
	 */
	public static class UploaderHandler implements StoreServiceHandler{
		private QiniuService service;
		private StoreServiceHandler handler;
		
		public UploaderHandler(QiniuService service, StoreServiceHandler handler){
			this.service = service;
			this.handler = handler;
		}

		@Override
		public void onSuccess(String id, String name, String data) {
			service.removeUploader(id);
			// The response JSON is parsed only for the name handed to the caller; the raw JSON
			// itself goes out as the url argument.
			QiniuResult res = new Gson().fromJson(data, QiniuResult.class);
			handler.onSuccess(id, res.getName(), data);
		}

		@Override
		public void onException(String id, String name, Exception error) {
			service.removeUploader(id);
			handler.onException(id, name, error);
		}


		@Override
		public void onProgress(String id, String name, double progress) {
			handler.onProgress(id, name, progress);
		}
		
	}

}
