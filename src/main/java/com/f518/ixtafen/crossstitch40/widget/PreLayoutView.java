package com.f518.ixtafen.crossstitch40.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose height follows its width by a set ratio, so a list item has its size before its image loads. */
public class PreLayoutView extends FrameLayout {
    private float ratioOfHW = 1f;

    public PreLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatioOfHW() {
        return ratioOfHW;
    }

    /** Height over width. */
    public void setRatioOfHW(float ratioOfHW) {
        this.ratioOfHW = ratioOfHW;
        // Remeasures so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Forces an exact height of width times the ratio, whatever the parent asked. Width 300
        // with ratio 1.5 gives height 450.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.round(width * ratioOfHW), MeasureSpec.EXACTLY));
    }
}
