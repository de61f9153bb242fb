/*
 * Lets the user pick one person from their follow relations and returns that person's nickname.
 * loadData fetches the relation list. onSuccess keeps one entry per other user, reading the other
 * side of each relation by comparing leftuserid with the current user's id, inserts letter header
 * rows, and then sorts. watchRelations holds three kinds of row, told apart by viewtype (0 a user,
 * 1 a letter header, -1 the empty placeholder), and UserAdapter maps each kind to its own holder.
 * Tapping a user row sets an OK result with the nickname under "nickname" and closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.type.SexType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MomentsAddUserActivity extends CBSActivity {

    private RecyclerView recyclerView;
    private UserAdapter adapter;
    /**
     * Rows shown by UserAdapter, mixing user entries, letter headers and the placeholder.
     */
    private List<WatchRelation> watchRelations = new ArrayList<>();
    /**
     * Ids of other users already added, used to drop further relations with the same person.
     */
    private List<Integer> ids = new ArrayList<>();
    /**
     * 获取关注列表
     */
    private String url = "%s/weibo/api/v1/users/{uid}/watchrelations";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_add_user);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.moments_add_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // The %s slot is filled with the server host.
        CBSUserUIRequest request = new CBSUserUIRequest(MomentsAddUserActivity.this, String.format(url, Global.getServerHost()));
        // The TypeToken subclass keeps the List<WatchRelation> generic type at runtime for
        // GsonDecoder.
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchRelation>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchRelation>>() {
            @Override
            public void onSuccess(List<WatchRelation> r) {
                // Both lists are reset so that a repeated load rebuilds the rows rather than
                // appending to them.
                watchRelations.clear();
                ids.clear();
                // Holds the letter of the last header inserted; a new header row is added whenever
                // an entry's letter differs from it. For example, spellings anna, alex, bob
                // arriving in that order give header A, anna, alex, header B, bob.
                String firstLetter = "";
                for (WatchRelation temp : r) {
                    // The current user can be on either side of a relation; the other side is the
                    // person to list, so its id and spelling, and later its nickname and avatar,
                    // are read from the opposite fields.
                    if (temp.getLeftuserid() == UserModule.getUser().getId()) {
                        if (!ids.contains(temp.getRightuserid())) {
                            // The section letter is the first character of the trimmed spelling,
                            // upper-cased.
                            String t = temp.getRightusernicknamespell().trim().substring(0, 1).toUpperCase();
                            if (!t.equals(firstLetter)) {
                                firstLetter = t;
                                WatchRelation session = new WatchRelation();
                                session.setFirstLetter(firstLetter);
                                session.setViewtype(1);
                                watchRelations.add(session);
                            }
                            watchRelations.add(temp);
                            ids.add(temp.getRightuserid());
                        }
                    } else {
                        if (!ids.contains(temp.getLeftuserid())) {
                            String t = temp.getLeftusernicknamespell().trim().substring(0, 1).toUpperCase();
                            if (!t.equals(firstLetter)) {
                                firstLetter = t;
                                WatchRelation session = new WatchRelation();
                                session.setFirstLetter(firstLetter);
                                session.setViewtype(1);
                                watchRelations.add(session);
                            }
                            watchRelations.add(temp);
                            ids.add(temp.getLeftuserid());
                        }
                    }

                }
                // An empty result gets a single viewtype -1 row, so the adapter shows the none
                // layout instead of a blank list.
                if (watchRelations.size() == 0) {
                    WatchRelation none = new WatchRelation();
                    none.setViewtype(-1);
                    watchRelations.add(none);
                } else {
                    // Orders rows by the other user's spelling using String.compareTo, which
                    // compares by character code and so is case-sensitive. Any pair in which
                    // either row has an empty left or right spelling compares as equal, and this
                    // includes the header rows built above, which have no spellings set.
                    Comparator comp = new Comparator<WatchRelation>() {
                        @Override
                        public int compare(WatchRelation lhs, WatchRelation rhs) {
                            if (TextUtils.isEmpty(lhs.getLeftusernicknamespell()) || TextUtils.isEmpty(lhs.getRightusernicknamespell()) || TextUtils.isEmpty(rhs.getLeftusernicknamespell()) || TextUtils.isEmpty(rhs.getRightusernicknamespell())) {
                                return 0;
                            }
                            return (lhs.getLeftuserid() == UserModule.getUser().getId() ? lhs.getRightusernicknamespell() : lhs.getLeftusernicknamespell()).compareTo(rhs.getLeftuserid() == UserModule.getUser().getId() ? rhs.getRightusernicknamespell() : rhs.getLeftusernicknamespell());
                        }
                    };
                    // Collections.sort is stable, so rows that compare as equal keep their
                    // insertion order.
                    Collections.sort(watchRelations, comp);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the list keeps whatever rows it already had.
                Toast.show("获取列表失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取列表失败");
            }
        });
        Global.getHttpClient().send(request);

    }

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only user rows carry this listener, and their tag is the WatchRelation stored in
            // onBindViewHolder.
            if (v.getTag() != null) {
                WatchRelation user = (WatchRelation) v.getTag();
                Intent intent = new Intent();
                // The returned nickname belongs to the other side of the relation, chosen by the
                // same id test used when binding.
                if (user.getLeftuserid() == UserModule.getUser().getId()) {
                    intent.putExtra("nickname", user.getRightusernickname());
                } else {
                    intent.putExtra("nickname", user.getLeftusernickname());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the row's viewtype from getItemViewType: -1 is the placeholder, 1 a
            // letter header, and any other value a user row.
            if (viewType == -1) {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            } else if (viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.item_session, parent, false);
                return new SessionHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_moments_add_user_choose, parent, false);
                return new UserHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WatchRelation user = watchRelations.get(position);
            // Binding branches on the same viewtype, so a viewtype 0 row always holds the
            // UserHolder created above; the placeholder row needs no binding.
            if (user.getViewtype() == 0) {
                UserHolder uh = (UserHolder) holder;
                if (user.getLeftuserid() == UserModule.getUser().getId()) {
                    uh.nicknameView.setText(user.getRightusernickname());
                    uh.sexView.setImageResource(user.getRightusersex() != SexType.Female.getValue() ? R.mipmap.cbs_discussion_sex_male_default : R.mipmap.cbs_discussion_sex_female_default);
                    // The avatar path is turned into an image URL by QiniuPath, cropped to a
                    // circle, and replaced by the default avatar if loading fails.
                    CBSGlide.with(MomentsAddUserActivity.this).load(QiniuPath.getQiniuPath(user.getRightuseravatar())).transform(new GlideCircleTransform(MomentsAddUserActivity.this)).error(R.mipmap.cbs_user_default_avatar).into(uh.avatarView);
                } else {
                    uh.nicknameView.setText(user.getLeftusernickname());
                    uh.sexView.setImageResource(user.getRightusersex() != SexType.Female.getValue() ? R.mipmap.cbs_discussion_sex_male_default : R.mipmap.cbs_discussion_sex_female_default);
                    CBSGlide.with(MomentsAddUserActivity.this).load(QiniuPath.getQiniuPath(user.getLeftuseravatar())).transform(new GlideCircleTransform(MomentsAddUserActivity.this)).error(R.mipmap.cbs_user_default_avatar).into(uh.avatarView);
                }
                // Stores the row's relation on the item view for userClick to read.
                uh.itemView.setTag(user);
            } else if (user.getViewtype() == 1) {
                SessionHolder sh = (SessionHolder) holder;
                sh.sessionView.setText(user.getFirstLetter());
            }


        }

        @Override
        public int getItemViewType(int position) {
            // Returning the viewtype means RecyclerView reuses holders only among rows of the same
            // kind.
            return watchRelations.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return watchRelations.size();
        }
    }

    /**
     * Holds one user row; the click listener is attached once here rather than on every bind,
     * because the data reaches it through the view tag.
     */
    private class UserHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public ImageView sexView;
        public TextView nicknameView;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_avatar);
            sexView = (ImageView) itemView.findViewById(R.id.item_sex);
            nicknameView = (TextView) itemView.findViewById(R.id.item_nickname);

            itemView.setOnClickListener(userClick);
        }
    }

    /**
     * Holds a letter header row, whose text is set from getFirstLetter.
     */
    private class SessionHolder extends RecyclerView.ViewHolder {

        private TextView sessionView;

        public SessionHolder(View itemView) {
            super(itemView);
            sessionView = (TextView) itemView.findViewById(R.id.item_session);
        }
    }

    /**
     * Holder for the viewtype -1 placeholder row.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;

        public NoneHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.icon);
            textView = (TextView) itemView.findViewById(R.id.desc);
        }
    }
}
