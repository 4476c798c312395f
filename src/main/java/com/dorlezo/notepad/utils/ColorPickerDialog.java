/*
 * Builds the dialog content in code as one square view whose top three quarters are the colour
 * field and whose bottom quarter is a swatch. The inner view reads the dialog's listener and
 * initial colour, so both must be set before the dialog is shown.
 */
package com.dorlezo.notepad.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Free colour picker. The upper part is a field of hues from left to right, getting darker
 * downwards; touching it picks a colour. The strip below shows the picked colour, and tapping it
 * hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener mListener;
    /**
     * Only seeds the swatch; nothing in the field marks where this colour lies.
     */
    private int mInitialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ColorPickerView(getContext()));
    }

    private class ColorPickerView extends View {
        /**
         * Side of the square in dp, so 240 dp becomes 480 px at density 2.
         */
        private static final int SIZE_DP = 240;
        /**
         * Seven evenly spaced stops from red back to red cover the full hue circle, which matches
         * the hue of 360 * x / width computed on touch.
         */
        private final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
                0xFFFF00FF, 0xFFFF0000 };
        private final Paint mHuePaint = new Paint();
        private final Paint mShadePaint = new Paint();
        private final Paint mColorPaint = new Paint();
        private final int mSize;

        ColorPickerView(Context context) {
            super(context);
            mSize = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
            mColorPaint.setColor(mInitialColor);
        }

        private int getFieldHeight() {
            // At a size of 480 px the field is 360 px high, leaving 120 px for the swatch.
            return mSize * 3 / 4;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's specs are ignored, so the view is always mSize on each side.
            setMeasuredDimension(mSize, mSize);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The gradients depend on the size, so they are built here; onSizeChanged runs before
            // the first onDraw.
            mHuePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
            mShadePaint.setShader(new LinearGradient(0, 0, 0, getFieldHeight(), Color.TRANSPARENT,
                    Color.BLACK, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getFieldHeight(), mHuePaint);
            // Must come after the hue rect: the transparent-to-black shader is painted over it.
            canvas.drawRect(0, 0, getWidth(), getFieldHeight(), mShadePaint);
            canvas.drawRect(0, getFieldHeight(), getWidth(), getHeight(), mColorPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Clamping keeps a drag past the side edges on a valid hue; at width 480, x is at most
            // 479, giving hue 359.25.
            float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
            float y = event.getY();
            if (y < getFieldHeight()) {
                // Saturation stays 1 and value falls with y: at y 180 in a 360 px field the value
                // is 0.5, and a y above the view counts as 0, giving value 1.
                float[] hsv = { 360f * x / getWidth(), 1f, 1f - Math.max(0, y) / getFieldHeight() };
                mColorPaint.setColor(Color.HSVToColor(hsv));
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mListener.colorChanged(mColorPaint.getColor());
                dismiss();
            }
            // Returning true keeps the move and up events of the gesture coming to this view.
            return true;
        }
    }
}
