// Stand-in for the maiml WeChat-style video recorder (not served): an Activity with the back
// camera's preview; pressing and holding the button records (up to 10 s) with Camera and
// MediaRecorder into the app's movie folder, releasing it returns RESULT_OK with the file under
// "video_path". A recording under 1 s is dropped; the close button or a camera failure returns
// RESULT_CANCELED.
package com.maiml.wechatrecodervideolibrary.recoder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class WechatRecoderActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "WechatRecoderActivity";
    private static final int MAX_DURATION_MS = 10000;
    private static final int MIN_DURATION_MS = 1000;

    private SurfaceView surfaceView;
    private TextView recordButton;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private long recordStart;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView closeButton = new TextView(this);
        closeButton.setText("\u2715");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        closeButton.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        recordButton = new TextView(this);
        recordButton.setText("按住拍");
        recordButton.setTextColor(Color.WHITE);
        recordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        recordButton.setGravity(Gravity.CENTER);
        recordButton.setBackgroundColor(0x8842a5f5);
        int size = (int) (80 * density);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(size, size,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = (int) (40 * density);
        root.addView(recordButton, buttonParams);
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecording();
                        return true;
                }
                return false;
            }
        });
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera failed", e);
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            releaseCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseRecorder();
        releaseCamera();
    }

    private void startRecording() {
        if (recording || camera == null) {
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        outputFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setMaxDuration(MAX_DURATION_MS);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStart = System.currentTimeMillis();
            recording = true;
            recordButton.setText("录制中");
        } catch (Exception e) {
            Log.e(TAG, "recording failed to start", e);
            releaseRecorder();
            Toast.makeText(this, "无法录像", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        recordButton.setText("按住拍");
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no data was recorded
            stopped = false;
        }
        releaseRecorder();
        long duration = System.currentTimeMillis() - recordStart;
        if (!stopped || duration < MIN_DURATION_MS || !outputFile.isFile() || outputFile.length() == 0) {
            outputFile.delete();
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("video_path", outputFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                try {
                    camera.lock();
                } catch (RuntimeException e) {
                    Log.e(TAG, "camera lock failed", e);
                }
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded
            }
            outputFile.delete();
        }
        releaseRecorder();
    }
}
