/*
 * Shows a small chooser for starting a new post with a video or with images, plus a cancel button.
 * The host registers a VideoListener and an ImgListener before the view is created. Each choice
 * dismisses the dialog first and then calls its listener, while cancel only dismisses.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class MomentPublishDialogFragment extends CBSDialogFragment {
    private TextView cancelView;
    private TextView videoView;
    private TextView imgView;
    private VideoListener videoListener;
    private ImgListener imgListener;
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }
    public void setImgListener(ImgListener imgListener) {
        this.imgListener = imgListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_moment_publish, container, false);
        videoView = (TextView) rootView.findViewById(R.id.publish_video);
        imgView = (TextView) rootView.findViewById(R.id.publish_img);
        cancelView = (TextView) rootView.findViewById(R.id.dialog_cancel);
        // Both listeners must be set before a tap arrives, because the handlers call them
        // directly.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentPublishDialogFragment.this.dismiss();
                videoListener.onVideo();
            }
        });
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentPublishDialogFragment.this.dismiss();
                imgListener.onImg();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentPublishDialogFragment.this.dismiss();
            }
        });
        return rootView;
    }

    /**
     * The callbacks carry no data; the host decides how to pick and publish the media.
     */
    public interface VideoListener {
        void onVideo();
    }
    public interface ImgListener {
        void onImg();
    }
}
