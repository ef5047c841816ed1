/*
 * Draws a pen icon: the shared pen bitmap, then five filled shapes on top of it. These are a tip
 * triangle and four vertical strips with wavy tops, shaded from one base color. setColor works out
 * the shades and asks for a redraw, onDraw lays out the shapes as fractions of the view's size,
 * and the view's size is the bitmap's size.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ew.coloring.princess.R;

public class PenView extends View {
    private int color;
    private Path path;
    private Paint paint;
    private int[] colors;
    /**
     * Static, so the bitmap is decoded once and shared by every PenView in the process.
     */
    private static Bitmap penBitmap;

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(penBitmap == null){
            penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pen);
        }
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        colors = new int[5];
        // color starts at 0, so this call always differs from it, passes the equality check and
        // fills colors.
        setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An unselected pen is drawn 12% of its height lower, so the selected pen appears raised
        // above the others.
        canvas.translate(0, isSelected() ? 0 : getHeight() * 0.12f);
        canvas.drawBitmap(penBitmap, 0, 0, null);

        float brushWidth = 0.18f * getWidth();
        float topY = 0.5077f * getHeight();

        //top triangle
        path.reset();
        path.moveTo(getWidth()/2, 0);
        // topAngle is the slope of the line from the tip at (w/2, 0) to (w, topY). x is the
        // half-width of the cone at depth end. For example, with w=100 and h=200, topY≈101.5,
        // end=40 and x≈40·50/101.5≈19.7.
        double topAngle = Math.atan2(topY, getWidth()/2);
        float end = 0.2f * getHeight();
        float x = (float) (end/Math.tan(topAngle));
        path.lineTo(getWidth()/2 + x, end);
        // The curve's control point sits x/2 below end, so the triangle's base bows downward
        // instead of staying straight.
        path.quadTo(getWidth()/2, end + x/2, getWidth()/2 - x, end);
        path.close();
        paint.setColor(colors[0]);
        canvas.drawPath(path, paint);

        //brush1
        float control1 = brushWidth * 0.5f;
        // The tops of the strips alternate between topY and end0, which is 1.05 strip-widths
        // lower, to make the wave.
        float end0 = topY + brushWidth * 1.05f;
        path.reset();
        path.moveTo(0, topY);
        path.cubicTo(control1, topY, brushWidth - control1, end0, brushWidth, end0);
        path.lineTo(brushWidth, getHeight());
        path.lineTo(0, getHeight());
        path.close();
        paint.setColor(colors[1]);
        canvas.drawPath(path, paint);

        //brush2
        float base1 = 0.32f *getWidth();
        // The two middle strips use a control offset 1.5 times larger to match their wider base;
        // brush4 divides by 1.5 to go back to the outer strip's offset.
        float control2 = control1 * 1.5f;
        path.reset();
        path.moveTo(brushWidth, end0);
        path.cubicTo(brushWidth + control2, end0, brushWidth + base1 - control2, topY, brushWidth + base1, topY);
        path.lineTo(brushWidth + base1, getHeight());
        path.lineTo(brushWidth, getHeight());
        path.close();
        paint.setColor(colors[2]);
        canvas.drawPath(path, paint);

        //brush3
        path.reset();
        path.moveTo(brushWidth + base1, topY);
        path.cubicTo(brushWidth + base1 + control2, topY, brushWidth + base1 + base1 - control2, end0
                , brushWidth + base1 + base1, end0);
        path.lineTo(brushWidth + base1 + base1, getHeight());
        path.lineTo(brushWidth + base1, getHeight());
        path.close();
        paint.setColor(colors[3]);
        canvas.drawPath(path, paint);

        //brush4
        float control3 = control2/1.5f;
        path.reset();
        path.moveTo(brushWidth + base1 + base1, end0);
        path.cubicTo(brushWidth + base1 + base1 + control3, end0
                , brushWidth + base1 + base1 + brushWidth - control3, topY
                , brushWidth + base1 + base1 + brushWidth, topY);
        path.lineTo(brushWidth + base1 + base1 + brushWidth, getHeight());
        path.lineTo(brushWidth + base1 + base1, getHeight());
        path.close();
        paint.setColor(colors[4]);
        canvas.drawPath(path, paint);
    }

    /**
     * Setting the same color again does nothing and does not redraw.
     */
    public void setColor(int color) {
        if(this.color == color){
            return;
        }
        this.color = color;
        // The tip and the second strip use the base color, and the other strips get darker step by
        // step. For a value of 1.0, the shades are 0.9 (strip 1), 0.81 (strip 3) and 0.648 (strip
        // 4).
        colors[0] = colors[2] = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        colors[1] = Color.HSVToColor(hsv);
        hsv[2] *= 0.9f;
        colors[3] = Color.HSVToColor(hsv);
        hsv[2] *= 0.8f;
        colors[4] = Color.HSVToColor(hsv);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always exactly the size of the pen bitmap,
        // whatever its layout params ask for.
        setMeasuredDimension(penBitmap.getWidth(),penBitmap.getHeight());
    }
}
