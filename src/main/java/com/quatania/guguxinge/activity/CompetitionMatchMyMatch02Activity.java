/*
 * Lets the user search competitions by entrant name and pick one to continue to the entrant
 * screen. A search starts from the submit button, the Enter key, or at launch when the intent
 * carries a "subjectId" string. Each search goes through loadData, which clears the shared
 * competitions list, sends one request and refills the list when the response arrives. MyAdapter
 * draws that list under a header that shows the result count, plus an empty view. Tapping a row or
 * its select button opens CompetitionMatchMyMatch03Activity with the competition id and the key
 * last searched.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.CompetitionState;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchMyMatch02Activity extends CBSActivity {

    private ImageView deleteView;
    private TextView submitView;
    private EditText inputView;

    private LoadingFrameLayout loadingView;
    private RecyclerView listview;
    private TextView noneTextView;

    private View headview;
    private TextView matchnumView;

    /**
     * The first %s is the server host and the second is the search key, inserted by String.format
     * exactly as typed. The query also fixes competitionstatus=2 and isvalid=1, so those filters
     * are part of every search.
     */
    private String url_competition = "%s/compeittion/api/v1/competitions?matchername=%s&competitionstatus=2&isvalid=1";
    private String url_check = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";

    private MyAdapter adapter;

    /**
     * Set at the start of each loadData call, before its response arrives, so it always holds the
     * most recent key the user searched. itemClick forwards it to the next screen.
     */
    private String currentKey;
    /**
     * The list MyAdapter reads from. It is cleared and refilled in place rather than replaced, so
     * the adapter's reference to it stays valid.
     */
    private List<Competition> competitions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_my_match02);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.matchmycompetition_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header row the adapter places above the results. Its matchnumView carries the
        // result-count text set in loadData.
        headview = getLayoutInflater().inflate(R.layout.item_matchmycompetition_header, listview, false);
        matchnumView = (TextView) headview.findViewById(R.id.item_matchnum);

        inputView = (EditText) findViewById(R.id.matchmycompetition_input);
        deleteView = (ImageView) findViewById(R.id.matchmycompetition_delete);
        submitView = (TextView) findViewById(R.id.matchmycompetition_submit);

        loadingView = (LoadingFrameLayout) findViewById(R.id.matchmycompetition_loading);
        listview = (RecyclerView) findViewById(R.id.matchmycompetition_rv);


        loadingView.setLoadingAnimation(null);

        // Shows the clear button only while the field has text. INVISIBLE keeps the button's space
        // in the layout, so the field does not shift as it appears and disappears.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    deleteView.setVisibility(View.INVISIBLE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which hides the clear button
                // again.
                inputView.setText("");
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Empty input shows a toast and sends no request. Otherwise the keyboard is hidden and
            // the loading state is shown before the request goes out.
            if (!TextUtils.isEmpty(inputView.getText().toString()))
            {
                hideSoftInput();
                loadingView.startLoading();
                loadData(inputView.getText().toString());

            }
            else {
                Toast.show("参赛名不能为空哦");
            }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Enter runs the same validation and search as the submit button. Returning true
                // consumes the key, so the EditText does not also handle it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!TextUtils.isEmpty(inputView.getText().toString()))
                    {
                        hideSoftInput();
                        loadingView.startLoading();
                        loadData(inputView.getText().toString());

                    }
                    else {
                        Toast.show("参赛名不能为空哦");
                    }
                    return true;
                }
                return false;
            }
        });

        // The adapter gets the header and the "none" view here. noneTextView is blanked at the
        // start of every search, so the empty view shows no message while a request is in flight.
        listview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        adapter.setHeaderView(headview);
        View view = getLayoutInflater().inflate(R.layout.item_none, listview, false);
        noneTextView = (TextView) view.findViewById(R.id.desc);
        adapter.setEmptyView(view);
        listview.setAdapter(adapter);

        // A "subjectId" string in the intent is used as a search key. It is copied into the field
        // with the cursor at the end and searched at once, as if the user had submitted it.
        String subjectId = getIntent().getStringExtra("subjectId");
        if (!TextUtils.isEmpty(subjectId))
        {
            inputView.setText(subjectId);
            inputView.setSelection(subjectId.length());
            loadData(subjectId);
            loadingView.startLoading();
        }


    }


    /**
     * Resets the count, the list and the empty-view text, then notifies the adapter before
     * sending, so results from an earlier search are never shown beside the new key. On success
     * the list is replaced with the response and the header is filled. For example, three
     * competitions give the count text with %d = 3. Failure and exception both toast, stop loading
     * and show the no-match message.
     */
    private void loadData(String key) {
        currentKey = key;
        noneTextView.setText("");
        competitions.clear();
        matchnumView.setText("");
        adapter.notifyDataSetChanged();
        Request request = new CBSUserRequest(String.format(url_competition, Global.getServerHost(),key));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {
            @Override
            public void onSuccess(List<Competition> object) {
                loadingView.stopLoading();
                // Cleared again so the list holds only this response's items, whatever was added
                // since the request was sent.
                competitions.clear();
                competitions.addAll(object);
                matchnumView.setText(String.format("搜索到%d场比赛", competitions.size()));
                adapter.notifyDataSetChanged();
                // Set only after the results are in place, so the no-match text is ready for when
                // the list is empty.
                noneTextView.setText("未找到匹配的赛事，请重新搜索");
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.show("数据获取失败");
                loadingView.stopLoading();
                noneTextView.setText("未找到匹配的赛事，请重新搜索");
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, then the same toast and reset as onFailure.
                super.onException(request, e);
                Toast.show("数据获取失败");
                loadingView.stopLoading();
                noneTextView.setText("未找到匹配的赛事，请重新搜索");
            }
        });
        Global.getHttpClient().send(request);


    }

    /**
     * Shared by every row and its select button. The tag holds the Competition bound to that row,
     * and a view with no tag is ignored. The competition id goes out as "subjectId" and the
     * current key as "key".
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Competition competition = (Competition) v.getTag();

                Intent intent = new Intent(CompetitionMatchMyMatch02Activity.this, CompetitionMatchMyMatch03Activity.class);
                intent.putExtra("subjectId", competition.getId());
                intent.putExtra("key", currentKey);
                startActivity(intent);

            }
        }

    };

    /**
     * position is used directly as an index into competitions, and getContentCount reports that
     * list's size.
     */
    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_matchmycompetition, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            Competition compeittion = competitions.get(position);
            Organizer organizer = compeittion.getOrganizer();
            ContentHolder h = (ContentHolder) holder;

            // The organizer avatar is loaded from its QiniuPath URL and cropped to a circle. The
            // default user avatar is shown if loading fails.
            CBSGlide.with(CompetitionMatchMyMatch02Activity.this)
                    .load(QiniuPath.getQiniuPath(compeittion.getOrganizer().getAvatar()))
                    .error(R.mipmap.cbs_user_default_avatar)
                    .transform(new GlideCircleTransform(CompetitionMatchMyMatch02Activity.this)).into(h.imageView);
            h.nameView.setText(organizer.getNickName());
            h.titleView.setText(compeittion.getTitle());
            // The level badge is shown only when Issuperior equals the Superior value; otherwise
            // it is GONE, so it takes no space.
            if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()){
                h.levelView.setVisibility(View.VISIBLE);
            }else {
                h.levelView.setVisibility(View.GONE);
            }
            // Six loft and club subtypes map to their own tags. Any other subtype value, including
            // one not listed here, falls to the association tag.
            if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                h.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                h.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                h.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                h.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                h.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                h.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
            } else{
                h.typeView.setImageResource(R.mipmap.tag_organizer_association);
            }
            // The numeric status is turned into display text by CompetitionState.getName.
            h.statusView.setText(CompetitionState.getName(compeittion.getCompetitionstatus()));
            // Both the select button and the whole row are tagged with the same Competition, so a
            // click on either resolves to it. Rebinding a recycled holder overwrites both tags.
            h.selectView.setTag(compeittion);
            h.itemView.setTag(compeittion);
        }

        @Override
        public int getContentCount() {
            return competitions.size();
        }
    }

    /**
     * Caches the row's views once per holder. The click listener is attached at creation, and only
     * the tags change on each bind.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView statusView;
        private TextView selectView;

        public ContentHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            levelView = (ImageView) itemView.findViewById(R.id.item_level);
            typeView = (ImageView) itemView.findViewById(R.id.item_type);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            statusView = (TextView) itemView.findViewById(R.id.item_status);
            selectView = (TextView) itemView.findViewById(R.id.item_select);

            selectView.setOnClickListener(itemClick);
            itemView.setOnClickListener(itemClick);
        }
    }

}
