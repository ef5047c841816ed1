/*
 * Draws a filled circle in a chosen color over the image button's own content. When the button is
 * selected or flagged as a badge, it first paints a full circle in the border color, so the
 * smaller fill leaves a ring of the border width. The values come from XML attributes read at
 * construction, and setColor changes the fill later.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixtafen.common.R;

public class ColorButton extends ImageButton {
    private Paint paint;
    private int circleColor;
    private float border;
    private boolean badge;
    private int borderColor;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Both constructors call this, so the paint and attribute values exist before the first draw;
     * the background is cleared so only the drawn circles show behind the image.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setBackgroundDrawable(null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // The attribute array must be recycled, hence the finally block; unset attributes fall
        // back to a transparent fill, zero ring width, no badge and a white ring.
        TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorButton, 0, 0);

        try {
            circleColor = t.getColor(R.styleable.ColorButton_circleColor, 0);
            border = t.getDimension(R.styleable.ColorButton_border, 0);
            badge = t.getBoolean(R.styleable.ColorButton_badge, false);
            borderColor = t.getColor(R.styleable.ColorButton_borderColor, Color.WHITE);
        } finally {
            t.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radii come from the width only. With a width of 40 and a border of 3, the ring has
        // radius 20 and the fill radius 17, leaving a 3-pixel ring; otherwise the fill uses the
        // full 20. Integer division makes an odd width of 41 give 20.
        float offset = 0;
        if ((badge || isSelected())) {
            paint.setColor(borderColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);

            offset = border;
        }
        paint.setColor(circleColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - offset, paint);
    }

    public void setColor(int color) {
        // Skipping equal colors avoids a redraw when a recycled item is rebound with the same
        // value.
        if (this.circleColor != color) {
            this.circleColor = color;
            invalidate();
        }
    }

    public int getColor() {
        return circleColor;
    }
}
