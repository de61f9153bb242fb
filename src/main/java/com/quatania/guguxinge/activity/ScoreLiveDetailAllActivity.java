/*
 * Shows the live score board for one race whose ScoreLive record arrives as JSON in the launching
 * intent. A header (organizer, race title, latest speed, return rate, search box) is fed by
 * loadScoreLive, while the score rows come from a second request that loadData sends after it,
 * whose payload is Base64 text of compressed JSON; an AsyncTask decodes it into scoreList and then
 * refreshes MyAdapter. The scorelive, scoreList and key fields are shared by the requests, the
 * adapter and the click listeners. scorelive must be set before any request is built, because
 * every URL uses its id, so onCreate stops the activity when it cannot be parsed.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.FootringSearchMemberDialogFragment;
import com.quatania.guguxinge.dialog.ScoreliveActionSheetDialogFragment;
import com.quatania.guguxinge.dialog.ScoreliveFootringListDialogFragment;
import com.quatania.guguxinge.entry.ScoreLive;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.quatania.guguxinge.utils.ZLibUtils;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that wires the header and list views in onCreate and triggers loadData on first open,
 * on search submit and on the refresh button. All network callbacks update views directly, and row
 * clicks open dialogs or other activities using ids taken from scorelive and the clicked
 * ScoreLiveDetail.
 */
public class ScoreLiveDetailAllActivity extends CBSActivity {

    /**
     * Header layout inflated by hand and added to the adapter as a header row, so the race summary
     * and the search box scroll with the list.
     */
    private View headView;
    private TextView organizernameView;
    private TextView matchnameView;
    private TextView latestspeedView;
    private TextView rateView;

    private ImageView searchDeleteView;
    private EditText searchEditView;
    private TextView searchSubmitView;

    private ImageView gifView;
    private RecyclerView ScoreListView;
    private MyAdapter myAdapter;

    private ImageView refreshIconView;

    /**
     * Race being shown; first parsed from the intent extra, then replaced by each successful
     * loadScoreLive response, so later clicks use the newest server copy.
     */
    private ScoreLive scorelive;
    /**
     * Rows rendered by MyAdapter; loadData replaces the whole list rather than mutating it, and an
     * empty list makes the adapter show one placeholder row.
     */
    private List<ScoreLiveDetail> scoreList = new ArrayList<>();

    /**
     * URL templates filled with String.format: %s takes the server host and %d the race id, and
     * url_all also appends the current search key as a query value.
     */
    private final static String url = "%s/scorelive/api/v1/scorelives/%d";
    private final static String url_all = "%s/scorelive/api/v1/scorelives/%d/scores?key=%s";
    private final static String url_refreshno = "%s/scorelive/api/v1/scorelives/scores/refreshno";

    /**
     * Search text sent with every scores request; it changes only when the search button is
     * pressed, so refreshes and reloads keep the last submitted filter.
     */
    private String key = "";
    /**
     * Guard that ignores refresh taps while the rotation animation runs; it is cleared in
     * onAnimationEnd, so it lasts as long as the animation resource, not as long as the requests.
     */
    private boolean isRefreshing = false;

