/*
 * Lists the footring search results for one matcher name within a match and lets a signed-in user
 * open the skill detail screen for a chosen ring. The caller sets matchid and key before showing
 * the dialog. onCreateView shows key as the heading, attaches MyAdapter and calls loadData, whose
 * success handler replaces footringResults, writes the row count into countView and refreshes the
 * adapter. Each row's skill button carries its FootringSearchResult as a view tag. The shared
 * itemClick listener reads that tag to choose between a login prompt, a toast and launching
 * ScoreLiveSpecifiedActivity. Cancel notifies the inherited onCancelListener and then dismisses.
 */
package com.quatania.guguxinge.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activity.ScoreLiveSpecifiedActivity;
import com.quatania.guguxinge.entry.ScoreLiveDetail;

import java.util.ArrayList;
import java.util.List;

public class ScoreliveFootringListDialogFragment extends CBSDialogFragment {
    private TextView matchernameView;
    private TextView countView;

    private RecyclerView recyclerView;

    private MyAdapter adapter;

    /**
     * Starts empty, so the adapter shows no content rows until the request succeeds. The success
     * handler replaces the reference, and the adapter rereads it on each call.
     */
    private List<FootringSearchResult> footringResults = new ArrayList<>();
    private int matchid;
    private String key;
    /**
     * Filled with the server host, matchid and key. key is substituted as given, and this class
     * has no encoding step.
     */
    private String url_data = "%s/scorelive/api/v1/scorelives/%d/footrings?matchername=%s";

