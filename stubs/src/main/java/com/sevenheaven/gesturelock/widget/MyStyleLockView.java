// Stand-in for GestureLock's block style (not served): a grey ring, blue with a centre dot when
// selected, red when the gesture did not match.
package com.sevenheaven.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sevenheaven.gesturelock.GestureLockView;

public class MyStyleLockView extends GestureLockView {

    private static final int COLOR_NORMAL = Color.rgb(0xcc, 0xcc, 0xcc);
    private static final int COLOR_SELECTED = Color.rgb(0x42, 0x8d, 0xe1);
    private static final int COLOR_ERROR = Color.rgb(0xf2, 0x40, 0x40);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyStyleLockView(Context context) {
        super(context);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void doDraw(LockerState state, Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        int color = state == LockerState.LOCKER_STATE_SELECTED ? COLOR_SELECTED
                : state == LockerState.LOCKER_STATE_ERROR ? COLOR_ERROR : COLOR_NORMAL;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (state != LockerState.LOCKER_STATE_NORMAL) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius / 3, paint);
        }
    }
}
