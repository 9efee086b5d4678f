package com.ixdetra.nursing.expview.classset;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetra.nursing.adapter.ClassBeanTabSelectAdapter;

/**
 * Class picker docked at the bottom of the week table: the reasons and expected class of the
 * selected cell, a "continuous" switch and the grid of classes. It does not take focus, so the
 * table above stays usable while it is open. The close button dismisses it, then calls the
 * listener given to the constructor, if any.
 */
public class SelectClassWindow extends PopupWindow {

    private final TextView mReasonText;
    private final CheckBox mContinuity;
    private final GridView mGridView;

    public SelectClassWindow(Activity context, final View.OnClickListener closeListener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mContinuity = new CheckBox(context);
        mContinuity.setText("连续排班");
        bar.addView(mContinuity, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextSize(16);
        close.setPadding(pad, pad, 0, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        bar.addView(close);
        layout.addView(bar);

        mReasonText = new TextView(context);
        mReasonText.setTextColor(Color.DKGRAY);
        mReasonText.setVisibility(View.GONE);
        layout.addView(mReasonText);

        mGridView = new GridView(context);
        mGridView.setNumColumns(4);
        mGridView.setVerticalSpacing(pad);
        mGridView.setHorizontalSpacing(pad);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        layout.addView(mGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 4));

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Shows the cell's reasons; empty text hides the line.
     */
    public void setReasonText(CharSequence text) {
        mReasonText.setText(text);
        mReasonText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setContinutyVisible(boolean visible) {
        mContinuity.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Continuous mode, in which each pick saves the cell and moves on to the next empty cell. It
     * is only on while the switch is offered and ticked.
     */
    public boolean isContinutiy() {
        return mContinuity.getVisibility() == View.VISIBLE && mContinuity.isChecked();
    }

    public void setGridAdapter(ClassBeanTabSelectAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    public void setGridOnitemClick(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }
}
