package com.lormebex.mwoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Draws over the camera preview: this view, laid over the preview surface, outlines the codes
 * found for a second; the viewfinder view, put into the scanner layout, shows the viewport frame
 * and a blinking line while decoding runs.
 */
public class MWOverlay extends View {

    public static int viewportLineColor = Color.YELLOW;
    public static boolean isViewportVisible = true;
    public static boolean isBlinkingLineVisible = true;
    public static float viewportLineWidth = 3.0f;
    public static float blinkingLineAlpha = 1.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View viewFinder;
    private volatile boolean paused;
    private boolean fullScreen;
    private PointF[] locations = new PointF[0];
    private int imageWidth, imageHeight;
    private long shownAt;

    public MWOverlay(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        viewFinder = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float inset = fullScreen ? 0.15f : 0.05f, w = getWidth(), h = getHeight();
                paint.setStrokeWidth(viewportLineWidth);
                paint.setColor(viewportLineColor);
                if (isViewportVisible)
                    canvas.drawRect(w * inset, h * inset, w * (1 - inset), h * (1 - inset), paint);
                if (isBlinkingLineVisible && !paused) {
                    paint.setColor(Color.RED);
                    paint.setAlpha(SystemClock.uptimeMillis() / 500 % 2 == 0 ? Math.round(blinkingLineAlpha * 255) : 0);
                    canvas.drawLine(w * inset, h / 2, w * (1 - inset), h / 2, paint);
                    postInvalidateDelayed(500);
                }
            }
        };
    }

    /** Four corners per code, in pixels of an imageWidth x imageHeight camera frame. */
    public void showLocations(PointF[] points, int imageWidth, int imageHeight) {
        this.locations = points;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        shownAt = SystemClock.uptimeMillis();
        postInvalidate();
        postInvalidateDelayed(1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (SystemClock.uptimeMillis() - shownAt >= 1000 || imageWidth == 0 || imageHeight == 0)
            return;
        // A landscape frame under a portrait view is shown turned a quarter clockwise.
        boolean turned = (getWidth() < getHeight()) != (imageWidth < imageHeight);
        Path path = new Path();
        for (int i = 0; i + 3 < locations.length; i += 4)
            for (int k = 0; k < 4; k++) {
                PointF p = locations[i + k];
                float x = turned ? (imageHeight - p.y) * getWidth() / imageHeight : p.x * getWidth() / imageWidth;
                float y = turned ? p.x * getHeight() / imageWidth : p.y * getHeight() / imageHeight;
                if (k == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
                if (k == 3)
                    path.close();
            }
        paint.setStrokeWidth(viewportLineWidth * 2);
        paint.setColor(Color.GREEN);
        canvas.drawPath(path, paint);
    }

    /** Lays the outline view over the preview surface. */
    public void addOverlay(Context context, View surface) {
        removeOverlay();
        if (surface != null && surface.getParent() instanceof ViewGroup)
            ((ViewGroup) surface.getParent()).addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void removeOverlay() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /** Puts the viewfinder behind the buttons of the scanner layout. */
    public void addViewFinderToView(RelativeLayout overlay, boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (viewFinder.getParent() != null)
            ((ViewGroup) viewFinder.getParent()).removeView(viewFinder);
        overlay.addView(viewFinder, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** While paused the blinking line stops. */
    public void setPaused(Context context, boolean paused) {
        this.paused = paused;
        viewFinder.postInvalidate();
    }
}
