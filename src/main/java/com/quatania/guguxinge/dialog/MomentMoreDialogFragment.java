/*
 * Builds the action sheet for one post, with share, delete, report, hide post, hide author and
 * cancel buttons. The caller hands over the post and its list row through setWeibo and registers
 * the listeners before the view is created. Each button dismisses the sheet first and then acts.
 * Report sends a POST directly from here. Both hide actions append an entry to a block list kept
 * in a RuntimeCache named "moment_block", then notify the optional BlockListener. Which buttons
 * show depends on whether the signed-in user wrote the post.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.MomentBlockListCache;
import com.quatania.guguxinge.entry.MomentBlock;
import com.quatania.guguxinge.entry.Weibo;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.List;

public class MomentMoreDialogFragment extends CBSDialogFragment {
    private TextView deleteView;
    private TextView shareView;
    private TextView reportView;
    private TextView cancelView;
    private TextView blockWeiboView;
    private TextView blockUserView;
    private Weibo weibo;
    private View itemView;
    private RuntimeCache runtimeCache;
    //举报主贴
    private String reportUrl = "%s/weibo/api/v1/weibos/%d/report";
    private DeleteListener deleteListener;
    private ShareListener shareListener;
    private BlockListener blockListener;

    /**
     * Must run before the view is created, because the click handlers and the visibility checks
     * read weibo, and share hands itemView back to its listener as given.
     */
    public void setWeibo(Weibo weibo,View itemView) {
        this.weibo = weibo;
        this.itemView = itemView;
    }
    public void setDeleteListener(DeleteListener clickListener) {
        this.deleteListener = clickListener;
    }
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }
    public void setBlockListener(BlockListener blockListener) {
        this.blockListener = blockListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_moment_more, container, false);
        deleteView = (TextView) rootView.findViewById(R.id.dialog_delete);
        shareView = (TextView) rootView.findViewById(R.id.dialog_share);
        reportView = (TextView) rootView.findViewById(R.id.dialog_report);
        cancelView = (TextView) rootView.findViewById(R.id.dialog_cancel);
        blockWeiboView = (TextView) rootView.findViewById(R.id.dialog_blockweibo);
        blockUserView = (TextView) rootView.findViewById(R.id.dialog_blockuser);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentMoreDialogFragment.this.dismiss();
                shareListener.onShare(itemView);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentMoreDialogFragment.this.dismiss();
                deleteListener.onDelete(weibo);
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentMoreDialogFragment.this.dismiss();
                // The form carries the current user's id as userid. No response handler is set, so
                // the success toast appears as soon as the request is handed to the client.
                String reportVideourl = String.format(reportUrl, Global.getServerHost(),weibo.getId());
                Request request =  new CBSUserRequest(reportVideourl);
                request.post(new FormEncodingBuilder()
                                .add("userid", UserModule.getUser().getId()+"")
                                .build()
                );
                Global.getHttpClient().send(request);
                Toast.show("举报成功");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentMoreDialogFragment.this.dismiss();
            }
        });
        // The block list is read once here and captured by both hide handlers. A click appends to
        // it and writes the whole list back under MomentBlockListCache, replacing the stored
        // value.
        runtimeCache = new RuntimeCache(getContext(), "moment_block");
        List<MomentBlock> momentBlockList = runtimeCache.getValue(MomentBlockListCache.class);
        blockWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentMoreDialogFragment.this.dismiss();
                // An entry with only momentid set marks this single post.
                MomentBlock item = new MomentBlock();
                item.setMomentid(weibo.getId());
                momentBlockList.add(item);
                runtimeCache.setValue(MomentBlockListCache.class, momentBlockList);
                Toast.show("屏蔽成功");
                if(blockListener != null){
                    blockListener.onBlock(weibo);
                }
            }
        });
        blockUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentMoreDialogFragment.this.dismiss();
                // An entry with only userid set marks the author rather than one post.
                MomentBlock item = new MomentBlock();
                item.setUserid(weibo.getUserid());
                momentBlockList.add(item);
                runtimeCache.setValue(MomentBlockListCache.class, momentBlockList);
                Toast.show("屏蔽成功");
                if(blockListener != null){
                    blockListener.onBlock(weibo);
                }
            }
        });
        // Delete shows only when a user is signed in and their id equals the post's author id, so
        // signed-out users never see it.
        if(UserModule.getUser() != null) {
            if (weibo.getUserid() == UserModule.getUser().getId()) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }else{
            deleteView.setVisibility(View.GONE);
        }
        // The hide options follow the reverse rule: hidden on the user's own posts, shown for
        // other authors and for signed-out users.
        if(UserModule.getUser() != null) {
            if (weibo.getUserid() == UserModule.getUser().getId()) {
                blockWeiboView.setVisibility(View.GONE);
                blockUserView.setVisibility(View.GONE);
            } else {
                blockWeiboView.setVisibility(View.VISIBLE);
                blockUserView.setVisibility(View.VISIBLE);
            }
        }else{
            blockWeiboView.setVisibility(View.VISIBLE);
            blockUserView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }
    /**
     * Implemented by the host screen: onDelete gets the post, onShare gets the row view passed to
     * setWeibo, and onBlock gets the post just hidden.
     */
    public interface DeleteListener {
        void onDelete(Weibo weibo);
    }
    public interface ShareListener {
        void onShare(View itemView);
    }
    public interface BlockListener {
        void onBlock(Weibo weibo);
    }
}
