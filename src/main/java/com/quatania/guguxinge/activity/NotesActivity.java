/*
 * Shows a screen of notes grouped by year, where each year holds organizers and each organizer
 * lists competition applications that open a note detail screen. onCreate reads the intent filter,
 * binds MyAdapter to the ExpandableListView and starts two independent requests, one for the year
 * list and one for the header image. The shared yearEntries list is the adapter's only data
 * source; each successful list request replaces it and calls notifyDataSetChanged. Expansion of an
 * organizer is stored as a flag on each NoteOrganizer instead of in the list view, so loadData
 * carries those flags across reloads triggered by onRestart.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesActivity extends CBSActivity {
    /**
     * The placeholders are filled in order with the server host, type, competitionid and
     * matchername by loadData.
     */
    private String url = "%s/note/api/v1/competitions/notes/byyear?type=%d&competitionid=%d&matchername=%s";
    private String url_image = "%s/note/api/v1/noteimage";
    /**
     * The defaults mean no filter: type 1 with id 0 and an empty matcher name.
     */
    private int competitionid = 0;
    private String matchername = "";
    private int type = 1;

    private ExpandableListView noteView;
    private ImageView headerImageView;


    /**
     * Starts empty so the adapter can render its placeholder row before the first response
     * arrives.
     */
    private List<YearEntry> yearEntries = new ArrayList<>();
    private MyAdapter myAdapter;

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
        // A nonzero competitionid switches to filtered mode (type 0) and keeps the passed matcher
        // name. Otherwise the filter values are reset to the unfiltered defaults, so a stray
        // matchername extra is ignored.
        competitionid = getIntent().getIntExtra("competitionid", 0);
        matchername = getIntent().getStringExtra("matchername");
        if (competitionid != 0) {
            type = 0;
        } else {
            type = 1;
            competitionid = 0;
            matchername = "";
        }
        noteView = (ExpandableListView) findViewById(R.id.notes_exlv);
        headerImageView = (ImageView) findViewById(R.id.notes_image);

        myAdapter = new MyAdapter();
        noteView.setAdapter(myAdapter);
        // Passing true makes the first response auto-expand the first year and its first
        // organizer.
        loadData(true);
        loadImage();
    }

    /**
     * Reloads when the user comes back, for example from NoteDetailActivity, so edited notes show
     * up. Passing false keeps the organizers the user had expanded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadData(false);
    }

    /**
     * Fetches the header picture. Success loads the returned image path, converted by QiniuPath,
     * into headerImageView with bg_note_header as both placeholder and error image. A non-2xx
     * reply toasts the server's error message if the body parses as ErrorResponse, and only logs
     * otherwise.
     */
    private void loadImage() {
        Request request = new CBSUserRequest(String.format(url_image, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<ImageEntry>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ImageEntry>() {
            @Override
            public void onSuccess(ImageEntry imageEntry) {
                CBSGlide.with(NotesActivity.this).load(QiniuPath.getQiniuPath(imageEntry.getImage())).placeholder
                        (R.mipmap.bg_note_header).error(R.mipmap.bg_note_header).into(headerImageView);
            }

            @Override
            public void onFailure(int httpStatusCode, String content) {
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(content, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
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

    /**
     * The decoded list replaces yearEntries only in the success callback. HTTP failures toast the
     * server message, or a generic failure text when the body isn't valid JSON. Transport
     * exceptions always toast the generic text.
     */
    private void loadData(final boolean isFirst) {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), type, competitionid,
                matchername));
        request.setDecoder(new GsonDecoder(new TypeToken<List<YearEntry>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<YearEntry>>() {
            @Override
            public void onSuccess(List<YearEntry> types) {
                // On the first load an empty result leaves yearEntries untouched, so the
                // placeholder row remains. On a reload an empty result replaces the list and also
                // brings the placeholder back.
                if (isFirst) {
                    if (types.size() > 0) {
                        yearEntries = types;
                        myAdapter.notifyDataSetChanged();
                        // Group 0 exists because the list is non-empty. Only the first organizer's
                        // flag is set; it takes effect when getChildView draws that row.
                        noteView.expandGroup(0);
                        if (yearEntries.get(0).getCompetitions().size() > 0) {
                            yearEntries.get(0).getCompetitions().get(0).setExpand(true);
                        }
                    }
                } else {
                    // Remember which organizers were expanded per year and restore that state on the new data
                    Map<String, List<Integer>> map = new HashMap<>();
                    // Builds a map from year to the ids of the expanded organizers. Because
                    // existing ids are fetched before appending, two entries with the same year
                    // string merge into one id list.
                    for (YearEntry yearEntry : yearEntries) {
                        List<Integer> organizerIds = new ArrayList<Integer>();
                        if (map.containsKey(yearEntry.getYear())) {
                            organizerIds = map.get(yearEntry.getYear());
                        }
                        for (NoteOrganizer organizer : yearEntry.getCompetitions()) {
                            if (organizer.isExpand()) {
                                organizerIds.add(organizer.getOrganizerid());
                            }
                        }
                        map.put(yearEntry.getYear(), organizerIds);
                    }
                    // Marks every organizer in the new data whose id was expanded under the same
                    // year. For example, if old 2023 had organizer 5 expanded, new 2023's
                    // organizer 5 is set expanded, while an organizer 5 under 2022 stays closed.
                    // Years missing from the map get an empty list and nothing is expanded.
                    for (YearEntry yearEntry : types) {
                        List<Integer> organizerIds = new ArrayList<Integer>();
                        if (map.containsKey(yearEntry.getYear())) {
                            organizerIds = map.get(yearEntry.getYear());
                        }
                        for (NoteOrganizer organizer : yearEntry.getCompetitions()) {
                            for (int organizerId : organizerIds) {
                                if (organizer.getOrganizerid() == organizerId) {
                                    organizer.setExpand(true);
                                    break;
                                }
                            }
                        }
                    }
                    yearEntries = types;
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int httpStatusCode, String content) {
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(content, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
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
     * Caches the child row's subviews in the row's tag, so a recycled view skips findViewById.
     */
    private class ChildrenHolder {
        private TextView organizernameView;
        private ImageView arrowView;
        private View splitterView;
        private LinearLayout grouprootView;
        private LinearLayout containeView;
        private LinearLayout titleView;
        private View topView;
    }

    private class ParentHolder {
        private TextView parentnameView;
        private ImageView arrowView;
        private TextView OnekeyView;
    }

    /**
     * Treats years as groups and organizers as children. An empty yearEntries is shown as a single
     * placeholder group with no children.
     */
    private class MyAdapter extends BaseExpandableListAdapter {
        private int TYPE_ITEM = 0;
        private int TYPE_NONE = 1;

        @Override
        public int getGroupCount() {
            // Returning 1 instead of 0 keeps a group slot for the placeholder "none" view.
            if (yearEntries.size() == 0) {
                return 1;
            }
            return yearEntries.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (yearEntries.size() == 0) {
                return 0;
            }
            return yearEntries.get(groupPosition).getCompetitions().size();
        }

        @Override
        public YearEntry getGroup(int groupPosition) {
            return yearEntries.get(groupPosition);
        }

        @Override
        public NoteOrganizer getChild(int groupPosition, int childPosition) {
            return yearEntries.get(groupPosition).getCompetitions().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            View v = null;
            // The placeholder is inflated fresh each time and never given a tag. A recycled
            // placeholder therefore fails the tag check below and is not mistaken for a year
            // header.
            if (getGroupType(groupPosition) == TYPE_NONE) {
                v = View.inflate(NotesActivity.this, R.layout.item_none4, null);
                ((TextView) v.findViewById(R.id.desc)).setText("暂时没有可以记录的赛鸽");
            } else {
                ParentHolder holder = null;
                if (view != null && view.getTag() != null) {
                    v = view;
                    holder = (ParentHolder) v.getTag();
                } else {
                    v = View.inflate(NotesActivity.this, R.layout.item_before_years, null);
                    holder = new ParentHolder();
                    holder.parentnameView = (TextView) v.findViewById(R.id.item_name);
                    holder.arrowView = (ImageView) v.findViewById(R.id.item_arrow);
                    holder.OnekeyView = (TextView) v.findViewById(R.id.item_onekey);
                    v.setTag(holder);
                }
                // The header text is the year followed by a fixed suffix. The arrow reflects the
                // list view's own group expansion, and the one-key label is always hidden.
                holder.parentnameView.setText(getGroup(groupPosition).getYear() + "年赛事");
                v.setBackgroundColor(getResources().getColor(R.color.white));
                if (isExpanded) {
                    holder.arrowView.setImageResource(R.mipmap.arrow_down_gray);
                } else {
                    holder.arrowView.setImageResource(R.mipmap.arrow_right_gray);
                }
                holder.OnekeyView.setVisibility(View.GONE);
            }
            return v;
        }

        /**
         * Draws one organizer row. When the organizer's flag is set, its applications are inflated
         * as rows inside containeView. Clicking the title toggles that flag and rebinds through
         * notifyDataSetChanged, so a collapsed organizer has an empty container.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view,
                                 ViewGroup viewGroup) {
            ChildrenHolder holder = null;
            if (view != null && view.getTag() != null) {
                holder = (ChildrenHolder) view.getTag();
            } else {
                view = View.inflate(NotesActivity.this, R.layout.item_note_group, null);
                holder = new ChildrenHolder();
                holder.organizernameView = (TextView) view.findViewById(R.id.item_note_organizername);
                holder.arrowView = (ImageView) view.findViewById(R.id.item_note_arrow);
                holder.splitterView = (View) view.findViewById(R.id.item_note_splitter);
                holder.grouprootView = (LinearLayout) view.findViewById(R.id.item_note_grouproot);
                holder.containeView = (LinearLayout) view.findViewById(R.id.item_note_container);
                holder.titleView = (LinearLayout) view.findViewById(R.id.item_note_title);
                holder.topView = (View) view.findViewById(R.id.item_note_top);
                view.setTag(holder);
            }
            final NoteOrganizer noteOrganizer = getChild(groupPosition, childPosition);
            holder.organizernameView.setText(noteOrganizer.getTitle());
            if (noteOrganizer.isExpand()) {
                holder.arrowView.setImageResource(R.mipmap.cbs_pullup_arrow);
                holder.splitterView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setImageResource(R.mipmap.cbs_pulldown_arrow);
                holder.splitterView.setVisibility(View.GONE);
            }
            // Only the first organizer in each year shows the top spacer.
            if (childPosition == 0) {
                holder.topView.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setVisibility(View.GONE);
            }
            // Clearing is required because a recycled row still holds the previous organizer's
            // application rows.
            holder.containeView.removeAllViews();
            if (noteOrganizer.isExpand()) {
                int j = 0;
                for (final CompetitionApplication competitionApplication : noteOrganizer.getCompetitionapplications()) {
                    View v = getLayoutInflater().inflate(R.layout.item_note_children, holder.containeView, false);
                    LinearLayout childRoot = (LinearLayout) v.findViewById(R.id.item_note_childroot);
                    TextView matchernameView = (TextView) v.findViewById(R.id.item_note_matchername);
                    TextView footringView = (TextView) v.findViewById(R.id.item_note_footring);
                    TextView editView = (TextView) v.findViewById(R.id.item_note_edit);
                    matchernameView.setText(competitionApplication.getMatchername());
                    footringView.setText(competitionApplication.getFootring());
                    // A noteid of -1 gets one label and any other value gets the second label, so
                    // the row shows whether a note already exists.
                    if (competitionApplication.getNoteid() == -1) {
                        editView.setText("编辑");
                    } else {
                        editView.setText("修改");
                    }
                    // Rows alternate white for even j and gray for odd j. The last row uses
                    // drawable variants with the same alternation. For 3 applications this gives
                    // j=0 white color, j=1 gray color and j=2 the white last-row drawable.
                    if (j == noteOrganizer.getCompetitionapplications().size() - 1) {
                        childRoot.setBackgroundResource(j % 2 == 0 ? R.drawable
                                .background_notes_lastchildren_white :
                                R.drawable.background_notes_lastchildren_gray);
                    } else {
                        childRoot.setBackgroundColor(getResources().getColor(j % 2 == 0 ? R.color.white : R
                                .color
                                .gray_F5F5F5));
                    }
                    childRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen receives the whole application serialized as JSON
                            // plus the organizer title. The final locals captured here are the
                            // current row's objects.
                            Intent intent = new Intent(NotesActivity.this, NoteDetailActivity.class);
                            intent.putExtra("application", F.getGson().toJson(competitionApplication));
                            intent.putExtra("competitionname", noteOrganizer.getTitle());
                            startActivity(intent);
                        }
                    });
                    j = j + 1;
                    holder.containeView.addView(v);
                }
            }
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives on the model object, so it survives view recycling and the
                    // onRestart reload merge.
                    noteOrganizer.setExpand(!noteOrganizer.isExpand());
                    myAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            // Defers to the base class for the number of group view types, even though
            // getGroupType can return TYPE_ITEM or TYPE_NONE.
            return super.getGroupTypeCount();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The type depends only on whether yearEntries is empty, so every group has the same
            // type at any moment.
            return yearEntries.size() == 0 ? TYPE_NONE : TYPE_ITEM;
        }
    }


    /**
     * One element of the JSON array returned by the notes request. GsonDecoder fills year and
     * competitions by field name.
     */
    private class YearEntry {
        private String year;
        /**
         * The adapter calls size() on this list, so each year entry must include it.
         */
        private List<NoteOrganizer> competitions;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public List<NoteOrganizer> getCompetitions() {
            return competitions;
        }

        public void setCompetitions(List<NoteOrganizer> competitions) {
            this.competitions = competitions;
        }
    }

    /**
     * The JSON object returned by the image request. Only image is read, and it is passed to
     * QiniuPath to build the load URL.
     */
    private class ImageEntry {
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
