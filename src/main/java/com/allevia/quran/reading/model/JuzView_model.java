/*
 * The icon sizes itself to its bounds. draw takes the smaller side and insets it by the stroke
 * width. It then fills a wedge clockwise from the top, covering a number of quarters derived from
 * index, outlines the whole circle and writes hizb_number in the middle. setAlpha and
 * setColorFilter act on the fill only, so the outline and the text keep their colours.
 */
package com.allevia.quran.reading.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.allevia.hwarch.R;

/**
 * The hizb quarter icon: a circle filled to the quarter that starts there (index 2 a quarter, 3 a
 * half, 0 three quarters, 1 a whole hizb), with the hizb number written on the first quarter.
 */
public final class JuzView_model extends Drawable {
    public final int index;
    public final String hizb_number;
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JuzView_model(Context ctx, int index, String hizb_number) {
        this.index = index;
        this.hizb_number = hizb_number;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
        fillPaint.setColor(ContextCompat.getColor(ctx, R.color.light_green_600));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Half the smaller side minus 2 keeps the outline, whose stroke is 2 wide, inside the
        // bounds. For example, 48×48 bounds give r = 22.
        float r = Math.min(b.width(), b.height()) / 2f - 2;
        RectF oval = new RectF(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r);
        // Index 2 gives (2+3)%4 = 1 quarter, 3 gives 2 quarters and 0 gives 3. Index 1 would give
        // 0, so it is taken separately as 4, a full circle.
        int quarters = index == 1 ? 4 : (index + 3) % 4;
        // An angle of -90 is twelve o'clock, and each quarter sweeps 90 degrees clockwise.
        // useCenter true closes the arc into a pie wedge.
        canvas.drawArc(oval, -90, 90 * quarters, true, fillPaint);
        // The outline is drawn after the fill so it stays on top of it.
        canvas.drawOval(oval, circlePaint);
        if (hizb_number != null) {
            textPaint.setTextSize(r);
            // The text size equals the radius. Moving the baseline down by r/3 roughly centres the
            // digits vertically.
            canvas.drawText(hizb_number, b.exactCenterX(), b.exactCenterY() + r / 3, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // These sizes are plain pixels, not dp. They apply only when the icon is used without set
        // bounds.
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
