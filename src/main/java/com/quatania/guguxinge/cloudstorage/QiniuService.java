/*
 * Implements the cloud StoreService by starting one Uploader for each upload. Each upload gets a
 * random UUID, which is returned to the caller and used as the key in the uploaders table. The
 * caller's handler is wrapped in UploaderHandler, which removes the table entry when an upload
 * succeeds or fails and pulls the name out of the JSON result. The File overloads read the whole
 * file into memory before taking the byte-array path. cancel looks the id up, stops that Uploader
 * and drops its entry.
 */
package com.quatania.guguxinge.cloudstorage;

import com.renvivex.cloudstorage.StoreService;
import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.log.L;
import com.google.gson.Gson;
import com.quatania.guguxinge.cloudstorage.entity.QiniuResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.UUID;

public class QiniuService implements StoreService {
    private static final String TAG = QiniuService.class.getName();
    private String server = "";
    private boolean debug = false;
    /**
     * Maps each live upload id to its Uploader. An entry is added just before the upload starts
     * and removed on success, failure or cancel.
     */
    public Hashtable<String, Uploader> uploaders = new Hashtable<>();
    /**
     * Guards adding and removing, so the containsKey check and remove in removeUploader act as one
     * step.
     */
    private final Object lock = new Object();

    /**
     * Sits between an Uploader and the caller's handler. It cleans up the owning service's table
     * before passing each terminal callback on.
     */
    public static class UploaderHandler implements StoreServiceHandler {
        private QiniuService service;
        private StoreServiceHandler handler;

        public UploaderHandler(QiniuService service, StoreServiceHandler handler) {
            this.service = service;
            this.handler = handler;
        }

        @Override
        public void onSuccess(String operation, String name, String url) {
            // The entry is removed before the caller is told, so the table is already clean even
            // if the caller's handler throws.
            service.removeUploader(operation);
            // The url argument holds the JSON response body that Uploader passes as
            // res.toString(). The name given to the caller comes from that JSON, not from the name
            // argument.
            QiniuResult result = new Gson().fromJson(url, QiniuResult.class);
            handler.onSuccess(operation, result.getName(),url);
        }

        @Override
        public void onException(String operation, String name, Exception e) {
            // This also runs when Uploader.cancel reports "user canceled", so a cancelled upload
            // is removed here as well.
            service.removeUploader(operation);
            handler.onException(operation, name, e);
        }

        @Override
        public void onProgress(String operation, String name, double progress) {
            handler.onProgress(operation, name, progress);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public QiniuService(String server) {
        this.server = server;
    }

    @Override
    public String upload(String module, String operation, Hashtable<String, String> params, File source, StoreServiceHandler handler) {
        return upload(null, module, operation, params, source, handler);
    }

    @Override
    public String upload(String name, String module, String operation, Hashtable<String, String> params, File source, StoreServiceHandler handler) {
        // If the file cannot be read, file2byte returns null. That null reaches the empty-source
        // check and the handler gets "file is null".
        return upload(name, module, operation, params, file2byte(source), handler);
    }

    @Override
    public String upload(String module, String operation, Hashtable<String, String> params, byte[] source, StoreServiceHandler handler) {
        return upload(null, module, operation, params, source, handler);
    }

    @Override
    public String upload(String name, String module, String operation, Hashtable<String, String> params, byte[] source, StoreServiceHandler handler) {
        // The id is made before validation, so both the failure callback and the return value
        // carry the same id. On the failure path the handler is called before this method returns
        // the id.
        String id = UUID.randomUUID().toString();
        if (source == null || source.length == 0) {
            handler.onException(id, name, new Exception("file is null"));
        } else {
            Uploader uploader = new Uploader(server);
            uploader.setDebug(debug);
            // The Uploader is registered before its token request is sent, so cancel(id) can reach
            // it while that request is still in flight.
            addUploader(id, uploader);
            uploader.upload(id, name, module, operation, params, source, new UploaderHandler(this, handler));
        }
        return id;
    }

    @Override
    public void cancel(String id) {
        // An unknown or already finished id is ignored.
        if (uploaders.containsKey(id)) {
            Uploader u = uploaders.get(id);
            if (u != null) {
                // Uploader.cancel can report back through UploaderHandler.onException, which
                // already removes the entry. The removeUploader call below then finds nothing, and
                // its containsKey check makes that harmless.
                u.cancel();
            }
            removeUploader(id);
        }
    }

    private void addUploader(String operation, Uploader uploader) {
        synchronized (lock) {
            uploaders.put(operation, uploader);
        }
    }

    private void removeUploader(String operation) {
        synchronized (lock) {
            if (uploaders.containsKey(operation)) {
                uploaders.remove(operation);
            }
        }
    }

    // 把文件转换成byte数组
    private byte[] file2byte(File file) {
        // Reads in 1024-byte chunks. Any exception is logged and null is returned, because buffer
        // is only set after the whole read succeeds.
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        return buffer;
    }

}
