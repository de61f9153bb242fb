/*
 * Lists the signed-in user's registered phone numbers under a collapsible header, with
 * pull-to-refresh and long-press delete. Every resume starts a refresh, and the refresh delegate
 * calls loadData. On success, loadHandler rebuilds phoneNumbers as one synthetic header entry
 * followed by the server's entries. PhoneAdapter picks each row's layout from the entry's
 * viewtype. A long press on a phone row opens a confirm dialog, whose confirm runs
 * deletePhoneNumber. The add button opens PhoneAddActivity, and the list reloads when this screen
 * resumes.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.PhoneNumber;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyPhoneNumberActivity extends CBSActivity {
    /**
     * After a successful load, index 0 holds a synthetic header with viewtype 1 and the server's
     * numbers follow, so adapter position n (n ≥ 1) is server item n-1.
     */
    private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
    private RecyclerView listView;
    private PhoneAdapter adapter;
    private BGARefreshLayout refreshLayout;
    private TextView addPhoneView;
    /**
     * Tracks whether the header's help panel is expanded. TopHolder's button flips it, and only
     * position 0 is rebound.
     */
    private boolean isAll = true;
    /**
     * Keeps the latest confirm dialog so the delete request's handlers can dismiss it once the
     * request ends.
     */
    private ConfirmDialogFragment dialogFragment;
    /**
     * Each success rebuilds the list from scratch: it clears the list, adds the header, appends
     * the results and notifies the adapter. Every outcome ends the refresh spinner.
     */
    private SimpleResponseHandler<List<PhoneNumber>> loadHandler = new SimpleResponseHandler<List<PhoneNumber>>() {
        @Override
        public void onSuccess(List<PhoneNumber> result) {
            phoneNumbers.clear();
            PhoneNumber top = new PhoneNumber();
            top.setViewtype(1);
            phoneNumbers.add(top);
            phoneNumbers.addAll(result);
            adapter.notifyDataSetChanged();
            refreshLayout.endRefreshing();
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
            // The error body is read as ErrorResponse JSON, and its message is shown.
            ErrorResponse response = new Gson().fromJson(errorMessage, ErrorResponse.class);
            Toast.show(response.getErrorMsg());
            refreshLayout.endRefreshing();
        }

        @Override
        public void onException(Request request, Exception exception) {
            super.onException(request, exception);
            Toast.show("获取数据失败");
            refreshLayout.endRefreshing();
        }
    };

    /**
     * Handler for an add request; on success it appends the returned number to the list.
     */
    private SimpleResponseHandler<PhoneNumber> addHandler = new SimpleResponseHandler<PhoneNumber>() {
        @Override
        public void onSuccess(PhoneNumber result) {
            phoneNumbers.add(result);
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
            ErrorResponse response = new Gson().fromJson(errorMessage, ErrorResponse.class);
            Toast.show(response.getErrorMsg());
        }

        @Override
        public void onException(Request request, Exception exception) {
            super.onException(request, exception);
            Toast.show("手机号添加失败");
        }
    };
    private View.OnLongClickListener longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only phone rows carry a tag, so a press on any other row returns false and is left
            // unhandled.
            if (v.getTag() != null) {
                final PhoneNumber phone = (PhoneNumber) v.getTag();
                dialogFragment = new ConfirmDialogFragment();
                dialogFragment.setTitle("提示");
                // getName returns the row label that onBindViewHolder stored on this object.
                dialogFragment.setContent("确定删除" + phone.getName() + "\n" + phone.getPhonenumber());
                dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        deletePhoneNumber(phone);
                    }
                });
                dialogFragment.setCancel(true);
                dialogFragment.show(getSupportFragmentManager(), "delete");
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_phone_my);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (RecyclerView) findViewById(R.id.competition_phone_my_list);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.competition_phone_my_refresh);
        addPhoneView = (TextView) findViewById(R.id.phone_add_submit);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        // Pull-to-refresh reloads the whole list; load-more returns false, so no paging is
        // offered.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PhoneAdapter();
        listView.setAdapter(adapter);
        addPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyPhoneNumberActivity.this, "NewCompCell");
                Intent intent = new Intent(MyPhoneNumberActivity.this, PhoneAddActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PhoneAddActivity, and starts loadData
        // through the refresh delegate.
        refreshLayout.beginRefreshing();
    }

    /**
     * Fetches the user's numbers and decodes the body as a JSON array into List<PhoneNumber>;
     * loadHandler receives the outcome.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, CompetitionUrl.getUserPhoneNumbersUrl());
        request.setDecoder(new GsonDecoder(new TypeToken<List<PhoneNumber>>() {
        }.getType()));
        request.setResponseHandler(loadHandler);
        Global.getHttpClient().send(request);
    }

    /**
     * Sends a DELETE request for phone.getId(). On success, List.remove(Object) drops the first
     * entry equal to phone, and the whole list is rebound. Every outcome dismisses the stored
     * dialog.
     */
    private void deletePhoneNumber(final PhoneNumber phone) {
        final Request request = new CBSUserUIRequest(this, CompetitionUrl.getDeleteUserPhoneNumbersUrl(phone.getId()));
        request.delete();
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object result) {
                phoneNumbers.remove(phone);
                adapter.notifyDataSetChanged();
                dialogFragment.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ErrorResponse response = new Gson().fromJson(errorMessage, ErrorResponse.class);
                Toast.show(response.getErrorMsg());
                dialogFragment.dismiss();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("手机号删除失败");
                dialogFragment.dismiss();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Viewtype 0 gets a phone row and viewtype 1 gets the header; onCreateViewHolder returns null
     * for any other type.
     */
    private class PhoneAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View item;
            if (viewType == 0) {
                item = getLayoutInflater().inflate(R.layout.item_competition_phone_my_list, parent, false);
                holder = new PhoneHolder(item);
            } else if (viewType == 1) {
                item = getLayoutInflater().inflate(R.layout.item_competition_phone_my_top, parent, false);
                holder = new TopHolder(item);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhoneNumber phone = phoneNumbers.get(position);
            if (phone.getViewtype() == 0) {
                PhoneHolder phoneHolder = (PhoneHolder) holder;
                // The label number is the adapter position; the header takes position 0, so the
                // first phone gets 1, the second 2, and so on.
                phoneHolder.nameView.setText("参赛手机号" + position);
                // Stores the label on the entry, and the delete dialog reads it from there.
                phone.setName("参赛手机号" + position);
                phoneHolder.contentView.setText(AppUtils.PhoneHide(phone.getPhonenumber() + ""));
                // Sets the tag that longClick reads to find the number to delete.
                phoneHolder.itemView.setTag(phone);
            } else if (phone.getViewtype() == 1) {
                TopHolder topHolder = (TopHolder) holder;
                // When expanded, the button shows the collapse text and the panel is visible; when
                // collapsed, the panel is gone.
                if (isAll) {
                    topHolder.qaButtonView.setText("收起");
                    topHolder.qaView.setVisibility(View.VISIBLE);
                } else {
                    topHolder.qaButtonView.setText("展开");
                    topHolder.qaView.setVisibility(View.GONE);
                }
            } else {
                holder.itemView.setTag(null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the entry's viewtype as is, so onCreateViewHolder only builds a holder when
            // it is 0 or 1.
            return phoneNumbers.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return phoneNumbers.size();
        }
    }

    private class PhoneHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView contentView;

        public PhoneHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            contentView = (TextView) itemView.findViewById(R.id.item_content);
            // All phone rows share the same longClick listener, and each row's tag tells it which
            // number to act on.
            itemView.setOnLongClickListener(longClick);
        }
    }

    private class TopHolder extends RecyclerView.ViewHolder {
        public LinearLayout qaView;
        public TextView qaButtonView;

        public TopHolder(View itemView) {
            super(itemView);
            qaView = (LinearLayout) itemView.findViewById(R.id.item_qa);
            qaButtonView = (TextView) itemView.findViewById(R.id.item_qa_button);
            qaButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAll) {
                        isAll = false;
                    } else {
                        isAll = true;
                    }
                    // Only position 0 is rebound, because the header is always the first entry
                    // after a load.
                    adapter.notifyItemChanged(0);
                }
            });
        }
    }


}
