// Stand-in for baiiu DropDownMenu's SimpleTextWithblueCheckAdapter (not served): a
// SimpleTextAdapter whose checked item also shows a blue tick at its right.
package com.baiiu.filter.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FilterCheckedTextView;

import java.util.List;

public abstract class SimpleTextWithblueCheckAdapter<T> extends SimpleTextAdapter<T> {

    public SimpleTextWithblueCheckAdapter(List<T> list, Context context) {
        super(list, context);
    }

    @Override
    void initView(FilterCheckedTextView view) {
        view.setCheckMarkDrawable(new TickDrawable(UIUtil.dp(context, 16)));
    }

    /**
     * A blue tick drawn only while the view's state is checked.
     */
    private static class TickDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean checked;

        TickDrawable(int size) {
            this.size = size;
            paint.setColor(Color.rgb(0x58, 0x8e, 0xcb));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2, size / 8f));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            if (!checked) {
                return;
            }
            Rect b = getBounds();
            Path path = new Path();
            path.moveTo(b.left + b.width() * 0.15f, b.top + b.height() * 0.5f);
            path.lineTo(b.left + b.width() * 0.42f, b.top + b.height() * 0.75f);
            path.lineTo(b.left + b.width() * 0.88f, b.top + b.height() * 0.25f);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            boolean now = false;
            for (int s : state) {
                if (s == android.R.attr.state_checked) {
                    now = true;
                }
            }
            if (now != checked) {
                checked = now;
                invalidateSelf();
                return true;
            }
            return false;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
