/*
 * Shows an organizer's member booking page inside a bridge web view and fills the native title
 * from a separate server call. onCreate reads the organizer id from the intent and wires the back
 * button and a tel-link interceptor. It then wipes both cookie stores, loads the page and fires
 * loadSetting; the page and the title request run independently of each other. finish tears the
 * web view down and nulls it, so later code checks the field for null.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeWebActivity;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;
import com.quatania.guguxinge.utils.ProjectGlobal;

import java.util.Random;

public class OrganizerMemberOrderActivity extends AndroidBridgeWebActivity {

    /**
     * Intent extra, where -1 is the missing value that makes onCreate abort.
     */
    private int organizeid;
    private TextView titleView;
    /**
     * Placeholders in order are web host, organizer id (sent as userid), login token and a random
     * number from nextInt(99999999), so it is in 0 to 99999998 and each load's URL differs. With
     * id 12 the query reads ?userid=12&pt=android&token=<token>&rndt=<random>#/appointment.
     */
    private String url = "%s?userid=%d&pt=android&token=%s&rndt=%d#/appointment";
    /**
     * Placeholders are the server host and the organizer id; the response decodes into
     * SettingEntry.
     */
    private String url_setting = "%s/reservations/api/v1/reservations/%d/setting";

    @Override
    protected int getContentView() {
        return R.layout.activity_bridge_webview_organizermemberorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        organizeid = getIntent().getIntExtra("organizeid", -1);
        // Without a valid id there is nothing to load, so the activity closes before the
        // interceptor, cookie clearing, page load or request are set up.
        if (organizeid == -1) {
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
        // 添加参数 token
        webView.loadUrl(String.format(url, ProjectGlobal.getWebHost(), organizeid, UserModule.getUser().getToken(), new Random().nextInt(99999999)));
        // Sent after the page load starts, so the title changes whenever the response arrives,
        // regardless of page progress.
        loadSetting();
    }

    /**
     * Fetches the organizer's reservation setting with CBSUserRequest through the shared HTTP
     * client. On success only the nickname is used, giving a title such as 会员预定-Name, and a null
     * nickname shows as 会员预定-null through string concatenation. Failures and exceptions both show
     * the same toast.
     */
    private void loadSetting() {
        Request request = new CBSUserRequest(String.format(url_setting, Global.getServerHost(), organizeid));
        request.setDecoder(new GsonDecoder<>(SettingEntry.class));
        request.setResponseHandler(new SimpleResponseHandler<SettingEntry>() {
            @Override
            public void onFailure(int errcode, String errmsg) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onSuccess(SettingEntry data) {
                titleView.setText("会员预定-" + data.getNickname());
            }

            @Override
            public void onException(Request request, Exception e) {
                // Keeps the base handler's exception handling before the toast.
                super.onException(request, e);
                Toast.show("获取数据失败");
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
     * Gson target for the setting response, with fields matched to JSON keys by name; only
     * nickname is read here.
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
