/*
 * Lets the user search competitions by keyword and pick one, then either goes on to matching a
 * contestant name or shows the name already matched. Pressing Enter, tapping submit or tapping a
 * saved term moves that term to the front of a history list, persists it in a RuntimeCache, swaps
 * the history panel for the loading view and calls loadData. loadData fills the shared
 * competitions list that CompetitionAdapter renders, and uses one placeholder row with view type
 * -1 when nothing is found. Tapping a result's select button runs itemClick, which fetches the
 * user's matchers for that competition and branches on whether that list is empty. showHistory
 * rebuilds the in-memory history from the cache each time the history panel is shown.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Matcher;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the search box, a history grid and a result list on one screen, and switches between the
 * history panel and the loading and result area instead of opening other screens.
 */
public class CompetitionSearchForSelectActivity extends BaseBindActivity {
    /**
     * Search endpoint template: the first %s takes the server host and the second the keyword as
     * typed, and competitionstatus=2 is sent on every search.
     */
    private String url = "%s/compeittion/api/v1/competitions?competitionstatus=2&key=%s";
    /**
     * Matcher lookup template: %s takes the host and %d the competition id, and String.format
     * leaves the {uid} segment as written because it is not a format specifier.
     */
    private String url_check = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";

    /**
     * Persists the search history in the "search_match_history" store, where the list is written
     * and read under SearchHistoryCache.class.
     */
    private RuntimeCache runtimeCache;
    private LoadingFrameLayout loadingView;
    private EditText inputView;
    private ImageView deleteView;
    private TextView submitView;
    private RecyclerView listView;
    private RecyclerView historyListView;
    private LinearLayout historyView;

    private CompetitionAdapter adapter;
    private HistoryAdapter historyAdapter;

