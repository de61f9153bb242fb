/*
 * Fetches a list of regions from the server, shows them as a tappable list and reports the chosen
 * region code to a caller-supplied listener. onCreateView makes a tap on the background view
 * dismiss the dialog, attaches MyAdapter to the RecyclerView and starts loadData. The asynchronous
 * success handler swaps in the decoded list and refreshes the adapter, which reads the regions
 * field on each call. A row tap dismisses the dialog and then passes the raw region value to
 * itemClickListener, so setClickListener must be called before any row can be tapped.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.quatania.guguxinge.entry.Activity01Region;
import com.quatania.guguxinge.type.Activity01RegionType;

import java.util.ArrayList;
import java.util.List;

public class RegionChooseDialogFragment extends CBSDialogFragment{
    /**
     * The host from Global.getServerHost() is substituted for %s, so the request goes to that host
     * followed by this fixed path.
     */
    private String url_region = "%s/activity01/api/v1/activity01regions";
    private MyAdapter adapter;
    /**
     * Starts empty, so getItemCount returns 0 until the request succeeds; the success handler
     * replaces this reference rather than copying into it.
     */
    private List<Activity01Region> regions = new ArrayList<>();
    private itemClickListener clickListener;

    public RegionChooseDialogFragment(){}

    public void setClickListener(itemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        View rootView = paramLayoutInflater.inflate(R.layout.activity01_dialog_list_choose, paramViewGroup, false);

        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in the field because loadData's success handler calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new MyAdapter());

        loadData();
        return rootView;
    }

    private void loadData()
    {
        CBSUserRequest IUserRequest = new CBSUserRequest(
                String.format(url_region, Global.getServerHost())
        );

        // The anonymous TypeToken subclass keeps the generic List<Activity01Region> type, so Gson
        // decodes the JSON array into region entries instead of untyped maps.
        GsonDecoder packageDecoder = new GsonDecoder(new TypeToken<List<Activity01Region>>() {}.getType());
        IUserRequest.setDecoder(packageDecoder);

        IUserRequest.setResponseHandler(new SimpleResponseHandler<List<Activity01Region>>() {
            @Override
            public void onSuccess(List<Activity01Region> result) {
                // A null result leaves the current list and view untouched; a non-null empty list
                // brings the dialog down to zero rows.
                if (result != null) {
                    regions.clear();
                    regions = result;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Both failure paths only show a toast; the list keeps what it held, which on the
                // first load is nothing.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(IUserRequest);
    }

    private class MyAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_page_choose, parent, false);
            PageHolder pageHolder = new PageHolder(view);
            return pageHolder;
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // Activity01RegionType.getName turns the entry's numeric region into the label shown,
            // while the click handler reports the raw number.
            Activity01Region region = regions.get(position);
            holder.textView.setText(Activity01RegionType.getName(region.getRegion()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The dialog is dismissed first, so the listener runs with the dialog already
                    // closing.
                    dismiss();
                    clickListener.onClick(region.getRegion());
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

        public PageHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.page);
        }
    }

    public interface itemClickListener
    {
        public void onClick(int region);
    }
}
