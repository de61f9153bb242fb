/*
 * Lets the user write a comment on the post whose id comes in the "subjectId" extra, optionally
 * prefilled with an @mention of the person being replied to. While the screen is resumed, a
 * self-repeating handler records the cursor position every 100 ms, so a nickname returned from the
 * contact picker is inserted where the cursor was. Submitting checks the text, posts it as a form,
 * and on success hands the created comment back as JSON under "weibocomment" with RESULT_OK. An
 * emoji fragment writes into the same input and can take the back press.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.WeiboComment;
import com.quatania.guguxinge.utils.SensitiveWords;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 发表评论
 */
public class MomentsCommentAddActivity extends CBSActivity {

	/**
	 * Request code for the contact picker; onActivityResult acts only on results carrying it.
	 */
	private final int ResultUser = 1;

	private EditText inputView; //内容输入控件
	private LinearLayout userView; //选择联系控件
	private TextView submitView; //确定控件
	private LoadingFrameLayout loadingView;
	private int id; //评论的微博ID
	private String nickname; //被评论的人的昵称
	private EmojiFragment emojiFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moments_comment_add);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra yields 0, so an absent or zero id ends the screen; the return skips all
		// view setup.
		id = getIntent().getIntExtra("subjectId", 0);
		if (id == 0) {
			Toast.show("参数错误");
			finish();
			return;
		}
		
		//输入框
		inputView = (EditText)findViewById(R.id.moments_add_input);
		//联系人选择
		userView = (LinearLayout)findViewById(R.id.moments_add_user);
		//提交按钮
		submitView = (TextView)findViewById(R.id.moments_add_submit);

		//显示加载框的控件
		loadingView = (LoadingFrameLayout)findViewById(R.id.moments_add_loading);
		loadingView.setLoadingAnimation(null);

		nickname = getIntent().getStringExtra("nickname"); //如果是回复别人，这里是被回复的人的昵称
		if (nickname != null && !nickname.equals("")) {
			// For example, nickname "Tom" gives "@Tom :", and the cursor is then moved past it.
			inputView.setText("@" + nickname + " :");
			inputView.setSelection(inputView.getText().length());
		}
		
		userView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MomentsCommentAddActivity.this, MomentsAddUserActivity.class);
				startActivityForResult(intent, ResultUser);
			}
		});
		
		submitView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		addEmoji();
	}

	/**
	 * Cursor position last sampled by inputHandler; it can be -1 when the field has no selection.
	 */
	private int selectCount = 0;
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the sampling loop; onPause removes message 0 to stop it while hidden.
		inputHandler.sendEmptyMessage(0); //获取光标当前位置
	}

	@Override
	protected void onPause() {
		super.onPause();
		inputHandler.removeMessages(0);
	}

	//选择光标位置后面插入内容。inputHandler获取当前光标位置，onActivityResult中在光标当前位置插入内容.
	private Handler inputHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Re-posts itself before sampling, so the loop keeps running until removeMessages is
			// called.
			sendEmptyMessageDelayed(0, 100);
			selectCount = inputView.getSelectionStart();
		}
	};

	//加载表情
	private void addEmoji() {
		emojiFragment = new EmojiFragment();
		emojiFragment.setInputView(inputView);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.moments_add_emoji, emojiFragment);
		transaction.commit();
	}

	private void submit() {
		// Blank means only spaces and newlines; see isEmpty.
		if (isEmpty(inputView.getText().toString())) {
			Toast.show("请输入评论内容");
			return;
		}
		String word = SensitiveWords.verify(inputView.getText().toString());
		if (word != null) {
			Toast.show("内容包含敏感词: " + word);
			return;
		}
		loadingView.startLoading();
		// Sends weiboid and content as form fields and decodes the reply into a WeiboComment.
		Request request = new CBSUserUIRequest(
				this,
				String.format(CommentUrlTpl, Global.getServerHost())
				).setDecoder(new GsonDecoder(WeiboComment.class))
			.post(new FormEncodingBuilder().add("weiboid", id + "")
				.add("content", inputView.getText().toString()).build())
			.setResponseHandler(new SimpleResponseHandler<WeiboComment>() {

				@Override
				public void onSuccess(WeiboComment response) {
					loadingView.stopLoading();
					Toast.show("发送成功");
					Intent data = new Intent();
					data.putExtra("weibocomment", F.getGson().toJson(response));
					setResult(Activity.RESULT_OK, data);
					finish();
				}

				@Override
				public void onFailure(int httpStatus, String errorMsg) {
					loadingView.stopLoading();
					Toast.show("发送失败");
				}
				
				@Override
				public void onException(Request request, Exception exception) {
					super.onException(request, exception);
					Toast.show("发送失败");
				}
		});
		
		// The request goes out on a clone of the shared HTTP client.
		Global.getHttpClient().clone().send(request);

	}

	/**
	 * Returns true for null or for text made only of ' ' and '\n', e.g. " \n "; a tab counts as
	 * content, so "\t" returns false.
	 */
	private boolean isEmpty(String str) {
		if (str == null) return true;
		for (int i = 0; i < str.length(); ++i) {
			String s = str.substring(i, i+1);
			if (s.equals(" ") || s.equals("\n")) {
				continue;
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ResultUser && resultCode == Activity.RESULT_OK) {
			String n = "@" + data.getStringExtra("nickname") + " "; //在selectCount位置插入
			Editable editable = inputView.getEditableText();
			// Out-of-range positions append at the end instead. Example: text "abc", selectCount
			// 1, nickname "Bo" gives "a@Bo bc" with the cursor at 5; selectCount 3 or -1 appends
			// "@Bo " and moves the cursor to the end.
			if (selectCount < 0 || selectCount >= editable.length()) {
				editable.append(n);
				inputView.setSelection(editable.length());
			} else {
				editable.insert(selectCount, n);
				inputView.setSelection(selectCount + n.length());
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While checkEmojiShow returns true, the back press is consumed and the activity stays
		// open.
		if (emojiFragment != null && emojiFragment.checkEmojiShow()) {
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected boolean enableGesture() {
		return false;
	}

	/**
	 * Only the %s slot is filled, with the server host, in submit.
	 */
	private static final String CommentUrlTpl = "%s/weibo/api/v1/users/{uid}/weibocomments";

}
