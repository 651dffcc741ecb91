// Stand-in for MPAndroidChart's LineChart: draws one data set as a polyline with x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * Unlike MPAndroidChart, this chart has no touch, zoom, animation or y-axis labels, it ignores the
 * description and every enabled flag, and it draws only LineData's one set.
 */
public class LineChart extends View {
    private static final int MAX_LABELS = 500;

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private LineData data;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private final Path path = new Path();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(density);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        LineDataSet set = data != null ? data.getDataSet() : null;
        List<Entry> entries = set != null ? set.getEntries() : null;
        if (entries == null || entries.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data", w / 2f, h / 2f, textPaint);
            return;
        }

        float pad = 8 * density;
        float textSize = textPaint.getTextSize();
        float left = 2 * pad;
        float right = w - 2 * pad;
        float top = 2 * pad + textSize;
        float bottom = h - 2 * pad - textSize;
        if (right <= left || bottom <= top) {
            return;
        }

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0;
        float maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }

        // Legend: the data set label in its colour.
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The library puts the legend, with a colour square, below the chart by default; here only
        // the label text is drawn above the plot, in the set's colour.
        if (set.getLabel() != null) {
            textPaint.setColor(set.getColor());
            canvas.drawText(set.getLabel(), left, pad + textSize, textPaint);
            textPaint.setColor(Color.DKGRAY);
        }

        canvas.drawLine(left, bottom, right, bottom, axisPaint);

        linePaint.setColor(set.getColor());
        dotPaint.setColor(set.getColor());
        path.reset();
        float radius = 3 * density;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = toPixelX(e.getX(), minX, maxX, left, right);
            float py = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
            canvas.drawCircle(px, py, radius, dotPaint);
        }
        canvas.drawPath(path, linePaint);

        // X labels at each whole granularity step between the smallest and largest x.
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        float first = (float) Math.ceil(minX / step) * step;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Labels go at every multiple of the granularity from the smallest to the largest x, up to
        // 500, rather than at the library's label count; the axis enabled flag is not checked.
        for (int i = 0; i < MAX_LABELS; i++) {
            float value = first + i * step;
            if (value > maxX + step / 1000f) {
                break;
            }
            String label = formatter != null ? formatter.getFormattedValue(value, xAxis) : String.valueOf(value);
            if (label != null) {
                canvas.drawText(label, toPixelX(value, minX, maxX, left, right), h - pad, textPaint);
            }
        }
    }

    private static float toPixelX(float x, float minX, float maxX, float left, float right) {
        if (maxX <= minX) {
            return (left + right) / 2f;
        }
        return left + (x - minX) / (maxX - minX) * (right - left);
    }
}
