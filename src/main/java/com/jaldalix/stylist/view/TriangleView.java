/*
 * Draws a single-colour, anti-aliased triangle that fills the view's whole box and points in one
 * of four directions. Every constructor calls init, which reads the colour and direction from XML
 * attributes or falls back to red pointing up. onDraw rebuilds the shared path from the current
 * width and height on every pass. The setters change a field and call invalidate so the next draw
 * uses the new value.
 */
package com.jaldalix.stylist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jaldalix.stylist.R;

public class TriangleView extends View {
    /**
     * Direction codes. onDraw's switch sends any value outside these four to the default branch,
     * so it draws the same as TRIANGLE_TOP.
     */
    final static int TRIANGLE_TOP = 0;
    final static int TRIANGLE_RIGHT = 1;
    final static int TRIANGLE_DOWN = 2;
    final static int TRIANGLE_LEFT = 3;

    public int direction;
    public int color;
    public Path path;
    public Paint paint;

    private void init(Context ct, @Nullable AttributeSet attrs) {
        path = new Path();
        paint = new Paint();
        if ( attrs == null ) {
            color = Color.RED;
            direction = TRIANGLE_TOP;
        } else {
            // The reads below use the literal indexes 0 and 1, so they depend on colour and
            // direction keeping those positions in the TriangleView styleable array.
            TypedArray a = ct.getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
            try {
                color     = a.getColor(0, Color.RED);
                direction = a.getInteger(1, TRIANGLE_TOP);
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                a.recycle();
            }
        }
    }

    public int getColor() {
        return color;
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width  = getWidth();

        // The path object is reused across draws, so without this reset each frame would add
        // another triangle to the old outlines.
        path.reset();
        switch (direction) {
        case TRIANGLE_RIGHT:
            path.moveTo( 0, 0 );
            // Integer division sets the apex row, so a height of 101 puts the tip at y = 50.
            path.lineTo( width, height/2 );
            path.lineTo( 0, height );
            path.lineTo( 0, 0 );
            break;
        case TRIANGLE_LEFT:
            path.moveTo( width, 0);
            path.lineTo( 0, height/2 );
            path.lineTo( width, height );
            path.lineTo( width, 0 );
            break;
        case TRIANGLE_DOWN:
            path.moveTo( 0, 0 );
            path.lineTo( width/2, height );
            path.lineTo( width, 0 );
            path.lineTo( 0, 0 );
            break;
        case TRIANGLE_TOP:
        default:
            path.moveTo( 0, height);
            path.lineTo( width/2, 0 );
            path.lineTo( width, height );
            path.lineTo( 0, height );
            break;
        }

        path.close();
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
        requestLayout();
    }

    public void setDirection(int d) {
        direction = d;
        invalidate();
        requestLayout();
    }

    /**
     * All constructors run init, so path and paint are never null by the time onDraw runs.
     */
    public TriangleView(Context context) {
        super(context);
        init(context, null);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
