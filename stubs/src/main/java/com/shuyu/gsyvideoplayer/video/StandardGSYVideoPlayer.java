// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served): a FrameLayout that holds the
// video's URL and plays it with android.media.MediaPlayer on a TextureView, with a back button, a
// title and a play/pause button over it; a tap on the video shows the controls, which hide again
// after the dismiss time. It has no full-screen mode, no cache and no swipe gestures.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandardGSYVideoPlayer extends FrameLayout {
    private static final String TAG = "StandardGSYVideoPlayer";

    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 3;
    protected static final int STATE_COMPLETE = 4;
    protected static final int STATE_ERROR = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private LinearLayout topBar;
    private TextView backButton;
    private TextView titleView;
    private TextView startButton;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private boolean looping;
    private boolean touchWidget = true;
    private int dismissControlTime = 2500;
    private int pausedPosition;
    protected int currentState = STATE_NORMAL;

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            changeUiToClear();
        }
    };

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = controlText(context, "\u2190", 20);
        titleView = controlText(context, "", 16);
        topBar.addView(backButton);
        topBar.addView(titleView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = controlText(context, "\u25B6", 36);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == STATE_PAUSE) {
                    onVideoResume(false);
                } else {
                    startPlayLogic();
                }
            }
        });
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
            }
        });
        setStateAndUi(STATE_NORMAL);
    }

    private TextView controlText(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Moves to the state and shows the controls that fit it.
     */
    protected void setStateAndUi(int state) {
        currentState = state;
        startButton.setText(state == STATE_PLAYING ? "\u275A\u275A" : "\u25B6");
        showControls();
    }

    /**
     * Hides every control over the video.
     */
    protected void changeUiToClear() {
        handler.removeCallbacks(dismissTask);
        topBar.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);
    }

    private void showControls() {
        topBar.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        handler.removeCallbacks(dismissTask);
        if (dismissControlTime > 0 && currentState == STATE_PLAYING) {
            handler.postDelayed(dismissTask, dismissControlTime);
        }
    }

    public View getBackButton() {
        return backButton;
    }

    /**
     * Whether swipes on the video may seek or change volume; this stand-in has no such gestures.
     */
    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    /**
     * Sets what to play (a URL or a file path) and the title; cacheWithPlay is not used, nothing
     * is cached.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleView.setText(title);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Milliseconds after which the controls hide during play; 0 keeps them shown.
     */
    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    /**
     * Prepares the URL and starts playing once it is ready.
     */
    public void startPlayLogic() {
        releasePlayer();
        if (url == null) {
            setStateAndUi(STATE_ERROR);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setStateAndUi(STATE_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!looping) {
                    setStateAndUi(STATE_COMPLETE);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + " for " + url);
                setStateAndUi(STATE_ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            setStateAndUi(STATE_PREPARING);
        } catch (Exception e) {
            Log.e(TAG, "can not play " + url, e);
            releasePlayer();
            setStateAndUi(STATE_ERROR);
        }
    }

    /**
     * This player itself; there is no separate full-screen player.
     */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void onVideoPause() {
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            pausedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            setStateAndUi(STATE_PAUSE);
        }
    }

    /**
     * Plays on after a pause; with seek it first goes back to where the pause happened.
     */
    public void onVideoResume(boolean seek) {
        if (mediaPlayer != null && currentState == STATE_PAUSE) {
            if (seek) {
                mediaPlayer.seekTo(pausedPosition);
            }
            mediaPlayer.start();
            setStateAndUi(STATE_PLAYING);
        }
    }

    public void release() {
        releasePlayer();
        setStateAndUi(STATE_NORMAL);
    }

    private void releasePlayer() {
        handler.removeCallbacks(dismissTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(dismissTask);
        super.onDetachedFromWindow();
    }
}
