/*
 * Holds the map and turns it so the current bearing points up, unless north-up mode is set.
 * Children are measured as squares the size of the longer side's diagonal and centered, so the
 * rotated map still fills the view. dispatchDraw rotates the canvas around the view center before
 * the children draw.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

final class MapRotateLayout extends ViewGroup {
	final MapLayerController owner;
    private boolean northUp;
    private float bearing;
    private final RotateCanvas rotateCanvas;

    MapRotateLayout(MapLayerController owner, Context context) {
    	super(context);
        this.owner = owner;
        rotateCanvas = new RotateCanvas();
        northUp = false;
        setClickable(true);
    }

	final void setNorthUp(boolean isNorthUp) {
		northUp = isNorthUp;
	}

	final void setBearing(float bearing) {
		synchronized(this) {
			// NaN and changes under 2 degrees are ignored, e.g. 90 to 91 is dropped while 90 to 92
			// is taken; no redraw is posted in north-up mode because nothing turns.
			if (!Float.isNaN(bearing) && Math.abs(bearing - this.bearing) >= 2) {
				this.bearing = bearing;
				if (!northUp) {
					postInvalidate();
				}
			}
		}
	}

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // Rotating by the negative bearing brings the heading to the top of the screen.
        float degrees = northUp ? 0 : -bearing;
        
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(degrees, getWidth() * 0.5f, getHeight() * 0.5f);
        rotateCanvas.setCanvas(canvas);
        super.dispatchDraw(rotateCanvas);
        canvas.restore();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        final int height = getHeight();
        
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            
            // Children larger than the view get negative offsets, e.g. a 1131 pixel child in a 480
            // by 800 view lands at -325, -165.
            int childLeft = (width - childWidth) / 2;
            int childTop = (height - childHeight) / 2;

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // children get the diagonal of the larger side so the rotated map covers the view
        final int maxSizeRoot2Int = (int)(width > height ? width * 1.4142135f : height * 1.4142135f);
        // For a 480 by 800 view, 800 * 1.4142135 gives 1131, which is used as the exact size for
        // both dimensions.
        int size = MeasureSpec.makeMeasureSpec(maxSizeRoot2Int, MeasureSpec.EXACTLY);
        
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(size, size);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
