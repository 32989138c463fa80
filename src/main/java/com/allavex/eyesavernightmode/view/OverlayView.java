/*
 * A View whose only own drawing is delegated to an optional ViewRenderer callback; the other
 * overrides just forward to the superclass.
 */
package com.allavex.eyesavernightmode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class OverlayView extends View {
    private ViewRenderer mViewRender = null;
    private Paint mPaint;

    /** callback used to draw the overlay onto the view's canvas */
    public interface ViewRenderer {
        public void drawOverlay(Canvas canvas);
    }
    /**
     * Passing null removes the renderer; a new one is used from the next onDraw on.
     */
    public void setViewRenderer(ViewRenderer renderer) {
        mViewRender = renderer;
    }
    /**
     * @param context A context.
     */
    public OverlayView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a renderer, only the base View drawing runs, so no overlay appears.
        if(mViewRender != null) {
            mViewRender.drawOverlay(canvas);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
