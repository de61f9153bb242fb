// Stand-in for GestureLock (not served): one block of the lock grid; it keeps its state (normal,
// selected, error) and lets the subclass draw it.
package com.sevenheaven.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public abstract class GestureLockView extends View {

    public enum LockerState {
        LOCKER_STATE_NORMAL, LOCKER_STATE_SELECTED, LOCKER_STATE_ERROR
    }

    private LockerState lockerState = LockerState.LOCKER_STATE_NORMAL;

    public GestureLockView(Context context) {
        super(context);
    }

    public void setLockerState(LockerState state) {
        lockerState = state;
        invalidate();
    }

    public LockerState getLockerState() {
        return lockerState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(lockerState, canvas);
    }

    protected abstract void doDraw(LockerState state, Canvas canvas);
}
