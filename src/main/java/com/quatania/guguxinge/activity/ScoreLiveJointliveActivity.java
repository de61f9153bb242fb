/*
 * Shows a joint live page in a bridge web view under a transparent status bar, with a native title
 * bar and a share button. onCreate configures the window so the layout runs under the status bar,
 * then wires back and share, reads the id extra, installs a tel-link interceptor and clears
 * cookies. After that it offsets the title bar by the status bar height, starts the joint live
 * request and loads the page. The page URL carries the bar height in dp. The joint live record
 * fetched by loadjointlives is used only by the share button, which falls back to fixed text until
 * it arrives.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeWebActivity;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;
import com.quatania.guguxinge.entry.Jointlive;
import com.quatania.guguxinge.share.MyUMengService2;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.Random;

public class ScoreLiveJointliveActivity extends AndroidBridgeWebActivity {

    /**
     * Status bar height in pixels, left at 0 if the system dimension is not found.
     */
    private int statusBarHeight;
    /**
     * String id from the intent; a missing or empty value closes the activity.
     */
    private String id;
    private TextView titleView;
    /**
     * Placeholders are web host, id, bar height in dp, and a random number in 0 to 99999998 so
     * each load's URL differs.
     */
    private String url = "%s?id=%s&pt=android&navih=%d&rndt=%d#/league";
    private String url_jointlive = "%s/jointlive/api/v1/jointlives/%s";
    /**
     * Link that is shared: the same page and id, without the pt, navih and rndt parameters.
     */
    private String url_share = "%s?id=%s#/league";
    /**
     * Null until loadjointlives succeeds, and read only when share is tapped.
     */
    private Jointlive jointlive;

    @Override
    protected int getContentView() {
        return R.layout.activity_bridge_webview_jointlive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate: the translucent status flag is cleared and
        // the layout extends under a transparent status bar with dark icons. Because of this, the
        // title bar later gets a top margin equal to the status bar height.
        Window window = getWindow();
        //清除透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //布局延伸到状态栏下，状态栏使用深色图标
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView titleIcon = ((ImageView) findViewById(R.id.title_icon));
        // Loads the launcher icon as a bitmap into the title icon through MyImageViewTarget,
        // passing 6 dp converted to pixels.
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(titleIcon, CommonUtil.dip2px(this, 6)));
        findViewById(R.id.scorelive_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on each tap. The title comes from the loaded joint live, or falls back to
                // fixed text if the request has not returned or failed. id is read at tap time,
                // after onCreate has set it.
                ShareInterface shareService =
                        new MyUMengService2(ScoreLiveJointliveActivity.this);
                LinkShareMessage message = new LinkShareMessage();
                message.setTitle(jointlive == null ? "技能赛、直播" : jointlive.getTitle());
                message.setContent("咕咕信鸽—中国赛鸽移动端领先平台");
                message.setUrl(String.format(url_share, ProjectGlobal.getWebHost(), id));
                message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                // The handler ignores success, failure and exception alike.
                shareService.share(ScoreLiveJointliveActivity.this, 7, message, new ShareHandler() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int errcode, String errmsg) {

                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });
            }
        });
        // Read after the listeners are set; TextUtils.isEmpty catches both a missing extra (null)
        // and an empty string.
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            Toast.show("参数错误, 请重试");
            finish();
            return;
        }

        titleView = ((TextView) findViewById(R.id.title));

        // URLs starting with tel open the dialer prefilled with the number through ACTION_DIAL;
        // true is returned only for these and false for every other URL.
        androidBridgeCore.setInterceptor(new UrlInterceptor() {
            @Override
            public boolean beforeParsing(String url) {
                if (url.startsWith("tel")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    return true;
                }
                return false;
            }
        });

        // 清cookies
        clearCookies();

        // getIdentifier returns 0 when the system dimension is absent, which leaves
        // statusBarHeight and the title bar margin at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 获取status_bar_height资源的ID
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // 状态栏高度
        FrameLayout.LayoutParams titleBarlp = (FrameLayout.LayoutParams) ((FrameLayout) findViewById(R.id.titlebar)).getLayoutParams();
        // Pushes the title bar below the status bar, since the window layout extends underneath
        // it.
        titleBarlp.setMargins(0, statusBarHeight, 0, 0);

        // Started before the page load; only the share title depends on its result.
        loadjointlives();

        // px2dip turns the pixel height back into dp and 48 is added, so 72 px at density 3.0
        // gives navih=72, and a missing status bar dimension gives navih=48.
        webView.loadUrl(String.format(url, ProjectGlobal.getWebHost(), id, CommonUtil.px2dip(ScoreLiveJointliveActivity.this, statusBarHeight) + 48, new Random().nextInt(99999999)));
    }

    /**
     * Fetches the joint live record by id, with the TypeToken giving Gson the Jointlive type. On
     * success it replaces jointlive; failure does nothing, and exceptions go only to the base
     * handler, leaving the share fallback title in place.
     */
    private void loadjointlives() {
        Request request = new CBSUserRequest(String.format(url_jointlive, Global.getServerHost(), id));
        request.setDecoder(new GsonDecoder<Jointlive>(new TypeToken<Jointlive>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Jointlive>() {
            @Override
            public void onFailure(int errcode, String errmsg) {

            }

            @Override
            public void onSuccess(Jointlive data) {
                jointlive = data;
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Empty; the page is loaded by the explicit loadUrl call in onCreate instead.
     */
    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Converts dp to pixels with the current display density, e.g. 10 dp at density 3.0 gives 30
     * px, and the int cast drops any fraction.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Loading about:blank replaces the page, destroy frees the view, and nulling the field makes a
     * second finish call, such as one after the early return in onCreate, skip this block.
     */
    @Override
    public void finish() {
        super.finish();
        if (null != webView) {
            //释放所有资源
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Removes all cookies from both the platform CookieManager and the one in
     * com.tencent.smtt.sdk, passing no callback, then flushes each store. It runs before the page
     * load so the page starts without earlier cookies.
     */
    private void clearCookies() {
        CookieManager
                .getInstance()
                .removeAllCookies(null);
        CookieManager
                .getInstance()
                .flush();
        com.tencent.smtt.sdk.CookieManager
                .getInstance()
                .removeAllCookies(null);
        com.tencent.smtt.sdk.CookieManager
                .getInstance()
                .flush();
    }

    /**
     * Plain holder whose fields match JSON keys by name, with a getter and setter for each.
     */
    private class SettingEntry {

        private int id;
        private int organizerid;
        private String content;
        private String phone;
        private String imagetitle;
        private String image;
        private int isupload;
        private int isenabled;
        private int competitionid;
        private int isvalid;
        private String nickname;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOrganizerid() {
            return organizerid;
        }

        public void setOrganizerid(int organizerid) {
            this.organizerid = organizerid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getImagetitle() {
            return imagetitle;
        }

        public void setImagetitle(String imagetitle) {
            this.imagetitle = imagetitle;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getIsupload() {
            return isupload;
        }

        public void setIsupload(int isupload) {
            this.isupload = isupload;
        }

        public int getIsenabled() {
            return isenabled;
        }

        public void setIsenabled(int isenabled) {
            this.isenabled = isenabled;
        }

        public int getCompetitionid() {
            return competitionid;
        }

        public void setCompetitionid(int competitionid) {
            this.competitionid = competitionid;
        }

        public int getIsvalid() {
            return isvalid;
        }

        public void setIsvalid(int isvalid) {
            this.isvalid = isvalid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
