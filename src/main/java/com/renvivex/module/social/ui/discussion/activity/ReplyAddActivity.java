/*
 * Shows a panel where the user types a reply to a comment and posts it to the server. onCreate
 * reads the forum, subject, comment and consignee ids plus a JSON snapshot from the launching
 * intent, closes at once if any of the first three is missing, and wires the cancel, background
 * and submit taps. On submit, the text is checked, written into the parsed ReplySnapshot, merged
 * with any extra keys from the raw snapshot JSON, and sent as a form POST. The submit view stays
 * disabled until one of the response callbacks runs, and the caller sees RESULT_OK only after a
 * successful post.
 */
package com.renvivex.module.social.ui.discussion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.social.ui.discussion.R;
import com.renvivex.module.social.ui.discussion.entity.ReplySnapshot;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.utils.sensitivewords.SensitiveWords;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.Hashtable;

public class ReplyAddActivity extends CBSActivity {

    private static final String TAG = ReplyAddActivity.class.getName();

    /**
     * Filled by String.format with forumId, subjectId and commentId in that order after the server
     * host and a slash are prepended; e.g. 3, 7 and 12 give
     * .../forums/3/subjects/7/comments/12/replys.
     */
    private static final String RepliesUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/replys"; // [POST 添加]

    /**
     * -1 means not supplied. onCreate rejects negative forum, subject and comment ids, but
     * consigneeId is passed on unchecked, so a missing extra is sent as "-1".
     */
    private int forumId = -1;
    private int subjectId = -1;
    private int commentId = -1;
    private int consigneeId = -1;
    /**
     * Both are parsed from the same "snapshot" extra: one as a typed ReplySnapshot, one as a raw
     * map that also keeps keys ReplySnapshot has no field for.
     */
    private ReplySnapshot replySnapshot;
    private Hashtable subjectSnapshot;

    private EditText contentView;
    private View submitView;

    private HttpClient httpClient = Global.getHttpClient().clone();
    private Gson gson = F.getGson();


    /**
     * Returns 0 as the finish in-animation, paired with the slide-out-bottom resource below as the
     * out-animation.
     */
    @Override
    protected int getDefaultFinishInAnim() { return 0; }
    @Override
    protected int getDefaultFinishOutAnim() { return R.anim.cbs_slide_out_bottom; }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbs_discussion_replyadd);
        // Set before any early exit, so back, cancel, background taps and the parameter-error path
        // all report cancellation; only onSuccess replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        httpClient.setDebug(DiscussionModule.isDebug());

        // 初始化变量
        forumId = getIntent().getIntExtra("forumId", -1);
        subjectId = getIntent().getIntExtra("subjectId", -1);
        commentId = getIntent().getIntExtra("commentId", -1);
        consigneeId = getIntent().getIntExtra("consigneeId", -1);
        replySnapshot = gson.fromJson(getIntent().getStringExtra("snapshot"), ReplySnapshot.class);
        subjectSnapshot = gson.fromJson(getIntent().getStringExtra("snapshot"), Hashtable.class);
        if (forumId < 0 || subjectId < 0 || commentId < 0) {
            Toast.show("参数错误");
            finish();
            return;
        }


        // 绑定取消事件
        findViewById(R.id.cbs_discussion_replyadd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 绑定背景事件
        findViewById(R.id.cbs_discussion_replyadd_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 绑定面版事件
        findViewById(R.id.cbs_discussion_replyadd_panel).setOnClickListener(new View.OnClickListener() {
            // The empty listener makes the panel clickable, so a tap on it is consumed here and
            // does nothing instead of closing the screen like a background tap.
            @Override
            public void onClick(View v) { }
        });


        // 获取输入框
        contentView = (EditText) findViewById(R.id.cbs_discussion_replyadd_content);


        // 绑定发送事件
        submitView = findViewById(R.id.cbs_discussion_replyadd_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = contentView.getText().toString();
                if (isEmpty(content)) {
                    Toast.show("内容不能为空");
                    return;
                }

                // verify returns the matched words, or null when there are none; the text is
                // rejected before the button is disabled, so a rejection leaves it usable.
                String words = SensitiveWords.verify(content);
                if (words != null) {
                    Toast.show("内容包含敏感词: " + words);
                    return;
                }

                // Blocks repeated taps from sending duplicate posts while this one is in flight;
                // each of the three callbacks re-enables it.
                submitView.setEnabled(false);

                // 构造请求
                replySnapshot.setContent(content);
                // Round-trips the updated snapshot through JSON into a map, then adds only the
                // keys it lacks from the raw extra, so ReplySnapshot's values win on shared keys
                // and unknown keys survive. E.g. the extra {"version":1,"foo":"x"} yields a map
                // with every ReplySnapshot field, the new content, and foo.
                Hashtable snapshot = gson.fromJson(gson.toJson(replySnapshot), Hashtable.class);
                for (Object key : subjectSnapshot.keySet()) {
                    if (!snapshot.containsKey(key)) snapshot.put(key, subjectSnapshot.get(key));
                }
                // type joins the forum id to a fixed suffix, e.g. forumId 3 gives "3_reply"; the
                // merged map goes out as a single JSON string field.
                RequestBody requestBody = new FormEncodingBuilder()
                        .add("consigneeid", "" + consigneeId)
                        .add("content", content)
                        .add("type", forumId + "_" + "reply")
                        .add("snapshot", gson.toJson(snapshot))
                        .build();
                Request request = (new CBSUserUIRequest(ReplyAddActivity.this, String.format(Global.getServerHost() + "/" + RepliesUrlTpl, forumId, subjectId, commentId)))
                        .post(requestBody)
                        .setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess(Object response) {
                                submitView.setEnabled(true);
                                Toast.show("发布成功");
                                // setResult comes before finish so that the caller receives OK.
                                setResult(RESULT_OK);
                                finish();
                            }
                            @Override
                            public void onFailure(int status, String error) {
                                submitView.setEnabled(true);
                                // The failure body is parsed as an ErrorResponse and its message
                                // is shown; the panel stays open so the user can try again.
                                Toast.show(F.getGson().fromJson(error, ErrorResponse.class).getErrorMsg());
                            }
                            @Override
                            public void onException(Request request, Exception exception) {
                                // Defers to the base handler first, then re-enables submit so the
                                // user can retry.
                                super.onException(request, exception);
                                submitView.setEnabled(true);
                            }
                        });

                // 发送请求
                httpClient.send(request);
            }
        });

    }


    /**
     * Treats null, "" and strings made only of spaces and line feeds as empty; any other
     * character, a tab included, counts as content. E.g. " \n " is empty while " a" is not.
     */
    private boolean isEmpty(String text) {
        if (text == null) return true;
        for (int i=0; i<text.length(); i++) {
            String c = text.substring(i, i+1);
            if (!c.equals(" ") && !c.equals("\n")) return false;
        }
        return true;
    }

}
