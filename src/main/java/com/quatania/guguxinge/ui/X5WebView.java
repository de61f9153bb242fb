/*
 * A WebView subclass that applies one fixed set of settings when it is built, routes client
 * callbacks through an internal client, and offers to save images the user long-presses. Each
 * constructor calls init, which sets up caching, JavaScript, the user agent and mixed content,
 * installs MyClient on the base view and adds the long-press listener. A caller's setWebViewClient
 * only records the client, and MyClient forwards each callback to it before the default handling.
 * A long press on an image opens a confirm dialog that passes the image URL to ImageSaver.
 * savePhoto and SaveTask form a separate path that shares the bitmap and progressDialog fields to
 * download a picture, write it as a JPEG and announce it.
 */
package com.quatania.guguxinge.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.utils.ImageSaver;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;

public class X5WebView extends WebView {
    /**
     * Guards init so the settings and listeners are applied at most once per instance.
     */
    private boolean inited = false;
    /**
     * The client a caller supplies, read by every MyClient callback; null means only the default
     * handling runs.
     */
    private WebViewClient webViewClient = null;
    /**
     * Static and read only inside init, so setDebug affects only views constructed after it is
     * called.
     */
    private static boolean debug;
    /**
     * Created by savePhoto and dismissed either on load failure or by SaveTask once the file is
     * written.
     */
    private ProgressDialog progressDialog;
    /**
     * Handed from the Glide callback to SaveTask, which compresses it in the background.
     */
    private Bitmap bitmap;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    /**
     * Changes only the flag; views that already exist keep whatever debugging state init gave
     * them.
     */
    public static void setDebug(boolean debug) {
        X5WebView.debug = debug;
    }

    /**
     * The client is not passed to the base view, so MyClient stays the real client and the given
     * one only receives forwarded calls.
     */
    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    /**
     * Runs from every constructor; the settings object is configured before the client and the
     * listener are attached.
     */
    private void init() {
        if (!inited) {
            WebSettings webSetting = this.getSettings();

            webSetting.setJavaScriptEnabled(true);
            webSetting.setTextZoom(100);
            webSetting.setDomStorageEnabled(true);
            // 1024 * 1024 * 8 is 8,388,608 bytes, an 8 MB limit for the app cache kept in the
            // application's cache directory.
            webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
            webSetting.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
            webSetting.setAllowFileAccess(true);
            webSetting.setAppCacheEnabled(true);

            PackageManager packageManager = getContext().getPackageManager();
            String versionName = "";
            int versionCode = 0;
            // If the package lookup fails the defaults stay, so the agent suffix becomes "
            // gugu_android//0".
            try {
                PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
                versionName = packInfo.versionName;
                versionCode = packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Appends the name and code to the engine's own agent string, so pages can detect the
            // app; for example versionName 1.2 and versionCode 12 give "... gugu_android/1.2/12".
            webSetting.setUserAgentString(webSetting.getUserAgentString() + " gugu_android" + "/" + versionName + "/" + versionCode);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setGeolocationEnabled(true);
            // super is used because this class's own setWebViewClient only stores the client.
            super.setWebViewClient(new MyClient());
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setWebImageLongClickListener();
                    // Returning false leaves the long press unconsumed, so the view's default
                    // long-press handling still runs after the image check.
                    return false;
                }
            });

            // 2: compatibility mode, passive mixed content (images, media) only
            webSetting.setMixedContentMode(2);
            // Debugging is only switched on here, never off; a false flag leaves the setting as it
            // was.
            if (debug) {
                setWebContentsDebuggingEnabled(debug);
            }

