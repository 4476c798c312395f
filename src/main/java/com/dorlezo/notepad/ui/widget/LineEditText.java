/*
 * An EditText that draws ruled lines under its text. onDraw starts from the first line's baseline
 * and steps down one line height at a time, drawing each rule from slightly left of the text
 * bounds to their right edge. After the rules are drawn, the normal text drawing paints over them.
 * getCurrentCursorLine is a separate helper that maps another EditText's selection start to a
 * layout line.
 */
package com.dorlezo.notepad.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorlezo.notepad.R;

public class LineEditText extends EditText {
    
	private final Rect mRect = new Rect();
    private final Paint mPaint;
    private final Paint mColorLinePaint;
    private final float mColorLineOffset;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x826A3000);
        
        mColorLinePaint = new Paint();
        mColorLinePaint.setColor(Color.RED);
        // Doubled, and subtracted from the line's left bound, so each rule starts this far left of
        // the text.
        mColorLineOffset = 2 * getResources().getDimension(R.dimen.dimen_text_note_color_line_offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {        
        // Rules continue down to 15 times the canvas height, so they stay visible as longer text
        // scrolls.
        int maxLineY = canvas.getHeight() * 15;
        
        final Rect r = mRect;
        final Paint paint = mPaint;
        int baseline = getLineBounds(0, r);

        int curHeight = baseline + 1;
        while (curHeight < maxLineY) {        	
            canvas.drawLine(r.left - mColorLineOffset, curHeight, r.right, curHeight, paint);            
            curHeight += getLineHeight();
        }
        
        // Called after the rules are drawn, so the text sits on top of them.
        super.onDraw(canvas);
    }
    
    /**
     * Works on the EditText passed in, not on this view. Returns -1 when there is no selection.
     */
    public int getCurrentCursorLine(EditText editText) {
        int selectionStart = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();

        if (!(selectionStart == -1)) {
            return layout.getLineForOffset(selectionStart);
        }

        return -1;
    }
    
}
