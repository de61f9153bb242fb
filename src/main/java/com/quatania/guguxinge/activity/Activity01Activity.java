/*
 * Shows the current campaign's rules, a join button and a share button, and chooses the join
 * button's look and target from the campaign status and the user's application count. Each
 * onResume runs loadData, which fetches the latest campaign. On success it stores the campaign in
 * activity01 and calls loadjoinStatus, which for a signed-in user sends a HEAD request and reads
 * the count header into count before calling display. For a signed-out user, display runs at once
 * with count as it stands. display needs activity01 already set, which this chain ensures, and
 * when a signed-in user already has applications it forwards to the detail screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity01;
import com.quatania.guguxinge.type.Activity01Status;
import com.quatania.guguxinge.url.ShareUrl;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class Activity01Activity extends BaseBindActivity {

    /**
     * Both paths are String.format patterns whose %s is filled with Global.getServerHost(). The
     * {uid} segment in url_join is not a format specifier, so this class leaves it as written.
     */
    private String url_latest = "%s/activity01/api/v1/activity01s/latest";
    private String url_join = "%s/activity01/api/v1/users/{uid}/activity01applications";

    private TextView ruleView;
    private TextView joinView;
    private TextView shareView;
    /**
     * Holds the latest campaign from loadData. It is set before display runs, since display is
     * only reached through that request's success handler.
     */
    private Activity01 activity01;
    private ScrollView scrollView;
    /**
     * Number of applications read from the count response header. It stays 0 until a HEAD response
     * carries a parseable value, and it keeps its previous value if a later header is missing or
     * malformed.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ruleView = (TextView) findViewById(R.id.activity01_rule);
        joinView = (TextView) findViewById(R.id.activity01_join);
        shareView = (TextView) findViewById(R.id.activity01_share);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkShareMessage message = new LinkShareMessage()
                        .setTitle("咕咕信鸽—交鸽狂欢季！")
                        .setContent("交鸽狂欢季-咕咕信鸽携手全国优质公棚，巨额现金等你来分！")
                        .setUrl(ShareUrl.getActivity01Url())
                        .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                // The message carries the title, text, campaign link and launcher icon bitmap. The
                // 7 is passed to the share service as given.
                DiscussionModule.getShareService().share(Activity01Activity.this, 7, message);
            }
        });
        // Keep the outer ScrollView from stealing touches while the rule text is scrolled
        ruleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.activity01_rule) {
                    // Asks the ScrollView not to intercept touches from the first event on, so
                    // drags scroll the rule text. ACTION_UP hands interception back, so the page
                    // can scroll again on the next gesture.
                    scrollView.requestDisallowInterceptTouchEvent(true);

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }

                }
                // Returning false leaves the event unconsumed. The TextView still receives it, and
                // its ScrollingMovementMethod does the actual scrolling.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the buttons after the user returns from login or
        // from the application flow. This matters because the login result handlers below do
        // nothing themselves.
        loadData();
    }

    private void loadData() {
        Request request = new CBSUserRequest(String.format(url_latest, Global.getServerHost()));
        // The anonymous TypeToken subclass captures the Activity01 type for GsonDecoder.
        Type t = new TypeToken<Activity01>() {
        }.getType();
        request.setDecoder(new GsonDecoder(t));
        request.setResponseHandler(new SimpleResponseHandler<Activity01>() {
            @Override
            public void onSuccess(Activity01 entuty) {
                // A null body leaves the screen unchanged and skips the join-status lookup, so
                // display is never reached with activity01 unset.
                if (entuty != null) {
                    activity01 = entuty;
                    ruleView.setText(activity01.getRule());
                    // The movement method makes the rule text scroll inside its own bounds, which
                    // the touch listener set in onCreate depends on.
                    ruleView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    loadjoinStatus();
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadjoinStatus() {
        // A signed-out user has no applications to look up, so display runs directly with the
        // current count.
        if (UserModule.getUser() == null) {
            display();
            return;
        }
        Request request = new CBSUserUIRequest(this, String.format(url_join, Global.getServerHost()));
        // Only headers matter for this HEAD request, because the application count is taken from
        // the count header rather than from a body.
        request.head();
        request.setResponseHandler(new ResponseHandler() {

            @Override
            public void onResponse(Response response) {

                try {
                    // A missing header hands parseInt null, and a non-numeric value fails too.
                    // Both throw NumberFormatException, which is only logged, so display still
                    // runs with the old count.
                    count = Integer.parseInt(response.getHeader("count"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                display();
            }

            @Override
            public void onException(Request request, Exception exception) {
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

    }

    private void display() {

        // While the status equals SignUping, the button depends on the user. A signed-out user
        // gets login, a signed-in user with count 0 gets the region map to apply, and any other
        // count opens the detail screen.
        if (activity01.getStatus() == Activity01Status.SignUping.getValue()) {
            if (UserModule.getUser() == null) {
                joinView.setBackgroundResource(R.drawable.activity01_button_join);
                joinView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01Activity.this, "Activity01MainLogin");
                        UserModuleUI.login(Activity01Activity.this, new CBSActivityResultHandler() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            }
                        });
                    }
                });
            } else if (count == 0) {
                joinView.setBackgroundResource(R.drawable.activity01_button_join);
                joinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(Activity01Activity.this, "Activity01Region");
                        Intent register = new Intent(Activity01Activity.this, Activity01MapActivity.class);
                        startActivity(register);
                    }
                });
            } else {
                joinView.setBackgroundResource(R.drawable.activity01_button_detail);
                joinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(Activity01Activity.this, "Activity01Detail");
                        Intent intent = new Intent(Activity01Activity.this, Activity01DetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // In every other status the button shows the detail artwork. The sign-in check happens
            // at click time, so a signed-out user is sent to login instead.
            joinView.setBackgroundResource(R.drawable.activity01_button_detail);
            joinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserModule.getUser() == null) {
                        MobclickAgent.onEvent(Activity01Activity.this, "Activity01MainLogin");
                        UserModuleUI.login(Activity01Activity.this, new CBSActivityResultHandler() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            }
                        });
                    } else {
                        MobclickAgent.onEvent(Activity01Activity.this, "Activity01Detail");
                        Intent intent = new Intent(Activity01Activity.this, Activity01DetailActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // Statuses above 1 get the share2 artwork, and all others get the default share artwork.
        if (activity01.getStatus() > 1) {
            shareView.setBackgroundResource(R.drawable.activity01_button_share2);
        } else {
            shareView.setBackgroundResource(R.drawable.activity01_button_share);
        }

        // A signed-in user who already has applications is forwarded to the detail screen. For
        // example, count 2 from a HEAD response schedules this task with a delay of 500.
        if (UserModule.getUser() != null && count != 0) {
            doDelayed(new DelayedTask() {
                          @Override
                          public void doDelayed(Bundle bundle) {
                              // finish comes before startActivity so this screen leaves the back
                              // stack. Otherwise, pressing Back from the detail screen would
                              // resume it, reload, and fire this forward again.
                              Activity01Activity.this.finish();
                              MobclickAgent.onEvent(Activity01Activity.this, "Activity01Detail");
                              Intent intent = new Intent(Activity01Activity.this, Activity01DetailActivity.class);
                              startActivity(intent);
                          }
                      }

                    , 500);
        }
    }

}
