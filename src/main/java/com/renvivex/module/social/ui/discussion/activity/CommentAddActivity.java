/*
 * Screen for writing a new comment on a discussion subject and posting it to the server. onCreate
 * reads the forum id, subject id and a JSON snapshot from the Intent. It closes at once with a
 * toast if the forum id, the subject id or the parsed snapshot is missing, and otherwise wires the
 * cancel, background and submit controls. Submit rejects blank text and text with sensitive words,
 * merges the comment snapshot into the subject snapshot and posts both as a form. Success sets
 * RESULT_OK and finishes; every other path leaves the initial RESULT_CANCELED.
 */
package com.renvivex.module.social.ui.discussion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.social.ui.discussion.R;
import com.renvivex.module.social.ui.discussion.entity.CommentSnapshot;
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

public class CommentAddActivity extends CBSActivity {
	private static final String TAG = CommentAddActivity.class.getName();
	/**
	 * The path is relative: at submit time the host and a slash go in front, then String.format
	 * fills in the ids. For example, forum 3 and subject 42 give
	 * host/social/api/v1/forums/3/subjects/42/comments.
	 */
	private static final String CommentsUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments";

	private int forumId = -1;
	private int subjectId = -1;
	private CommentSnapshot commentSnapshot;
	private Hashtable subjectSnapshot;

	private View submitView;
	private EditText contentView;

	private Gson gson;
	private HttpClient httpClient;

	public CommentAddActivity() {
		gson = F.getGson();
		httpClient = Global.getHttpClient().clone();
	}

	@Override
	protected int getDefaultFinishInAnim() {
		return 0;
	}

	@Override
	protected int getDefaultFinishOutAnim() {
		return R.anim.cbs_slide_out_bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cbs_discussion_commentadd);
		// Set first, so any early finish, back press or failed post reports cancellation to the
		// caller.
		this.setResult(Activity.RESULT_CANCELED);
		httpClient.setDebug(DiscussionModule.isDebug());

		// Both ids default to -1 when the extra is absent, which the checks below treat as
		// invalid.
		forumId = this.getIntent().getIntExtra("forumId", -1);
		subjectId = this.getIntent().getIntExtra("subjectId", -1);
		// The same snapshot extra is parsed twice: once into CommentSnapshot to carry the new
		// content, and once into a raw Hashtable that keeps every key for merging at submit time.
		commentSnapshot = gson.fromJson(this.getIntent().getStringExtra("snapshot"), CommentSnapshot.class);
		subjectSnapshot = gson.fromJson(this.getIntent().getStringExtra("snapshot"), Hashtable.class);

		if (forumId < 0) {
			Toast.show("参数错误");
			this.finish();
			return;
		}
		if (subjectId < 0) {
			Toast.show("参数错误");
			this.finish();
			return;
		}
		if (subjectSnapshot == null) {
			Toast.show("参数错误");
			this.finish();
			return;
		}

		findViewById(R.id.cbs_discussion_commentadd_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cbs_discussion_commentadd_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// swallow clicks on the panel so they don't reach the background
		findViewById(R.id.cbs_discussion_commentadd_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		contentView = (EditText) findViewById(R.id.cbs_discussion_commentadd_content);
		submitView = findViewById(R.id.cbs_discussion_commentadd_submit);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newvalue = contentView.getText().toString();
				// Blank means only spaces and newlines; tabs and other whitespace count as
				// content, as isEmpty shows.
				if (isEmpty(newvalue)) {
					Toast.show("内容不能为空");
					return;
				}

				String sensitiveWord = SensitiveWords.verify(newvalue);
				if (sensitiveWord != null) {
					Toast.show("内容包含敏感词: " + sensitiveWord);
					return;
				}

				// Disabled to stop double submits while the request is pending; onSuccess,
				// onFailure and onException each enable it again.
				submitView.setEnabled(false);

				commentSnapshot.setContent(newvalue);
				// The comment snapshot is round-tripped through JSON into a Hashtable, then the
				// subject keys it lacks are copied in, so comment fields win on any clash. For
				// example, subject {title, content:old} plus comment {content:new} gives {title,
				// content:new}.
				Hashtable snapshot = gson.fromJson(gson.toJson(commentSnapshot), Hashtable.class);
				for (Object key : subjectSnapshot.keySet()) {
					if (!snapshot.containsKey(key)) {
						snapshot.put(key, subjectSnapshot.get(key));
					}
				}

				// The type field is the forum id plus "_comment", so forum 3 gives "3_comment".
				RequestBody body = new FormEncodingBuilder().add("content", newvalue).add("type", forumId + "_comment")
						.add("snapshot", gson.toJson(snapshot)).build();
				Request request = new CBSUserUIRequest(CommentAddActivity.this, String.format(Global.getServerHost() + "/" + CommentsUrlTpl,
						forumId, subjectId)).post(body).setResponseHandler(new SimpleResponseHandler() {
					@Override
					public void onSuccess(Object result) {
						submitView.setEnabled(true);
						Toast.show("发布成功");
						CommentAddActivity.this.setResult(Activity.RESULT_OK);
						CommentAddActivity.this.finish();
					}

					@Override
					public void onFailure(int code, String msg) {
						submitView.setEnabled(true);
						// The failure body is parsed as ErrorResponse JSON, and its message is
						// shown.
						ErrorResponse error = F.getGson().fromJson(msg, ErrorResponse.class);
						Toast.show(error.getErrorMsg());
					}

					@Override
					public void onException(Request request, Exception e) {
						// The base handling runs first, then submit is enabled again.
						super.onException(request, e);
						submitView.setEnabled(true);
					}
				});
				httpClient.send(request);
			}
		});
	}

	/**
	 * Returns true for null or for text made only of spaces and newlines; a zero-length string
	 * also returns true because the loop body never runs. For "a " the first character already
	 * returns false.
	 */
	private boolean isEmpty(String src) {
		if (src == null) {
			return true;
		}
		for (int i = 0; i < src.length(); i++) {
			String c = src.substring(i, i + 1);
			if (!(c.equals(" ") || c.equals("\n"))) {
				return false;
			}
		}
		return true;
	}
}
