package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.ui.MyStandardGSYVideoPlayer;
import com.quatania.guguxinge.utils.AppUtils;

/**
 * Plays the video just recorded, given by the "path" extra, in a loop. "Use" answers RESULT_OK with
 * the same file under "path", "Reshoot" answers MomentsFragment.RESULT_CODE_RESHOT (the same value
 * as MomentsTopicDetailActivity.RESULT_CODE_RESHOT), and back leaves with RESULT_CANCELED.
 */
public class VideoPreviewActivity extends CBSActivity {

    private String videoPath;
    private MyStandardGSYVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_preview);
        AppUtils.setStatusBarMode(this, true, Color.parseColor("#00000000"), false);

        videoPath = getIntent().getStringExtra("path");
        // Without a file there is nothing to preview. The return is needed because finish() does
        // not stop the rest of onCreate from running.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.show("参数错误");
            this.finish();
            return;
        }

        findViewById(R.id.video_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPreviewActivity.this.finish();
            }
        });
        findViewById(R.id.video_preview_reshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(MomentsFragment.RESULT_CODE_RESHOT);
                VideoPreviewActivity.this.finish();
            }
        });
        findViewById(R.id.video_preview_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("path", videoPath);
                setResult(RESULT_OK, data);
                VideoPreviewActivity.this.finish();
            }
        });

        player = findViewById(R.id.player);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // Height is set to the display width, giving a square player area.
        params.height = getWindowManager().getDefaultDisplay().getWidth();
        player.setLayoutParams(params);

        player.getBackButton().setVisibility(View.GONE);
        player.setIsTouchWiget(false);
        play(videoPath);
    }

    private void play(String path) {
        player.setUp(path, true, "");

        // 循环播放
        player.setLooping(true);

        // 取消操作按钮自动隐藏
        player.setDismissControlTime(0);

        // 开始播放
        player.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.getCurrentPlayer().onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        if (player != null) {
            player.getCurrentPlayer().onVideoResume(false);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.getCurrentPlayer().release();
        }
    }
}
