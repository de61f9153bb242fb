/*
 * Shows a list of special-application entries for one rule group, filtered by a chosen match and
 * an optional "only mine" flag. Creating the view first requests the group's matches; the first
 * match becomes the selection and triggers the entry request. After that, picking another match in
 * the dialog or toggling the flag repeats the entry request. The fields specifiedmatchid and type
 * decide which entries are fetched, and scoreList holds the result that the inner adapter reads. A
 * membership banner and an optional remark line are set up once, when the view is created.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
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
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.dialog.SpecifiedmatchesDialogFragment;
import com.quatania.guguxinge.entry.SpecifiedApplication;
import com.quatania.guguxinge.entry.SpecifiedMatch;
import com.quatania.guguxinge.type.UserMemberType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 专项申请列表
 */
public class SpecifiedapplicationFragment extends CBSFragment {
    private View view;
    private LinearLayout memberView;
    private ImageView onlymeImageView;
    private TextView onlymeTextView, remarkView, selectTextView;
    private RecyclerView ScoreListView;
    private MyAdapter myAdapter;
    /**
     * Replaced as a whole by each successful entry load; the adapter reads this field on every
     * call, so assigning a new list is enough for it to see the data.
     */
    private List<SpecifiedApplication> scoreList = new ArrayList<>();
    private int type = 0;//0:所有 1:仅我的
    /**
     * Match choices for the selector dialog, filled by loadSpecifiedmatches; while empty, tapping
     * the selector does nothing.
     */
    private List<SpecifiedMatch> specifiedMatches = new ArrayList<>();
    /**
     * specifiedmatchid starts at 0 and changes only when a match is loaded or confirmed;
     * specifiedrulegroupid comes from the setter and is only read when matches are requested.
     */
    private int specifiedmatchid, specifiedrulegroupid;
    private String remark;
    /**
     * Host and rule group id are filled in with String.format, for example host H and group 5 give
     * H/specified/api/v1/specifiedmatches?specifiedrulegroupid=5.
     */
    private static final String url_specifiedmatches = "%s/specified/api/v1/specifiedmatches?specifiedrulegroupid=%d";
    private static final String url_specifiedapplications = "%s/specified/api/v1/specifiedapplications?specifiedmatchid=%d&type=%d";

    /**
     * Must be called before the view is created, because loadSpecifiedmatches reads it from
     * onCreateView; otherwise the request carries specifiedrulegroupid=0.
     */
    public void setSpecifiedrulegroupid(int specifiedrulegroupid) {
        this.specifiedrulegroupid = specifiedrulegroupid;
    }

    /**
     * Only read in onCreateView, so a value set after the view exists is not shown.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_specifiedapplication, container, false);
        onlymeImageView = view.findViewById(R.id.specifiedapplication_onlyme_iv);
        onlymeTextView = view.findViewById(R.id.specifiedapplication_onlyme_tv);
        selectTextView = view.findViewById(R.id.specifiedapplication_select_tv);
        memberView = view.findViewById(R.id.specifiedapplication_member);
        ScoreListView = view.findViewById(R.id.scorelive_rv);
        remarkView = view.findViewById(R.id.specified_remark);
        ScoreListView.setLayoutManager(new LinearLayoutManager(getContext()));
        myAdapter = new MyAdapter();
        ScoreListView.setAdapter(myAdapter);
        view.findViewById(R.id.specifiedapplication_onlyme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between 0 and 1, sets the icon and label to match the new mode, and
                // reloads so the list always reflects the current type.
                if (type == 0) {
                    onlymeImageView.setImageResource(R.mipmap.ic_specified_onlyme_checked);
                    onlymeTextView.setText("只看我的");
                    type = 1;
                    loadData();
                } else {
                    onlymeImageView.setImageResource(R.mipmap.ic_specified_onlyme_normal);
                    onlymeTextView.setText("查看全部");
                    type = 0;
                    loadData();
                }
            }
        });
        view.findViewById(R.id.specifiedapplication_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no matches loaded there is nothing to choose, so no dialog opens.
                if (specifiedMatches.size() > 0) {
                    SpecifiedmatchesDialogFragment specifiedmatchesDialogFragment = new SpecifiedmatchesDialogFragment();
                    specifiedmatchesDialogFragment.setData(specifiedMatches);
                    // The current label text is passed so the dialog can tell which match is
                    // selected now.
                    specifiedmatchesDialogFragment.setCurrent(selectTextView.getText().toString());
                    specifiedmatchesDialogFragment.setOnConfirmListener(new SpecifiedmatchesDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog, SpecifiedMatch specifiedMatch) {
                            dialog.dismiss();
                            specifiedmatchid = specifiedMatch.getId();
                            // The label uses the same "title (entry fee)" format as the default
                            // selection in loadSpecifiedmatches, so setCurrent can compare them.
                            selectTextView.setText(String.format("%s (%s)", specifiedMatch.getSpecifiedruletitle(), specifiedMatch.getEntryfee()));
                            loadData();
                        }
                    });
                    specifiedmatchesDialogFragment.show(getActivity().getSupportFragmentManager(), "specifiedmatches");
                }
            }
        });
        // Starts the match request; the entry list loads only after it succeeds and yields at
        // least one match.
        loadSpecifiedmatches();
        // Users whose membership id equals UserMemberType.bojin's value get no banner; everyone
        // else gets a tappable banner that opens MemberWebActivity.
        if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
            memberView.setVisibility(View.GONE);
            memberView.setOnClickListener(null);
        } else {
            memberView.setVisibility(View.VISIBLE);
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), MemberWebActivity.class);
                    startActivity(intent);
                }
            });
        }
        // The remark line stays in its layout-defined visibility unless a non-empty remark was
        // set.
        if (!TextUtils.isEmpty(remark)) {
            remarkView.setText(remark);
            remarkView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void loadSpecifiedmatches() {
        Request request = new CBSUserRequest(String.format(url_specifiedmatches, Global.getServerHost(), specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<SpecifiedMatch>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<SpecifiedMatch>>() {
            @Override
            public void onSuccess(List<SpecifiedMatch> data) {
                // The whole response replaces the list used by the selector dialog.
                specifiedMatches = data;
                // The first match becomes the default selection. With an empty response,
                // specifiedmatchid keeps its old value and no entry request is sent, so the list
                // keeps showing the placeholder row.
                if (data.size() > 0) {
                    specifiedmatchid = data.get(0).getId();
                    selectTextView.setText(String.format("%s (%s)", data.get(0).getSpecifiedruletitle(), data.get(0).getEntryfee()));
                    loadData();
                }
            }

            @Override
            public void onFailure(int code, String data) {
                try {
                    // The failure body is parsed as an ErrorResponse and its message is shown. A
                    // body that is not valid JSON is only logged.
                    ErrorResponse errorResponse = F.getGson().fromJson(data, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData() {
        // For example, match 12 with type 1 gives
        // .../specifiedapplications?specifiedmatchid=12&type=1.
        Request request = new CBSUserRequest(String.format(url_specifiedapplications, Global.getServerHost(), specifiedmatchid, type));
        request.setDecoder(new GsonDecoder(new TypeToken<List<SpecifiedApplication>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<SpecifiedApplication>>() {
            @Override
            public void onSuccess(List<SpecifiedApplication> data) {
                // A null result leaves the previous rows on screen.
                if (data != null) {
                    scoreList = data;
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String data) {
                try {
                    ErrorResponse errorResponse = F.getGson().fromJson(data, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Shows one row per entry, or a single placeholder row when there are no entries, by giving
     * the two cases different view types.
     */
    private class MyAdapter extends AdvancedAdapter {

