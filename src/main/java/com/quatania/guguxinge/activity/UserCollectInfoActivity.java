/*
 * Lists four categories of data the app may collect (storage, location, camera, microphone), each
 * with a short purpose and a status label that depends on whether the matching permission is
 * granted. display() rebuilds the rows on every onResume, so labels update after the user returns
 * from the system permission screen. Tapping any row opens that permission screen through
 * XXPermissions.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.R;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

public class UserCollectInfoActivity extends CBSActivity {
    private LinearLayout collectContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collect_info);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collectContainer = findViewById(R.id.collect_container);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume rather than onCreate picks up permission changes made in settings
        // while this screen was in the background.
        display();
    }
    private void display() {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        collectContainer.removeAllViews();
        // The label is "去管理" when the permission is already granted and "去开启" when it is not.
        addView("存储空间信息","用于上传头像、下载图片、分享到鸽友圈等场景中读取和写入相册和文件内容",
                XXPermissions.isGrantedPermission(this, PermissionLists.getReadMediaImagesPermission())?"去管理":"去开启");
        addView("位置信息","用于训放宝等场景展示用户当前位置信息",
                XXPermissions.isGrantedPermission(this, PermissionLists.getAccessFineLocationPermission())?"去管理":"去开启");
        addView("音视频信息（摄像头）","帮助你管理、授权通过录制、拍摄等方式收集音视频信息，关闭后，将不能采集音视频信息",
                XXPermissions.isGrantedPermission(this, PermissionLists.getCameraPermission())?"去管理":"去开启");
        addView("音视频信息（麦克风）","帮助你管理、授权麦克风用于发布音视频等功能，关闭后将不能采集语音信息",
                XXPermissions.isGrantedPermission(this, PermissionLists.getRecordAudioPermission())?"去管理":"去开启");
    }
    /**
     * Inflates one row with no parent attached, fills its three texts and appends it to the
     * container. Each row opens the same permission screen, whichever permission it describes.
     */
    private void addView(String title, String desc, String ret) {
        View v = getLayoutInflater().inflate(R.layout.item_user_collect_info, null, false);
        TextView tv1 = v.findViewById(R.id.item_permission_title);
        TextView tv2 = v.findViewById(R.id.item_permission_desc);
        TextView tv3 = v.findViewById(R.id.item_permission_status);
        tv1.setText(title);
        tv2.setText(desc);
        tv3.setText(ret);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(UserCollectInfoActivity.this);
            }
        });
        collectContainer.addView(v);
    }
}
