/*
 * Lists the matchers of one competition and lets the user pick one to match against. Before the
 * view is built, the caller sets the competition and a key. onCreateView shows the organizer's
 * nickname as the title and starts loadData, which fetches the matcher list with the competition
 * id and key and refreshes the adapter. Each row's button carries its matcher as a view tag. The
 * shared click listener posts that matcher with the current user id and competition id, and on
 * success it shows a toast and dismisses the dialog.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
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
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionMatcher;
import com.quatania.guguxinge.entry.Match;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;

public class ComfirmCompetitionInfoDialogFragment extends CBSDialogFragment {

    /**
     * Must be set before onCreateView, which reads the organizer and id from it without a null
     * check.
     */
    private Competition competition;
    private String key;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * The placeholders are filled in this order: server host, competition id through %d, and key.
     * With id 7 and key "abc", the query ends in competitionid=7&key=abc. Because of %d, the
     * competition id must be an integral number when formatted.
     */
    private String url_data = "%s/competition/api/v1/competitionmatchers?competitionid=%d&key=%s";
    private String url_match = "%s/competition/api/v1/matchers";
    /**
     * Starts empty, so the adapter reports zero rows until the first successful load replaces this
     * list.
     */
    private List<CompetitionMatcher> competitionMatcherList = new ArrayList<>();
    private TextView titleView;

    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog and its view are created, for the
        // no-title frame to take effect.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_comfirmcompetition_info,
                container, false);
        recyclerView = v.findViewById(R.id.dialog_list);
        titleView = v.findViewById(R.id.dialog_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // The title comes from the competition's organizer, so setCompetition must already have
        // been called with an organizer present.
        titleView.setText(competition.getOrganizer().getNickName());
        // A new request goes out every time the view is created. The list is refreshed from the
        // server, not kept across recreation.
        loadData();
        return v;
    }

    private void loadData() {
        // The URL is built from the host given by Global plus the competition id and key, and the
        // response is decoded as a JSON list of CompetitionMatcher.
        Request request = new CBSUserRequest(String.format(url_data, Global.getServerHost(), competition.getId(), key));
        request.setDecoder(new GsonDecoder<List<CompetitionMatcher>>(
                new TypeToken<List<CompetitionMatcher>>() {
                }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<CompetitionMatcher>>() {
            @Override
            public void onSuccess(List<CompetitionMatcher> response) {
                // A null body leaves the current list and display unchanged. Otherwise the old
                // list is emptied, and the field then points at the response list, which the
                // adapter reads from.
                if (response != null) {
                    competitionMatcherList.clear();
                    competitionMatcherList = response;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                // A status failure and an exception both end in the same load-failure toast. The
                // list keeps its previous contents.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, then the same load-failure toast is shown.
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * Row count and row contents are both read from competitionMatcherList on each call, so
     * replacing the list and then notifying is enough to redraw.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.item_match_myname, null);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            CompetitionMatcher matcher = competitionMatcherList.get(position);
            ContentHolder holder2 = (ContentHolder) holder;
            holder2.bhView.setText(matcher.getMatcherbh());
            holder2.nameView.setText(matcher.getMatchername());
            // The matcher is stored as the button's tag so the shared itemClick listener can tell
            // which row was tapped without a per-row listener.
            holder2.okView.setTag(matcher);
        }

        @Override
        public int getContentCount() {
            // Tracks the current list, so the count becomes the size of the new response after
            // each successful load.
            return competitionMatcherList.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView nameView, bhView, okView;

        public ContentHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_matcherbh);
            bhView = itemView.findViewById(R.id.item_matchername);
            // Every row's button gets the same listener. The matcher comes later, from the tag set
            // during binding.
            okView = itemView.findViewById(R.id.item_ok);
            okView.setText("匹配");
            // itemClick is an instance field initialized when the dialog object is constructed, so
            // it is already non-null when holders are created during binding.
            okView.setOnClickListener(itemClick);
        }
    }

    // Posts the chosen matcher for the current user and competition
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A button that has not been bound yet has no tag and is ignored.
            if (v.getTag() != null) {
                CompetitionMatcher temp = (CompetitionMatcher) v.getTag();
                Request request = new CBSUserRequest(String.format(url_match, Global.getServerHost()));
                FormEncodingBuilder builder = new FormEncodingBuilder();
                // The form carries the current user's id, the competition id, and the tapped
                // matcher's number and name, posted to the matchers endpoint.
                builder.add("userid", "" + UserModule.getUser().getId())
                .add("competitionid", ""+competition.getId())
                        .add("matcherbh", temp.getMatcherbh())
                .add("matchername", temp.getMatchername());
                request.post(builder.build());
                request.setDecoder(new GsonDecoder<Match>(new TypeToken<Match>() {
                }.getType()));
                request.setResponseHandler(new SimpleResponseHandler<Match>() {
                    @Override
                    public void onSuccess(Match response) {
                        // The dialog closes only when a non-null Match is decoded. A null body
                        // shows nothing and keeps the dialog open.
                        if (response != null) {
                            Toast.show("匹配成功");
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errMsg) {
                        // The error body is parsed as an ErrorResponse and its message is shown. A
                        // parse failure, or a null result causing an exception on getErrorMsg,
                        // falls back to the generic match-failure toast.
                        try {
                            ErrorResponse errorResponse = F.getGson().fromJson(errMsg, ErrorResponse.class);
                            Toast.show(errorResponse.getErrorMsg());
                        } catch (Exception ex) {
                            Toast.show("匹配失败");
                        }
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        // The base exception handling runs first, then the generic match-failure
                        // message is shown and the dialog stays open.
                        super.onException(request, e);
                        Toast.show("匹配失败");
                    }
                });
                Global.getHttpClient().send(request);
            }
        }
    };
}
