// Stand-in for MyPhotoView (not served): an ImageView showing the whole photo (fit centre) that
// reports single taps, with the tap's place as fractions of the photo, to its OnPhotoTapListener.
package uk.co.senab.myphotoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyPhotoView extends ImageView {

    private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;
    private final GestureDetector gestureDetector;

    public MyPhotoView(Context context) {
        this(context, null);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                reportTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    private void reportTap(float x, float y) {
        if (onPhotoTapListener == null) {
            return;
        }
        // The shown photo's rectangle: the drawable's bounds mapped through the image matrix,
        // shifted by the padding. Without a drawable the whole view counts as the photo.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Matrix matrix = getImageMatrix();
            if (matrix != null) {
                matrix.mapRect(rect);
            }
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        float fx = rect.width() > 0 ? (x - rect.left) / rect.width() : 0f;
        float fy = rect.height() > 0 ? (y - rect.top) / rect.height() : 0f;
        onPhotoTapListener.onPhotoTap(this, fx, fy);
    }
}
