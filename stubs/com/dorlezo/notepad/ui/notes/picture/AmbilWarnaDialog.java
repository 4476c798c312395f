// Stand-in for the AmbilWarna colour picker dialog: built in code with red, green and blue
// SeekBars over a preview swatch. OK gives the picked opaque colour to onOk, Cancel (or BACK)
// calls onCancel.
package com.dorlezo.notepad.ui.notes.picture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The three bars start at the red, green and blue of the colour passed in, so any alpha in it is
 * dropped, and each change repaints the preview from getColor; unlike the library's hue and
 * saturation-value picker, these bars are the only way to choose a colour.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialog dialog, int color);
        void onCancel(AmbilWarnaDialog dialog);
    }

    private AlertDialog mDialog;
    private View mPreview;
    private SeekBar[] mBars = new SeekBar[3];

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mPreview = new View(context);
        layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        int[] values = { Color.red(color), Color.green(color), Color.blue(color) };
        for (int i = 0; i < 3; i++) {
            mBars[i] = new SeekBar(context);
            mBars[i].setMax(255);
            mBars[i].setProgress(values[i]);
            mBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mPreview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(mBars[i]);
        }
        mPreview.setBackgroundColor(getColor());

        mDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk(AmbilWarnaDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    private int getColor() {
        return Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
    }

    public void show() {
        mDialog.show();
    }
}
