/*
 * Builds a drag shadow the size of the dragged view, placed so the finger sits 50 px below its
 * bottom centre, which keeps the shadow above the touch point.
 */
package com.example.sena.coloredpuzzle;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public final class DragShadowBuilderEx extends View.DragShadowBuilder {
    private Point mScaleFactor;

    public DragShadowBuilderEx(View v) {
        super(v);
    }

    @Override
    public void onProvideShadowMetrics (Point size, Point touch){

        int width = getView().getWidth();
        int height = getView().getHeight();

        size.set(width, height);
        mScaleFactor = size;

        touch.set(width / 2, height + 50);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // mScaleFactor holds the view's own width and height, so both factors come to 1 and the
        // view is drawn at full size.
        canvas.scale((float) mScaleFactor.x / getView().getWidth(), (float) mScaleFactor.y / getView().getHeight());
        getView().draw(canvas);
    }
}
