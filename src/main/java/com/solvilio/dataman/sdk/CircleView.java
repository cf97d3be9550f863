/*
 * Draws an unfilled white arc, 6 px wide with anti-aliasing, inside a fixed 200 by 200 box. The
 * arc starts at angle 0, the 3 o'clock position, and sweeps clockwise by the stored angle. That
 * angle is 120 degrees until setAngle changes it.
 */
package com.solvilio.dataman.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class CircleView extends View
{
    private float angle;
    private final Paint paint;
    private final RectF rect;
    
    public CircleView(final Context context, final AttributeSet set) {
        super(context, set);
        (this.paint = new Paint()).setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(6.0f);
        this.paint.setColor(Color.WHITE);
        // The stroke straddles the rect edge by 3 px on each side, so the 6 px inset keeps it
        // clear of the view's left and top edges.
        this.rect = new RectF(6.0f, 6.0f, 206.0f, 206.0f);
        this.angle = 120.0f;
    }
    
    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(this.rect, 0.0f, this.angle, false, this.paint);
    }
    
    public void setAngle(final float angle) {
        // The new value is only used the next time onDraw runs.
        this.angle = angle;
    }
}
