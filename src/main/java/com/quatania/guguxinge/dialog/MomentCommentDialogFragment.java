/*
 * Offers actions on one comment of a post: reply, report, delete (shown only to the comment's
 * author) and cancel. setWeiboComment and setWeibo must be called before the view is created,
 * because onCreateView and the click handlers read both. Reply opens MomentsCommentAddActivity
 * unless the post's topic has not started or has already finished. Report posts the current user
 * id to the server, and delete is handed to DeleteListener.
 */
package com.quatania.guguxinge.dialog;

import android.content.Intent;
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
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activity.MomentsCommentAddActivity;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboComment;
import com.quatania.guguxinge.type.WeiboTopicStatusType;
import com.squareup.okhttp.FormEncodingBuilder;

public class MomentCommentDialogFragment extends CBSDialogFragment {
    private TextView forwardView;
    private TextView copyView;
    private TextView deleteView;
    private TextView cancelView;
    private WeiboComment weiboComment;
    private Weibo weibo;

    /**
     * The format arguments are host and comment id; for example, id 42 gives
     * "<host>/weibo/api/v1/weibocomments/42/report".
     */
    private String reportUrl = "%s/weibo/api/v1/weibocomments/%d/report";

    public void setWeiboComment(WeiboComment weiboComment) {
        this.weiboComment = weiboComment;
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_moment_comment, container, false);
        forwardView = root.findViewById(R.id.dialog_forward);
        copyView = root.findViewById(R.id.dialog_copy);
        deleteView = root.findViewById(R.id.dialog_delete);
        cancelView = root.findViewById(R.id.dialog_cancel);

        // Delete is shown only when a user is logged in and their id equals the comment's userid;
        // otherwise it is GONE.
        if (UserModule.getUser() != null && weiboComment.getUserid() == UserModule.getUser().getId()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断活动是否存在，不存在则正常评论，判断活动是否开始是否结束，如果没开始和已结束都不能评论
                if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null) {
                    // A topic applies only when weibotopicid is nonzero and the topic object is
                    // present. In that case the notstart and finished statuses block replying with
                    // a toast, and any other status goes on to the reply screen.
                    if(weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.notstart.getValue()){
                        Toast.show("活动尚未开始，不能评论");
                        MomentCommentDialogFragment.this.dismiss();
                    }else if(weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.finished.getValue()){
                        Toast.show("活动已结束，不能评论");
                        MomentCommentDialogFragment.this.dismiss();
                    }else {
                        Intent intent = new Intent(getActivity(), MomentsCommentAddActivity.class);
                        intent.putExtra("subjectId", weiboComment.getWeiboid());
                        intent.putExtra("nickname", weiboComment.getWeibouser().getNickName());
                        // Started from the host activity with request code 1, so the result goes
                        // to the activity's onActivityResult rather than to this fragment.
                        getActivity().startActivityForResult(intent, 1);
                        MomentCommentDialogFragment.this.dismiss();
                    }
                } else {
                    // Posts without a topic open the reply screen the same way, passing the post
                    // id as subjectId and the comment author's nickname.
                    Intent intent = new Intent(getActivity(), MomentsCommentAddActivity.class);
                    intent.putExtra("subjectId", weiboComment.getWeiboid());
                    intent.putExtra("nickname", weiboComment.getWeibouser().getNickName());
                    getActivity().startActivityForResult(intent, 1);
                    MomentCommentDialogFragment.this.dismiss();
                }
            }
        });


        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the view name, this button reports the comment: it dismisses the dialog,
                // posts a form with the current user's id, and sends it.
                MomentCommentDialogFragment.this.dismiss();
                Request request = new CBSUserRequest(String.format(reportUrl, Global.getServerHost(), weiboComment.getId()));
                request.post(new FormEncodingBuilder()
                        .add("userid", "" + UserModule.getUser().getId())
                        .build());
                Global.getHttpClient().send(request);

                // The success toast is shown right after send, and no response handler is set
                // here, so the toast does not depend on the server's reply.
                Toast.show("举报成功");

            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener receives both the dialog and the comment and
                // is responsible for deleting and dismissing.
                deleteListener.onDeleteListener(MomentCommentDialogFragment.this, weiboComment);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MomentCommentDialogFragment.this.dismiss();
            }
        });

        return root;
    }

    /**
     * Stays null unless setDeleteListener is called before the delete button is tapped.
     */
    private DeleteListener deleteListener = null;
    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }
    public interface DeleteListener {
        void onDeleteListener(MomentCommentDialogFragment dialog, WeiboComment comment);
    }
}
