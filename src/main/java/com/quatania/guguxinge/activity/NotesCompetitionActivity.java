/*
 * Shows a two-level expandable list and a header image, each loaded from the server by its own
 * request. onCreate reads the intent extras to choose the query mode, attaches the adapter, and
 * then calls loadData(true) and loadImage(). onRestart calls loadData(false), so the list is
 * refreshed whenever the screen comes back into view. The field noteOrganizers is shared state:
 * loadData's success callback replaces it, and the adapter reads it on every call. Tapping a child
 * row opens NoteDetailActivity with that row's entry encoded as JSON.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.NoteOrganizer;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

public class NotesCompetitionActivity extends CBSActivity {

    private ImageView headerImageView;
    private ExpandableListView noteView;
    private View bottomSplitter;
    private MyAdapter myAdapter;
    /**
     * The template's four placeholders are filled in this order: server host, type, competitionid
     * and matchername.
     */
    private String url="%s/note/api/v1/notes?type=%d&competitionid=%d&matchername=%s";
    private String url_image="%s/note/api/v1/noteimage";
    /**
     * The list starts out empty rather than null, so the adapter can call size() before the first
     * response arrives and show its placeholder group.
     */
    private List<NoteOrganizer> noteOrganizers;
    {
        noteOrganizers = new ArrayList<NoteOrganizer>();
    }
    private int competitionid = 0;
    private String matchername = "";
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra yields 0, which takes the else branch below.
        competitionid = getIntent().getIntExtra("competitionid",0);
        matchername = getIntent().getStringExtra("matchername");
        // A nonzero competitionid selects type 0 and passes the matcher name through. Otherwise
        // type 1 is used, and both filters are reset to 0 and an empty string so the URL is still
        // fully formatted.
        if(competitionid != 0){
            type = 0;
        }else{
            type = 1;
            competitionid = 0;
            matchername = "";
        }
        noteView = (ExpandableListView) findViewById(R.id.notes_exlv);
        headerImageView = (ImageView) findViewById(R.id.notes_image);
        bottomSplitter = findViewById(R.id.notes_bottom_splitter);
        bottomSplitter.setVisibility(View.VISIBLE);
        myAdapter = new MyAdapter();
        noteView.setAdapter(myAdapter);
        // Passing true expands the first group once the first response has arrived.
        loadData(true);
        loadImage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Passing false keeps the user's current expansion state while the data is refreshed, for
        // example after returning from NoteDetailActivity.
        loadData(false);
    }

    private void loadImage(){
        Request request = new CBSUserRequest(String.format(url_image,Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<ImageEntry>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ImageEntry>() {
            @Override
            public void onSuccess(ImageEntry imageEntry) {
                // The same bundled header drawable serves as both placeholder and error image, so
                // the header is never blank while loading or after a failed load.
                CBSGlide.with(NotesCompetitionActivity.this)
                        .load(QiniuPath.getQiniuPath(imageEntry.getImage()))
                        .placeholder(R.mipmap.bg_note_header)
                        .error(R.mipmap.bg_note_header)
                        .into(headerImageView);
            }

            @Override
            public void onFailure(int i, String s) {
                try {
                    // The error body is expected to be an ErrorResponse JSON object. If it is
                    // malformed, only a stack trace is printed and no toast is shown, unlike in
                    // loadData.
                    Toast.show(new Gson().fromJson(s, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData(final boolean isExpand){
        // For example, with no competitionid extra the query carries type=1, competitionid=0 and
        // an empty matchername.
        Request request = new CBSUserRequest(String.format(url,Global.getServerHost(),type,competitionid,matchername));
        request.setDecoder(new GsonDecoder(new TypeToken<List<NoteOrganizer>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<NoteOrganizer>>() {
            @Override
            public void onSuccess(List<NoteOrganizer> noteOrganizerList) {
                // The field reference is swapped rather than mutated. This works because every
                // adapter method reads noteOrganizers directly, so notifyDataSetChanged picks up
                // the new list.
                noteOrganizers = noteOrganizerList;
                myAdapter.notifyDataSetChanged();
                // Group 0 is expanded only when a real group exists and the caller asked for it.
                // Otherwise it could target the placeholder group, which has no children.
                if(noteOrganizers.size()>0 && isExpand){
                    noteView.expandGroup(0);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                try {
                    Toast.show(new Gson().fromJson(s,ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * The adapter maps each NoteOrganizer to a group and each of its competition applications to a
     * child. An empty list is shown as one placeholder group with no children.
     */
    private class MyAdapter extends BaseExpandableListAdapter{
        /**
         * These are the two values getGroupType returns, used to choose between a real group row
         * and the placeholder row.
         */
        private int TYPE_ITEM = 0;
        private int TYPE_NONE = 1;
        @Override
        public int getGroupCount() {
            // For example, 0 organizers gives 1 group (the placeholder), while 3 organizers gives
            // 3 groups.
            return noteOrganizers.size()==0 ? 1 : noteOrganizers.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // This guard is needed because the placeholder group has no backing entry, so get(i)
            // would throw.
            if(noteOrganizers.size() == 0) return 0;
            return noteOrganizers.get(i).getCompetitionapplications().size();
        }

        @Override
        public NoteOrganizer getGroup(int i) {
            // This is only valid while the list is non-empty; getGroupView calls it only on the
            // TYPE_ITEM path.
            return noteOrganizers.get(i);
        }

        @Override
        public CompetitionApplication getChild(final int groupPosition, final int childPosition) {
            return  noteOrganizers.get(groupPosition).getCompetitionapplications().get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            // Ids are plain positions, so they match rows only while the list is not replaced.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The placeholder view is inflated fresh on each call and never given a tag.
            if(getGroupType(groupPosition) == TYPE_NONE){
                convertView = View.inflate(NotesCompetitionActivity.this,R.layout.item_none4,null);
                ((TextView)convertView.findViewById(R.id.desc)).setText("暂时没有可以记录的赛鸽");
            }else {
                ParentHolder parentHolder;
                // BaseExpandableListAdapter reports one group type by default, so a recycled
                // convertView may be the untagged placeholder. The null-tag check forces a fresh
                // inflate instead of casting a missing holder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(NotesCompetitionActivity.this, R.layout.item_note_group_competition, null);
                    parentHolder = new ParentHolder();
                    parentHolder.organizernameView = (TextView) convertView.findViewById(R.id.item_note_organizername);
                    parentHolder.arrowView = (ImageView) convertView.findViewById(R.id.item_note_arrow);
                    parentHolder.splitterView = convertView.findViewById(R.id.item_note_splitter);
                    parentHolder.grouprootView = (LinearLayout) convertView.findViewById(R.id.item_note_grouproot);
                    convertView.setTag(parentHolder);
                } else {
                    parentHolder = (ParentHolder) convertView.getTag();
                }
                parentHolder.organizernameView.setText(getGroup(groupPosition).getTitle());
                // The expansion state drives three things together: the arrow direction, the
                // splitter under the title and the group background.
                if (isExpanded) {
                    parentHolder.arrowView.setImageResource(R.mipmap.cbs_pullup_arrow);
                    parentHolder.splitterView.setVisibility(View.VISIBLE);
                    parentHolder.grouprootView.setBackgroundResource(R.drawable.background_notes_group);
                } else {
                    parentHolder.arrowView.setImageResource(R.mipmap.cbs_pulldown_arrow);
                    parentHolder.splitterView.setVisibility(View.GONE);
                    parentHolder.grouprootView.setBackgroundResource(R.drawable.background_notes_group2);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildrenHolder childrenHolder;
            // As with groups, a recycled view without a holder tag is inflated anew.
            if(convertView==null || convertView.getTag()==null){
                convertView = View.inflate(NotesCompetitionActivity.this,R.layout.item_note_children_competition,null);
                childrenHolder = new ChildrenHolder();
                childrenHolder.childrootView = (LinearLayout) convertView.findViewById(R.id.item_note_childroot);
                childrenHolder.matchernameView = (TextView) convertView.findViewById(R.id.item_note_matchername);
                childrenHolder.footringView = (TextView) convertView.findViewById(R.id.item_note_footring);
                childrenHolder.editView = (TextView) convertView.findViewById(R.id.item_note_edit);
                convertView.setTag(childrenHolder);
            }else{
                childrenHolder = (ChildrenHolder) convertView.getTag();
            }
            final CompetitionApplication competitionApplication = getChild(groupPosition, childPosition);
            childrenHolder.matchernameView.setText(competitionApplication.getMatchername());
            childrenHolder.footringView.setText(competitionApplication.getFootring());
            // A noteid of -1 marks an application without a note, so the label reads "Edit" (编辑);
            // any other id shows "Modify" (修改).
            if(competitionApplication.getNoteid() == -1){
                childrenHolder.editView.setText("编辑");
            }else{
                childrenHolder.editView.setText("修改");
            }
            // Rows alternate white and gray by position parity, and the last child uses the
            // drawable of the same parity. For example, with 3 children: 0 is white, 1 is gray,
            // and 2 gets the white last-child drawable.
            if(childPosition == getGroup(groupPosition).getCompetitionapplications().size()-1){
                if(childPosition %2 == 0) {
                    childrenHolder.childrootView.setBackgroundResource(R.drawable.background_notes_lastchildren_white);
                }else{
                    childrenHolder.childrootView.setBackgroundResource(R.drawable.background_notes_lastchildren_gray);
                }
            }else{
                childrenHolder.childrootView.setBackgroundColor(getResources().getColor(childPosition%2 == 0?R.color.white:R.color.gray_F5F5F5));
            }
            // The listener is reset on every bind because rows are recycled; it captures this
            // bind's application and group position.
            childrenHolder.childrootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NotesCompetitionActivity.this,NoteDetailActivity.class);
                    // The child is passed as a JSON string, together with its group's title, for
                    // the detail screen to decode.
                    intent.putExtra("application",F.getGson().toJson(competitionApplication));
                    intent.putExtra("competitionname",getGroup(groupPosition).getTitle());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            // This delegates to the base class, which returns 1, so placeholder and real group
            // views share one recycle pool.
            return super.getGroupTypeCount();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The type depends only on whether the list is empty, not on the position. Every group
            // is either a placeholder or a real row.
            return noteOrganizers.size()==0 ? TYPE_NONE : TYPE_ITEM;
        }
    }

    /**
     * The holder caches a group row's subviews in the view tag, so a recycled row is rebound
     * without calling findViewById again.
     */
    private class ParentHolder{
        private TextView organizernameView;
        private ImageView arrowView;
        private View splitterView;
        private LinearLayout grouprootView;
    }

    /**
     * The holder caches a child row's subviews the same way for reuse.
     */
    private class ChildrenHolder{
        private LinearLayout childrootView;
        private TextView matchernameView;
        private TextView footringView;
        private TextView editView;
    }

    /**
     * ImageEntry is the Gson decode target for the header image response; only getImage is read,
     * in loadImage.
     */
    private class ImageEntry{
        private int id;
        private String image;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
