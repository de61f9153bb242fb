/*
 * Lets the user search for pigeons by year, code and footring number, and shows the matching
 * results in a list. The normal search button and the member button both end in loadData, which
 * sends type 0 or 1 to the footring API and fills the shared searchResults list that MyAdapter
 * renders. Membership state comes from UserModule: refreshUser fetches the user from the server,
 * stores it, and calls showMemberInfo to restyle the member button. A member search by a huangjin
 * member triggers a user refresh after it succeeds, so the remaining search count shown on the
 * button is re-read. Tapping a result row opens the flying analysis page, but only when the row's
 * ranking is not "*".
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.FootringSearchErrorDialogFragment;
import com.quatania.guguxinge.dialog.FootringSearchHjTipDialogFragment;
import com.quatania.guguxinge.dialog.FootringSearchMemberDialogFragment;
import com.quatania.guguxinge.entry.FootringSearchResult;
import com.quatania.guguxinge.type.UserMemberType;

import java.util.ArrayList;
import java.util.List;

public class FootringSearchActivity extends CBSActivity {

    private EditText yearEditView;
    private EditText codeEditView;
    private EditText footringEditView;
    private LinearLayout memberButtonRootView;
    private ImageView memberButtonIconView;
    private TextView memberButtonDescView;
    private ImageView memberButtonCrownView;
    private RecyclerView searchResultlistView;
    private LinearLayout buttonRootView;
    private LinearLayout resultHeaderView;
    private LoadingFrameLayout loadingView;
    private MyAdapter myAdapter;
    private TextView noneTextView;

    /**
     * Filled by String.format with the server host, the search type (0 for normal, 1 for member
     * search), then the trimmed year, code and footring text, in that order.
     */
    private String url_search = "%s/footring/api/v1/footrings?type=%d&year=%s&code=%s&footring=%s";
    /**
     * String.format fills only the host here; the {uid} segment is not a format specifier and is
     * passed on unchanged inside the request URL.
     */
    private String infoUrl = "%s/user/api/v1/users/{uid}/information";

    /**
     * Backing list shared by loadData's success handler, which clears and refills it, and
     * MyAdapter, which reads it for the row count and for binding.
     */
    private List<FootringSearchResult> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footring_search);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingView = (LoadingFrameLayout) findViewById(R.id.loadingView);
        yearEditView = (EditText) findViewById(R.id.footringsearch_year_et);
        codeEditView = (EditText) findViewById(R.id.footringsearch_code_et);
        footringEditView = (EditText) findViewById(R.id.footringsearch_footring_et);
        memberButtonRootView = (LinearLayout) findViewById(R.id.footringsearch_member);
        memberButtonIconView = (ImageView) findViewById(R.id.footringsearch_member_iv);
        memberButtonDescView = (TextView) findViewById(R.id.footringsearch_member_desc);
        memberButtonCrownView = (ImageView) findViewById(R.id.footringsearch_member_crown);
        searchResultlistView = (RecyclerView) findViewById(R.id.footringsearch_list);
        resultHeaderView = (LinearLayout) findViewById(R.id.footringsearch_result_header);
        buttonRootView = (LinearLayout) findViewById(R.id.footringsearch_button_root);

        // Sets the button row's height from the screen width. For a 1080 px wide display: (1080 -
        // 30 - 10) / 2 / 3.2 = 520 / 3.2 = 162.5, which is cast to 162.
        float width = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) buttonRootView.getLayoutParams();
        lay.height = (int) ((width - 30 - 10) / 2 / 3.2);
        buttonRootView.setLayoutParams(lay);

        findViewById(R.id.footringsearch_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提交查询
                if (footringEditView.getEditableText().toString().trim().length() < 5) {
                    FootringSearchErrorDialogFragment dialogFragment = new FootringSearchErrorDialogFragment();
                    dialogFragment.setTitle("输入足环号错误")
                            .setOnConfirmListener(new FootringSearchErrorDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment dialog) {
                                    dialog.dismiss();

                                }
                            });
                    dialogFragment.show(getSupportFragmentManager(), "confirm");
                    return;
                }
                hideSoftInput();
                loadData(0);
            }
        });
        memberButtonRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提交会员查询
                hideSoftInput();
                // Three branches. bojin members search at once. huangjin members with a positive
                // remaining count get a tip dialog and search only after confirming. Everyone
                // else, including huangjin members whose count has reached 0, gets a membership
                // dialog whose two choices both open MemberWebActivity.
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
                    // No length check is done here; loadData repeats the 5-character check itself,
                    // so a short footring still ends in the error dialog.
                    loadData(1);
                } else if (UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
                    if (UserModule.getUser().getMembershipfootringcount() > 0) {
                        // Checked before the tip dialog appears, so a huangjin member is never
                        // asked to confirm a search that loadData would refuse anyway.
                        if (footringEditView.getEditableText().toString().trim().length() < 5) {
                            FootringSearchErrorDialogFragment dialogFragment = new FootringSearchErrorDialogFragment();
                            dialogFragment.setTitle("输入足环号错误")
                                    .setOnConfirmListener(new FootringSearchErrorDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(CBSDialogFragment dialog) {
                                            dialog.dismiss();

                                        }
                                    });
                            dialogFragment.show(getSupportFragmentManager(), "confirm");
                            return;
                        }
                        FootringSearchHjTipDialogFragment dialogFragment = new FootringSearchHjTipDialogFragment();
                        dialogFragment.setOnConfirmListener(new FootringSearchHjTipDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialog) {
                                dialog.dismiss();
                                // Runs only after the user confirms the tip; dismissing the dialog
                                // any other way sends no request.
                                loadData(1);
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(), "footring_member_hj");
                    } else {
                        FootringSearchMemberDialogFragment dialogFragment = new FootringSearchMemberDialogFragment();
                        dialogFragment.setTitle("开通会员即可查看名次及飞行曲线");
                        dialogFragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                            @Override
                            public void toHJ(CBSDialogFragment dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(FootringSearchActivity.this, MemberWebActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void toBJ(CBSDialogFragment dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(FootringSearchActivity.this, MemberWebActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(), "footring_member");
                    }
                } else {
                    FootringSearchMemberDialogFragment dialogFragment = new FootringSearchMemberDialogFragment();
                    dialogFragment.setTitle("开通会员即可查看名次及飞行曲线");
                    dialogFragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                        @Override
                        public void toHJ(CBSDialogFragment dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(FootringSearchActivity.this, MemberWebActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void toBJ(CBSDialogFragment dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(FootringSearchActivity.this, MemberWebActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "footring_member");
                }

            }
        });

        loadingView.setLoadingAnimation(null);
        myAdapter = new MyAdapter();
        searchResultlistView.setLayoutManager(new LinearLayoutManager(this));
        searchResultlistView.setAdapter(myAdapter);
        // Inflated against the list without attaching it, then handed to the adapter as its empty
        // view. noneTextView is kept so loadData can change the prompt to a no-results message
        // later.
        View noneView = getLayoutInflater().inflate(R.layout.item_none4, searchResultlistView, false);
        noneTextView = (TextView) noneView.findViewById(R.id.desc);
        noneTextView.setText("输入足环号，即可搜索赛鸽");
        myAdapter.setEmptyView(noneView);

        findViewById(R.id.footringsearch_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FootringSearchActivity.this, FootringSearchHistoryActivity.class);
                startActivity(intent);
            }
        });


        // Styles the button from the user already held in UserModule first. refreshUser then
        // fetches the latest user and restyles the button again if the server returns one.
        showMemberInfo();
        refreshUser();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches the user whenever the activity comes back to the front, for example after
        // MemberWebActivity, so the member button matches the latest membership.
        refreshUser();
    }

    /**
     * Fetches the current user and replaces the one stored in UserModule. A null result is
     * ignored, and failures are ignored too, apart from the base exception handling.
     */
    private void refreshUser() {
        Request request = new CBSUserUIRequest(this, String.format(infoUrl, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<User>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null) {
                    // Copies the token from the user currently held in UserModule onto the fetched
                    // user before replacing it, so the stored user keeps carrying that token.
                    user.setToken(UserModule.getUser().getToken());
                    UserModule.setUser(user);
                    showMemberInfo();
                }

            }

            @Override
            public void onFailure(int errorCode, String description) {

            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });

        Global.getHttpClient().send(request);

    }

    /**
     * Only the huangjin and bojin branches change anything; for any other membership the button
     * keeps whatever it already shows. huangjin shows the remaining search count, and bojin
     * switches the background, text and text color.
     */
    private void showMemberInfo() {
        if (UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
            memberButtonDescView.setText(String.format("剩余%d次，数据全览", UserModule.getUser().getMembershipfootringcount()));
        } else if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
            memberButtonRootView.setBackgroundResource(R.mipmap.bg_footringsearch_bojin);
            memberButtonDescView.setText("不限次数，数据全览");
            memberButtonDescView.setTextColor(Color.parseColor("#FFA39FFA"));
        }
    }

    /**
     * Shared by both search paths. It reads and trims all three fields, validates the footring
     * length, shows the loading view, and sends the request. Every success, failure and exception
     * handler stops the loading view again.
     */
    private void loadData(final int type) {
        String year;
        String code;
        String footring;
        year = yearEditView.getEditableText().toString().trim();
        code = codeEditView.getEditableText().toString().trim();
        footring = footringEditView.getEditableText().toString().trim();
        // Repeats the 5-character check so that every caller, including the bojin path that skips
        // its own check, is validated before a request is sent.
        if (footring.length() < 5) {
            FootringSearchErrorDialogFragment dialogFragment = new FootringSearchErrorDialogFragment();
            dialogFragment.setTitle("输入足环号错误")
                    .setOnConfirmListener(new FootringSearchErrorDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            dialog.dismiss();

                        }
                    });
            dialogFragment.show(getSupportFragmentManager(), "confirm");
            return;
        }
        loadingView.startLoading();
        // type is 0 from the normal button and 1 from member searches. Year and code may be empty
        // strings; only the footring length is checked.
        Request request = new CBSUserRequest(String.format(url_search, Global.getServerHost(), type, year, code, footring));
        request.setDecoder(new GsonDecoder(new TypeToken<List<FootringSearchResult>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<FootringSearchResult>>() {

            @Override
            public void onSuccess(List<FootringSearchResult> response) {

                // Replaces the previous results rather than adding to them, so each successful
                // search shows only its own rows.
                searchResults.clear();
                searchResults.addAll(response);
                // Both branches make the header visible. The empty branch also changes the empty
                // view's prompt from the initial hint to a no-results message.
                if (searchResults.size() == 0) {
                    noneTextView.setText("您搜索的足环号暂无内容");
                    resultHeaderView.setVisibility(View.VISIBLE);
                } else {
                    resultHeaderView.setVisibility(View.VISIBLE);
                }
                myAdapter.notifyDataSetChanged();
                // Only member searches by huangjin members refresh the user afterwards.
                // refreshUser then calls showMemberInfo, which redraws the remaining count.
                if (type == 1 && UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
                    refreshUser();
                }
                loadingView.stopLoading();

            }

            @Override
            public void onFailure(int errorNumber, String errorMessage) {
                try {
                    // The error body is parsed as JSON into an ErrorResponse. A null parse result
                    // gets a generic toast, and malformed JSON is caught below and gets the same
                    // toast.
                    ErrorResponse errorResponse = new Gson().fromJson(errorMessage, ErrorResponse.class);
                    if (errorResponse == null) {
                        // Empty error body
                        Toast.show("数据获取失败");
                    } else if (errorResponse.getErrorNo() == 40401) {
                        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                        dialogFragment.setTitle("提示")
                                .setContent("请续费【黄金会员】或开通【铂金会员】，获得更多会员查询次数")
                                .setCancel(true).setsubmitMsg("查看会员权益")
                                .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(CBSDialogFragment dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(FootringSearchActivity.this, MemberWebActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        dialogFragment.show(getSupportFragmentManager(), "confirm");
                    } else {
                        Toast.show(errorResponse.getErrorMsg());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }

                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handling runs first, and then this handler adds a generic toast and
                // hides the loading view.
                super.onException(request, e);
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }
        });
        // 发送请求
        Global.getHttpClient().send(request);

    }

    /**
     * Row count and binding both read searchResults directly, so loadData must call
     * notifyDataSetChanged after changing the list. The empty view registered in onCreate is
     * handled by the RecyclerViewAdapter base.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View top = FootringSearchActivity.this.getLayoutInflater().inflate(R.layout.item_footring_search, parent, false);
            return new ContentHolder(top);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            FootringSearchResult item = searchResults.get(position);
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.nameView.setText(item.getMatchername());
            contentHolder.footringView.setText(item.getFootring());
            contentHolder.rankView.setText(item.getRanking());
            // Stores the bound item on the clickable area so the shared itemClick listener can
            // find the row's data at click time. Because the tag is updated on every bind,
            // recycled holders stay correct.
            contentHolder.flyingView.setTag(item);
        }

        @Override
        public int getContentCount() {
            return searchResults.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView footringView;
        private TextView rankView;
        private LinearLayout flyingView;

        public ContentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            footringView = (TextView) itemView.findViewById(R.id.item_footring);
            rankView = (TextView) itemView.findViewById(R.id.item_rank);
            flyingView = (LinearLayout) itemView.findViewById(R.id.item_flying);
            // Every holder shares the one itemClick listener. It is attached once when the holder
            // is created and depends on the tag set in onBindContentViewHolder.
            flyingView.setOnClickListener(itemClick);

        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A view without a tag does nothing. With a tag, a ranking of "*" shows a toast
            // pointing to member search instead of opening the analysis page.
            if (view.getTag() != null) {
                FootringSearchResult item = (FootringSearchResult) view.getTag();
                if (!item.getRanking().equals("*")) {
                    Intent intent = new Intent(FootringSearchActivity.this, CompetitionFlyingAnalysisWebActivity.class);
                    // Passes the competition id, footring, matcher name and bh to
                    // CompetitionFlyingAnalysisWebActivity under these extra keys.
                    intent.putExtra("competitionid", item.getCompetitionid());
                    intent.putExtra("footring", item.getFootring());
                    intent.putExtra("name", item.getMatchername());
                    intent.putExtra("bh", item.getMatcherbh());
                    startActivity(intent);
                } else {
                    Toast.show("请使用会员搜索查看飞行信息");
                }

            }
        }
    };
}
