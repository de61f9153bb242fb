/*
 * Search screen for competitions: while the input is empty it shows a three-column grid of past
 * keywords, and on submit it records the keyword, switches to a loading view and requests matching
 * competitions from the server. Every search entry point (enter key, search button, tapping a
 * history tag) follows the same order: move the keyword to the front of the history list, trim it,
 * save a copy to the runtime cache, show the loading view, call loadData, clear the old results
 * and hide the keyboard. The activity and its adapters share two lists, histories and
 * competitions, which the adapters read directly. loadData's response handler refills
 * competitions, and showHistory reloads histories from the cache.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.CompetitionState;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事搜索界面
 */
public class CompetitionSearchActivity extends CBSActivity
{

    private EditText inputView; // 输入框
    private ImageView deleteView; // 删除按钮
    private TextView submitView; // 搜索按钮

    private LinearLayout historyView; // 历史记录视图
    private RecyclerView historyListView;
    private LoadingFrameLayout loadingView; // 进度视图
    private RecyclerView listView;

    private HistoryAdapter historyAdapter;
    private CompetitionAdapter adapter; // 活动适配器

    /**
     * Holds the keyword list under the SearchHistoryCache.class key; it is written after every
     * search and read back in showHistory.
     */
    private RuntimeCache runtimeCache;
    /**
     * In-memory history, newest first; the HistoryAdapter reads it directly, and showHistory
     * rebuilds it from the cache.
     */
    private List<String> histories = new ArrayList<String>();
    /**
     * Shared by reference with CompetitionAdapter, so clearing or filling it here and then
     * notifying the adapter redraws the result list.
     */
    private List<Competition> competitions = new ArrayList<Competition>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_search);

        inputView = (EditText) findViewById(R.id.competition_search_input);
        deleteView = (ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView) findViewById(R.id.competition_search_submit);

        historyView = (LinearLayout) findViewById(R.id.competition_search_history);
        historyListView = (RecyclerView) findViewById(R.id.competition_search_history_list);
        loadingView = (LoadingFrameLayout) findViewById(R.id.competition_search_loading);
        listView = (RecyclerView) findViewById(R.id.competition_search_result);

        loadingView.setLoadingAnimation(null);

        // Created before any listener or showHistory runs, because they all read or write this
        // cache.
        runtimeCache = new RuntimeCache(this, "search_history");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        inputView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHistory(); // 展示搜索历史记录
            }
        });

        inputView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text switches back to the history view. The submit button is removed from
                // layout with GONE, while the delete button uses INVISIBLE so it keeps its space.
                if (s.toString().equals(""))
                {
                    showHistory(); // 展示搜索历史记录
                    submitView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    submitView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        inputView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Any key event carrying the enter code is consumed by returning true, even when
                // the input is empty, so enter never reaches the field; other keys return false
                // and the EditText handles them normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    String key = inputView.getText().toString();
                    if (!key.equals(""))
                    {
                        // Removing an existing copy first keeps each keyword once; for example,
                        // with history [a, b, c] and key b, the list becomes [b, a, c].
                        if (histories.contains(key))
                        {
                            histories.remove(key); // 一个关键字只记录一次
                        }
                        histories.add(0, key); // 将当前的关键字添加在头部

                        // The list has at most nine entries before the add, so it can reach ten
                        // here. Removing index 9 drops the oldest entry: nine stored keywords plus
                        // a new one give ten, and trimming leaves nine.
                        if (histories.size() >= 10) // 最多保留9条搜索记录
                        {
                            histories.remove(9);
                        }

                        // 将历史记录进行保存
                        runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                        // The cache above received a new ArrayList built from histories after
                        // trimming, so later edits to histories do not change the stored object.
                        historyView.setVisibility(View.GONE); // 隐藏掉历史记录布局
                        loadingView.setVisibility(View.VISIBLE); // 显示搜索进度布局

                        loadingView.startLoading(); // 开始搜索进度条
                        loadData(key);

                        // Empties the list the result adapter reads, so earlier results disappear
                        // while the loading view is shown.
                        competitions.clear();
                        adapter.notifyDataSetChanged();

                        // The keyboard is closed using the decor view's window token, so it hides
                        // no matter which view has focus; the null check covers a missing service.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }

                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // showHistory runs first so the history grid and hidden loading view are in place
                // before the text is cleared.
                showHistory();

                submitView.setVisibility(View.GONE);
                // Setting empty text fires afterTextChanged, which runs showHistory again and
                // makes the delete button invisible.
                inputView.setText("");
            }
        });

        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Follows the same steps as the enter-key path; keep the two in step when changing
                // how history is recorded or how a search starts.
                String key = inputView.getText().toString();
                if (!key.equals(""))
                {
                    if (histories.contains(key))
                    {
                        histories.remove(key); // 一个关键字只记录一次
                    }
                    histories.add(0, key); // 将当前的关键字添加在头部

                    if (histories.size() >= 10) // 最多保留9条搜索记录
                    {
                        histories.remove(9);
                    }

                    // 将历史记录进行保存
                    runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                    historyView.setVisibility(View.GONE); // 隐藏掉历史记录布局
                    loadingView.setVisibility(View.VISIBLE); // 显示搜索进度布局

                    loadingView.startLoading(); // 开始搜索进度条
                    loadData(key);

                    competitions.clear();
                    adapter.notifyDataSetChanged();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }
        });

        // The result adapter wraps the activity's competitions list itself, not a copy.
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CompetitionAdapter(competitions);
        listView.setAdapter(adapter);

        // History keywords are laid out three per row, with grid dividers between cells.
        historyListView.setLayoutManager(new GridLayoutManager(this, 3));
        historyListView.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        // The screen opens in history mode, filled from whatever the cache already holds.
        showHistory(); // 展示搜索历史信息
    }

    // 搜索赛事信息(key表示搜索的关键字)
    private void loadData(String key)
    {
        // The query always sends isjoined=1 and appends the keyword exactly as typed.
        String url = CompetitionUrl.getMyCompetitionsUrl() + "?isjoined=" + "1" + "&key=" + key;

        Request request = new CBSUserUIRequest(this, url);

        // The anonymous TypeToken subclass keeps the generic List<Competition> type, so Gson can
        // decode a JSON array into Competition objects.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>()
        {
        }.getType()));

        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>()
        {
            @Override
            public void onSuccess(List<Competition> responseObj)
            {
                // The handler first stops the progress animation, then replaces the list contents
                // and notifies the adapter once.
                loadingView.stopLoading(); // 停止进度条

                competitions.clear(); // 清除原有数据
                // An empty result is replaced by a single placeholder Competition with viewtype
                // -1; getItemViewType then returns -1, and the adapter shows the "nothing found"
                // row instead of a blank list.
                if (responseObj.size() == 0)
                {
                    Competition competition = new Competition();
                    competition.setViewtype(-1);

                    competitions.add(competition);
                }
                else
                {
                    competitions.addAll(responseObj);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String content)
            {
                // The failure body is parsed as an ErrorResponse JSON object, and its message is
                // shown as a toast.
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(content, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());

                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception exp)
            {
                // The base handler runs first; then a generic failure toast is shown and loading
                // stops.
                super.onException(request, exp);

                Toast.show("搜索失败");

                loadingView.stopLoading();
            }
        });

        Global.getHttpClient().send(request);
    }

    // 展示搜索历史记录
    private void showHistory()
    {
        // Switching to history always stops and hides the loading view, whatever state it was in.
        loadingView.stopLoading();

        loadingView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);

        //  获取历史记录数据, 进行展示
        histories.clear();
        // Returns null when nothing has been saved yet, in which case the history stays empty; the
        // stored value is cast unchecked to a String list.
        List<String> temps = (List<String>)runtimeCache.getValue(SearchHistoryCache.class);
        if (temps != null)
        {
            histories.addAll(temps);
        }

        historyAdapter.notifyDataSetChanged();
    }

    // 历史记录单击按钮响应事件
    private View.OnClickListener historyClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Items without a tag are ignored; HistoryAdapter sets the keyword as the tag when it
            // binds each item.
            if (v.getTag() != null)
            {
                String key = (String) v.getTag(); // 获取关键字
                // Setting non-empty text fires afterTextChanged, which makes the submit and delete
                // buttons visible.
                inputView.setText(key);

                // This path does not trim the list: when the tapped keyword is still in histories,
                // removing and re-adding it leaves the count unchanged.
                if (histories.contains(key))
                {
                    histories.remove(key); // 一个关键字只记录一次
                }
                histories.add(0, key); // 将当前的关键字添加在头部

                // 将历史记录进行保存
                runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                historyView.setVisibility(View.GONE); // 隐藏掉历史记录布局
                loadingView.setVisibility(View.VISIBLE); // 显示搜索进度布局

                loadingView.startLoading(); // 开始搜索进度条
                loadData(key); // 根据标签进行搜索

                competitions.clear();
                adapter.notifyDataSetChanged();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }
    };

    // 赛事列表项单击按钮响应事件
    private View.OnClickListener itemClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only bound competition rows carry a tag; placeholder rows have no listener at all.
            if (v.getTag() != null)
            {
                Competition competition = (Competition) v.getTag();
                // Only an isvalid value of exactly 1 opens the detail page, passing the
                // competition id under the "id" extra.
                if (competition.getIsvalid() == 1)
                {
                    Intent intent = new Intent(CompetitionSearchActivity.this, CompetitionDetailWebActivity.class);
                    intent.putExtra("id", competition.getId()); // 传递赛事id
                    startActivity(intent);
                }
                else
                {
                    // Any other isvalid value shows a one-button notice that the organizer removed
                    // this competition; confirming only dismisses the dialog.
                    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    dialog.setTitle("提示");
                    dialog.setContent("主办方已删除该赛事,无法查看该赛事");

                    dialog.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener()
                    {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog)
                        {
                            dialog.dismiss();
                        }
                    });

                    dialog.show(getSupportFragmentManager(), "confirm");
                }
            }
        }
    };

    /**
     * Holds one history tag cell; every cell shares the historyClick listener.
     */
    private class HistoryHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;

        public HistoryHolder(View itemView)
        {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            // The listener is attached once per holder, and the keyword it reads comes from the
            // tag that each bind sets.
            itemView.setOnClickListener(historyClick);
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder>
    {
        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position)
        {
            String key = histories.get(position);
            holder.nameView.setText(key);
            // The tag is refreshed on every bind, so a recycled cell always reports its current
            // keyword to historyClick.
            holder.itemView.setTag(key);
        }

        @Override
        public int getItemCount()
        {
            return histories.size();
        }
    }

    /**
     * Row for the "no results" placeholder, created when the view type is -1.
     */
    private class NoneHolder extends RecyclerView.ViewHolder
    {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView)
        {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon); // 图标
            descView = (TextView) itemView.findViewById(R.id.desc); // 描述
        }
    }


    /**
     * Row for one competition: the organizer's avatar, nickname, level and type badges, plus the
     * competition's title and status.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;                 // 图标
        private ImageView labelView;             // 标签
        private TextView nameView;                   // 昵称
        private ImageView levelView;                 // 等级
        private ImageView typeView;                  // 类型
        private TextView titleView;                  // 标题
        private TextView statusView;             // 状态

        public CompetitionHolder(View view)
        {
            super(view);

            imageView = (ImageView)view.findViewById(R.id.item_image);
            labelView = (ImageView)view.findViewById(R.id.item_label);
            nameView = (TextView)view.findViewById(R.id.item_name);
            levelView = (ImageView)view.findViewById(R.id.item_level);
            typeView = (ImageView)view.findViewById(R.id.item_type);
            titleView = (TextView)view.findViewById(R.id.item_title);
            statusView = (TextView)view.findViewById(R.id.item_status);

            // Every competition row shares itemClick, which reads the Competition from the row's
            // tag.
            view.setOnClickListener(CompetitionSearchActivity.this.itemClick);
        }
    }


    // 赛事列表数据源适配器
    private class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The initial empty list is replaced in the constructor by the activity's shared list.
         */
        private List<Competition> dataSource = new ArrayList<Competition>();  // 数据源
        /**
         * The inflater is taken when the adapter is built, which happens in onCreate after
         * setContentView.
         */
        private LayoutInflater inflater = getLayoutInflater(); // 布局加载器

        public CompetitionAdapter(List<Competition> dataSource)
        {
            this.dataSource = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // A view type of -1 inflates the placeholder layout, and any other view type inflates
            // the competition row layout.
            if (viewType == -1)
            {
                View view = inflater.inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }
            else
            {
                View view = inflater.inflate(R.layout.item_main_competition_list, parent, false);
                return new CompetitionHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Competition competition = dataSource.get(position);
            // Only viewtype 0 is bound as a full competition row; otherwise the holder is treated
            // as the placeholder, and its icon and text are set.
            if (competition.getViewtype() == 0)
            {
                Organizer organizer = competition.getOrganizer();

                CompetitionHolder competitionHolder = (CompetitionHolder)holder;
                // The organizer's avatar goes through QiniuPath, is cropped to a circle and falls
                // back to the default user avatar if loading fails.
                CBSGlide.with(CompetitionSearchActivity.this).load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar())).error(
                        R.mipmap.cbs_user_default_avatar).transform(
                        new GlideCircleTransform(CompetitionSearchActivity.this)).into(
                        competitionHolder.imageView);
                competitionHolder.nameView.setText(organizer.getNickName());
                competitionHolder.titleView.setText(competition.getTitle());

                // The level badge appears only for superior organizers; otherwise it is GONE so
                // the name row closes up.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue())
                {
                    competitionHolder.levelView.setVisibility(View.VISIBLE);
                }
                else
                {
                    competitionHolder.levelView.setVisibility(View.GONE);
                }

                // Six organizer subtypes each map to their own badge, checked in order: loft
                // spring, autumn, spring-and-autumn, then club spring, autumn, spring-and-autumn.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue())
                {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }
                else
                {
                    if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue())
                    {
                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                    }
                    else
                    {
                        if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue())
                        {
                            competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                        }
                        else
                        {
                            if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue())
                            {
                                competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                            }
                            else
                            {
                                if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue())
                                {
                                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                                }
                                else
                                {
                                    if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue())
                                    {
                                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                                    }
                                    else
                                    {
                                        // Any subtype outside those six, including unknown values,
                                        // gets the association badge.
                                        competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                                    }
                                }
                            }
                        }
                    }
                }

                // The numeric status is converted to its display text by CompetitionState.
                competitionHolder.statusView.setText(CompetitionState.getName(competition.getCompetitionstatus()));

                // The tag is set here so itemClick can reach the bound competition's id and
                // validity.
                competitionHolder.itemView.setTag(competition);
            }
            else
            {
                NoneHolder noneHolder = (NoneHolder)holder;
                noneHolder.iconView.setImageResource(R.mipmap.icon_competition_my_none);
                noneHolder.descView.setText("抱歉，没有找到相关赛事");
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // The view type comes from each item's viewtype field, so the placeholder built in
            // loadData selects the placeholder layout.
            return dataSource.get(position).getViewtype();
        }

        @Override
        public int getItemCount()
        {
            return dataSource.size();
        }
    }
}