            inited = true;
        }
    }

    /**
     * Checks what lies under the last touch; only a plain image or an image inside a link opens
     * the save dialog, and getExtra then holds the image URL. Other targets, such as text or plain
     * links, do nothing.
     */
    private void setWebImageLongClickListener() {
        WebView.HitTestResult hitTestResult = getHitTestResult();
        if (hitTestResult != null) {
            int type = hitTestResult.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                showDialog(hitTestResult.getExtra());
            }
        }
    }

    /**
     * The view's context must be a CBSActivity, both for the fragment manager and for ImageSaver,
     * or the casts throw ClassCastException.
     */
    private void showDialog(final String url) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setTitle("提示");
        confirmDialogFragment.setContent("是否保存到相册？");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment fragment) {
                // The dialog is closed before the save starts, and the URL captured from the hit
                // test is what ImageSaver receives.
                fragment.dismiss();
                new ImageSaver((CBSActivity) getContext(), url).saveImage();
            }
        });
        confirmDialogFragment.show(((CBSActivity) getContext()).getSupportFragmentManager(), "confirm");
    }

    /**
     * Shows a blocking progress dialog, then loads the URL as a Bitmap with Glide; on success the
     * bitmap goes to SaveTask, and on failure a toast appears and the dialog closes.
     */
    private void savePhoto(String url) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("保存中...");
        // Not cancelable, so only the success or failure path below can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Stored in the field because SaveTask takes no arguments and reads bitmap
                        // from the outer view.
                        bitmap = resource;
                        //启动异步任务保存图片
                        new SaveTask().execute();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Toast.show("保存失败");
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * For each callback the caller's client is invoked first. Where the callback returns a value,
     * the caller's answer is returned and super is skipped; otherwise super always runs
     * afterwards.
     */
    private class MyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // For example, a caller returning true means the engine does not load the URL itself.
            if (webViewClient != null)
                return webViewClient.shouldOverrideUrlLoading(webView, s);
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            if (webViewClient != null)
                webViewClient.onPageStarted(webView, s, bitmap);
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            if (webViewClient != null)
                webViewClient.onPageFinished(webView, s);
            super.onPageFinished(webView, s);
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            if (webViewClient != null)
                webViewClient.onLoadResource(webView, s);
            super.onLoadResource(webView, s);
        }

        @Deprecated
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            // A non-null response from the caller's client replaces the network load for that
            // resource; the caller's value is returned even when it is null.
            if (webViewClient != null)
                return webViewClient.shouldInterceptRequest(webView, s);
            return super.shouldInterceptRequest(webView, s);
        }

        @Deprecated
        @Override
        public void onTooManyRedirects(WebView webView, Message message, Message message1) {
            if (webViewClient != null)
                webViewClient.onTooManyRedirects(webView, message, message1);
            super.onTooManyRedirects(webView, message, message1);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            if (webViewClient != null)
                webViewClient.onReceivedError(webView, i, s, s1);
            super.onReceivedError(webView, i, s, s1);
        }

        @Override
        public void onFormResubmission(WebView webView, Message message, Message message1) {
            if (webViewClient != null)
                webViewClient.onFormResubmission(webView, message, message1);
            super.onFormResubmission(webView, message, message1);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            if (webViewClient != null)
                webViewClient.doUpdateVisitedHistory(webView, s, b);
            super.doUpdateVisitedHistory(webView, s, b);
        }

        @Override
        public void onReceivedClientCertRequest(WebView webView, com.tencent.smtt.export.external.interfaces.ClientCertRequest clientCertRequest) {
            if (webViewClient != null)
                webViewClient.onReceivedClientCertRequest(webView, clientCertRequest);
            super.onReceivedClientCertRequest(webView, clientCertRequest);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, com.tencent.smtt.export.external.interfaces.HttpAuthHandler httpAuthHandler, String s, String s1) {
            if (webViewClient != null)
                webViewClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
            if (webViewClient != null)
                return webViewClient.shouldOverrideKeyEvent(webView, keyEvent);
            return super.shouldOverrideKeyEvent(webView, keyEvent);
        }

        @Deprecated
        @Override
        public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
            if (webViewClient != null)
                webViewClient.onUnhandledKeyEvent(webView, keyEvent);
            super.onUnhandledKeyEvent(webView, keyEvent);
        }

        @Override
        public void onScaleChanged(WebView webView, float v, float v1) {
            if (webViewClient != null)
                webViewClient.onScaleChanged(webView, v, v1);
            super.onScaleChanged(webView, v, v1);
        }

        @Override
        public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
            if (webViewClient != null)
                webViewClient.onReceivedLoginRequest(webView, s, s1, s2);
            super.onReceivedLoginRequest(webView, s, s1, s2);
        }
    }

    /**
     * Raw AsyncTask, so the File from doInBackground reaches onPostExecute as an Object and is
     * cast back there.
     */
    private class SaveTask extends AsyncTask {

        @Override
        protected File doInBackground(Object... arg0) {
            // 首先保存图片
            File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "pictures");
            // The folder "pictures" is created under the external storage root on first use.
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The name is the current time in milliseconds followed by ".jpg".
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);

            try {
                // Errors are printed and the File object is returned either way, so onPostExecute
                // runs in both cases.
                FileOutputStream fos = new FileOutputStream(file);
                // Bitmap.CompressFormat.JPEG 格式   100是图片质量
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }

        // 上面的代码执行完成之后会来到这里
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 发送广播通知系统去扫描SD卡 把图片设置给相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + ((File) result).getAbsolutePath());
            intent.setData(uri);
            getContext().sendBroadcast(intent);

            bitmap.isRecycled();

            Toast.show("图片保存成功");
            // Closes the dialog that savePhoto opened; onPostExecute runs on the main thread, so
            // touching the dialog here is allowed.
            progressDialog.dismiss();
        }

    }
}
