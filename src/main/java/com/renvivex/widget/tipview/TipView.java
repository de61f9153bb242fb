/*
 * Stacks one child per adapter item in a FrameLayout and cycles through them with vertical slides.
 * Each step shows only the current and next item, slides the current one up out of view and the
 * next one up from below, and the end of the incoming slide starts the following step. The
 * adapter's notifyDataSetChanged reaches update through the Observer link, which posts to
 * RefreshHandler so reload rebuilds every child and restarts at the first item. Inside a
 * RecyclerView, attaching and detaching this view as a direct child starts and stops the cycle.
 */
package com.renvivex.widget.tipview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.log.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TipView extends FrameLayout implements Observer {
    private static final String TAG = "com.renvivex.widget.tipview.TipView";

    private static final int ANIM_DURATION = 1000;
    /**
     * Used as the start offset of both slides, and each slide lasts ANIM_DURATION, so an item
     * holds still for 3000 ms and then moves for 1000 ms, a full step of 4 seconds.
     */
    private static final int ANIM_DELAYED_MILLIONS = 3000;

    private Animation animIn;
    private Animation animOut;

    private Adapter adapter = null;
    // view holders
    private List<ViewHolder> viewHolders = new ArrayList<>();

    // refresh handler
    private RefreshHandler refreshHandler = new RefreshHandler();
    // current index
    private int index = 0;

    /**
     * Qualified because inside a View subclass the simple name OnClickListener refers to
     * View.OnClickListener.
     */
    private com.renvivex.widget.tipview.OnClickListener onClickListener = null;

    public TipView(Context context) {
        super(context);
        initAnimation();
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent view = this;

        // Walks every ancestor rather than stopping at the first RecyclerView, adding one listener
        // to each RecyclerView found; each attach to a window adds another listener.
        while (view.getParent() != null) {
            if (RecyclerView.class.isAssignableFrom(view.getParent().getClass())) {
                ((RecyclerView)view.getParent()).addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View parent) {
                        // Matches only when this view is itself a direct child of that
                        // RecyclerView, since these callbacks report the RecyclerView's own
                        // children.
                        if (parent == TipView.this) {
                            startAnimate();
                        }
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View parent) {
                        if (parent == TipView.this) {
                            stopAnimate();
                        }
                    }
                });
            }
            view = view.getParent();
        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The adapter must be non-null; its later notifyDataSetChanged calls arrive at update
        // below.
        adapter.addObserver(this);
        // The first rebuild runs from the handler 100 ms later instead of inside this call.
        refreshHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Whatever thread notifies, reload runs on the Looper of the thread that constructed this
        // view, because the Handler was created there without an explicit Looper.
        refreshHandler.sendEmptyMessage(0);
    }

    public void stopAnimate() {
        // Shows the same current and next pair a step would, with animations cleared, but leaves
        // index unchanged and starts no slide.
        if (viewHolders.size() > 0) {
            int current = index;
            int next = (index + 1) % viewHolders.size();

            // show only two item
            for (int i = 0; i < viewHolders.size(); i++) {
                if (i != current && i != next) {
                    viewHolders.get(i).itemView.setVisibility(INVISIBLE);
                } else {
                    viewHolders.get(i).itemView.setVisibility(VISIBLE);
                }
                viewHolders.get(i).itemView.clearAnimation();
            }
        }
    }

    public void startAnimate() {
        updateTipAndPlayAnimation();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Plain View listeners are rejected; the overload below is the way to listen, and it also
        // reports the item position.
        throw new RuntimeException("this method is forbitted");
    }

    public void setOnClickListener(com.renvivex.widget.tipview.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // Registers through super so the throwing override above is not hit; the view handed on is
        // this TipView.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TipView.this.onClickListener != null) {
                    TipView.this.onClickListener.onClick(view, getIndex());
                }
            }
        });
    }

    public int getIndex() {
        if (adapter == null) {
            L.w(TAG, "adapter is null");
            return 0;
        }

        if (adapter.getItemCount() <= 0) {
            L.w(TAG, "adapter.size <= 0");
            return 0;
        }

        // index already points at the item that slides in next, so the item on screen during the
        // hold is the one before it; with 3 items and index 0 this gives -1 + 3 = 2.
        int i = index - 1;
        if (i < 0) {
            i += adapter.getItemCount();
        }
        return i;
    }

    private void reload() {
        // With no adapter or no items, the existing children and index stay as they are.
        if (adapter == null) {
            L.w(TAG, "adapter is null");
            return;
        }

        if (adapter.getItemCount() <= 0) {
            L.w(TAG, "adapter.size <= 0");
            return;
        }

        // clear
        for (int i = 0; i < viewHolders.size(); i++) {
            // Old holders lose their animations before the list and the children are emptied.
            viewHolders.get(i).itemView.clearAnimation();
        }
        viewHolders.clear();
        removeAllViews();

        // recreate
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // One holder per item is created and bound in adapter order, so viewHolders position i
            // holds adapter item i, and each later child is drawn on top.
            int type = adapter.getItemViewType(i);
            ViewHolder viewHolder = adapter.onCreateViewHolder(this, type);
            adapter.onBindViewHolder(viewHolder, i);

            viewHolders.add(viewHolder);
            addView(viewHolder.itemView);
        }
        // Restarts the cycle from the first item.
        index = 0;
        updateTipAndPlayAnimation();
    }

    private void initAnimation() {
        // Slides in from one own height below (Y 1.0) to its place (Y 0).
        animIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            , TranslateAnimation.RELATIVE_TO_SELF, 1.0f
            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animIn.setDuration(ANIM_DURATION);
        animIn.setStartOffset(ANIM_DELAYED_MILLIONS);
        animIn.setInterpolator(new DecelerateInterpolator());

        // Slides from its place up by one own height (Y -1.0).
        animOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            , TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        animOut.setDuration(ANIM_DURATION);
        animOut.setStartOffset(ANIM_DELAYED_MILLIONS);
        animOut.setInterpolator(new DecelerateInterpolator());

        // Only the incoming slide has a listener, so each step is chained from the end of the
        // previous incoming slide; both instances are shared by whichever two children are moving.
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateTipAndPlayAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void updateTipAndPlayAnimation() {
        if (viewHolders.size() > 0) {
            int current = index;
            // With 3 items and index 2, current is 2 and next wraps to 0.
            int next = (index + 1) % viewHolders.size();

            // show only two item
            for (int i = 0; i < viewHolders.size(); i++) {
                // All other items are hidden so only the moving pair can show in the frame.
                if (i != current && i != next) {
                    viewHolders.get(i).itemView.setVisibility(INVISIBLE);
                } else {
                    viewHolders.get(i).itemView.setVisibility(VISIBLE);
                }
                viewHolders.get(i).itemView.clearAnimation();
            }

            // Puts the incoming item above the outgoing one in drawing order; this reorders the
            // children but not viewHolders.
            bringChildToFront(viewHolders.get(next).itemView);

            // With a single item, current equals next, so no slide starts and no end callback
            // fires, and the cycle stays still.
            if (current != next) {
                viewHolders.get(current).itemView.startAnimation(animOut);
                viewHolders.get(next).itemView.startAnimation(animIn);
            }

            // update index
            index = next;
        }
    }

    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its what value, triggers a full reload.
            reload();
        }
    }
}
