/*
 * Shows a dialog listing the footrings of one match, fetched from the server, and each row has a
 * count button that either opens a detail screen or offers membership. The caller sets matchid,
 * key and title before the dialog is shown, because onCreateView puts the title on screen and then
 * calls loadData, which builds the request from matchid and key. A successful response replaces
 * footringResults, which MyAdapter reads for both the row count and the row binding. Each row's
 * count button carries its ScoreLiveDetail as a view tag, so the shared itemClick listener knows
 * which row was tapped.
 */
package com.quatania.guguxinge.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activity.ScoreLiveSpecifiedActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.type.UserMemberType;

import java.util.ArrayList;
import java.util.List;

public class MatchscoreFootringListDialogFragment extends CBSDialogFragment {
    private TextView titleView;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private String title;
    private String key;
    private int matchid;
    /**
     * The format arguments are host, matchid and key, in that order; with matchid 12 and key "abc"
     * the path becomes "<host>/scorelive/api/v1/scorelives/12/footrings?matchername=abc".
     */
    private String url_data = "%s/scorelive/api/v1/scorelives/%d/footrings?matchername=%s";
    /**
     * Starts empty, so the adapter reports zero rows until the request succeeds and onSuccess
     * swaps in the decoded list.
     */
    private List<ScoreLiveDetail> footringResults = new ArrayList<>();

    public void setMatchid(int matchid) {
        this.matchid = matchid;
    }

    /**
     * Stored in key and sent as the matchername query parameter.
     */
    public void setKey(String matchername) {
        this.key = matchername;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar, so the layout's own dialog_title view is the only title.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_matchscore_footringlist, container, false);
        titleView = root.findViewById(R.id.dialog_title);
        recyclerView = root.findViewById(R.id.dialog_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // title is read only here, so calling setTitle after the view is created does not change
        // the shown text.
        titleView.setText(title);

        root.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button reports to onCancelListener before dismissing, so the listener
                // is called while the dialog is still showing.
                onCancelListener.onClick(MatchscoreFootringListDialogFragment.this);
                dismiss();
            }
        });

        // Loading starts every time the view is created, so a recreated view fetches the list
        // again.
        loadData();

        return root;
    }

    private void loadData() {
        Request request = new CBSUserRequest(String.format(url_data, Global.getServerHost(), matchid, key));
        // The anonymous TypeToken subclass keeps the generic type List<ScoreLiveDetail> at
        // runtime, which the Gson decoder needs to build a typed list.
        request.setDecoder(new GsonDecoder(new TypeToken<List<ScoreLiveDetail>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ScoreLiveDetail>>() {
            @Override
            public void onSuccess(List<ScoreLiveDetail> footrings) {
                // A null body leaves the current rows untouched; otherwise the old list is cleared
                // and the field is pointed at the decoded list before the adapter redraws.
                if (footrings != null) {
                    footringResults.clear();
                    footringResults = footrings;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failure and exception both show the same "failed to get data" toast and keep
                // whatever rows are already listed.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                // super.onException runs first, so whatever the base handler does still happens
                // before the toast.
                super.onException(request, e);
                Toast.show("获取数据失败");
            }

        });

        // Sending is the last step, so the decoder and handler are already attached when the
        // request goes out.
        Global.getHttpClient().send(request);
    }

    /**
     * Shared by every row's count button; the row's ScoreLiveDetail comes from the tag set in
     * onBindContentViewHolder.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                ScoreLiveDetail scoreLiveDetail = (ScoreLiveDetail) v.getTag();
                if (scoreLiveDetail.getSpecifiedcount() == 0) {//如果指定分析次数等于0，提示没有数据
                    Toast.show("暂无技能数据");
                } else {
                    // Users whose membershipid equals UserMemberType.dazhong get the membership
                    // dialog instead of the detail screen; any other membership value goes
                    // straight to ScoreLiveSpecifiedActivity.
                    if (UserModule.getUser().getMembershipid() == UserMemberType.dazhong.getValue()){
                        //弹出开通会员窗口
                        FootringSearchMemberDialogFragment footringSearchMemberDialogFragment = new FootringSearchMemberDialogFragment();
                        footringSearchMemberDialogFragment.setTitle("开通会员即可使用");
                        // toHJ and toBJ behave the same way: each closes the membership dialog and
                        // opens MemberWebActivity.
                        footringSearchMemberDialogFragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                            @Override
                            public void toHJ(CBSDialogFragment fragment) {
                                fragment.dismiss();
                                Intent intent = new Intent(getActivity(), MemberWebActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void toBJ(CBSDialogFragment fragment) {
                                fragment.dismiss();
                                Intent intent = new Intent(getActivity(), MemberWebActivity.class);
                                startActivity(intent);
                            }
                        });
                        // Shown through the child fragment manager, so the membership dialog
                        // belongs to this dialog fragment.
                        footringSearchMemberDialogFragment.show(getChildFragmentManager(), "footring_member");
                    } else {
                        if (scoreLiveDetail == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ScoreLiveSpecifiedActivity.class);
                        // The detail screen receives the whole row as a JSON string, plus the
                        // row's competitionid and this dialog's matchid.
                        intent.putExtra("scorelivedetail", F.getGson().toJson(scoreLiveDetail));
                        intent.putExtra("competitionid", scoreLiveDetail.getCompetitionid());
                        intent.putExtra("matchid", matchid);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private class MyAdapter extends RecyclerViewAdapter {
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with recyclerView as parent but not attached, so it gets the
            // list's layout params and the RecyclerView adds it itself.
            View row = getActivity().getLayoutInflater().inflate(R.layout.item_dialog_matchscore_footringlist, recyclerView, false);
            return new ContentHolder(row);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // i indexes footringResults directly, which matches the size reported by
            // getContentCount.
            ScoreLiveDetail detail = footringResults.get(i);
            ContentHolder contentHolder = (ContentHolder) viewHolder;
            contentHolder.footringView.setText(detail.getFootring());

            //设置交替行背景色
            if (i % 2 == 0) {
                // Even positions are white and odd ones use default_background, so rows 0 and 2
                // are white and row 1 is not.
                contentHolder.itemView.setBackgroundColor(Color.WHITE);
            } else {
                contentHolder.itemView.setBackgroundColor(getResources().getColor(R.color.default_background));
            }

            // A count of 3 shows as "项 3"; a count of 0 still shows "项 0", but with the gray style
            // below.
            contentHolder.zhidingView.setText("项 " + detail.getSpecifiedcount());
            if (detail.getSpecifiedcount() == 0) {
                //如果技能数量为0，灰色背景
                contentHolder.zhidingView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
                contentHolder.zhidingView.setTextColor(getResources().getColor(R.color.font_gray_737987));
            } else {
                //如果技能数量不为0，蓝色背景
                contentHolder.zhidingView.setBackgroundResource(R.drawable.button_fillet_blue);
                contentHolder.zhidingView.setTextColor(getResources().getColor(R.color.white));
            }
            // The tag is set on every bind because holders are reused; a recycled button would
            // otherwise carry the previous row's detail.
            contentHolder.zhidingView.setTag(detail);
        }

        @Override
        public int getContentCount() {
            // The row count follows footringResults, so it is 0 before loading and after an empty
            // response.
            return footringResults.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView footringView;
        private TextView zhidingView;

        public ContentHolder(View view) {
            super(view);
            footringView = view.findViewById(R.id.item_footring);
            zhidingView = view.findViewById(R.id.item_zhiding);
            // The listener is attached once per holder, and the per-row data travels through the
            // tag instead.
            zhidingView.setOnClickListener(itemClick);
        }
    }
}
