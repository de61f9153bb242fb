/*
 * Lets the user pick a region from a list fetched from the server when the dialog's view is
 * created. The adapter starts on an empty list. loadData sends a request whose JSON reply is
 * decoded into Activity02Region items, and on success it swaps in the new list and refreshes the
 * adapter. A tap on a row dismisses the dialog and passes that region's id to the
 * itemClickListener; a tap on the backdrop only dismisses.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity02Region;

import java.util.ArrayList;
import java.util.List;

public class Region02ChooseDialogFragment extends CBSDialogFragment {
    private itemClickListener clickListener;
    private MyAdapter adapter;
    /**
     * Starts empty, so getItemCount returns 0 until a reply arrives.
     */
    private List<Activity02Region> regions = new ArrayList<>();
    /**
     * The server host fills %s.
     */
    private String url_region = "%s/activity02/api/v1/activity02regions";
    public void setClickListener(itemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity01_dialog_list_choose, container,false);
        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region02ChooseDialogFragment.this.dismiss();
            }
        });
        RecyclerView rvList = (RecyclerView)rootView.findViewById(R.id.list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setAdapter(adapter = new MyAdapter());
        // Called after the adapter is attached, because the success handler refreshes it.
        loadData();
        return rootView;
    }
    private void loadData() {
        String url = String.format(url_region, Global.getServerHost());
        Request request = new CBSUserRequest(url);
        // The TypeToken keeps the generic type, so Gson decodes the JSON array into a List of
        // Activity02Region rather than raw maps.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Region>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Region>>() {
            @Override
            public void onSuccess(List<Activity02Region> activity01Regions) {
                // A null reply leaves the current rows in place; otherwise the field now points at
                // the decoded list itself.
                if (activity01Regions != null) {
                    regions.clear();
                    regions = activity01Regions;
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int statusCode, String msg) {
                Toast.show("获取数据失败");
            }
            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, followed by the same toast as for an HTTP failure.
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private class MyAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View user_detail_list_item = getActivity().getLayoutInflater().inflate(R.layout.item_page_choose, parent, false);
            return new PageHolder(user_detail_list_item);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, final int position) {
            // The region is captured as final, so a click passes the id of the row that was bound
            // here.
            final Activity02Region region = regions.get(position);
            holder.textView.setText(region.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Region02ChooseDialogFragment.this.dismiss();
                    // Dismiss comes first, so the listener runs while the dialog is already
                    // closing.
                    clickListener.onClick(region.getId());
                }
            });
        }
        @Override
        public int getItemCount() {
            return regions.size();
        }
    }
    private class PageHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public PageHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.page);
        }
    }
    /**
     * Receives only the region's id, not its title.
     */
    public interface itemClickListener {
        //选择区域监听事件
        void onClick(int regionId);
    }
}
