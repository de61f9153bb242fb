/*
 * Shares a news item to the user's moments feed. The news id, cover image and title arrive as
 * intent extras and are shown as a preview. The user writes text with an emoji panel and can add
 * @mentions. Submitting runs a sensitive-word check and asks for confirmation when the text passes
 * 200 characters. It then posts a form with content, newsid and weibotype 2 and closes on success.
 * A handler runs from onResume to onPause and samples the cursor every 100 ms, so a nickname
 * returned from the user picker lands where the cursor last was.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.SensitiveWords;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class MomentsShareActivity extends CBSActivity {

    /**
     * Format template whose %s is filled with Global.getServerHost() in post; the {uid} segment
     * stays as written in the string.
     */
    private static final String MomentsUrlTpl = "%s/weibo/api/v1/users/{uid}/weibos";

    private TextView titleView;
    private TextView lengthView;
    private EditText inputView;
    private LinearLayout userView;
    private TextView submitView;
    private LoadingFrameLayout loadingView;

    private ImageView shareImageView;
    private TextView shareTitleView;

    /**
     * Request code given to startActivityForResult for the user picker and matched again in
     * onActivityResult.
     */
    private final int ResultUser = 1;

    private EmojiFragment emojiFragment;

    /**
     * Filled from intent extras in onCreate; a newsid of -1 or an empty image or title makes the
     * activity close before the rest of the views are bound.
     */
    private int newsid;
    private String newsimage;
    private String newstitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_share);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareImageView = (ImageView) findViewById(R.id.moments_share_img);
        shareTitleView = (TextView) findViewById(R.id.moments_share_title);

        titleView = (TextView) findViewById(R.id.moments_add_title);

        newsid = getIntent().getIntExtra("newsid", -1);
        newsimage = getIntent().getStringExtra("newsimage");
        newstitle = getIntent().getStringExtra("newstitle");

        // Returning right after finish() keeps the code below from loading the image and attaching
        // listeners for an activity that is already closing.
        if (newsid == -1 || TextUtils.isEmpty(newsimage) || TextUtils.isEmpty(newstitle)) {
            Toast.show("分享参数错误");
            finish();
            return;
        }

        shareTitleView.setText(newstitle);
        Glide.with(this).using(new QiniuUrlLoader(this))
                .load(new LimitShortUrl(QiniuPath.getQiniuPath(newsimage))).into(shareImageView);

        titleView.setText("分享到鸽友圈");

        lengthView = (TextView) findViewById(R.id.moments_add_title_length);
        inputView = (EditText) findViewById(R.id.moments_add_input);
        userView = (LinearLayout) findViewById(R.id.moments_add_user);
        submitView = (TextView) findViewById(R.id.moments_add_submit);
        loadingView = (LoadingFrameLayout) findViewById(R.id.moments_add_loading);


        // 输入框监听器，监听文字输入的长度
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts UTF-16 chars, the same measure submit compares with the 200 limit, so an
                // emoji stored as a surrogate pair adds 2.
                lengthView.setText(editable.toString().length() + "");
            }
        });

        // 设置loadingView无扭转动画
        loadingView.setLoadingAnimation(null);

        // Opens the user picker; onActivityResult inserts the chosen nickname at selectCount when
        // it returns.
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentsShareActivity.this, MomentsAddUserActivity.class);
                startActivityForResult(intent, ResultUser);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        addEmoji();
    }

    /**
     * Hands the input field to a new EmojiFragment and adds it to the moments_add_emoji container;
     * the reference is kept so onBackPressed can ask whether the panel is showing.
     */
    private void addEmoji() {
        emojiFragment = new EmojiFragment();
        emojiFragment.setInputView(inputView);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.moments_add_emoji, emojiFragment);
        fragmentTransaction.commit();
    }

    // handler用来循环保存软件盘失去焦点前的光标位置
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-posts itself before reading the cursor, so the loop repeats every 100 ms until
            // onPause removes message 0.
            sendEmptyMessageDelayed(0, 100);
            // getSelectionStart gives -1 when the field has no selection, which onActivityResult
            // turns into an append at the end.
            selectCount = inputView.getSelectionStart();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the sampling loop, and restarts it when the user comes back from the picker.
        inputHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops sampling while another screen such as the user picker is in front, so selectCount
        // keeps the position from just before leaving.
        inputHandler.removeMessages(0);
    }

    /**
     * Text that post sends; set in submit and replaced by the first 200 characters if the user
     * confirms truncation.
     */
    private String content;

    private void submit() {
        content = inputView.getText().toString();
        // A non-null result is shown to the user and stops the submit; here the check runs even
        // when the text is blank.
        String regEx = SensitiveWords.verify(inputView.getText().toString());
        if (regEx != null) {
            Toast.show("内容包含敏感词: " + regEx);
            return;
        }

        // Example: with 250 characters the dialog appears, and on confirm the field is read again
        // and cut to its first 200 chars before post; cancelling sends nothing.
        if (content.length() > 200) {
            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
            confirmDialogFragment
                    .setTitle("提示")
                    .setContent("文字内容超长，超长部分将被截掉，是否继续发布？")
                    .setCancel(true)
                    .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            content = inputView.getText().toString().substring(0, 200);
                            post();
                        }
                    });
            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
        } else {
            post();
        }
    }

    private void post() {
        // The overlay is started before the request and stopped in onSuccess and onFailure.
        loadingView.startLoading();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("content", content);
        builder.add("newsid", newsid + "");
        // Fixed type value for this screen; the video screen posts 1 to the same endpoint.
        builder.add("weibotype", "2");

        final RequestBody body = builder.build();
        Request request = new CBSUserUIRequest<>(this, String.format(MomentsUrlTpl, Global.getServerHost()))
                .setDecoder(new GsonDecoder<>(Weibo.class))
                .post(body)
                .setResponseHandler(new SimpleResponseHandler<Weibo>() {
                    @Override
                    public void onSuccess(Weibo data) {
                        loadingView.stopLoading();
                        Toast.show("分享成功");

                        // The screen closes only after the server accepted the share; on failure
                        // it stays open so the user can submit again.
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        loadingView.stopLoading();
                        Toast.show("分享失败");
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        Toast.show("分享失败");
                    }
                });
        Global.getHttpClient().clone().send(request);
    }

    /**
     * 判断字符串是否全部为空格或换行
     */
    private boolean isEmpty(String s) {
        // Example: a string of only spaces and newlines returns true, " a" returns false at its
        // second character, and null or an empty string returns true; tabs count as content.
        if (s == null) return true;
        for (int i = 0; i < s.length(); i++) {
            String temp = s.substring(i, i + 1);
            if (!temp.equals(" ") && !temp.equals("\n")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Last cursor start sampled by inputHandler; 0 until the first sample.
     */
    private int selectCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match, so backing out of the picker inserts
        // nothing.
        if (requestCode == ResultUser && resultCode == RESULT_OK) {
            String nickname = "@" + data.getStringExtra("nickname") + " ";

            Editable input = inputView.getEditableText();

            // 判断如果获取不到需要插入的位置，则直接插到最后
            if (selectCount < 0 || selectCount >= input.length()) {
                // Covers -1 and a cursor at or past the end; the mention is appended and the
                // cursor moves to the new end.
                input.append(nickname);
                inputView.setSelection(input.length());
            } else {
                // Example: text "abc", selectCount 1 and nickname "@bob " give "a@bob bc", with
                // the cursor at 1 + 5 = 6, right after the mention.
                input.insert(selectCount, nickname);
                inputView.setSelection(selectCount + nickname.length());
            }
        }
    }


    @Override
    public void onBackPressed() {
        // 表情面板显示时由其处理返回键，否则执行默认的销毁操作
        if (emojiFragment == null || !emojiFragment.checkEmojiShow())
            super.onBackPressed();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }
}
