/*
 * Draws one day's gardening activities as a horizontal timeline. Minutes of the day (0 to 1439)
 * map linearly onto the view's width. Transplanting activities go in an upper band and all other
 * types go in a lower band. setData copies the activity list, but updateData builds the geometry
 * only after onSizeChanged has recorded mBounds, so data set before layout is laid out once the
 * size arrives. updateData turns activities into coloured rectangles and optional hour labels.
 * onDraw then paints the band backgrounds, the rectangles, the icons (computed on the fly for each
 * activity) and finally the labels.
 */
package com.sysara.biodynamiccalendar.gardeningactivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sysara.R;
import com.sysara.db.model.GardeningActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GardeningActivitiesView extends View {

    /**
     * Label text size in pixels: 14 scaled by screen density, so 28 px at density 2.0.
     */
    private float textSize;
    /**
     * Inset in pixels used throughout the layout: bands sit 2*border from the top and bottom edges
     * and border on either side of the vertical centre.
     */
    private int border;
    /**
     * Activity length in minutes that must be exceeded before an hour label is produced; set by
     * screen density in init.
     */
    private int minTime;
    /**
     * Drawing size with padding subtracted, origin at 0,0; stays null until onSizeChanged, which
     * is what setData checks before building geometry.
     */
    private RectF mBounds;
    /**
     * Coloured rectangles built by updateData and sorted by draw order at the start of onDraw.
     */
    private List<DrawItem> mData;
    private List<Drawable> mIcon;
    private List<DrawText> mText;

    /**
     * Reused scratch rectangle that getTextBounds overwrites each time a label is measured.
     */
    private Rect textBounds;

    private List<GardeningActivity> mGardeningActivities;
    /**
     * Keyed by each type's toString, its lowercase name; updateData and onDraw look up with the
     * activity's stored type string as is, so that string must match exactly, unlike fromString,
     * which ignores case.
     */
    private Map<String, Paint> mGardeningActivityPaints;
    private Map<String, Drawable> mGardeningIcons;

    /**
     * When false, activities with a calendar day id of 1462 or more get no hour label.
     */
    private boolean showHours;

    public GardeningActivitiesView(Context context) {
        super(context);

        init();
    }

    public GardeningActivitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GardeningActivityView,
                0, 0);
        a.recycle();

        init();
    }

    private void init() {
        showHours = false;
        border = 5;
        textSize = (float) 14.0 * getResources().getDisplayMetrics().density;

        float density = getResources().getDisplayMetrics().density;
        // Screens denser than 1.5 use a 240 minute threshold and others 300, so a 300 minute
        // activity is labelled only on the denser screens (300 > 240 holds, 300 > 300 does not).
        if(density > 1.5){
            minTime = 4 * 60; //minute
        }
        else {
            minTime = 5 * 60; //minute
        }
        textBounds = new Rect();

        mGardeningActivities = new ArrayList<>();
        mGardeningActivityPaints = new HashMap<>();
        mGardeningIcons = new HashMap<>();
        // Builds one paint and one icon for each enum constant; a type missing from either switch
        // helper throws here, during construction.
        for(GardeningActivityType t: GardeningActivityType.values()) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(getResources().getColor(getColorForGardeningActivityType(t)));
            p.setStyle(Paint.Style.FILL);
            mGardeningActivityPaints.put(t.toString(), p);

            Drawable d = getResources().getDrawable(getIconForGardeningActivityType(t));
            mGardeningIcons.put(t.toString(), d);
        }

        mBounds = null;
    }

    private int getIconForGardeningActivityType(GardeningActivityType t) {
        switch(t) {
            case FLOWER:
                return R.drawable.ic_thun_flower_white;
            case LEAF:
                return R.drawable.ic_thun_leaf_white;
            case FRUIT:
                return R.drawable.ic_thun_fruit_white;
            case TUBER:
                return R.drawable.ic_thun_tuber_white;
            case TRANSPLANTING:
                return R.drawable.ic_thun_transplanting_white;
            default:
                throw new RuntimeException("Undefined icon for gardening activity type: " + t);
        }
    }

    private int getColorForGardeningActivityType(GardeningActivityType t) {
        switch(t) {
            case FLOWER:
                return R.color.gardening_activity_plant_flower;
            case LEAF:
                return R.color.gardening_activity_plant_leaf;
            case FRUIT:
                return R.color.gardening_activity_plant_fruit;
            case TUBER:
                return R.color.gardening_activity_plant_tuber;
            case TRANSPLANTING:
                return R.color.gardening_activity_transplanting;
            default:
                throw new RuntimeException("Undefined color for gardening activity type: " + t);
        }
    }

    /**
     * Rebuilds every draw list from mGardeningActivities using mBounds, so it may run only once
     * the size is known. Every activity gets a rectangle; only those passing the day id filter and
     * the length test in textPlacement get a label.
     */
    private void updateData() {
        mData = new ArrayList<>();
        mIcon = new ArrayList<>();
        mText = new ArrayList<>();

        //Populate rectangles
        for (GardeningActivity a : mGardeningActivities) {
            GardeningActivityType t = GardeningActivityType.fromString(a.getActivityType());
            RectF rect = timeInMinutesToRectF(t,
                    a.getTimeFrom(),
                    a.getTimeUntil());

            Paint p = mGardeningActivityPaints.get(a.getActivityType());
            DrawItem d = new DrawItem(t,rect, p);
            mData.add(d);
        }

        //Populate text
        for (GardeningActivity a : mGardeningActivities) {
            if(a.getCalendarDayId() >= 1462L && !showHours){
                continue;
            }
            DrawText text = textPlacement(GardeningActivityType.fromString(a.getActivityType()),
                    a.getTimeFrom(),
                    a.getTimeUntil());
            // textPlacement returns null for activities too short to label.
            if(text != null){
                mText.add(text);
            }
        }


    }

    public List<GardeningActivity> getData() {
        return mGardeningActivities;
    }

    /**
     * Stores a shallow copy, so later changes to the caller's list do not reach the view; geometry
     * is rebuilt now only if layout has already happened.
     */
    public void setData(List<GardeningActivity> data, boolean showHours) {
        this.showHours = showHours;

        mGardeningActivities = new ArrayList<>();
        for (GardeningActivity a : data) {
            mGardeningActivities.add(a);
        }

        if(mBounds != null) {
            //onSizeChanged has already been called
            updateData();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float hPadding = getPaddingLeft() + getPaddingRight();
        float vPadding = getPaddingTop() + getPaddingBottom();
        mBounds = new RectF(0, 0, w - hPadding, h - vPadding);

        updateData();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Transplanting items (order 1) sort before the others (order 2) and are painted first.
        Collections.sort(mData);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.calendar_row_even));
        paint.setStyle(Paint.Style.FILL);
        // Upper band background, spanning the same vertical range as the transplanting rectangles;
        // the next call paints the lower band.
        canvas.drawRect(0,
                border*2,
                mBounds.width(),
                mBounds.centerY() - border,
                paint);

        canvas.drawRect(0,
                mBounds.centerY() + border,
                mBounds.width(),
                mBounds.height() - border*2,
                paint);

        for (DrawItem d: mData) {
            canvas.drawRect(d.mRect, d.mPaint);
        }

        // Icon bounds are recomputed on every draw from the current size rather than stored by
        // updateData.
        for (GardeningActivity a : mGardeningActivities) {
            Rect icon = iconRect(GardeningActivityType.fromString(a.getActivityType()),
                    a.getTimeFrom());

            Drawable d = mGardeningIcons.get(a.getActivityType());
            d.setBounds(icon);
            d.draw(canvas);
        }

        for (DrawText t: mText) {
            canvas.drawText(t.mText, t.mStartX, t.mStartY, t.mPaint);
        }
    }

    /**
     * Pairs a rectangle with its paint; compareTo subtracts orders of 1 and 2, so it cannot
     * overflow.
     */
    private class DrawItem implements Comparable<DrawItem>{
        public RectF mRect;
        public Paint mPaint;
        public int mDrawOrder;

        public DrawItem(GardeningActivityType type, RectF rect, Paint paint) {
            this.mRect = rect;
            this.mPaint = paint;
            if (type == GardeningActivityType.TRANSPLANTING) {
                mDrawOrder = 1;
            }else{
                mDrawOrder = 2;
            }
        }

        @Override
        public int compareTo(DrawItem drawItem) {
            return this.mDrawOrder - drawItem.mDrawOrder;
        }

    }

    private class DrawText {
        public String mText;
        public int mStartX;
        public int mStartY;
        public Paint mPaint;

        public DrawText(String text, int startX, int startY, Paint paint) {
            this.mText = text;
            this.mStartX = startX;
            this.mStartY = startY;
            this.mPaint = paint;
        }
    }

    /**
     * x = minutes / 1439 * width, so 0 lands on the left edge and 1439 on the right. For example,
     * with width 720, 360 to 720 minutes spans about 180.1 to 360.3. Transplanting uses the top
     * band (2*border to centre - border); other types use centre + border to height - 2*border.
     */
    private RectF timeInMinutesToRectF(GardeningActivityType t, int timeFrom, int timeUntil){
        float startX = ((float) timeFrom / 1439.0f) * mBounds.width();
        float stopX = ((float) timeUntil / 1439.0f) * mBounds.width();
        float midpoint = mBounds.centerY();
        RectF rect;
        if(t == GardeningActivityType.TRANSPLANTING) {
            rect = new RectF(startX,
                border*2,
                stopX,
                midpoint - border);
        }
        else {
            rect = new RectF(startX,
                midpoint + border,
                stopX,
                mBounds.height() - border*2);

        }

        return rect;
    }

    /**
     * The icon starts border px right of the activity's start, and its right edge lies midpoint -
     * 3*border past that start. With midpoint 60, border 5 and start x 100, the icon spans 105 to
     * 145, top band 15 to 50, lower band 70 to 105. The lower band's bottom is taken from
     * 2*midpoint, not from the height.
     */
    private Rect iconRect(GardeningActivityType t, int timeFrom) {
        int midpoint = (int)mBounds.centerY();
        int iconSize = midpoint;

        //Icon width is same as icon height, so to keep it centered
        //we need to add extra space on the left and right
        int IconStartX = (int)(((float)timeFrom / 1439.0f) * mBounds.width())
                + border;
        int iconStopX = IconStartX + iconSize;

        Rect icon;
        if(t == GardeningActivityType.TRANSPLANTING) {
            icon = new Rect(IconStartX,
                    border*3,
                    iconStopX - 4*border,
                    midpoint - border*2);

        }
        else {
            icon = new Rect(IconStartX,
                    midpoint + border*2,
                    iconStopX - 4*border,
                    2*midpoint - border*3);
        }
        return icon;
    }

    /**
     * Only activities longer than minTime get a label, showing start and end hour by integer
     * division: 390 to 700 minutes gives "6 - 11". The x position is start + midpoint - 2*border,
     * which is border px right of the icon's right edge computed in iconRect.
     */
    private DrawText textPlacement(GardeningActivityType t, int timeFrom, int timeUntil) {
        if((timeUntil - timeFrom) > minTime){
            int midpoint = (int)mBounds.centerY();
            int time = timeFrom/60;
            int untilTime = timeUntil/60;
            String text = time + " - " + untilTime;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.sysara_menu_color));
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);

            int textStart = (int)(((float)timeFrom / 1439.0f) * mBounds.width())+ midpoint -border*2;

            DrawText drawTextItem;
            if(t == GardeningActivityType.TRANSPLANTING) {

                // Half the band height (midpoint - 3*border, halved by integer division) gives the
                // band's centre. Subtracting exactCenterY, which is negative for text above the
                // baseline, lowers the baseline so the text is vertically centred in the band that
                // starts at 2*border.
                int textTop =  (int)((midpoint-border*3)/2 - textBounds.exactCenterY() + border*2);
                drawTextItem = new DrawText(text,
                        textStart,
                        textTop,
                        paint);

            }
            else {
                // Same centring as above, but offset from the lower band's top at midpoint +
                // border.
                int textTop = (int)((midpoint-border*3)/2 - textBounds.exactCenterY() + midpoint  + border);
                drawTextItem = new DrawText(text,
                        textStart,
                        textTop,
                        paint);

            }
            return drawTextItem;
        }

        return null;
    }
}
