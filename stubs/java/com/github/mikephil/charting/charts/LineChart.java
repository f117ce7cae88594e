// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (library not served):
// a View drawing each data set as a line through its entries, with points, value labels, an optional
// filled area under the line and the description. No axes, grid, legend or touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private boolean mTouchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 16 * dp;
        float top = getPaddingTop() + 16 * dp;
        float right = getWidth() - getPaddingRight() - 16 * dp;
        float bottom = getHeight() - getPaddingBottom() - 16 * dp;
        mPaint.setTextSize(9 * dp);

        // Description text starts empty in this stub, so nothing is drawn unless the app sets
        // text; MPAndroidChart's Description defaults to "Description Label" and draws it.
        String description = mDescription.getText();
        if (mDescription.isEnabled() && description != null && !description.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xff000000);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * dp,
                    getHeight() - getPaddingBottom() - 4 * dp, mPaint);
        }
        if (mData == null || right <= left || bottom <= top) {
            return;
        }

        // x range of the entries; y range from the left axis where set, else from the data
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        // A y range taken from the data is used exactly as found here, while MPAndroidChart by
        // default pads an automatic axis range with 10 % spacing above and below.
        if (!Float.isNaN(mAxisLeft.getAxisMinimum())) {
            minY = mAxisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(mAxisLeft.getAxisMaximum())) {
            maxY = mAxisLeft.getAxisMaximum();
        }
        if (maxX <= minX) {
            minX -= 1;
            maxX += 1;
        }
        if (maxY <= minY) {
            minY -= 1;
            maxY += 1;
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            Path line = new Path();
            for (int i = 0; i < xs.length; i++) {
                xs[i] = left + (entries.get(i).getX() - minX) / (maxX - minX) * (right - left);
                ys[i] = bottom - (entries.get(i).getY() - minY) / (maxY - minY) * (bottom - top);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (xs[i - 1] + xs[i]) / 2;
                    line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[xs.length - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor((set.getColor() & 0x00ffffff) | 0x55000000);
                    canvas.drawPath(fill, mPaint);
                }
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp);
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            // Every point gets a circle and a value label here, with no count limit.
            // MPAndroidChart stops drawing value labels once the visible entries exceed its
            // maximum visible count, 100 by default.
            for (int i = 0; i < xs.length; i++) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], 3 * dp, mPaint);
                mPaint.setColor(set.getValueTextColor());
                canvas.drawText(set.formatValue(entries.get(i).getY()), xs[i], ys[i] - 5 * dp, mPaint);
            }
        }
    }
}
