/*
 * Shows the subjectId string extra in a NoSpaceTextView, or toasts an error and closes when that
 * extra is null or empty.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.quatania.guguxinge.R;

public class MomentsTopicResultActivity extends CBSActivity {

    private NoSpaceTextView topicResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_topic_result);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String subjectId= getIntent().getStringExtra("subjectId");
        if (TextUtils.isEmpty(subjectId)) {
            Toast.show("参数错误");
            // The return stops onCreate, so the view lookup and text setting are skipped for a
            // closing activity.
            finish();return;
        }


        topicResultView = (NoSpaceTextView) findViewById(R.id.topic_result);
        topicResultView.setText(subjectId);
    }
}
