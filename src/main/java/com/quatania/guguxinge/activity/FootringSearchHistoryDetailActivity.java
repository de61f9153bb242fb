/*
 * Lists the foot-ring results stored under one lookup record, which is identified by the historyid
 * and title extras sent from the history list. onCreate checks the id, wires the views and calls
 * loadData. loadData shows a loading overlay, fetches the results, fills searchResults, and stops
 * the overlay on success, failure or exception. Each row's flying area carries its result as a
 * view tag. The shared itemClick listener reads that tag to open the flight analysis page, or
 * shows a notice instead when the ranking is "*".
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.entry.FootringSearchResult;
import com.quatania.guguxinge.ui.MyLoadingFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FootringSearchHistoryDetailActivity extends CBSActivity {

    private RecyclerView searchResultlistView;
    private TextView noneTextView;

    private MyAdapter myAdapter;
    private MyLoadingFrameLayout loadingView;
    private View noneView;

    private String url = "%s/footring/api/v1/%d/queryrecords/footrings";

    private List<FootringSearchResult> searchResults = new ArrayList<>();
    private int historyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footring_search_history_detal);
        // The -1 default marks a missing extra, and any negative id ends the screen before the
        // views are wired, so loadData never runs with it.
        historyid = getIntent().getIntExtra("historyid", -1);
        if (historyid < 0) {
            Toast.show("参数错误, 请重试");
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(title);
        this.searchResultlistView = findViewById(R.id.footringsearch_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.loadingView = findViewById(R.id.loading);
        myAdapter = new MyAdapter();
        this.searchResultlistView.setLayoutManager(new LinearLayoutManager(this));
        this.searchResultlistView.setAdapter(myAdapter);
        LayoutInflater layoutInflater = getLayoutInflater();
        noneView = layoutInflater.inflate(R.layout.item_none4, this.searchResultlistView, false);
        noneTextView = noneView.findViewById(R.id.desc);
        noneTextView.setText("暂无足环号记录");
        // Stays hidden until loadData receives an empty result; nothing hides it again because the
        // list is loaded only once.
        noneView.setVisibility(View.GONE);
        myAdapter.setEmptyView(noneView);
        loadData();
    }

    private void loadData() {
        loadingView.startLoading();
        // Built with CBSUserRequest instead of the UI variant used on the list screen; historyid
        // fills the %d in the template.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), historyid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<FootringSearchResult>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<FootringSearchResult>>() {
            @Override
            public void onSuccess(List<FootringSearchResult> response) {
                searchResults.clear();
                searchResults.addAll(response);
                myAdapter.notifyDataSetChanged();
                loadingView.stopLoading();
                // The empty view becomes visible only here, after the data is set and the overlay
                // has stopped.
                if (response.size() == 0) {
                    noneView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request req, Exception e) {
                super.onException(req, e);
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * One listener serves all rows and works from the tag set in onBindContentViewHolder, so a
     * recycled view opens the result it currently displays.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                FootringSearchResult result = (FootringSearchResult) v.getTag();
                // A ranking of "*" blocks the analysis page and shows a notice; any other ranking
                // passes the competition id, ring, name and bh to
                // CompetitionFlyingAnalysisWebActivity.
                if (!result.getRanking().equals("*")) {
                    Intent intent = new Intent(FootringSearchHistoryDetailActivity.this, CompetitionFlyingAnalysisWebActivity.class);
                    intent.putExtra("competitionid", result.getCompetitionid());
                    intent.putExtra("footring", result.getFootring());
                    intent.putExtra("name", result.getMatchername());
                    intent.putExtra("bh", result.getMatcherbh());
                    startActivity(intent);
                } else {
                    Toast.show("请使用会员搜索查看飞行信息");
                }
            }
        }
    };

    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView footringView;
        private TextView rankView;
        private LinearLayout flyingView;

        public ContentHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.item_name);
            this.footringView = itemView.findViewById(R.id.item_footring);
            this.rankView = itemView.findViewById(R.id.item_rank);
            this.flyingView = itemView.findViewById(R.id.item_flying);
            // The listener is attached once per holder, because it takes row data from the tag
            // instead of capturing it.
            this.flyingView.setOnClickListener(itemClick);
        }
    }

    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so each row keeps its XML layout params.
            View view = getLayoutInflater().inflate(R.layout.item_footring_search, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            FootringSearchResult result = searchResults.get(position);
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.nameView.setText(result.getMatchername());
            contentHolder.footringView.setText(result.getFootring());
            contentHolder.rankView.setText(result.getRanking());
            // Re-tagged on every bind so that itemClick always sees the result at this position.
            contentHolder.flyingView.setTag(result);
        }

        @Override
        public int getContentCount() {
            return searchResults.size();
        }

    }
}