    /**
     * In-memory history, newest first; HistoryAdapter reads it directly, and showHistory replaces
     * its contents from the cache.
     */
    private List<String> histories = new ArrayList<>();
    /**
     * Result rows; the same list instance is handed to CompetitionAdapter, so results reach the
     * screen by changing this list and then calling notifyDataSetChanged.
     */
    private List<Competition> competitions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_search);

        inputView = findViewById(R.id.competition_search_input);
        deleteView = findViewById(R.id.competition_search_delete);
        submitView = findViewById(R.id.competition_search_submit);
        historyView = findViewById(R.id.competition_search_history);
        historyListView = findViewById(R.id.competition_search_history_list);
        loadingView = findViewById(R.id.competition_search_loading);
        listView = findViewById(R.id.competition_search_result);

        loadingView.setLoadingAnimation(null);

        runtimeCache = new RuntimeCache(this, "search_match_history");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field brings the history panel back, even while results are showing.
                showHistory();
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, by typing or through the delete button, returns to the
                // history panel and hides submit and delete; any non-empty text shows both.
                if (s.toString().equals("")) {
                    showHistory();
                    submitView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.INVISIBLE);
                } else {
                    submitView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true marks Enter as handled even when the field is empty, in which
                // case no search runs.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 回车键
                    String text = inputView.getText().toString();
                    if (!text.equals("")) {
                        // Removing any existing copy before inserting at index 0 keeps each term
                        // once and moves a repeated search to the front.
                        if (histories.contains(text)) histories.remove(text);
                        histories.add(0, text);
                        // Trims after inserting: 9 saved terms plus a new one make 10, index 9 is
                        // dropped and 9 remain, so this path keeps at most 9.
                        if (histories.size() >= 10) histories.remove(9);
                        // A copy is cached, so later edits to histories do not change the stored
                        // list object.
                        runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                        // Switches from history to loading and starts the request, then empties
                        // the result list so earlier results are not shown beside the spinner.
                        historyView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startLoading();
                        loadData(text);
                        competitions.clear();
                        adapter.notifyDataSetChanged();

                        // Hides the soft keyboard through the decor view's window token so the
                        // results area is not covered.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text in the next steps also fires afterTextChanged with an empty
                // string, which calls showHistory again and hides the delete view.
                showHistory();
                submitView.setVisibility(View.GONE);
                inputView.setText("");
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!text.equals("")) {
                    if (histories.contains(text)) histories.remove(text);
                    histories.add(0, text);
                    // Same flow as Enter but trimmed at a different size: 6 saved terms plus a new
                    // one make 7, index 6 is dropped, so this path keeps at most 6.
                    if (histories.size() >= 7) histories.remove(6);
                    runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                    historyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startLoading();
                    loadData(text);
                    competitions.clear();
                    adapter.notifyDataSetChanged();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CompetitionAdapter(competitions);
        listView.setAdapter(adapter);

        // History terms are laid out three per row, with grid dividers.
        historyListView.setLayoutManager(new GridLayoutManager(this, 3));
        historyListView.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        // The screen opens on the history panel, filled from the cache.
        showHistory();
    }

    /**
     * Logs an analytics event, builds the search URL from the current host and the keyword,
     * decodes the body as a JSON list of Competition and sends it through the shared HTTP client;
     * competitions is replaced only in onSuccess.
     */
    private void loadData(final String keyword) {
        MobclickAgent.onEvent(this, "MyCompMatcher1Search_Search");
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), keyword));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {
            @Override
            public void onSuccess(List<Competition> response) {
                loadingView.stopLoading();
                competitions.clear();

                // An empty response becomes one synthetic Competition with view type -1;
                // getItemViewType passes that to onCreateViewHolder, which inflates the "none
                // found" layout instead of leaving the list blank.
                if (response.size() == 0) {
                    Competition competition = new Competition();
                    competition.setViewtype(-1);
                    competitions.add(competition);
                } else {
                    competitions.addAll(response);
                }

                adapter.notifyDataSetChanged();
            }

            // On failure only the spinner stops; the result list stays as it was, and no message
            // is shown.
            @Override
            public void onFailure(int errorCode, String msg) {
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception ex) {
                // On an exception the base handling runs first, then a toast says the search
                // failed ("搜索失败") and the spinner stops.
                super.onException(request, ex);
                Toast.show("搜索失败");
                loadingView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Stops and hides the loading view, shows the history panel, then reloads histories from the
     * cache so the grid shows what was last persisted; a null cache value leaves the list empty.
     */
    private void showHistory() {
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        histories.clear();
        List<String> cacheValue = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if (cacheValue != null)
            histories.addAll(cacheValue);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Renders two kinds of row from each Competition's view type: -1 gives the empty-result
     * message, and any other value inflates a selectable competition row.
     */
    private class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = getLayoutInflater();
        private List<Competition> dataSource = new ArrayList<>();

        public CompetitionAdapter(List<Competition> dataSource) {
            // Replaces the default empty list with the caller's list, so the adapter shares the
            // activity's competitions.
            this.dataSource = dataSource;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == -1) {
                View view = inflater.inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_main_competition_list_select, parent, false);
                return new CompetitionHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return dataSource.get(position).getViewtype();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Competition competition = dataSource.get(position);

            // Only view type 0 is bound as a competition; every other value is bound as the
            // placeholder.
            if (competition.getViewtype() == 0) {
                Organizer organizer = competition.getOrganizer();
                CompetitionHolder competitionHolder = (CompetitionHolder) holder;

                // Loads the organizer avatar through QiniuPath, cropped to a circle, and falls
                // back to the default user avatar on error.
                CBSGlide.with(CompetitionSearchForSelectActivity.this)
                        .load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(CompetitionSearchForSelectActivity.this))
                        .into(competitionHolder.imageView);
                competitionHolder.nameView.setText(organizer.getNickName());
                competitionHolder.titleView.setText(competition.getTitle());

                // The level badge is shown only for superior organizers.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    competitionHolder.levelView.setVisibility(View.VISIBLE);
                } else {
                    competitionHolder.levelView.setVisibility(View.GONE);
                }
                // Picks the tag image from the organizer subtype; a subtype outside the six loft
                // and club values gets the association tag.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                competitionHolder.timeView.setText(F.Date.format(competition.getTimestamp(), "yyyy-MM-dd HH:mm"));
                competitionHolder.locationView.setText(competition.getProvince());
                // The Competition is stored as the select button's tag, and itemClick reads it
                // back, so each rebind points the button at the current row's data.
                competitionHolder.selectView.setTag(competition);
            } else {
                NoneHolder noneHolder = (NoneHolder) holder;
                // The message says the organizer was not found or has no competition in progress.
                noneHolder.descView.setText("未找到该主办方，\n或该主办方当前没有正在进行的赛事");
            }
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * Attaches itemClick once, when the holder is created; the competition it acts on comes from
     * the tag set at bind time.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView labelView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView timeView;
        private TextView locationView;
        private TextView selectView;

        public CompetitionHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            labelView = itemView.findViewById(R.id.item_label);
            nameView = itemView.findViewById(R.id.item_name);
            levelView = itemView.findViewById(R.id.item_level);
            typeView = itemView.findViewById(R.id.item_type);
            titleView = itemView.findViewById(R.id.item_title);
            timeView = itemView.findViewById(R.id.item_time);
            locationView = itemView.findViewById(R.id.item_location);
            selectView = itemView.findViewById(R.id.item_select);
            // One shared listener serves every row, because the row's data travels in the view tag
            // rather than being captured here.
            selectView.setOnClickListener(itemClick);
        }
    }

    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Binds straight from the activity's histories list, and each cell's root view carries its
     * term as a tag for historyClick.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
        @NonNull
        @Override
        public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
            String history = histories.get(position);
            holder.nameView.setText(history);
            holder.itemView.setTag(history);
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public HistoryHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            // Clicks on the whole history cell go to historyClick, which reads the term from the
            // tag set in onBindViewHolder.
            itemView.setOnClickListener(historyClick);
        }
    }

    /**
     * Runs a search for the tapped term: puts it in the field, moves it to the front of the
     * history and persists it; unlike Enter and submit, this path does not trim the list.
     */
    private View.OnClickListener historyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String text = (String) v.getTag();
                // Setting the text fires afterTextChanged with a non-empty value, which shows the
                // submit and delete buttons.
                inputView.setText(text);
                if (histories.contains(text)) histories.remove(text);
                histories.add(0, text);
                runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                historyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
                loadData(text);
                competitions.clear();
                adapter.notifyDataSetChanged();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * Checks whether the user already has a matcher in the chosen competition, with the spinner
     * running while the request is in flight.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Competition competition = (Competition) v.getTag();

                loadingView.startLoading();
                // Fills the matcher URL with the host and the competition id.
                String url = String.format(url_check, Global.getServerHost(), competition.getId());
                Request request = new CBSUserUIRequest(CompetitionSearchForSelectActivity.this, url);
                Type type = new TypeToken<List<Matcher>>() {
                }.getType();
                GsonDecoder decoder = new GsonDecoder(type);
                request.setDecoder(decoder);
                request.setResponseHandler(new SimpleResponseHandler<List<Matcher>>() {
                    @Override
                    public void onSuccess(List<Matcher> response) {
                        loadingView.stopLoading();
                        // With no matchers yet, logs an event and opens
                        // CompetitionMatchMyNameActivity, passing the competition id as
                        // "subjectId".
                        if (response.size() == 0) {
                            MobclickAgent.onEvent(CompetitionSearchForSelectActivity.this, "SearchMatcher2");
                            // 尚未匹配参赛名，跳转到匹配页面
                            Intent intent = new Intent(CompetitionSearchForSelectActivity.this, CompetitionMatchMyNameActivity.class);
                            intent.putExtra("subjectId", competition.getId());
                            startActivity(intent);
                        } else {
                            // Otherwise shows a one-button dialog naming the first matcher
                            // returned and saying only one contestant can be matched per
                            // competition; its button just dismisses it.
                            final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                            confirmDialogFragment.setTitle("提示")
                                    .setContent(String.format("您已经在该赛事中将%s匹配为参赛名，每场赛事只能匹配一个参赛人信息", response.get(0).getMatchername()))
                                    .setsubmitMsg("我知道了")
                                    .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(CBSDialogFragment dialog) {
                                            confirmDialogFragment.dismiss();
                                        }
                                    });
                            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // On failure or exception only the spinner stops; nothing is opened or
                        // shown.
                        loadingView.stopLoading();
                    }

                    @Override
                    public void onException(Request request, Exception ex) {
                        super.onException(request, ex);
                        loadingView.stopLoading();
                    }
                });
                Global.getHttpClient().send(request);
            }

        }
    };
}
