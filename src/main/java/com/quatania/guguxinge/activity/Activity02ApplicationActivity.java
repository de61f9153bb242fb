/*
 * Sign-up form for a single organizer whose id arrives as the "subjectId" intent extra. loadData
 * fetches the organizer, fills the labels and only then wires the call and home buttons. It also
 * stores the organizer, which submit requires before it will proceed. The user enters a
 * participant name, an optional count and an optional delivery method from a picker. submit shows
 * a confirmation summary and posts the form only when that is confirmed. The outcome appears in a
 * result dialog whose confirm calls ProjectGlobal.finishAll.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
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
import com.quatania.guguxinge.dialog.Activity02ResultDialogFragment;
import com.quatania.guguxinge.dialog.StringChooseDialogFragment;
import com.quatania.guguxinge.entry.Activity02Organizer;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事报名填报
 */
public class Activity02ApplicationActivity extends BaseBindActivity {

    private LoadingFrameLayout loadingView;
    /**
     * Read-only labels filled from the loaded organizer. userPhoneView shows the logged-in user's
     * user name, which this screen also sends as the phone.
     */
    private TextView nameView, addressView, phoneView, moneyView, competitionRouteView, superviseView, userPhoneView;
    private EditText matcherNameView, countView;
    private TextView typeTextView;
    private LinearLayout callView;
    private View submitView;

    /**
     * Stays 0 until the picker is used. Both submit and the posted form check for 0 to leave the
     * method out entirely.
     */
    private int type = 0;//交鸽方式 0未填写  1自送 2发大巴 3代理 4公棚上门 5其他