        @Override
        public int getAdvanceViewType(int position) {
            // Returns 999 for the placeholder and -1 for real rows. The choice depends only on
            // whether the list is empty, so every position in a given state gets the same type.
            return scoreList.size() > 0 ? -1 : 999;
        }

        @Override
        protected int getAdvanceCount() {
            // The count never drops below 1. For example, 0 entries give 1 placeholder row and 3
            // entries give 3 rows.
            return scoreList.size() > 0 ? scoreList.size() : 1;
        }

        @Override
        protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getAdvanceViewType(position) == 999) {
                NoneHolder tempHolder = (NoneHolder) holder;
                tempHolder.descView.setText("暂无项目数据");
            } else {
                ContentHolder tempHolder = (ContentHolder) holder;
                SpecifiedApplication scoreLive = scoreList.get(position);
                // A ranking of "0" means there is no rank, so it is shown as "-". The same rule
                // applies to the match ranking below.
                if (scoreLive.getRanking().equals("0")) {
                    tempHolder.rankzhidingView.setText("-");
                } else {
                    tempHolder.rankzhidingView.setText(scoreLive.getRanking());
                }
                if (scoreLive.getMatchranking().equals("0")) {
                    tempHolder.rankmatchView.setText("-");
                } else {
                    tempHolder.rankmatchView.setText(scoreLive.getMatchranking());
                }
                tempHolder.matchernameView.setText(scoreLive.getMatchername());
                // The foot-ring values are joined with line breaks, one per line in the same cell.
                tempHolder.footringsView.setText(StringUtils.join(scoreLive.getFootrings(), "\n"));
                // Empty money or good values are shown as "-" so the column is never blank.
                tempHolder.moneyView.setText(TextUtils.isEmpty(scoreLive.getMoney()) ? "-" : scoreLive.getMoney());
                tempHolder.goodView.setText(TextUtils.isEmpty(scoreLive.getGood()) ? "-" : scoreLive.getGood());
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
            // Must use the same 999 value as getAdvanceViewType, or holders will be cast to the
            // wrong type in onBindAdvanceViewHolder.
            if (viewType == 999) {
                View view = getCBSActivity().getLayoutInflater().inflate(R.layout.item_none, parent, false);
                NoneHolder viewHolder = new NoneHolder(view);
                return viewHolder;
            } else {
                View view = getCBSActivity().getLayoutInflater().inflate(R.layout.item_specifiedapplication, parent, false);
                ContentHolder viewHolder = new ContentHolder(view);
                return viewHolder;
            }
        }
    }

    /**
     * Looks up the cells of one entry row once, so binding only sets their text.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView rankzhidingView;
        private TextView rankmatchView;
        private TextView matchernameView;
        private TextView footringsView;
        private TextView moneyView;
        private TextView goodView;

        public ContentHolder(View itemView) {
            super(itemView);
            rankzhidingView = itemView.findViewById(R.id.item_rank_zhiding);
            rankmatchView = itemView.findViewById(R.id.item_rank_match);
            matchernameView = itemView.findViewById(R.id.item_matchername);
            footringsView = itemView.findViewById(R.id.item_footrings);
            moneyView = itemView.findViewById(R.id.item_money);
            goodView = itemView.findViewById(R.id.item_good);
        }
    }

    /**
     * Holder for the item_none placeholder; binding sets only its description text.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }
}
