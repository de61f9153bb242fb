/*
 * Composes a new moment around a recorded video. The file path comes in as an intent extra and a
 * thumbnail is shown; tapping the preview plays the video. The text field supports emoji and
 * @mentions, using the same cursor-sampling handler as the share screen. On submit the text is
 * checked for sensitive words unless it is blank, and long text may be cut to 200 characters after
 * confirmation. The whole file is then read into memory and uploaded through the project
 * StoreService, and a successful upload triggers addMoment, which posts the form and on success
 * sets RESULT_OK and finishes.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.cloudstorage.StoreService;
import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.SensitiveWords;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MomentsVideoAddActivity extends CBSActivity {

    private static final String MomentsUrlTpl = "%s/weibo/api/v1/users/{uid}/weibos";

    private TextView titleView;
    private TextView lengthView;
    private EditText inputView;
    private LinearLayout userView;
    private TextView submitView;
    private LoadingFrameLayout loadingView;
    private ImageView previewView;

    private final int ResultUser = 1;

    private EmojiFragment emojiFragment;

    /**
     * Taken from ProjectGlobal when the activity object is constructed, before onCreate runs.
     */
    private StoreService storeService = ProjectGlobal.getStoreService();

    /**
     * Local path of the video; the activity closes in onCreate when it is missing.
     */
    private String videoPath;

    /**
     * Defaults to -1 when no topic extra is given, and addMoment then leaves out the weibotopicid
     * field.
     */
    private int weibotopicid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_add_video);

        videoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(videoPath)) {
            Toast.show("参数错误");
            finish();
            return;
        }

        weibotopicid = getIntent().getIntExtra("weibotopicid", -1);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.moments_add_title);

        titleView.setText("发布新内容");

        lengthView = (TextView) findViewById(R.id.moments_add_title_length);
        inputView = (EditText) findViewById(R.id.moments_add_input);
        userView = (LinearLayout) findViewById(R.id.moments_add_user);
        submitView = (TextView) findViewById(R.id.moments_add_submit);
        loadingView = (LoadingFrameLayout) findViewById(R.id.moments_add_loading);
        previewView = (ImageView) findViewById(R.id.video);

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
                lengthView.setText(editable.toString().length() + "");
            }
        });

        // 设置loadingView无扭转动画
        loadingView.setLoadingAnimation(null);

        findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentsVideoAddActivity.this, VideoPlayActivity.class);
                intent.putExtra("path", videoPath);
                startActivity(intent);
            }
        });

        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentsVideoAddActivity.this, MomentsAddUserActivity.class);
                startActivityForResult(intent, ResultUser);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before submit validates anything, so it also counts taps
                // later stopped by the sensitive-word check or the dialog.
                MobclickAgent.onEvent(MomentsVideoAddActivity.this, "NewMomentDone");
                submit();
            }
        });

        addEmoji();
        // Runs after the views are bound, since showPreview writes into previewView.
        showPreview();
    }

    /**
     * 展示小视频的预览图
     */
    private void showPreview() {
        // Decodes a frame synchronously on the main thread; it can return null for a file it
        // cannot read, and setImageBitmap(null) then leaves the preview empty.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        previewView.setImageBitmap(bitmap);
    }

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
            // Rescheduling first keeps the sampling going every 100 ms for as long as the activity
            // stays resumed.
            sendEmptyMessageDelayed(0, 100);
            // A value of -1 here means no selection and later becomes an append at the end.
            selectCount = inputView.getSelectionStart();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Sampling runs only while resumed; pausing for the user picker freezes selectCount at the
        // last position before it opened.
        inputHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        inputHandler.removeMessages(0);
    }

    private String content;
    private void submit() {
        content = inputView.getText().toString();
        // Text made only of spaces and newlines, including an empty string, skips the
        // sensitive-word check, so a video can be posted with no caption.
        if (!isEmpty(content)) {
            String regEx = SensitiveWords.verify(inputView.getText().toString());
            if (regEx != null) {
                Toast.show("内容包含敏感词: " + regEx);
                return;
            }
        }
        // Both branches start the overlay and then call uploadImage, whose success callback runs
        // addMoment; cancelling the dialog starts neither.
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
                            loadingView.startLoading();
                            uploadImage();
                        }
                    });
            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
        } else {
            loadingView.startLoading();
            uploadImage();
        }
    }

    /**
     * 判断字符串是否全部为空格或换行
     */
    private boolean isEmpty(String s) {
        if (s == null) return true;
        // Example: a string of newlines and spaces returns true, while " x" returns false at its
        // second character; null and an empty string return true, and a tab counts as content.
        for (int i = 0; i < s.length(); i++) {
            String temp = s.substring(i, i + 1);
            if (!temp.equals(" ") && !temp.equals("\n")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cursor start sampled by inputHandler and read by onActivityResult for the mention insert.
     */
    private int selectCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ResultUser && resultCode == RESULT_OK) {
            String nickname = "@" + data.getStringExtra("nickname") + " ";

            Editable input = inputView.getEditableText();

            // 判断如果获取不到需要插入的位置，则直接插到最后
            if (selectCount < 0 || selectCount >= input.length()) {
                // Example: with 10 characters and selectCount 10 the mention is appended and the
                // cursor set to the new length.
                input.append(nickname);
                inputView.setSelection(input.length());
            } else {
                // Example: "hi there" with selectCount 2 and "@ann " gives "hi@ann  there", with
                // the cursor at 2 + 5 = 7.
                input.insert(selectCount, nickname);
                inputView.setSelection(selectCount + nickname.length());
            }
        }
    }

    /**
     * Paths reported by the store service collect here and are sent as the pictures field; each
     * successful upload appends one entry.
     */
    private List<String> uploadPath = new ArrayList<>();

    /**
     * 上传小视频
     */
    private void uploadImage() {
        // Reads the entire video into memory; getSmallBitmap returns null when the file can't be
        // read, and that null is what upload receives.
        byte[] byteArrays = getSmallBitmap(videoPath);
        storeService.upload("weibo", "image", null, byteArrays, new StoreServiceHandler() {
            @Override
            public void onSuccess(String bucket, String filePath, String url) {
                // The filePath from the service goes into the pictures list, and the post starts
                // from this callback, so it runs only after the upload succeeded.
                uploadPath.add(filePath);
                addMoment();
            }

            @Override
            public void onException(String bucket, String filePath, Exception e) {
                // A failed upload stops the overlay and leaves the screen open; addMoment is not
                // called.
                loadingView.stopLoading();
                Toast.show("上传小视屏失败");
            }

            @Override
            public void onProgress(String bucket, String filePath, double progress) {

            }
        });
    }

    /**
     * 文件获取byte数组
     */
    public static byte[] getSmallBitmap(String imageUrl) {
        File file = new File(imageUrl);

        // Any exception while opening or reading, such as a missing file, becomes a null return.
        try {
            return getByte(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 文件获取byte数组
     */
    public static byte[] getByte(File f) throws Exception {
        byte[] result = null;
        // A null File gives null without reading anything.
        if (f != null) {
            InputStream in = new FileInputStream(f);
            // The file length sizes the buffer exactly, so the loop below can tell when the whole
            // file has been read.
            int inSize = (int) f.length();
            if (inSize > Integer.MAX_VALUE) {
                System.out.println("this file is max ");
                return null;
            }
            result = new byte[inSize];
            int readSize = 0;
            int temp = 0;
            // read may return fewer bytes than asked, so the loop keeps reading at offset readSize
            // until the buffer is full or read returns -1; for example, a 1000-byte file read as
            // 512 then 488 ends with readSize 1000.
            while (readSize < result.length && (temp = in.read(result, readSize, result.length - readSize)) >= 0) {
                readSize += temp;
            }
            // The stream ended before the reported length was reached, and null is returned in
            // that case.
            if (readSize < result.length) {
                System.out.println("file length is error");
                return null;
            }
            in.close();
        }

        return result;
    }

    /**
     * 增加朋友圈
     */
    private void addMoment() {
        final RequestBody body;

        // The two bodies match except that a topic id other than -1 adds weibotopicid; content,
        // weibotype 1, the pictures list and addannouncement 0 are sent in both.
        if(weibotopicid == -1){
            body = new FormEncodingBuilder()
                    .add("content", content)
                    .add("weibotype", "1")
                    .add("pictures", F.getGson().toJson(uploadPath))
                    .add("addannouncement", "0")
                    .build();
        } else {
            body = new FormEncodingBuilder()
                    .add("content", content)
                    .add("weibotype", "1")
                    .add("pictures", F.getGson().toJson(uploadPath))
                    .add("addannouncement", "0")
                    .add("weibotopicid", weibotopicid + "")
                    .build();
        }

        Request request = new CBSUserUIRequest<>(this, String.format(MomentsUrlTpl, Global.getServerHost()))
                .setDecoder(new GsonDecoder<>(Weibo.class))
                .post(body)
                .setResponseHandler(new SimpleResponseHandler<Weibo>() {
                    @Override
                    public void onSuccess(Weibo data) {
                        loadingView.stopLoading();
                        Toast.show("发送成功");

                        // Lets a caller that started this screen for a result see that the post
                        // succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        loadingView.stopLoading();
                        Toast.show("发送失败");
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        loadingView.stopLoading();
                        Toast.show("发送失败");
                    }
                });
        Global.getHttpClient().clone().send(request);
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
