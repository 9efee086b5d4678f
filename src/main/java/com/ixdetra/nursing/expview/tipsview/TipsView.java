package com.ixdetra.nursing.expview.tipsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay that holds a tip laid over the screen; a tap anywhere on it dismisses it.
 */
public class TipsView extends FrameLayout implements View.OnClickListener {

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setVisibility(View.GONE);
    }
}
