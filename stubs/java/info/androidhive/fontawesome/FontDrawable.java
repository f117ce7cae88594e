// Stand-in for info.androidhive.fontawesome.FontDrawable (library not served): draws the text of a
// string resource centred, in the font file picked by the solid/brand flags from assets/fonts/.
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class FontDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final float mDensity;

    public FontDrawable(Context context, int stringRes, boolean isSolid, boolean isBrand) {
        mText = context.getString(stringRes);
        mDensity = context.getResources().getDisplayMetrics().density;
        String font = isBrand ? "fonts/fa-brands-400.ttf"
                : isSolid ? "fonts/fa-solid-900.ttf" : "fonts/fa-regular-400.ttf";
        mPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(24);
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        mPaint.setTextSize(size * mDensity);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) mPaint.getTextSize();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mPaint.getTextSize();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float baseline = bounds.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