    /**
     * Parses the race, binds every header and toolbar view, installs the click handlers, attaches
     * the adapter with its header and starts the first loadData. The early return on a bad extra
     * happens before any view lookup, so nothing below runs without scorelive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorelive_detail_all);

        // The race is passed as a JSON string under the "scorelive" key; a missing extra or
        // unparsable JSON leaves scorelive null and the activity closes.
        final String scoreliveString = getIntent().getStringExtra("scorelive");
        scorelive = F.getGson().fromJson(scoreliveString, ScoreLive.class);
        if (scorelive == null) {
            Toast.show("参数错误, 请重试");
            finish();
            return;
        }

        // 返回
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView titleView = (ImageView) findViewById(R.id.title_icon);
        // The launcher icon is loaded as a bitmap into MyImageViewTarget, passing 6dp converted to
        // pixels through CommonUtil.dip2px.
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(titleView, CommonUtil.dip2px(this, 6)));

        headView = View.inflate(this, R.layout.item_scorelive_detaillist_all_header, null);
        // The header is a RecyclerView item, so it needs RecyclerView.LayoutParams rather than the
        // params of an ordinary parent.
        headView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        organizernameView = (TextView) headView.findViewById(R.id.scorelive_organizername); // 主办方
        matchnameView = (TextView) headView.findViewById(R.id.scorelive_matchname); // 赛程名称
        latestspeedView = (TextView) headView.findViewById(R.id.scorelive_latestspeed); // 速度
        rateView = (TextView) headView.findViewById(R.id.scorelive_rate); // 归巢率

        searchEditView = (EditText) headView.findViewById(R.id.scorelive_search_et); // 搜索编辑
        searchDeleteView = (ImageView) headView.findViewById(R.id.scorelive_search_delete); // 搜索清空
        searchSubmitView = (TextView) headView.findViewById(R.id.scorelive_search_submit); // 搜索按钮

        gifView = (ImageView) headView.findViewById(R.id.scorelive_gif);
        // GlideDrawableImageViewTarget is used so Glide plays the asset as an animated GIF instead
        // of showing a single frame.
        Glide.with(this).load("file:///android_asset/fly_brid.gif").into(new GlideDrawableImageViewTarget(gifView));

        ScoreListView = (RecyclerView) findViewById(R.id.scorelive_rv);

        refreshIconView = (ImageView) findViewById(R.id.scorelive_refresh_iv);

        // 全部比赛内输入框清空
        searchDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditView.setText("");
            }
        });

        // 搜索成绩
        searchSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 输入框内容
                final String s = searchEditView.getEditableText().toString();
                // Storing the text in key before loadData matters because loadData reads the field
                // when building the scores URL; an empty box submits an empty key.
                key = s;
                loadData();

                // The keyboard is hidden after the request is sent; clearing the box with the
                // delete icon alone does not reload, only a submit does.
                hideSoftInput();
            }
        });

        // 分享
        findViewById(R.id.scorelive_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenShotUtils.screenShotWithFooterShare(ScoreLiveDetailAllActivity.this);
            }
        });

        // 刷新
        findViewById(R.id.scorelive_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap during the animation returns here, so one animation cycle sends at
                // most one pair of requests.
                if (isRefreshing) {
                    return;
                }

                // 刷新数据
                loadData();

                isRefreshing = true;
                // Loads the rotation animation and forces a linear interpolator so the refresh
                // icon spins at a constant speed.
                Animation refreshAnimation = AnimationUtils.loadAnimation(ScoreLiveDetailAllActivity.this, R.anim.scorelive_refresh_rotate_anim);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                refreshAnimation.setInterpolator(linearInterpolator);
                refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The completion toast and the flag reset are tied to the animation
                        // ending, independent of whether the data requests have answered.
                        Toast.show("刷新完成");
                        refreshIconView.clearAnimation();
                        isRefreshing = false;
                    }
                });

                refreshIconView.startAnimation(refreshAnimation);
            }
        });

        // 主办方
        headView.findViewById(R.id.scorelive_select_names).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scorelive == null) {
                    return;
                }

                // Action sheet for the organizer: index 0 opens the organizer's home page by
                // organizer id, index 1 opens the competition detail page by competition id; any
                // other index only dismisses.
                ScoreliveActionSheetDialogFragment dialogFragment = new ScoreliveActionSheetDialogFragment();
                dialogFragment.setTitle("主办方");
                List<String> actions = new ArrayList<>();
                actions.add("查看主办方“公棚主页”");
                actions.add("查看主办方“公棚赛程详情”");
                dialogFragment.setActions(actions);
                dialogFragment.setOnConfirmListener(new ScoreliveActionSheetDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment cbsDialogFragment, int i) {
                        // i is the position of the chosen entry in the actions list built above,
                        // so the order of the two add calls must match these branches.
                        if (i == 0) {
                            // 跳转主办方个人资料页
                            final Intent intent = new Intent(ScoreLiveDetailAllActivity.this, OrganizerAndUserHomeActivity.class);
                            intent.putExtra("userid", scorelive.getOrganizerid());
                            startActivity(intent);
                        } else if (i == 1) {
                            // 跳转赛程页
                            final Intent intent = new Intent(ScoreLiveDetailAllActivity.this, CompetitionDetailWebActivity.class);
                            intent.putExtra("id", scorelive.getCompetitionid());
                            startActivity(intent);
                        }

                        cbsDialogFragment.dismiss();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "scoreliveActionSheet");
            }
        });

        // 赛程链接
        headView.findViewById(R.id.scorelive_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scorelive == null) {
                    return;
                }

                // Opens the race's live URL in the in-app web view, using the competition title as
                // the page title.
                Intent intent = new Intent(ScoreLiveDetailAllActivity.this, WebViewActivity.class);
                intent.putExtra("url", scorelive.getLiveurl());
                intent.putExtra("title", scorelive.getCompetitiontitle());
                startActivity(intent);
            }
        });

        // 提示
        headView.findViewById(R.id.scorelive_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a one-button explanation of what tapping a participant name or ring number
                // does; confirming only dismisses the dialog.
                final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle("提示").setContent("点击“参赛名/足环号”，可选择查看“该参赛会员全部归巢鸽” 或 “该环号赛鸽飞行曲线”")
                        .setsubmitMsg("我知道了").setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialogFragment) {
                        confirmDialogFragment.dismiss();
                    }
                });
                confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        });

        // Fills the header from the intent copy at once, so the names appear before loadScoreLive
        // returns.
        organizernameView.setText(scorelive.getOrganizernickname());
        matchnameView.setText(scorelive.getTitle());

        ScoreListView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // The header must be added before the adapter is attached so the first layout already
        // includes it.
        myAdapter.addHeaderView(headView);
        ScoreListView.setAdapter(myAdapter);

        // 加载数据
        loadData();

        // 添加下划线、抗锯齿
        organizernameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Paint.setFlags replaces the whole flag set, so anti-aliasing is turned back on after the
        // underline flag is set; the same pair is applied to the match name and to each row's name
        // and ring views.
        organizernameView.getPaint().setAntiAlias(true);

        matchnameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        matchnameView.getPaint().setAntiAlias(true);
    }

    // 加载赛程
    private void loadScoreLive() {
        // Fetches the single race record by id and redraws the header; it runs before every scores
        // request because loadData calls it first.
        final Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), scorelive.getId()));
        request.setDecoder(new GsonDecoder(new TypeToken<ScoreLive>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ScoreLive>() {
            @Override
            public void onSuccess(ScoreLive entity) {
                // The response replaces scorelive, so later dialogs and intents use the refreshed
                // organizer and competition ids.
                scorelive = entity;
                organizernameView.setText(scorelive.getOrganizernickname());
                matchnameView.setText(scorelive.getTitle());
                // 速度保留四位小数
                try {
                    // Latest speed is shown with four decimals, e.g. "1234.5" becomes "1234.5000";
                    // if the text is not a number the exception is caught and the view keeps its
                    // previous text.
                    latestspeedView.setText(String.format("%.4f", Double.parseDouble(scorelive.getLatestspeed())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // A zero candidate count is handled separately because float division 0/0 would
                // yield NaN and print "NaN%".
                if (scorelive.getCandidatecount() == 0) {
                    rateView.setText("0%");
                } else {
                    // Return rate as a fraction: 45 returned out of 60 entered gives 0.75, shown
                    // as "45羽（75%）" with %.0f rounding to whole percent.
                    float rate = (float) scorelive.getReturncount() / (float) scorelive.getCandidatecount();
                    rateView.setText(String.format("%d羽（%.0f%%）", entity.getReturncount(), rate * 100));
                }
            }

            @Override
            public void onFailure(int type, String msg) {
                try {
                    // Failure bodies are expected to be ErrorResponse JSON whose message is
                    // toasted; a body that is not valid JSON is only logged.
                    final ErrorResponse resp = F.getGson().fromJson(msg, ErrorResponse.class);
                    Toast.show(resp.getErrorMsg());
                } catch (JsonSyntaxException error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });

        Global.getHttpClient().send(request);
    }

    // 获取数据
    private void loadData() {
        // load ScoreLive
        loadScoreLive();

        // Builds the scores URL from host, race id and the current key; the decoder maps the
        // response to ScoreGzipEntry, whose compressdata holds the encoded rows.
        final Request request = new CBSUserRequest(String.format(url_all, Global.getServerHost(), scorelive.getId(), key));
        request.setDecoder(new GsonDecoder(new TypeToken<ScoreGzipEntry>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ScoreGzipEntry>() {
            @Override
            public void onSuccess(final ScoreGzipEntry entity) {
                // A null entity leaves scoreList and the list unchanged.
                if (entity == null) {
                    return;
                }

                // Decoding and JSON parsing run on an AsyncTask so large score lists are not
                // processed on the main thread; onPostExecute then returns to the main thread to
                // refresh the views.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // The payload is decoded in two steps: Base64 text to bytes, then
                        // ZLibUtils.decompress to raw JSON bytes, which are turned into a string
                        // with the platform default charset.
                        byte[] gzipByte = Base64.decode(entity.getCompressdata(), Base64.DEFAULT);
                        byte[] decodeByte = ZLibUtils.decompress(gzipByte);
                        String json = new String(decodeByte);

                        // An empty decompressed string keeps the previous scoreList; otherwise the
                        // list is replaced by the parsed array of ScoreLiveDetail.
                        if (!TextUtils.isEmpty(json)) {
                            scoreList = F.getGson().fromJson(json, new TypeToken<List<ScoreLiveDetail>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // A full data-set refresh is used because the row count and view type both
                        // depend on whether scoreList is now empty.
                        myAdapter.notifyDataSetChanged();
                    }
                }.execute();
            }

            @Override
            public void onFailure(int type, String msg) {
                try {
                    final ErrorResponse resp = F.getGson().fromJson(msg, ErrorResponse.class);
                    Toast.show(resp.getErrorMsg());
                } catch (JsonSyntaxException error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });

        Global.getHttpClient().send(request);
    }

    // 轮询刷新 refreshno
    private void loadRefreshNo() {
        final Request request = new CBSUserRequest(String.format(url_refreshno, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<Integer>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Integer>() {
            @Override
            public void onSuccess(Integer entity) {

                loadMore(entity);
            }

            @Override
            public void onFailure(int type, String msg) {
                try {
                    final ErrorResponse resp = F.getGson().fromJson(msg, ErrorResponse.class);
                    Toast.show(resp.getErrorMsg());
                } catch (JsonSyntaxException error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });

        Global.getHttpClient().send(request);
    }

    private void loadMore(final int refreshno) {
        if (!isFinishing()) {
            Calendar calendar = Calendar.getInstance();
            int min = calendar.get(Calendar.SECOND);

            if (Math.floor(min / 10) == refreshno) {
                // 更新数据
                loadData();
            }

            // 轮询
            doDelayed(new DelayedTask() {
                @Override
                public void doDelayed(Bundle bundle) {
                    loadMore(refreshno);
                }
            }, 10000);
        }
    }

    /**
     * Formats a speed string to four decimals for the rows; unlike the header, it falls back to
     * returning the input unchanged when it is not a number, e.g. "--" stays "--".
     */
    private String formatSpeed(String s) {
        try {
            String str = String.format("%.4f", Double.parseDouble(s));
            return str;

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * Adapter for the rows below the header; the AdvancedAdapter methods receive positions that
     * this class uses directly as scoreList indices, and it switches between score rows and a
     * single empty-state row.
     */
    private class MyAdapter extends AdvancedAdapter {

        @Override
        public int getAdvanceViewType(int position) {
            // The view type depends only on whether the list is empty: -1 for every score row, 999
            // for the placeholder, so one list never mixes both.
            if (scoreList.size() > 0) {
                return -1;
            } else {
                return 999;
            }
        }

        @Override
        protected int getAdvanceCount() {
            // Returns 1 for an empty list so the placeholder row is still drawn, e.g. 0 scores
            // gives one "no data" row, 12 scores give 12 rows.
            if (scoreList.size() > 0) {
                return scoreList.size();
            } else {
                return 1;
            }
        }

        @Override
        protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Checks the type again at bind time to cast the holder to the class
            // onCreateAdvanceViewHolder built for that type.
            if (getAdvanceViewType(position) == 999) {
                NoneHolder noneHolder = (NoneHolder) viewHolder;
                noneHolder.descView.setText("暂无成绩数据");
            } else {
                ContentHolder contentHolder = (ContentHolder) viewHolder;
                ScoreLiveDetail item = scoreList.get(position);

                // Ranking is concatenated with an empty string to turn the number into text;
                // passing an int straight to setText would be read as a string resource id.
                contentHolder.rankView.setText(item.getRanking() + "");
                contentHolder.matchernameView.setText(item.getMatchername());
                contentHolder.footringView.setText(item.getFootring());
                contentHolder.speedView.setText(formatSpeed(item.getSpeed()));
                // The specified count is shown after a fixed label and also drives this button's
                // colors below.
                contentHolder.zhidingView.setText("项 " + item.getSpecifiedcount());

                // 条纹
                if (position % 2 == 0) {
                    // Even positions get white and odd positions the default background, e.g. rows
                    // 0, 2, 4 white and rows 1, 3, 5 shaded.
                    contentHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    contentHolder.itemView.setBackgroundColor(getResources().getColor(R.color.default_background));
                }

                // 指定
                if (item.getSpecifiedcount() == 0) {
                    // Rows with no specified items get a gray, unpressed look; rows with any get a
                    // blue button with white text, matching the branch in zhidingClick.
                    contentHolder.zhidingView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
                    contentHolder.zhidingView.setTextColor(getResources().getColor(R.color.font_gray_737987));
                } else {
                    contentHolder.zhidingView.setBackgroundResource(R.drawable.button_fillet_blue);
                    contentHolder.zhidingView.setTextColor(getResources().getColor(R.color.white));
                }

                // 添加下划线
                contentHolder.matchernameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                //抗锯齿
                contentHolder.matchernameView.getPaint().setAntiAlias(true);

                // 添加下划线
                contentHolder.footringView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                //抗锯齿
                contentHolder.footringView.getPaint().setAntiAlias(true);

                // 参赛名/足环号
                contentHolder.actionView.setOnClickListener(new View.OnClickListener() {
                    // A new listener is set on each bind and captures this row's item, so a
                    // recycled view always acts on the score it currently shows.
                    @Override
                    public void onClick(View view) {
                        if (scorelive == null) {
                            return;
                        }

                        // Action sheet for one participant: index 0 lists every bird of this
                        // participant in the race, index 1 opens the flight curve of this ring
                        // number.
                        ScoreliveActionSheetDialogFragment dialogFragment = new ScoreliveActionSheetDialogFragment();
                        dialogFragment.setTitle("参赛名/足环号");
                        List<String> actions = new ArrayList<>();
                        actions.add(String.format("查看“%s”名下赛鸽", item.getMatchername()));
                        actions.add(String.format("查看“%s”飞行曲线", item.getFootring()));
                        dialogFragment.setActions(actions);
                        dialogFragment.setOnConfirmListener(new ScoreliveActionSheetDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment cbsDialogFragment, int i) {
                                if (i == 0) {
                                    // 跳转该名下赛鸽
                                    ScoreliveFootringListDialogFragment fragment = new ScoreliveFootringListDialogFragment();
                                    // The footring list dialog is given the race id and the
                                    // participant name as its search key.
                                    fragment.setMatchid(scorelive.getId());
                                    fragment.setKey(item.getMatchername());
                                    fragment.show(getSupportFragmentManager(), "scorelivefootringlist");

                                } else if (i == 1) {
                                    // 跳转该赛鸽飞行曲线
                                    final Intent intent = new Intent(ScoreLiveDetailAllActivity.this, CompetitionFlyingAnalysisWebActivity.class);
                                    // The flight analysis page receives the competition id plus
                                    // the ring number and participant name of the tapped row.
                                    intent.putExtra("competitionid", scorelive.getCompetitionid());
                                    intent.putExtra("footring", item.getFootring());
                                    intent.putExtra("name", item.getMatchername());
                                    startActivity(intent);
                                }

                                cbsDialogFragment.dismiss();
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(), "scoreliveActionSheet");
                    }
                });
                // The current item is stored as the button's tag because the button's listener is
                // shared by all rows and reads the tag to know which score was tapped.
                contentHolder.zhidingView.setTag(item);
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates the empty-state layout for type 999 and the score row layout for anything
            // else, both with the RecyclerView as parent but not attached.
            if (viewType == 999) {
                final View view = getLayoutInflater().inflate(R.layout.item_none, viewGroup, false);
                return new NoneHolder(view);
            } else {
                final View view = getLayoutInflater().inflate(R.layout.item_scorelive_detaillist, viewGroup, false);
                return new ContentHolder(view);
            }
        }
    }

    /**
     * Holder for the single empty-state row; only its text is set, to the no-score message.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.icon);
            descView = (TextView) view.findViewById(R.id.desc);
        }
    }

    /**
     * Holder for one score row; the views are looked up once here and rebound in
     * onBindAdvanceViewHolder.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView rankView;
        private TextView matchernameView;
        private TextView footringView;
        private TextView speedView;
        private TextView zhidingView;
        private LinearLayout actionView;

        public ContentHolder(View view) {
            super(view);

            rankView = (TextView) view.findViewById(R.id.item_rank);
            matchernameView = (TextView) view.findViewById(R.id.item_matchername);
            footringView = (TextView) view.findViewById(R.id.item_footring);
            speedView = (TextView) view.findViewById(R.id.item_speed);
            zhidingView = (TextView) view.findViewById(R.id.item_zhiding);
            actionView = (LinearLayout) view.findViewById(R.id.item_action);

            // The shared zhidingClick listener is attached once per holder; it is a field
            // initialized when the activity is created, so it already exists when holders are
            // built.
            zhidingView.setOnClickListener(zhidingClick);
        }
    }

    /**
     * Single click handler for every row's specified-count button; it depends on the tag set at
     * bind time and ignores clicks on a button that has none.
     */
    private View.OnClickListener zhidingClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                final ScoreLiveDetail score = (ScoreLiveDetail) view.getTag();

                // A zero count only shows a toast, so the specified-scores page is opened only for
                // rows that have data.
                if (score.getSpecifiedcount() == 0) {
                    Toast.show("暂无技能数据");
                } else {
                    // 指定
                    final int userMember = UserModule.getUser().getMembershipid();

                    // Users whose membership id equals the dazhong type get a membership dialog
                    // instead of the page; both of its choices dismiss it and open the member web
                    // page.
                    if (userMember == UserMemberType.dazhong.getValue()) {
                        final FootringSearchMemberDialogFragment dialogFragment = new FootringSearchMemberDialogFragment();
                        dialogFragment.setTitle("开通会员即可使用");
                        dialogFragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {

                            @Override
                            public void toHJ(CBSDialogFragment cbsDialogFragment) {
                                cbsDialogFragment.dismiss();
                                Intent intent = new Intent(ScoreLiveDetailAllActivity.this, MemberWebActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void toBJ(CBSDialogFragment cbsDialogFragment) {
                                cbsDialogFragment.dismiss();
                                Intent intent = new Intent(ScoreLiveDetailAllActivity.this, MemberWebActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(), "footring_member");

                    } else {
                        // 跳转“指定成绩”页
                        final Intent intent = new Intent(ScoreLiveDetailAllActivity.this, ScoreLiveSpecifiedActivity.class);
                        // The specified-scores page gets the full score serialized back to JSON,
                        // plus the competition id and race id taken from the current scorelive.
                        intent.putExtra("scorelivedetail", F.getGson().toJson(score));
                        intent.putExtra("competitionid", scorelive.getCompetitionid());
                        intent.putExtra("matchid", scorelive.getId());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private class ScoreEntry {
        private List<ScoreLiveDetail> tops;
        private List<ScoreLiveDetail> scores;
    }

    /**
     * Shape of the scores response body as decoded by Gson; compressdata carries the Base64 text
     * that loadData decodes and decompresses.
     */
    private class ScoreGzipEntry {
        private int returncount;
        private String compressdata;

        public String getCompressdata() {
            return compressdata;
        }

        public void setCompressdata(String compressdata) {
            this.compressdata = compressdata;
        }

        public int getReturncount() {
            return returncount;
        }

        public void setReturncount(int returncount) {
            this.returncount = returncount;
        }
    }
}
