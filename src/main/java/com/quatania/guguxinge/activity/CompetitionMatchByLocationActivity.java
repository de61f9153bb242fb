/*
 * Shows a three-column grid of provinces loaded from the server, and opens a competition-selection
 * screen for the province the user taps. onCreate sets up the grid and calls loadData. loadData's
 * success handler refills the shared provinces list and refreshes the adapter, which reads that
 * same list for its item count and for binding. Each bound text view carries its Province as the
 * view tag, and one shared click listener reads that tag to build the intent extras.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Province;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchByLocationActivity extends BaseBindActivity {

    private RecyclerView recyclerView;

    private LocationAdapter adapter;

    /**
     * The %s is filled with Global's server host in loadData.
     */
    private String url = "%s/common/api/v1/provinces";

    /**
     * The adapter reads this list directly, so it is only changed in place (clear, then addAll)
     * and never reassigned. It starts empty, so the grid shows nothing until the response arrives.
     */
    private List<Province> provinces = new ArrayList<>();

    /**
     * One listener is shared by every holder's text view. The tag is set only in onBindViewHolder,
     * so a view that was never bound has a null tag and the click does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MobclickAgent.onEvent(CompetitionMatchByLocationActivity.this, "RegionCompList");
                Province province = (Province) v.getTag();
                Intent intent = new Intent(CompetitionMatchByLocationActivity.this, CompetitionMatchSelectByLocationActivity.class);
                // The next screen receives the name and the code as two separate extras,
                // "province" and "provincecode".
                intent.putExtra("province", province.getName());
                intent.putExtra("provincecode", province.getCode());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_choose);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.location_choose_list);
        // Three spans per row; onBindViewHolder relies on this when it treats positions 0 to 2 as
        // the top row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);

        loadData();
    }

    private void loadData(){
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Province>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Province>>() {
            @Override
            public void onSuccess(List<Province> provincelist) {
                // Replaces the contents rather than the list object, because the adapter holds no
                // copy and reads this field on every bind.
                provinces.clear();
                provinces.addAll(provincelist);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the current list and grid are left as they were; only a toast is
                // shown.
                Toast.show("获取区域列表失败");
            }
            @Override
            public void onException(Request request, Exception exception) {
                // The base class handling runs first, then the same toast as onFailure.
                super.onException(request, exception);
                Toast.show("获取区域列表失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private class LocationAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_location_choose_list, parent, false);
            return new LocationHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position is always below provinces.size(), because getItemCount reports that size.
            Province province = provinces.get(position);
            LocationHolder locationHolder = (LocationHolder) holder;
            locationHolder.textView.setText(province.getName());
            locationHolder.textView.setTag(province);
            // Only the top row of the three-column grid shows the splitter; for example position 2
            // shows it and position 4 hides it. The else branch is needed because holders are
            // recycled, so a holder that was bound to the top row would otherwise keep its
            // splitter visible.
            if (position == 0 || position == 1 || position == 2){
                locationHolder.splitterView.setVisibility(View.VISIBLE);
            }else {
                locationHolder.splitterView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return provinces.size();
        }
    }

    private class LocationHolder extends RecyclerView.ViewHolder{

        private TextView textView;
        private View splitterView;

        public LocationHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_location);
            splitterView = itemView.findViewById(R.id.item_splitter);
            // The listener is attached once, when the holder is created; which province it opens
            // is decided at click time from the current tag.
            textView.setOnClickListener(onClickListener);
        }
    }
}
