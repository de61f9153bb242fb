/*
 * Shows a paged, pull-to-refresh list of live match entries fetched from the server and opens
 * detail screens when an entry is tapped. A refresh fetches page 0 and replaces the shared
 * competitions list. Loading more fetches the next page and appends it. The adapter reads that
 * same list, so each update ends with notifyDataSetChanged. An empty first page becomes a single
 * placeholder row with viewtype -1, which the adapter draws as a "none found" item. Each bound row
 * carries its MatchLive as a view tag, which lets the two shared click listeners pick the target
 * screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.entry.MatchLive;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

public class MatchLiveListActivity extends BaseBindActivity {
    /**
     * Filled by String.format with the server host and a page number, which must be an int for %d.
     * The page size is fixed at 20, so page 2 covers rows 40 to 59.
     */
    private String url = "%s/matchlive/api/v1/matchlives?pageno=%d&pagesize=20";

    private BGARefreshLayout refreshView;
    private RecyclerView recyclerView;
    private MatchLiveAdapter myAdapter;

    /**
     * The one backing list for the adapter. The network callbacks mutate it in place rather than
     * replacing it, because the adapter holds this same reference.
     */
    private List<MatchLive> competitions = new ArrayList<>();

    /**
     * Index of the last page merged into competitions. loadData resets it to 0, and loadMore
     * advances it only when a page returns rows.
     */
    private int pageno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_matchlive_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchLiveListActivity.this.finish();
            }
        });

        refreshView = findViewById(R.id.match_select_brl);
        recyclerView = findViewById(R.id.match_select_rv);

        // Passes the list by reference, so the later clear and addAll calls in the callbacks show
        // up once notifyDataSetChanged is called.
        myAdapter = new MatchLiveAdapter(competitions);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(myAdapter);

        // 设置下拉刷新和上拉加载更多的风格
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // Pull-down runs loadData and pull-up runs loadMore. The delegate must be set before
        // beginRefreshing at the end of onCreate, because that call fires this callback for the
        // first load.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                MatchLiveListActivity.this.loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                MatchLiveListActivity.this.loadMore();
                // Returning true keeps the layout in its loading-more state until loadMore's
                // callbacks call endLoadingMore.
                return true;
            }
        });

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchLiveListActivity.this, MatchLiveSearchActivity.class);

                MatchLiveListActivity.this.startActivity(intent);
            }
        });

        // Starts the first load through the refresh layout, which calls the delegate and then
        // loadData, so the spinner appears during the initial fetch.
        refreshView.beginRefreshing();
    }

    /**
     * Always requests page 0 and decodes the body with Gson as a List of MatchLive. On success it
     * replaces the whole list. On failure or exception it only shows a toast and stops the
     * spinner, so the old rows stay visible.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<MatchLive>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<MatchLive>>() {
            @Override
            public void onSuccess(List<MatchLive> obj) {
                // Restarts pagination so the next loadMore asks for page 1.
                pageno = 0;

                refreshView.endRefreshing();

                // Clears before adding so a refresh never stacks on top of earlier pages or on an
                // earlier placeholder.
                competitions.clear();

                // With zero rows, one synthetic entry with viewtype -1 is added, so the list shows
                // the none item instead of going blank. getItemViewType and onCreateViewHolder
                // turn it into a NoneHolder.
                if (obj.size() == 0) {
                    MatchLive competition = new MatchLive();
                    competition.setViewtype(-1);
                    competitions.add(competition);
                } else
                    competitions.addAll(obj);

                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String reason) {
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // Runs the base handler's exception handling first, then does the same toast and
                // spinner cleanup as onFailure.
                super.onException(request, e);

                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Requests page pageno + 1. For example, after a refresh pageno is 0, so page 1 is fetched,
     * and if it returns rows pageno becomes 1 and the next pull asks for page 2. An empty reply
     * leaves pageno unchanged, so a later pull retries the same page number.
     */
    private void loadMore() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<MatchLive>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<MatchLive>>() {
            @Override
            public void onSuccess(List<MatchLive> obj) {
                // Ends the loading-more state before checking the result, so the footer stops on
                // the empty-page path as well.
                refreshView.endLoadingMore();

                // Advances the page counter only after real rows arrive. Otherwise it shows a "no
                // more data" toast.
                if (obj.size() > 0) {
                    pageno++;
                    competitions.addAll(obj);
                    myAdapter.notifyDataSetChanged();
                } else
                    Toast.show("没有更多数据了");
            }

            @Override
            public void onFailure(int statusCode, String reason) {
                Toast.show("数据获取失败");
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);

                Toast.show("数据获取失败");
                refreshView.endLoadingMore();
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Shows either MatchLive entries or the single placeholder. The view type comes straight from
     * each item's viewtype field.
     */
    private class MatchLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MatchLive> dataSource = new ArrayList<>();
        private LayoutInflater inflater;

        /**
         * Replaces the field's own starting list with the caller's list, so both names point at
         * the same data.
         */
        public MatchLiveAdapter(List<MatchLive> _dataSource) {
            dataSource = _dataSource;
            inflater = MatchLiveListActivity.this.getLayoutInflater();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only -1 selects the placeholder layout. Every other view type inflates the match
            // entry layout.
            if (viewType == -1) {
                View view = inflater.inflate(R.layout.item_none, parent, false);
                NoneHolder holder = new NoneHolder(view);

                return holder;
            } else {
                View view = inflater.inflate(R.layout.item_matchlive_list, parent, false);
                CompetitionHolder holder = new CompetitionHolder(view);

                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows with viewtype 0 are bound as entries, split three ways by livetype. The -1
            // placeholder row reaches the final else. Holders are reused across rows, so each
            // branch sets text, images, visibility and tags explicitly to avoid keeping values
            // from a previous row.
            MatchLive matchLive = dataSource.get(position);

            if (matchLive.getViewtype() == 0) {
                // Livetype 0 uses the organizer avatar and nickname, the match title, and the
                // match start time.
                if (matchLive.getLivetype() == 0) {
                    CompetitionHolder competitionHolder = (CompetitionHolder) holder;

                    CBSGlide.with(MatchLiveListActivity.this).load(QiniuPath.getQiniuPath(matchLive.getOrganizeravatar())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(MatchLiveListActivity.this)).into(competitionHolder.imageView);
                    competitionHolder.nameView.setText(matchLive.getOrganizernickname());
                    competitionHolder.titleView.setText(matchLive.getTitle());

                    // The level badge shows only when the organizer's superior flag equals
                    // OrganizerSuperiorType.Superior. Otherwise it is set to GONE so a reused
                    // holder does not keep it.
                    if (matchLive.getOrganizerissuperior() == OrganizerSuperiorType.Superior.getValue())
                        competitionHolder.levelView.setVisibility(View.VISIBLE);
                    else
                        competitionHolder.levelView.setVisibility(View.GONE);

                    // Visibility is set again here because the third livetype branch hides this
                    // view on recycled holders. Six OrganizerSubType values map to their own tag
                    // images, and any other value, including unknown ones, falls back to the
                    // association tag.
                    competitionHolder.typeView.setVisibility(View.VISIBLE);
                    if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                    else
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);

                    // Shows only the date part of the start time, using the pattern yyyy-MM-dd.
                    competitionHolder.timeView.setText(F.Date.format(matchLive.getMatchstarttime(), "yyyy-MM-dd"));

                    // Both clickable views get the same item, so itemClick and avatarClick can
                    // read it back from the clicked view's tag.
                    competitionHolder.itemView.setTag(matchLive);
                    competitionHolder.avatarContainerView.setTag(matchLive);
                } else if (matchLive.getLivetype() == 1) {
                    CompetitionHolder competitionHolder = (CompetitionHolder) holder;

                    CBSGlide.with(MatchLiveListActivity.this).load(QiniuPath.getQiniuPath(matchLive.getOrganizeravatar())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(MatchLiveListActivity.this)).into(competitionHolder.imageView);
                    competitionHolder.nameView.setText(matchLive.getOrganizernickname());
                    competitionHolder.titleView.setText(matchLive.getLivedesc());

                    if (matchLive.getOrganizerissuperior() == OrganizerSuperiorType.Superior.getValue())
                        competitionHolder.levelView.setVisibility(View.VISIBLE);
                    else
                        competitionHolder.levelView.setVisibility(View.GONE);

                    competitionHolder.typeView.setVisibility(View.VISIBLE);
                    if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                    else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue())
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                    else
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);

                    competitionHolder.timeView.setText(F.Date.format(matchLive.getLivetime(), "yyyy-MM-dd"));

                    competitionHolder.itemView.setTag(matchLive);
                    competitionHolder.avatarContainerView.setTag(matchLive);
                } else {
                    CompetitionHolder competitionHolder = (CompetitionHolder) holder;

                    CBSGlide.with(MatchLiveListActivity.this).load(QiniuPath.getQiniuPath(matchLive.getLiveimage())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(MatchLiveListActivity.this)).into(competitionHolder.imageView);
                    competitionHolder.nameView.setText(matchLive.getLivetitle());
                    competitionHolder.titleView.setText(matchLive.getLivedesc());

                    // Both badges are hidden since this row has no organizer, and the earlier
                    // branches turn them back on when the holder is reused.
                    competitionHolder.levelView.setVisibility(View.GONE);
                    competitionHolder.typeView.setVisibility(View.GONE);

                    competitionHolder.timeView.setText(F.Date.format(matchLive.getLivetime(), "yyyy-MM-dd"));

                    competitionHolder.itemView.setTag(matchLive);
                    competitionHolder.avatarContainerView.setTag(matchLive);
                }
            } else {
                // The cast holds because an item with viewtype -1 was given a NoneHolder by
                // onCreateViewHolder. Only the text is set, and the icon keeps its layout default.
                NoneHolder noneHolder = (NoneHolder) holder;

                noneHolder.descView.setText("未找到正在直播的赛事");
            }
        }

        /**
         * Returns the item's viewtype unchanged, so 0 and -1 are the values this adapter and
         * onCreateViewHolder work with.
         */
        @Override
        public int getItemViewType(int position) {
            MatchLive matchLive = dataSource.get(position);
            return matchLive.getViewtype();
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * Looks up the entry row's child views once and attaches the activity's shared click
     * listeners. Those listener fields are set when the activity is constructed, so they exist
     * before any holder is created.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder {
        private FrameLayout avatarContainerView;
        private ImageView imageView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView timeView;

        private FrameLayout selectView;

        public CompetitionHolder(View itemView) {
            super(itemView);

            avatarContainerView = (FrameLayout) itemView.findViewById(R.id.item_avatar_container);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            levelView = (ImageView) itemView.findViewById(R.id.item_level);
            typeView = (ImageView) itemView.findViewById(R.id.item_type);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            timeView = (TextView) itemView.findViewById(R.id.item_time);

            selectView = (FrameLayout) itemView.findViewById(R.id.item_select);

            // The row body and the avatar area get different listeners. A tap on the avatar opens
            // a livetype-specific screen instead of the live screen.
            itemView.setOnClickListener(itemClick);
            avatarContainerView.setOnClickListener(avatarClick);
        }
    }

    /**
     * Holder for the placeholder row. Its fields are public because onBindViewHolder sets descView
     * directly.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.icon);
            descView = view.findViewById(R.id.desc);
        }
    }

    /**
     * Reads the MatchLive from the tapped avatar container and routes by livetype. 0 opens the
     * competition detail page with the competition id, 1 opens the organizer or user home page
     * with the user id, and 2 opens the live screen with the item id and title. Any other livetype
     * does nothing.
     */
    private View.OnClickListener avatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set only when an entry is bound, so a missing tag means there is nothing
            // to open.
            if (v.getTag() != null) {
                MatchLive matchLive = (MatchLive) v.getTag();
                if (matchLive.getLivetype() == 0) {
                    Intent intent = new Intent(MatchLiveListActivity.this, CompetitionDetailWebActivity.class);
                    intent.putExtra("id", matchLive.getCompetitionid());

                    startActivity(intent);
                } else if (matchLive.getLivetype() == 1) {
                    Intent intent = new Intent(MatchLiveListActivity.this, OrganizerAndUserHomeActivity.class);
                    intent.putExtra("userid", matchLive.getUserid());

                    MatchLiveListActivity.this.startActivity(intent);
                } else if (matchLive.getLivetype() == 2) {
                    Intent intent = new Intent(MatchLiveListActivity.this, MatchLiveActivity.class);
                    intent.putExtra("subjectId", matchLive.getId());
                    intent.putExtra("title", matchLive.getTitle());

                    startActivity(intent);
                }
            }
        }
    };

    /**
     * A tap on the row body always opens the live screen, no matter the livetype. It passes the
     * item's id as subjectId and its title.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MatchLive matchLive = (MatchLive) v.getTag();

                Intent intent = new Intent(MatchLiveListActivity.this, MatchLiveActivity.class);
                intent.putExtra("subjectId", matchLive.getId());
                intent.putExtra("title", matchLive.getTitle());

                startActivity(intent);
            }
        }
    };
}