    /**
     * Null until loadData succeeds with a non-null body. submit refuses to continue while it is
     * null.
     */
    private Activity02Organizer organizer;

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
        // A missing extra yields -1, and the screen then finishes and returns before any view
        // lookup, so loadData never runs with an invalid id. The id field is declared further
        // down.
        id = getIntent().getIntExtra("subjectId", -1);
        if (id == -1) {
            Toast.show("参数错误");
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
        countView = (EditText) findViewById(R.id.count);
        typeTextView = (TextView) findViewById(R.id.type_tv);

        // Limits count input to digits. The count is therefore either empty or a digit string,
        // which submit sends as is.
        countView.setKeyListener(DigitsKeyListener.getInstance("1234567890"));

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        findViewById(R.id.type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item list is rebuilt on every click. Its order must match the switch below,
                // because the dialog reports the chosen index.
                final List<String> items = new ArrayList<>();
                items.add("自送");
                items.add("发大巴");
                items.add("代理");
                items.add("公棚上门");
                items.add("其它");
                StringChooseDialogFragment stringChooseDialogFragment = new StringChooseDialogFragment();
                stringChooseDialogFragment.setItems(items);
                stringChooseDialogFragment.setTitle("请选择交鸽方式");
                stringChooseDialogFragment.setClickListener(new StringChooseDialogFragment.itemClickListener() {
                    @Override
                    public void onClick(String str, int id) {
                        // The dialog index (0 to 4) maps to a stored code one higher; choosing
                        // index 2, for example, sets type to 3. This id is the callback parameter
                        // and shadows the field id, which is left unchanged.
                        typeTextView.setText(items.get(id));
                        switch (id) {
                            case 0:
                                type = 1;//自送
                                break;
                            case 1:
                                type = 2;//发大巴
                                break;
                            case 2:
                                type = 3;//代理
                                break;
                            case 3:
                                type = 4;//公棚上门
                                break;
                            case 4:
                                type = 5;//其他
                                break;
                        }
                    }
                });
                stringChooseDialogFragment.show(getSupportFragmentManager(), "select_name");
            }
        });

        loadData();
    }

    /**
     * Organizer id from the intent. It forms the load URL and is posted as organizerid on submit.
     */
    private int id;

    private void loadData() {
        // The loader is stopped on all three paths below: success, including a null body, failure
        // and exception.
        loadingView.startLoading();
        String url = Global.getServerHost() + "/activity02/api/v1/activity02organizers/" + id;
        Request request = new CBSUserRequest(url);
        request.setDecoder(new GsonDecoder(Activity02Organizer.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity02Organizer>() {
            @Override
            public void onSuccess(final Activity02Organizer entity) {
                loadingView.stopLoading();
                // A null body stops the loader but leaves organizer null, so submit keeps showing
                // the error toast.
                if (entity == null) {
                    return;
                }
                organizer = entity;
                nameView.setText(entity.getOrganizername());
                addressView.setText(entity.getAddress());
                phoneView.setText(entity.getPhone());
                moneyView.setText(entity.getMoney());
                competitionRouteView.setText(entity.getCompetitionroute());
                superviseView.setText(entity.getSuperviser());
                // These listeners exist only after a successful load. They capture the final
                // entity, so the number dialed is the one loaded.
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity01CallDialogFragment callDialogFragment = new Activity01CallDialogFragment();
                        callDialogFragment.setContent(entity.getPhone());
                        callDialogFragment.setOnConfirmListener(new Activity01CallDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                // ACTION_DIAL opens the dialer with the number filled in rather
                                // than placing the call.
                                Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + entity.getPhone()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        callDialogFragment.show(getSupportFragmentManager(), "call");
                    }
                });
                findViewById(R.id.toOrganizerHome).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Activity02ApplicationActivity.this, OrganizerAndUserHomeActivity.class);
                        // The home screen receives the organizer's id under the key "userid".
                        intent.putExtra("userid", entity.getId());
                        startActivity(intent);
                    }
                });
                userPhoneView.setText(UserModule.getUser().getUserName());
            }

            @Override
            public void onFailure(int status,String error) {
                loadingView.stopLoading();
                // The error body is parsed as an ErrorResponse JSON. If parsing or reading it
                // throws, a generic failure toast is shown instead.
                try {
                    Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败");
                }
            }

            @Override
            public void onException(Request request,Exception e) {
                super.onException(request,e);
                loadingView.stopLoading();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * Checks the name and that the organizer is loaded, then builds and shows a confirmation
     * dialog. The network request is created and sent only inside that dialog's confirm callback.
     */
    private void submit() {
        // Both values are trimmed, so a name made only of spaces counts as empty and is rejected.
        final String matchername = matcherNameView.getText().toString().trim();
        final String count = countView.getText().toString().trim();
        if (TextUtils.isEmpty(matchername)) {
            Toast.show("请输入参赛名");
            return;
        }
        // 主办方信息尚未加载成功时无法报名
        if (organizer == null) {
            Toast.show("获取数据失败");
            return;
        }

        MobclickAgent.onEvent(this, "Activity02ApplicationSubmit");
        final Activity01ConfirmDialogFragment confirm = new Activity01ConfirmDialogFragment();
        // Always lists the organizer, participant name and phone. A count line is appended only
        // when count is non-empty (for example "12" yields a line ending in 12羽), and a method
        // line only when type is not 0.
        String contentStr = String.format("主办方：%s\n参赛名：%s\n参赛手机：%s", organizer.getOrganizername(), matchername, UserModule.getUser().getUserName());
        if (!TextUtils.isEmpty(count)) {
            contentStr += String.format("\n预计交鸽羽数：%s羽", count);
        }
        if (type != 0) {
            contentStr += String.format("\n预计交鸽方式：%s", typeTextView.getText());
        }
        confirm.setContent(contentStr);
        confirm.setOnConfirmListener(new Activity01ConfirmDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment dialogFragment) {
                MobclickAgent.onEvent(Activity02ApplicationActivity.this, "Activity02ApplicationConfirm");
                // The loader starts before the request is built, and every outcome of the handler
                // below stops it.
                loadingView.startLoading();
                dialogFragment.dismiss();
                String url = Global.getServerHost() + "/activity02/api/v1/activity02applications";
                FormEncodingBuilder builder = new FormEncodingBuilder();
                // userid and phone come from the current user, and organizerid from the intent.
                // count and type are added only under the same conditions as in the summary, so
                // empty values are omitted rather than sent blank.
                builder.add("userid", UserModule.getUser().getId() + "")
                        .add("organizerid", id + "")
                        .add("matchername", matchername)
                        .add("phone", UserModule.getUser().getUserName());
                if (!TextUtils.isEmpty(count)) {
                    builder.add("count", count);
                }
                if (type != 0) {
                    builder.add("type", type + "");
                }
                RequestBody body = builder.build();
                Request request = new CBSUserRequest(url);
                request.post(body);
                // No decoder is set and the body is ignored, so any successful response shows the
                // success result.
                request.setResponseHandler(new SimpleResponseHandler() {
                    @Override
                    public void onSuccess(Object entity) {
                        loadingView.stopLoading();
                        showResult(false, "恭喜您，本次报名成功！");
                    }

                    @Override
                    public void onFailure(int status,String error) {
                        loadingView.stopLoading();
                        String msg = "很遗憾，报名失败！";
                        // The default message stays if the error body cannot be parsed as
                        // ErrorResponse; otherwise the server's message replaces it.
                        try {
                            msg = new Gson().fromJson(error, ErrorResponse.class).getErrorMsg();
                        } catch (Exception e) {
                        }
                        showResult(true, msg);
                    }

                    @Override
                    public void onException(Request request,Exception e) {
                        super.onException(request,e);
                        loadingView.stopLoading();
                        showResult(true, "报名失败，请检查您的网络");
                    }
                });
                Global.getHttpClient().send(request);
            }
        });
        confirm.show(getSupportFragmentManager(), "confirm");

    }

    //success   false:申请成功    true 申请失败
    private void showResult(boolean success, String content) {
        // The flag is passed to setisfail unchanged, so true gives the failure dialog. The success
        // path above passes false, and both error paths pass true.
        Activity02ResultDialogFragment resultDialogFragment = new Activity02ResultDialogFragment();
        if (success) {
            resultDialogFragment.setisfail(true);
        } else {
            resultDialogFragment.setisfail(false);
        }
        resultDialogFragment.setContent(content);
        resultDialogFragment.setOnConfirmListener(new Activity02ResultDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment dialogFragment) {
                // Runs whichever way the attempt ended, so confirming either result dialog calls
                // ProjectGlobal.finishAll.
                ProjectGlobal.finishAll();
            }
        });
        resultDialogFragment.show(getSupportFragmentManager(), "activity02_result");
    }

}
