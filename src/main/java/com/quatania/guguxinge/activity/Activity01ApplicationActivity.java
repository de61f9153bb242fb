/*
 * Lets a signed-in user apply to one campaign organizer, whose id comes from the subjectId intent
 * extra. loadData fetches that organizer into organizer and fills the detail views, and submit
 * posts the application. submit checks the entered name, shows a confirmation dialog, and sends
 * the POST only from the dialog's confirm callback. The LoadingFrameLayout is started before each
 * request and stopped in each of its callbacks. Success reopens Activity01Activity; on failure it
 * shows the server's message if the body parses as ErrorResponse, and a fixed message otherwise.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.Activity01CallDialogFragment;
import com.quatania.guguxinge.dialog.Activity01ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Activity01Application;
import com.quatania.guguxinge.entry.Activity01Organizer;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.umeng.analytics.MobclickAgent;

public class Activity01ApplicationActivity extends BaseBindActivity {

    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView moneyView;
    private TextView competitionRouteView;
    private TextView superviseView;
    private LinearLayout callView;
    private TextView userPhoneView;
    private EditText matcherNameView;
    private View submitView;
    /**
     * Organizer id from the subjectId extra. The value -1 means the extra was absent, in which
     * case onCreate finishes before any view or request is set up.
     */
    private int id;
    private LoadingFrameLayout loadingView;
    /**
     * Set by loadData on success. submit reads its name for the confirmation text.
     */
    private Activity01Organizer organizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity01application);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        id = getIntent().getIntExtra("subjectId", -1);
        if (id == -1) {
            Toast.show("参数错误");
            // The return keeps the rest of onCreate from running, since finish does not end the
            // method by itself.
            finish();
            return;
        }
        loadingView = (LoadingFrameLayout) findViewById(R.id.loading);
        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        phoneView = (TextView) findViewById(R.id.phone);
        moneyView = (TextView) findViewById(R.id.money);
        competitionRouteView = (TextView) findViewById(R.id.competitionroute);
        superviseView = (TextView) findViewById(R.id.supervise);
        callView = (LinearLayout) findViewById(R.id.callphone);
        matcherNameView = (EditText) findViewById(R.id.matchername);
        userPhoneView = (TextView) findViewById(R.id.userphone);
        submitView = findViewById(R.id.submit);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        loadData();

    }

    private void loadData() {
        loadingView.startLoading();
        // The id is appended as the last path segment. For example, id 12 gives the host followed
        // by /activity01/api/v1/activity01organizers/12.
        String url = Global.getServerHost() + "/activity01/api/v1/activity01organizers/" + id;
        Request request = new CBSUserRequest(url);
        request.setDecoder(new GsonDecoder(Activity01Organizer.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity01Organizer>() {
            @Override
            public void onSuccess(final Activity01Organizer entuty) {
                loadingView.stopLoading();
                // A null body leaves organizer unset and leaves the call button without a
                // listener.
                if (entuty == null) {
                    return;
                }
                organizer = entuty;
                nameView.setText(entuty.getName());
                addressView.setText(entuty.getAddress());
                phoneView.setText(entuty.getPhone());
                moneyView.setText(entuty.getMoney());
                competitionRouteView.setText(entuty.getCompetitionroute());
                superviseView.setText(entuty.getSuperviser());
                // The listener captures entuty, which is why the parameter is final. The dialog
                // shows the phone number, and only its confirm action leads away from this screen.
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity01CallDialogFragment callDialogFragment = new Activity01CallDialogFragment();
                        callDialogFragment.setContent(entuty.getPhone());
                        callDialogFragment.setOnConfirmListener(new Activity01CallDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialog) {
                                MobclickAgent.onEvent(Activity01ApplicationActivity.this, "Activity01ApplicationContact");
                                dialog.dismiss();
                                String phone = entuty.getPhone();
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call, so no call permission is involved.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        callDialogFragment.show(getSupportFragmentManager(), "call");
                    }
                });
                // The user name is read from UserModule.getUser() without a null check, so this
                // screen expects a signed-in user. submit uses the same value as the entry phone
                // in its confirmation text.
                userPhoneView.setText(UserModule.getUser().getUserName());
            }

            @Override
            public void onFailure(int statusCode, String content) {
                loadingView.stopLoading();
                // Gson returns null for an empty body, so getErrorMsg then throws. Like malformed
                // JSON, that case falls through to the generic toast.
                try {
                    Gson gson = new Gson();
                    ErrorResponse errorResponse = gson.fromJson(content,
                            ErrorResponse.class);

                    Toast.show(errorResponse.getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败");
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                // The spinner is stopped here as well, so no failure path leaves the loading view
                // running.
                loadingView.stopLoading();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void submit() {

        // The name is trimmed, so a name of only spaces counts as empty and is rejected before any
        // dialog or request.
        final String matchername = matcherNameView.getText().toString().trim();
        if (TextUtils.isEmpty(matchername)) {
            Toast.show("请输入参赛名");
            return;
        }
        MobclickAgent.onEvent(this, "Activity01ApplicationConfirm");
        Activity01ConfirmDialogFragment confirmDialogFragment = new Activity01ConfirmDialogFragment();
        // The confirmation text puts the organizer name, the entered name and the user name on
        // three lines. organizer must already have been set by a successful loadData.
        confirmDialogFragment.setContent(String.format("主办方：%s\n参赛名：%s\n参赛手机：%s",
                organizer.getName(), matchername, UserModule.getUser().getUserName()));
        confirmDialogFragment.setOnConfirmListener(new Activity01ConfirmDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment dialog) {
                // Nothing is sent until the user confirms. The spinner starts before the dialog is
                // dismissed, and each callback below stops it.
                loadingView.startLoading();
                dialog.dismiss();
                String url = Global.getServerHost() + "/activity01/api/v1/activity01applications";

                // Builds a form-encoded body with the user id, the organizer id and the trimmed
                // name. The two ints become strings by concatenation with an empty string.
                RequestBody requestBody = new FormEncodingBuilder().add("userid", "" + UserModule.getUser().getId()).add("activity01organizerid", id + "").add("matchername", matchername).build();
                Request request = new CBSUserRequest(url);
                request.post(requestBody);
                request.setDecoder(new GsonDecoder(Activity01Application.class));
                request.setResponseHandler(new SimpleResponseHandler<Activity01Application>() {
                    @Override
                    public void onSuccess(Activity01Application entuty) {
                        loadingView.stopLoading();
                        Toast.show("报名成功");
                        // Opens a new Activity01Activity. Its onResume reloads the campaign, and
                        // once the server reports a nonzero count it forwards on to the detail
                        // screen.
                        Intent intent = new Intent(Activity01ApplicationActivity.this, Activity01Activity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        loadingView.stopLoading();
                        try {
                            Gson gson = new Gson();
                            ErrorResponse errorResponse = gson.fromJson(content,
                                    ErrorResponse.class);

                            Toast.show(errorResponse.getErrorMsg());
                        } catch (Exception e) {
                            Toast.show("报名失败");
                        }
                    }

                    @Override
                    public void onException(Request request, Exception exception) {
                        super.onException(request, exception);
                        loadingView.stopLoading();
                        Toast.show("报名失败");
                    }
                });
                Global.getHttpClient().send(request);
            }
        });
        confirmDialogFragment.show(getSupportFragmentManager(), "confirm");


    }
}