    /**
     * Shared by every row's skill button; ContentHolder attaches it once when each holder is
     * created.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no signed-in user, UserModuleUI.login is called with a handler that does
            // nothing and the tap is dropped. The user must tap again after logging in.
            if (UserModule.getUser() == null) {
                UserModuleUI.login((CBSActivity) getActivity(), new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
                return;
            }
            // The tag is set in onBindContentViewHolder; a view without a tag is ignored.
            if(v.getTag() != null)
            {
                FootringSearchResult result = (FootringSearchResult)v.getTag();
                if(result.getSpecifiedcount() == 0)
                {
                    Toast.show("暂无技能数据");
                }else
                {
                    // Exactly competitionid, footring and matchername are copied into the detail.
                    // The detail travels as a JSON string built with F.getGson(), alongside
                    // separate competitionid and matchid extras.
                    ScoreLiveDetail detail = new ScoreLiveDetail();
                    detail.setCompetitionid(result.getCompetitionid());
                    detail.setFootring(result.getFootring());
                    detail.setMatchername(result.getMatchername());

                    Intent intent = new Intent(getActivity(), ScoreLiveSpecifiedActivity.class);
                    intent.putExtra("scorelivedetail", (String)F.getGson().toJson(detail));
                    intent.putExtra("competitionid", result.getCompetitionid());
                    intent.putExtra("matchid", matchid);
                    startActivity(intent);
                }
            }
        }
    };


    public void setMatchid(int matchid) {
        this.matchid = matchid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        View rootView = paramLayoutInflater.inflate(R.layout.dialog_scorelive_footringlist, paramViewGroup, false);

        matchernameView = (TextView) rootView.findViewById(R.id.dialog_matchername);
        countView = (TextView) rootView.findViewById(R.id.dialog_count);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.dialog_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The local variable and the field hold the same adapter; loadData's success handler
        // refreshes it through the field.
        MyAdapter adapter = this.adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        matchernameView.setText(key);

        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited onCancelListener is notified before the dialog closes.
                onCancelListener.onClick(ScoreliveFootringListDialogFragment.this);
                dismiss();
            }
        });

        loadData();
        return rootView;
    }

    private void loadData() {
        CBSUserRequest IUserRequest = new CBSUserRequest(
                String.format(url_data, Global.getServerHost(), matchid, key)
        );

        GsonDecoder packageDecoder = new GsonDecoder(new TypeToken<List<FootringSearchResult>>() {
        }.getType());
        IUserRequest.setDecoder(packageDecoder);

        IUserRequest.setResponseHandler(new SimpleResponseHandler<List<FootringSearchResult>>() {
            @Override
            public void onSuccess(List<FootringSearchResult> result) {
                if (result != null) {
                    footringResults.clear();
                    footringResults = result;
                    // Shows the number of rows returned; for example, a list of 3 results shows 3.
                    countView.setText("" + result.size());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Both failure paths only show a toast; any rows already shown remain.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(IUserRequest);
    }

    /**
     * Fills the content section of the library's RecyclerViewAdapter through its
     * onCreateContentViewHolder, onBindContentViewHolder and getContentCount hooks, all backed by
     * footringResults.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup paramViewGroup, int paramInt) {
            // The list view is passed as the parent only to supply layout parameters. attachToRoot
            // is false, so RecyclerView adds the row itself.
            View rootView = getActivity().getLayoutInflater().inflate(R.layout.item_dialog_scorelive_footringlist, recyclerView, false);
            ContentHolder pageHolder = new ContentHolder(rootView);
            return pageHolder;
        }

        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            FootringSearchResult result = footringResults.get(position);
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.rankView.setText("" + result.getRanking());
            contentHolder.footringView.setText(result.getFootring());

            // Stripes rows by position: positions 0, 2 and 4 get white, while 1, 3 and 5 get the
            // default background color. Both branches set a color because RecyclerView reuses
            // holders, and a holder would otherwise keep the previous row's background.
            if (position % 2 == 0) {
                contentHolder.itemView.setBackgroundColor(0xFFFFFFFF);
            } else {
                contentHolder.itemView.setBackgroundColor(getResources().getColor(R.color.default_background));
            }
            contentHolder.zhidingView.setText("项 " + result.getSpecifiedcount());

            // A zero count gets gray styling and any other count gets blue with white text. This
            // matches itemClick, where a zero count only shows a toast. Both branches set the
            // background and the text color so that a recycled button never keeps the other
            // state's styling.
            if(result.getSpecifiedcount() == 0)
            {
                contentHolder.zhidingView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
                contentHolder.zhidingView.setTextColor(getResources().getColor(R.color.font_gray_737987));
            }else
            {
                contentHolder.zhidingView.setBackgroundResource(R.drawable.button_fillet_blue);
                contentHolder.zhidingView.setTextColor(getResources().getColor(R.color.white));
            }

            // The tag is reset on every bind, so a recycled button always refers to its current
            // row's result.
            contentHolder.zhidingView.setTag(result);
        }

        public int getContentCount() {
            return footringResults.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView footringView;
        private TextView rankView;
        private TextView zhidingView;

        public ContentHolder(View itemView) {
            super(itemView);
            footringView = (TextView) itemView.findViewById(R.id.item_footring);
            rankView = (TextView) itemView.findViewById(R.id.item_rank);
            zhidingView = (TextView) itemView.findViewById(R.id.item_zhiding);
            // The listener is attached once per holder instead of on each bind, and each row's
            // data reaches it through the tag.
            zhidingView.setOnClickListener(itemClick);
        }
    }

    /**
     * Holds one element of the decoded footrings JSON array. This fragment reads competitionid,
     * matchername, footring, specifiedcount and ranking from it.
     */
    private class FootringSearchResult {
        private int id;
        private int competitionid;
        private String matchername;
        private String matcherbh;
        private String footring;
        private String footringorigin;
        private String feathercolor;
        private int specifiedcount;
        private int ranking;
        private String returntime;
        private String speed;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCompetitionid() {
            return competitionid;
        }

        public void setCompetitionid(int competitionid) {
            this.competitionid = competitionid;
        }

        public String getMatchername() {
            return matchername;
        }

        public void setMatchername(String matchername) {
            this.matchername = matchername;
        }

        public String getMatcherbh() {
            return matcherbh;
        }

        public void setMatcherbh(String matcherbh) {
            this.matcherbh = matcherbh;
        }

        public String getFootring() {
            return footring;
        }

        public void setFootring(String footring) {
            this.footring = footring;
        }

        public String getFootringorigin() {
            return footringorigin;
        }

        public void setFootringorigin(String footringorigin) {
            this.footringorigin = footringorigin;
        }

        public String getFeathercolor() {
            return feathercolor;
        }

        public void setFeathercolor(String feathercolor) {
            this.feathercolor = feathercolor;
        }

        public int getSpecifiedcount() {
            return specifiedcount;
        }

        public void setSpecifiedcount(int specifiedcount) {
            this.specifiedcount = specifiedcount;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public String getReturntime() {
            return returntime;
        }

        public void setReturntime(String returntime) {
            this.returntime = returntime;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }
}
