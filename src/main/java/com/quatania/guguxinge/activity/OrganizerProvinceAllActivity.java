/*
 * Lists the organizers of one province and organizer type, both taken from intent extras, in a
 * RecyclerView filled by a single unpaged request. loadData replaces organizer_lists with the
 * response. MyAdapter renders each organizer's name, a recommend badge and a subtype tag, and
 * stores the organizer on the row view. Tapping a row opens OrganizerAndUserHomeActivity for that
 * organizer's id, and the search bar hands the same province code and type to
 * OrganizerProvinceSearchActivity.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;

import java.util.ArrayList;
import java.util.List;

public class OrganizerProvinceAllActivity extends CBSActivity {
    private RecyclerView organizer_rv;
    /**
     * Filled with host, province code and organizer type; the type goes through %d, so it must be
     * an int.
     */
    private String URL = "%s/user/api/v1/organizers?provincecode=%s&organizertype=%d";
    private List<Organizer> organizer_lists = new ArrayList<>();
    private MyAdapter adapter;
    private String province;
    private String provincecode;
    private int organizertype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_province_all);
        Intent intent = getIntent();
        provincecode = intent.getExtras().getString("provincecode");
        province = intent.getExtras().getString("province");
        // Bundle.getInt returns 0 when the key is absent, so a missing type still builds a URL
        // with organizertype=0.
        organizertype = intent.getExtras().getInt("organizertype");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        // The province name from the extras is used only as the title; requests use provincecode.
        title.setText(province);

        findViewById(R.id.searchTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizerProvinceAllActivity.this, OrganizerProvinceSearchActivity.class);
                intent.putExtra("provincecode", provincecode);
                intent.putExtra("organizertype", organizertype);
                startActivity(intent);
            }
        });
        organizer_rv = (RecyclerView) findViewById(R.id.organizer_rv);
        organizer_rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        organizer_rv.setAdapter(adapter);
        // Loaded once at creation; nothing in this class reloads the list later.
        loadData();
    }

    /**
     * On success it replaces organizer_lists rather than appending to it; on failure or exception
     * the previous rows stay and only a toast is shown.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(URL,
                Global.getServerHost(),
                provincecode,
                organizertype));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Organizer>>() {
            @Override
            public void onSuccess(List<Organizer> response) {
                organizer_lists.clear();
                organizer_lists.addAll(response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // The error body is decoded as ErrorResponse so the server's message can be shown.
                Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Shared by all rows; the Organizer it opens is the one stored in the view tag by
     * onBindViewHolder.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Organizer organizer = (Organizer) v.getTag();
                Intent intent = new Intent(OrganizerProvinceAllActivity.this, OrganizerAndUserHomeActivity.class);
                // The organizer's id is passed under the key userid.
                intent.putExtra("userid",organizer.getId());
                startActivity(intent);
            }
        }
    };

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached, since RecyclerView
            // attaches the row itself.
            View view = getLayoutInflater().inflate(R.layout.item_organizar_search, parent, false);
            ContentHolder contentHolder = new ContentHolder(view);
            return contentHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Organizer organizer = organizer_lists.get(position);
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.nameView.setText(organizer.getNickName());
            // Only organizers whose issuperior equals Superior get the recommend badge; GONE also
            // removes the badge's space for all others.
            if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                contentHolder.recommendView.setVisibility(View.VISIBLE);
            } else {
                contentHolder.recommendView.setVisibility(View.GONE);
            }

            // Six subtype values map to their own loft or club tag; any other value, including an
            // unknown one, falls through to the association tag.
            if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
            } else {
                contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_association);
            }
            // The tag must be set on every bind so that recycled rows point at their current
            // organizer.
            contentHolder.itemView.setTag(organizer);
        }

        @Override
        public int getItemCount() {
            return organizer_lists.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so a single view type 0 is returned.
            return 0;
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private ImageView recommendView;
        private TextView nameView;
        private ImageView subTypeView;

        public ContentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_organizersearch_name);
            recommendView = (ImageView) itemView.findViewById(R.id.item_organizersearch_label_recommend);
            subTypeView = (ImageView) itemView.findViewById(R.id.item_organizersearch_subtype);
            // itemClick is initialised as a field when the activity is constructed, so it is
            // non-null here.
            itemView.setOnClickListener(itemClick);
        }
    }
}
