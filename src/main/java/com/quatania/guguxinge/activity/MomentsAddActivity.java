/*
 * Screen for writing and posting a moment, either a new one with up to nine local photos or a
 * forward of an existing weibo passed in as JSON. Photos are picked, previewed and deleted through
 * a grid backed by imagePaths, whose last entry is an empty add-button Uri while fewer than nine
 * photos are chosen. On submit, the text is checked and possibly cut to 200 characters. Each photo
 * is then downscaled and uploaded one at a time to the store service. Once the queue is empty, the
 * returned paths and the form fields are posted to the weibo endpoint, and the created weibo is
 * returned to the caller as JSON.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.cloudstorage.StoreService;
import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.attextview.AtTextView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.permission.CaptureModuleHelper;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.SensitiveWords;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class MomentsAddActivity extends CBSActivity {

    /**
     * Only %s is filled by String.format with the server host; the {uid} placeholder stays in the
     * URL handed to CBSUserUIRequest.
     */
    private final static String MomentsUrlTpl = "%s/weibo/api/v1/users/{uid}/weibos";

    private EmojiFragment emojiFragment;

    private TextView titleView;

    private View splitterView;
    private TextView lengthView;
    private EditText inputView;
    private LinearLayout photoTitleView;
    private WrapHeightGridView wrapHeightGridView;
    private FrameLayout weiboView;
    private LinearLayout userView;
    private CheckBox checkBox;

    private TextView submitView;
    private LoadingFrameLayout loadingView;

    /**
     * Wraps the same imagePaths list object, so any change to imagePaths followed by
     * notifyDataSetChanged is shown in the grid.
     */
    private ImageAdapter adapter;
    private int selectCount;

    /**
     * Request codes that onActivityResult uses to tell a returning preview screen from a returning
     * user picker.
     */
    private final int ResultPreview = 0;
    private final int ResultUser = 1;

    private StoreService storeService = ProjectGlobal.getStoreService();
    /**
     * Limit on total upload failures for one submission, counted across all photos rather than per
     * photo.
     */
    private final static int UploadMaxFailCount = 3;
    private final static int MaxImageCount = 9;

    /**
     * Chosen photo Uris followed by Uri.EMPTY as the add-button entry, except when nine photos are
     * chosen and the button is dropped, so the list holds at most nine entries.
     */
    private List<Uri> imagePaths = new ArrayList<>();

    /**
     * Photos still waiting to upload; the head is only removed after its upload succeeds, so a
     * retry re-sends the same photo.
     */
    private Queue<Uri> uploadingImagePaths = new LinkedBlockingQueue<>();

    /**
     * Paths returned by the store service, in upload order, sent as a JSON array in the "pictures"
     * form field.
     */
    private List<String> uploadedImagePaths = new ArrayList<>();

    /**
     * Non-null only when a weibo JSON extra was passed in; it switches the screen and the request
     * into forward mode.
     */
    private Weibo weibo;

    /**
     * Topic id from the intent; -1, the default, means the request carries no weibotopicid field.
     */
    private int weibotopicid;

    private int uploadFailCount;

    /**
     * Text actually posted; submit sets it and may replace it with its first 200 characters.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_add);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.moments_add_title);
        splitterView = findViewById(R.id.moments_add_splitter);
        String weiboValue = getIntent().getStringExtra("weibo");
        // An empty "weibo" extra is treated the same as a missing one, so only non-empty JSON
        // enters forward mode.
        weibotopicid = getIntent().getIntExtra("weibotopicid", -1);
        if (weiboValue != null && !weiboValue.equals("")) {
            weibo = F.getGson().fromJson(weiboValue, Weibo.class);
            titleView.setText("转发内容");
            splitterView.setVisibility(View.GONE);
        } else {
            titleView.setText("发布新内容");
        }
        lengthView = (TextView) findViewById(R.id.moments_add_title_length);
        inputView = (EditText) findViewById(R.id.moments_add_input);
        photoTitleView = (LinearLayout) findViewById(R.id.moments_add_images_title);
        wrapHeightGridView = (WrapHeightGridView) findViewById(R.id.moments_add_images);
        weiboView = (FrameLayout) findViewById(R.id.moments_add_weibo);
        userView = (LinearLayout) findViewById(R.id.moments_add_user);
        checkBox = (CheckBox) findViewById(R.id.moments_add_check);
        submitView = (TextView) findViewById(R.id.moments_add_submit);
        loadingView = (LoadingFrameLayout) findViewById(R.id.moments_add_loading);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) { // 实时显示输入框内容长度
                lengthView.setText(s.toString().length() + "");
            }
        });

        loadingView.setLoadingAnimation(null);
        // The announcement checkbox is offered only to these five role ids; its checked state
        // becomes the addannouncement field at post time.
        if (UserModule.getUser().getRoleId() == UserRoleidType.organizer.getValue() || UserModule.getUser().getRoleId() == UserRoleidType.verifiorganizer.getValue() || UserModule.getUser().getRoleId() == UserRoleidType.gold.getValue() || UserModule.getUser().getRoleId() == UserRoleidType.pt.getValue() || UserModule.getUser().getRoleId() == UserRoleidType.diamond.getValue()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Seeds the add-button entry, so a fresh grid shows one cell that opens the picker.
        imagePaths.add(Uri.EMPTY);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MomentsAddActivity.this, MomentsAddUserActivity.class);
                startActivityForResult(intent, ResultUser);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MomentsAddActivity.this, "NewMomentDone");
                submit();
            }
        });
        addEmoji();
        adapter = new ImageAdapter(imagePaths);
        wrapHeightGridView.setAdapter(adapter);
        wrapHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The add-button entry is found by its empty path; every other entry is a chosen
                // photo that opens the preview.
                if (imagePaths.get(position).getPath().equals("")) {
                    // Because the add button is last, lastIndex equals the number of photos
                    // chosen; with 7 photos the picker is asked for 9 - 7 = 2 more.
                    final int lastIndex = imagePaths.size() - 1;
                    if (lastIndex < MaxImageCount) {
                        CaptureModuleHelper.captureMulti(MomentsAddActivity.this, (MaxImageCount - lastIndex), new CBSSimpleActivityResultHandler() {
                            @Override
                            public void onCancel(int requestType, Intent data) {
                                Toast.show("取消");
                            }

                            @Override
                            public void onSuccess(int requestType, Intent data) {
                                ArrayList<Uri> result = data.getParcelableArrayListExtra("result");
                                for (Uri uri : result) {
                                    // Insertion stops once the list reaches ten entries (nine
                                    // photos plus the button), even if the picker returned more.
                                    if (imagePaths.size() < (MaxImageCount + 1)) {
                                        imagePaths.add(imagePaths.size() - 1, uri); // imagePaths的最后一项是空uri（添加按钮），新图片插在它之前
                                    }
                                }
                                // When the list reaches ten entries, this drops the trailing add
                                // button, leaving exactly nine photos and no add cell.
                                while (imagePaths.size() > MaxImageCount) {
                                    imagePaths.remove(imagePaths.size() - 1);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        Toast.show("图片数量超出限制");
                    }
                } else {
                    // holder.index is the grid position; since the add button is always last, it
                    // matches the photo's index in the filtered list sent to the preview.
                    ImageHolder holder = (ImageHolder) view.getTag();
                    Intent intent = new Intent(MomentsAddActivity.this, MomentAddPreviewActivity.class);
                    intent.putExtra("index", holder.index);
                    // The preview receives photos only, without the add-button entry;
                    // onActivityResult re-adds the button afterwards.
                    ArrayList<Uri> list = new ArrayList<>();
                    for (Uri uri : imagePaths) {
                        if (!uri.getPath().equals("")) {
                            list.add(uri);
                        }
                    }
                    intent.putParcelableArrayListExtra("imagepaths", list);
                    startActivityForResult(intent, ResultPreview);
                }
            }
        });
        // In forward mode the photo grid is hidden, so imagePaths keeps only the add button and no
        // photos are uploaded; the forwarded weibo is shown instead.
        if (weibo != null) {
            photoTitleView.setVisibility(View.GONE);
            wrapHeightGridView.setVisibility(View.GONE);
            weiboView.setVisibility(View.VISIBLE);
            showWeibo();
        } else {
            photoTitleView.setVisibility(View.VISIBLE);
            wrapHeightGridView.setVisibility(View.VISIBLE);
            weiboView.setVisibility(View.GONE);
        }
    }

    /**
     * The emoji panel is given inputView so it can act on the same text field; onBackPressed
     * consults it before closing the screen.
     */
    private void addEmoji() {
        emojiFragment = new EmojiFragment();
        emojiFragment.setInputView(inputView);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.moments_add_emoji, emojiFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the 100 ms cursor-sampling loop only while this screen is in front.
        inputHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop on leaving, so selectCount keeps the position from before the user picker
        // opened; onActivityResult runs before onResume restarts sampling.
        inputHandler.removeMessages(0);
    }

    // 定时记录输入框光标位置
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-posting first keeps the loop alive on every tick until removeMessages(0) in
            // onPause cuts it.
            sendEmptyMessageDelayed(0, 100);
            selectCount = inputView.getSelectionStart();
        }
    };

    /**
     * Renders the forwarded weibo as a preview card and pre-fills the input. When the passed weibo
     * is itself a forward, the card shows its origin.
     */
    private void showWeibo() {
        Weibo show = weibo;
        if (weibo.getOrigin() != null) { // 是转发的内容
            show = weibo.getOrigin();
            // Keeps the forward chain in the text; forwarding Ann's forward that says "nice"
            // pre-fills "//@Ann :nice".
            inputView.setText("//@" + weibo.getWeibouser().getNickName() + " :" + weibo.getContent());
        } else { // 自己的原创
            inputView.setText("转发");
        }
        View view = getLayoutInflater().inflate(R.layout.item_weibo, weiboView, false);
        AtTextView itemContentView = (AtTextView) view.findViewById(R.id.item_content);
        WrapHeightGridView itemImagesView = (WrapHeightGridView) view.findViewById(R.id.item_images);
        FrameLayout itemVideoView = (FrameLayout) view.findViewById(R.id.item_weibo_origin_video);
        ImageView itemVideoPreView = (ImageView) view.findViewById(R.id.item_weibo_origin_video_pre);
        LinearLayout itemShareView = (LinearLayout) view.findViewById(R.id.item_share);
        ImageView itemShareImageView = (ImageView) view.findViewById(R.id.item_share_img);
        TextView itemShareTitleView = (TextView) view.findViewById(R.id.item_share_title);
        TextView topicLabelView = (TextView) view.findViewById(R.id.item_topic_label);
        // Type 2 shows a share card with the news title and image loaded through the Qiniu URL
        // loader.
        if (show.getWeibotype() == 2) {
            itemShareTitleView.setText(show.getNewstitle());
            Glide.with(this).using(new QiniuUrlLoader(this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(show.getNewsimage()))).into(itemShareImageView);
            itemShareView.setVisibility(View.VISIBLE);
        } else {
            itemShareView.setVisibility(View.GONE);
        }
        if (show.getPictures().size() > 0) {
            itemImagesView.setVisibility(View.VISIBLE);
            itemImagesView.setAdapter(new PictureAdapter(show.getPictures()));
        } else {
            itemImagesView.setVisibility(View.GONE);
        }
        // Type 1 with pictures is shown as a video, using the first picture's URL to load a
        // preview frame. It also hides the announcement checkbox even for roles that would see it.
        if (show.getWeibotype() == 1 && show.getPictures().size() > 0) { // 视频微博
            itemImagesView.setVisibility(View.GONE);
            itemVideoView.setVisibility(View.VISIBLE);
            Glide.with(this).load(QiniuPath.getQiniuVideoPrePath(show.getPictures().get(0).getUrl())).into(itemVideoPreView);
            checkBox.setVisibility(View.GONE);
        } else if (weibo.getWeibotype() == 0 && show.getPictures().size() > 0) { // 图文微博
            itemVideoView.setVisibility(View.GONE);
            itemImagesView.setVisibility(View.VISIBLE);
            itemImagesView.setAdapter(new PictureAdapter(show.getPictures()));
        } else {
            itemImagesView.setVisibility(View.GONE);
            itemVideoView.setVisibility(View.GONE);
        }
        itemContentView.loadContent("@" + show.getWeibouser().getNickName() + " :" + show.getContent());
        // The topic label needs both a non-zero topic id and a loaded topic object; either one
        // missing hides it.
        if (show.getWeibotopicid() == 0 || show.getWeibotopic() == null) {
            topicLabelView.setVisibility(View.GONE);
        } else {
            topicLabelView.setText("来自于活动:" + show.getWeibotopic().getTitle());
            topicLabelView.setVisibility(View.VISIBLE);
        }
        weiboView.addView(view);
    }

    /**
     * Validates the text, then resets the upload state and starts the upload chain. Over-long text
     * first goes through a confirm dialog, and the chain then starts only from the dialog's
     * confirm button.
     */
    private void submit() {
        content = inputView.getText().toString();
        // Fails only when the text is blank and no photo is chosen; a photo with empty text, or
        // text with no photo, is allowed.
        if (isEmpty(content) && imagePaths.size() <= 1) { // imagePaths只剩末尾的添加按钮时说明没有图片
            Toast.show("不能为空");
            return;
        }
        // The untruncated text is checked, so a sensitive word past character 200 still blocks
        // posting.
        String sensitiveWord = SensitiveWords.verify(inputView.getText().toString());
        if(sensitiveWord != null){
            Toast.show("内容包含敏感词: " + sensitiveWord);
            return;
        }
        // More than 200 characters asks first. On confirm, a 250-character text is cut to its
        // first 200 and posted; on cancel nothing is sent.
        if (content.length() > 200) {
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            dialogFragment.setTitle("提示").setContent("文字内容超长，超长部分将被截掉，是否继续发布？").setCancel(true).setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(CBSDialogFragment dialogFragment) {
                    content = inputView.getText().toString().substring(0, 200);
                    loadingView.startLoading();
                    // Each start clears both queues and the fail count, so a second submit after a
                    // failure begins again from the first photo.
                    uploadingImagePaths.clear();
                    for (Uri uri : imagePaths) {
                        if (uri.getPath() != null && !uri.getPath().equals("")) {
                            uploadingImagePaths.add(uri);
                        }
                    }
                    uploadedImagePaths.clear();

                    uploadFailCount = 0;
                    uploadImage(uploadingImagePaths);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "confirm");
            return;
        }
        loadingView.startLoading();
        uploadingImagePaths.clear();
        for (Uri uri : imagePaths) {
            if (uri.getPath() != null && !uri.getPath().equals("")) {
                uploadingImagePaths.add(uri);
            }
        }
        uploadedImagePaths.clear();

        uploadFailCount = 0;
        uploadImage(uploadingImagePaths);
    }

    // 判断字符串为空
    // 因为字符串为空的标志非常多样
    // 此方法只考虑 空格和换行 的情况
    private boolean isEmpty(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); ++i) {
            String c = s.substring(i, i + 1);
            if (!c.equals(" ") && !c.equals("\n")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uploads the head photo, and on success polls it and calls itself again. The chain therefore
     * runs one upload at a time until the queue is empty, and then posts the form. Callers pass
     * uploadingImagePaths itself, so polling the field also empties uploadPaths.
     */
    private void uploadImage(final Queue<Uri> uploadPaths) {
        if (uploadPaths.size() > 0) {
            // Each photo is re-encoded as a downscaled JPEG by getSmallBitmap before upload.
            byte[] data = getSmallBitmap(uploadPaths.peek().getPath());
            storeService.upload("weibo", "image", null, data, new StoreServiceHandler() {
                @Override
                public void onException(String category, String tag, Exception e) {
                    // One shared counter: with failures on photo one, then photo three, then photo
                    // three again, the third failure stops the whole submission.
                    uploadFailCount++;
                    if (uploadFailCount < UploadMaxFailCount) {
                        uploadImage(uploadPaths);
                    } else {
                        loadingView.stopLoading();
                        Toast.show("上传图片失败");
                    }
                }

                @Override
                public void onProgress(String category, String tag, double percent) {

                }

                @Override
                public void onSuccess(String category, String tag, String filePath) {
                    uploadedImagePaths.add(filePath);
                    uploadingImagePaths.poll();
                    uploadImage(uploadPaths);
                }
            });
        } else {
            Request request;
            RequestBody body;
            // Four form shapes: new or forward, each with or without weibotopicid. All of them
            // send content, pictures and addannouncement.
            if (weibo == null) {
                if (weibotopicid != -1) {
                    body = new FormEncodingBuilder().add("content", content)
                            .add("pictures", F.getGson().toJson(uploadedImagePaths))
                            .add("addannouncement", !checkBox.isChecked() ? "0" : "1")
                            .add("weibotopicid", "" + weibotopicid)
                            .build();
                } else {
                    body = new FormEncodingBuilder().add("content", content)
                            .add("pictures", F.getGson().toJson(uploadedImagePaths))
                            .add("addannouncement", !checkBox.isChecked() ? "0" : "1")
                            .build();
                }
            } else {
                if (weibotopicid != -1) {
                    body = new FormEncodingBuilder().add("content", content)
                            .add("pictures", F.getGson().toJson(uploadedImagePaths))
                            .add("originid", weibo.getOriginid() == 0 ? (weibo.getId() + "") : (weibo.getOriginid() + ""))
                            .add("parentid", "" + weibo.getId())
                            .add("weibotopicid", "" + weibotopicid)
                            .add("addannouncement", !checkBox.isChecked() ? "0" : "1")
                            .build();
                } else {
                    body = new FormEncodingBuilder().add("content", content)
                            .add("pictures", F.getGson().toJson(uploadedImagePaths))
                            .add("originid", weibo.getOriginid() == 0 ? (weibo.getId() + "") : (weibo.getOriginid() + ""))
                            .add("parentid", "" + weibo.getId())
                            .add("addannouncement", !checkBox.isChecked() ? "0" : "1")
                            .build();
                }
            }
            request = new CBSUserUIRequest(this,
                    String.format(MomentsUrlTpl, Global.getServerHost()))
                    .setDecoder(new GsonDecoder(Weibo.class))
                    .post(body)
                    .setResponseHandler(new SimpleResponseHandler<Weibo>() {
                        @Override
                        public void onSuccess(Weibo weibo) {
                            loadingView.stopLoading();
                            Toast.show("发送成功");
                            Intent intent = new Intent();
                            // The weibo returned to the caller is serialized with any field whose
                            // name contains collections, watchlist or watchedlist left out.
                            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                                @Override
                                public boolean shouldSkipField(FieldAttributes f) {
                                    return f.getName().contains("collections") || f.getName().contains("watchlist") || f.getName().contains("watchedlist");
                                }

                                @Override
                                public boolean shouldSkipClass(Class<?> clazz) {
                                    return false;
                                }
                            }).create();
                            intent.putExtra("weibo", gson.toJson(weibo));
                            // The caller receives RESULT_OK with the new weibo JSON under "weibo",
                            // the same key this screen reads its forward input from.
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            loadingView.stopLoading();
                            Toast.show("发送失败");
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            super.onException(request, e);
                            Toast.show("发送失败");
                        }
                    });
            // Sent through a clone of the shared HTTP client rather than the client itself.
            Global.getHttpClient().clone().send(request);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ResultPreview) {
            // The preview hands back the full remaining photo list, which replaces imagePaths
            // outright, including any deletions made there.
            ArrayList<Uri> result = data.getParcelableArrayListExtra("imagepaths");
            imagePaths.clear();
            imagePaths.addAll(result);
            // The add button returns only below nine photos; with nine returned, the list stays at
            // nine and shows no add cell.
            if (imagePaths.size() < (MaxImageCount)) {// 小于9就说明不是已满，显示&添加添加按钮
                imagePaths.add(Uri.EMPTY);
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == ResultUser && resultCode == RESULT_OK) {
            String nickname = data.getStringExtra("nickname");
            String name = "@" + nickname + " ";
            Editable editable = inputView.getEditableText();
            // A negative or end-of-text cursor appends the mention; otherwise it is inserted at
            // selectCount. With selectCount 5 and "@Ann " (5 characters), the cursor moves to 10.
            if (selectCount < 0 || selectCount >= editable.length()) { // 文末的情况
                editable.append(name);
                inputView.setSelection(editable.length());
            } else { // 在光标指定位置增加
                editable.insert(selectCount, name);
                inputView.setSelection(selectCount + name.length());
            }
        }

    }

    /**
     * Grid adapter over imagePaths that shows each photo with a delete button, and shows the add
     * icon for the empty entry.
     */
    private class ImageAdapter extends BaseAdapter {

        private List<Uri> dataSource;

        public ImageAdapter(List<Uri> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Uri getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_moments_image, parent, false);
                holder = new ImageHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.deleteView = (FrameLayout) convertView.findViewById(R.id.item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            final Uri uri = getItem(position);
            if (uri.getPath() != null && !uri.getPath().equals("")) {
                Glide.with(MomentsAddActivity.this).load(uri).into(holder.imageView);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by Uri equality, so if the same Uri was picked twice, the first
                        // copy goes. The add button is not re-added here, so deleting from a full
                        // grid of nine leaves eight photos and no add cell.
                        if (imagePaths.contains(uri)) {
                            imagePaths.remove(uri);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Stored per cell so the item click listener can tell the preview which photo was
                // tapped.
                holder.index = position;
            } else {
                Glide.with(MomentsAddActivity.this).load(R.mipmap.button_moments_add_pictures_add).into(holder.imageView);
                holder.deleteView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Shared view holder for both adapters; PictureAdapter fills only imageView and never uses
     * deleteView or index.
     */
    private class ImageHolder {

        private ImageView imageView;

        private FrameLayout deleteView;

        private int index;

    }


    /**
     * Read-only grid for the forwarded weibo's pictures, loaded from Qiniu paths with a gray color
     * shown when loading fails.
     */
    private class PictureAdapter extends BaseAdapter {

        private List<Picture> dataSource;

        public PictureAdapter(List<Picture> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Picture getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_moments_image, parent, false);
                holder = new ImageHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            Picture picture = getItem(position);
            CBSGlide.with(MomentsAddActivity.this).load(QiniuPath.getQiniuPath(picture.getUrl())).error(R.color.font_gray_9fa3ae).into(holder.imageView);
            return convertView;
        }

    }


    /**
     * Decodes in two passes: first only the bounds, then pixels at the chosen sample size. It then
     * rotates by the EXIF angle and encodes as JPEG at quality 80. Returns null when the file
     * can't be decoded.
     */
    public static byte[] getSmallBitmap(String filePath) {
        final int REQUIRED_SIZE = 480;// 缩小到宽高中的较小值约为480

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);// 只读取尺寸，防止发生OOM错误

        // A 3000x4000 photo has a shorter side of 3000, so the decoder is asked for sample size
        // round(3000 / 480) = 6.
        options.inSampleSize = calculateInSampleSize(options, REQUIRED_SIZE);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }

        // The EXIF orientation is read from the original file, since the decoded bitmap does not
        // carry it.
        int degree = readPictureDegree(filePath);
        bitmap = rotateBitmap(bitmap, degree);

        ByteArrayOutputStream out = null;
        byte[] bytes = null;

        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Throwable e) {
            try {
                if (out != null) {
                    out.toByteArray();
                }
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw e;
        }
        try {
            bytes = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    // 根据宽高中的较小值与requiredSize计算inSampleSize大小
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int requiredSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        // 取得图片宽高中的最小值
        final int minSize = height < width ? height : width;

        int inSampleSize = 1;

        if (minSize > requiredSize) {
            inSampleSize = Math.round(1.0f * minSize / requiredSize);
        }
        return inSampleSize;
    }

    // 读取照片旋转角度
    private static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 通过matrix和bitmap来实现旋转功能
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    @Override
    public void onBackPressed() {
        // When the emoji fragment's check returns true, the back press is consumed and the screen
        // stays open.
        if (emojiFragment != null && emojiFragment.checkEmojiShow()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

}
