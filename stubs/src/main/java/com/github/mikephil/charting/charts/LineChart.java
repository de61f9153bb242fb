// Stand-in for MPAndroidChart (not served): a line chart view that draws its data sets as lines
// with circles and value texts over x/y axes with labels and grid lines; when a visible x range is
// set it shows that window and scrolls it by dragging; animateX reveals the lines left to right.
// It does not zoom or highlight.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private LineData data;

    private boolean touchEnabled = true;
    // Kept as set; this stand-in neither scales nor highlights.
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean highlightPerDragEnabled = true;

    /** Extra offsets in dp. */
    private float extraTopOffset;
    private float extraRightOffset;
    private float extraBottomOffset;
    /** Widest x range shown at once; 0 shows the whole range. */
    private float visibleXRangeMaximum;
    /** How far (in x units) the shown window starts after the axis minimum. */
    private float viewOffset;
    private float phaseX = 1f;
    private ValueAnimator animator;
    private float lastTouchX;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /**
     * Shows the start of the x range again.
     */
    public void resetZoom() {
        viewOffset = 0;
        invalidate();
    }

    /**
     * Reveals the lines from left to right over durationMillis.
     */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float[] xRange() {
        float[] bounds = data.getBounds();
        float min = xAxis.getAxisMinimum(bounds[0]);
        float max = xAxis.getAxisMaximum(bounds[1]);
        return new float[]{min, max > min ? max : min + 1};
    }

    private float visibleRange(float min, float max) {
        return visibleXRangeMaximum > 0 ? Math.min(max - min, visibleXRangeMaximum) : max - min;
    }

    /**
     * Label values: count of them spread evenly when forced, else round steps (at least the
     * granularity) inside the range.
     */
    private static List<Float> labelValues(AxisBase axis, float min, float max, float shownRange) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + i * (max - min) / (count - 1));
            }
            return values;
        }
        // With no granularity set, the step is the shown range divided by the label count as it
        // stands: a range of 7 with 6 labels gives about 1.17. MPAndroidChart first rounds the
        // step to a round number.
        float step = shownRange / count;
        if (axis.getGranularity() > 0) {
            step = (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity();
        }
        if (step <= 0) {
            values.add(min);
            return values;
        }
        for (float v = (float) Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            values.add(v);
        }
        return values;
    }

    private float widestLabel(YAxis axis, List<Float> values) {
        float width = 0;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.DKGRAY);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float[] bounds = data.getBounds();
        float[] x = xRange();
        float xMin = x[0];
        float xMax = x[1];
        float visible = visibleRange(xMin, xMax);
        viewOffset = Math.max(0, Math.min(viewOffset, xMax - xMin - visible));
        float viewStart = xMin + viewOffset;
        float yMin = axisLeft.getAxisMinimum(bounds[2]);
        float yMax = axisLeft.getAxisMaximum(bounds[3]);
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        List<Float> yLabels = labelValues(axisLeft, yMin, yMax, yMax - yMin);
        float rightMin = axisRight.getAxisMinimum(bounds[2]);
        float rightMax = Math.max(axisRight.getAxisMaximum(bounds[3]), rightMin + 1);
        List<Float> rightLabels = labelValues(axisRight, rightMin, rightMax, rightMax - rightMin);

        float textHeight = textPaint.descent() - textPaint.ascent();
        float xLabelSpace = xAxis.isEnabled() ? textHeight + 5 * density : 0;
        float legendSpace = legend.isEnabled() ? textHeight + 10 * density : 0;
        float left = getPaddingLeft() + 5 * density
                + (axisLeft.isEnabled() ? widestLabel(axisLeft, yLabels) + axisLeft.getXOffset() * density : 0);
        float right = getWidth() - getPaddingRight() - 5 * density - extraRightOffset * density
                - (axisRight.isEnabled() ? widestLabel(axisRight, rightLabels) + axisRight.getXOffset() * density : 0);
        float top = getPaddingTop() + 5 * density + extraTopOffset * density
                + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelSpace : 0);
        float bottom = getHeight() - getPaddingBottom() - 5 * density - extraBottomOffset * density - legendSpace
                - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelSpace : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        viewPortHandler.setContentRect(left, top, right, bottom);
        float scaleX = (right - left) / visible;
        float scaleY = (bottom - top) / (yMax - yMin);

        // Grid lines and y labels.
        linePaint.setStrokeWidth(1);
        for (float v : yLabels) {
            float py = bottom - (v - yMin) * scaleY;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
                canvas.drawLine(left, py, right, py, linePaint);
            }
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(v), left - axisLeft.getXOffset() * density,
                        py + textHeight / 3, textPaint);
            }
        }
        if (axisRight.isEnabled()) {
            float rightScale = (bottom - top) / (rightMax - rightMin);
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (float v : rightLabels) {
                float py = bottom - (v - rightMin) * rightScale;
                canvas.drawText(axisRight.getFormattedLabel(v), right + axisRight.getXOffset() * density,
                        py + textHeight / 3, textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? bottom + 3 * density - textPaint.ascent() : top - 3 * density - textPaint.descent();
            for (float v : labelValues(xAxis, xMin, xMax, visible)) {
                float px = left + (v - viewStart) * scaleX;
                if (px < left - 0.5f || px > right + 0.5f) {
                    continue;
                }
                if (xAxis.isDrawGridLinesEnabled()) {
                    linePaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
                    canvas.drawLine(px, top, px, bottom, linePaint);
                }
                canvas.drawText(xAxis.getFormattedLabel(v), px, labelY, textPaint);
            }
        }

        // Axis lines.
        linePaint.setColor(Color.GRAY);
        if (axisLeft.isEnabled()) {
            linePaint.setStrokeWidth(axisLeft.getAxisLineWidth() * density);
            canvas.drawLine(left, top, left, bottom, linePaint);
        }
        if (axisRight.isEnabled()) {
            linePaint.setStrokeWidth(axisRight.getAxisLineWidth() * density);
            canvas.drawLine(right, top, right, bottom, linePaint);
        }
        if (xAxis.isEnabled()) {
            linePaint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            float ay = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, ay, right, ay, linePaint);
        }

        // Lines, circles and values, clipped to the shown x window.
        canvas.save();
        canvas.clipRect(left - 8 * density, 0, right + 8 * density, getHeight());
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            int shown = Math.max(1, Math.round(set.getEntryCount() * phaseX));
            Path path = new Path();
            for (int i = 0; i < shown && i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - viewStart) * scaleX;
                float py = bottom - (e.getY() - yMin) * scaleY;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
            for (int i = 0; i < shown && i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - viewStart) * scaleX;
                float py = bottom - (e.getY() - yMin) * scaleY;
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, set.getCircleRadius() * density, fillPaint);
                fillPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(px, py, set.getCircleHoleRadius() * density, fillPaint);
                if (set.isDrawValuesEnabled()) {
                    Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                    valuePaint.setTextSize(set.getValueTextSize() * density);
                    valuePaint.setColor(set.getValueTextColor());
                    String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, viewPortHandler);
                    canvas.drawText(text, px, py - set.getCircleRadius() * density - 4 * density, valuePaint);
                }
            }
        }
        canvas.restore();

        if (legend.isEnabled()) {
            float lx = left;
            float ly = getHeight() - getPaddingBottom() - 5 * density - textHeight / 2;
            float form = 8 * density;
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (ILineDataSet set : sets) {
                fillPaint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(lx + form / 2, ly, form / 2, fillPaint);
                } else {
                    canvas.drawRect(lx, ly - form / 2, lx + form, ly + form / 2, fillPaint);
                }
                lx += form + 4 * density;
                textPaint.setColor(legend.getTextColor());
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, lx, ly + textHeight / 3, textPaint);
                lx += textPaint.measureText(label) + 10 * density;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float[] x = xRange();
                float visible = visibleRange(x[0], x[1]);
                float width = viewPortHandler.getContentRect().width();
                if (width > 0) {
                    viewOffset -= (event.getX() - lastTouchX) / width * visible;
                    invalidate();
                }
                lastTouchX = event.getX();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
