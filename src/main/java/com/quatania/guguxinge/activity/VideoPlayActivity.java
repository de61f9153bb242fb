/*
 * Plays the video at the "path" intent extra in a square area that is as tall as the screen is
 * wide, looping, with the controls left visible. onCreate checks the path, sizes and wires the
 * player, then starts playback. The lifecycle methods pause, resume and release that same player,
 * and pausing or pressing back closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.ui.MyStandardGSYVideoPlayer;
import com.quatania.guguxinge.utils.AppUtils;

public class VideoPlayActivity extends CBSActivity {

    private String videoPath;
    private MyStandardGSYVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vedio_play);
        AppUtils.setStatusBarMode(this, true, Color.parseColor("#00000000"), false);

        // Any touch event on this view closes the screen, not only a completed tap.
        findViewById(R.id.video_preview_back).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VideoPlayActivity.this.finish();
                return true;
            }
        });

        // The video location is read from the intent and handed to the player in play.
        videoPath = getIntent().getStringExtra("path");

        if (TextUtils.isEmpty(videoPath)) {
            com.renvivex.ui.toast.Toast.show("参数错误");
            this.finish();
        }

        player = findViewById(R.id.player);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // Sets the height to the display width, giving a square player.
        params.height = getWindowManager().getDefaultDisplay().getWidth();
        player.setLayoutParams(params);

        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the player's own back button through onBackPressed, which only finishes.
                VideoPlayActivity.this.onBackPressed();
            }
        });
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
        // Pausing also finishes the activity, so sending the app to the background ends this
        // screen instead of resuming it later.
        player.getCurrentPlayer().onVideoPause();
        this.finish();
    }

    @Override
    protected void onResume() {
        // The player is resumed before the base class resumes.
        player.getCurrentPlayer().onVideoResume(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the base class teardown.
        player.getCurrentPlayer().release();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without the base class back handling.
        this.finish();
    }

}
