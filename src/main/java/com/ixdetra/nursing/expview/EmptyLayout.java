/*
 * Keeps one stored state that decides both what is shown and whether a tap is passed on.
 * setErrorType moves between loading, no data and hidden by toggling the spinner, the text and the
 * layout's own visibility. Taps on the whole layout reach the caller's listener, except in the
 * loading state.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetra.nursing.R;

/**
 * Placeholder over an empty list: a spinner while loading, a "no data" text that reloads on tap,
 * or nothing once rows are present.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Only 2 to 4 are handled. Any other value is stored and makes the layout visible, but leaves
     * the spinner and text as they were.
     */
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar mProgress;
    private final TextView mText;
    /**
     * Starts as loading, which matches the spinner and text the constructor shows, so taps are
     * ignored until setErrorType changes it.
     */
    private int mErrorType = NETWORK_LOADING;
    private OnClickListener mListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // These are 16 raw pixels, not density-scaled.
        mText.setPadding(0, 16, 0, 0);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText.setText(R.string.loading);
        // The whole layout is the click target, not only the text.
        setOnClickListener(this);
    }

    /**
     * 2 shows the loading state, 3 the no-data state, 4 hides the layout.
     */
    public void setErrorType(int type) {
        mErrorType = type;
        // Made visible first so that leaving the hidden state shows the layout again; HIDE_LAYOUT
        // then reverses this.
        setVisibility(View.VISIBLE);
        switch (type) {
            case NETWORK_LOADING:
                mProgress.setVisibility(View.VISIBLE);
                mText.setText(R.string.loading);
                break;
            case NODATA:
                // Removes the spinner so the text is centred alone.
                mProgress.setVisibility(View.GONE);
                mText.setText(R.string.error_view_no_data);
                break;
            case HIDE_LAYOUT:
                // The spinner and text keep their last state, so a later call changes only what
                // its own case sets.
                setVisibility(View.GONE);
                break;
        }
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        // May be null, in which case taps do nothing.
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap while loading would only start the same load again.
        if (mErrorType != NETWORK_LOADING && mListener != null) {
            mListener.onClick(v);
        }
    }
}
