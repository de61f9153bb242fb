/*
 * Uploads a new home-page image for the logged-in user and then stores its URL through the profile
 * update module. start() has two paths. Without a logged-in user, it reports a failure at once.
 * Otherwise it compresses the bitmap to PNG bytes and uploads them under the "user"/"homeimage"
 * location, tagged with the user's id and token. When the upload succeeds, a User holding only the
 * home image URL is passed to UserModuleSetInformation, which delivers the final result to the
 * same handler. Progress is only logged.
 */
package com.renvivex.module.user.usermodule.setinformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.cloudstorage.StoreService;
import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.usermodule.ModuleBase;
import com.renvivex.module.user.usermodule.UserModuleSetInformation;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * 设置用户主页图像
 */
public class UserModuleSetUserHomeImage extends ModuleBase {
    private static final String       TAG            = UserModuleSetUserHomeImage.class.getName();
    private StoreService              storeService   = null;
    private Bitmap                    bitmap         = null;
    /**
     * Null until onSuccess runs; it then keeps the chained update module that carries the home
     * image URL.
     */
    private UserModuleSetInformation  setInformation = null;
    private ModuleHandler<User>       moduleHandler  = null;

    /**
     * 构造
     *
     * @param context       上下文
     * @param storeService  存储服务模块
     * @param bitmap        设置图像
     * @param moduleHandler 结果回调
     */
    public UserModuleSetUserHomeImage(Context context, StoreService storeService,
                                      Bitmap bitmap, ModuleHandler<User> moduleHandler) {
        super(context);

        this.storeService = storeService;
        this.bitmap = bitmap;
        this.moduleHandler = moduleHandler;
    }

    @Override
    public void start() {
        if (UserModule.getUser() == null) {
            //用户未登录，返回
            ErrorResponse response = new ErrorResponse();
            response.setErrorNo(99997);
            response.setErrorMsg("请先登录您的账号");
            // Reported synchronously from start(); the error object is sent as a Gson JSON string,
            // not as an object.
            moduleHandler.onFailure(999, new Gson().toJson(response));

        } else {
            //用户已登录，上传图像
            User user = UserModule.getUser();
            Hashtable<String, String> metadata = new Hashtable<String, String>();
            // The id is turned into text by concatenating it with an empty string; the token comes
            // straight from the logged-in user.
            metadata.put("userid", "" + user.getId());
            metadata.put("token", user.getToken());

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The quality argument is ignored for lossless PNG. The bitmap must be non-null by the
            // time start() runs with a logged-in user.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] bytes = os.toByteArray();

            // For user id 7 at 2500 ms, the key is "user_homeimage_7_2500". The millisecond suffix
            // separates repeated uploads unless two land in the same millisecond.
            storeService.upload("user_homeimage_" + user.getId() + "_" + System.currentTimeMillis(),
                    "user", "homeimage", metadata, bytes, new StoreServiceHandler() {
                @Override
                public void onSuccess(String uid, String url, String metadata) {
                    // Only the home image field is filled on this new User, using the URL returned
                    // by the store service.
                    User user = new User();
                    user.setHomeImage(url);

                    setInformation = new UserModuleSetInformation(context, user, moduleHandler);
                    setInformation.start();
                }

                @Override
                public void onProgress(String uid, String url, double pro) {
                    L.d(TAG, "progress: " + pro);
                }

                @Override
                public void onException(String uid, String url, Exception e) {
                    // Upload exceptions bypass the update module and go straight to the caller's
                    // handler.
                    moduleHandler.onException(e);
                }
            });
        }
    }
}
