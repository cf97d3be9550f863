package com.lormebex.cameramanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

	    private int mRatioWidth = 0;
	    private int mRatioHeight = 0;

	    public AutoFitTextureView(final Context context) {
	        this(context, null);
	    }

	    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
	        this(context, attrs, 0);
	    }

	    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    /**
	     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
	     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
	     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
	     *
	     * @param width  Relative horizontal size
	     * @param height Relative vertical size
	     */
	    public void setAspectRatio(final int width, final int height) {
	        // Zero is allowed and turns ratio fitting off.
	        if (width < 0 || height < 0) {
	            throw new IllegalArgumentException("Size cannot be negative.");
	        }
	        mRatioWidth = width;
	        mRatioHeight = height;
	        requestLayout();
	    }

	    /**
	     * Measures the view considering the ratio set by the setAspectRatio
	     *
	     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent
	     * @param heightMeasureSpec Vertical space requirements as imposed by the parent
	     */
	    @Override
	    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
	        // Overwritten below, but it keeps the base class's measuring steps.
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        final int width = MeasureSpec.getSize(widthMeasureSpec);
	        final int height = MeasureSpec.getSize(heightMeasureSpec);
	        // A zero in either ratio part means no ratio, so the view fills the parent's sizes.
	        // This also avoids dividing by zero below.
	        if (0 == mRatioWidth || 0 == mRatioHeight) {
	            setMeasuredDimension(width, height);
			} else {
				// Width 1080 and height 1920 with ratio 4:3 gives 1920*4/3 = 2560 > 1080. The view
				// becomes 1080 x 810, and integer division truncates.
				if (width < height * mRatioWidth / mRatioHeight) {
					setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
				} else {
					setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
				}
	        }
	    }
	}
