/*
 * Builds a vertical white column whose first row is a grey title. Each addAction call appends a 1
 * px divider and a 50 dp tappable row, so rows appear in the order of the calls. addCancel appends
 * a row that only dismisses the window. The popup spans the screen width and wraps its content's
 * height.
 */
package com.ixdetra.nursing.expview.classset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom sheet of a title and full-width actions, ending with a cancel action. Touching outside
 * closes it.
 */
abstract class BottomActionWindow extends PopupWindow {

    private final LinearLayout mLayout;
    private final float mDensity;

    BottomActionWindow(Context context, String title) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        // The title is built like an action row, then restyled smaller and grey; it has no click
        // listener.
        TextView titleView = newRow(context, title);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(14);
        mLayout.addView(titleView);
        setContentView(mLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the back key close the window. Outside touches dismiss it because a
        // background drawable is set together with setOutsideTouchable.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(17);
        row.setTextColor(Color.BLACK);
        row.setHeight((int) (50 * mDensity));
        return row;
    }

    void addAction(String text, View.OnClickListener listener) {
        View divider = new View(mLayout.getContext());
        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // The divider is 1 pixel, not 1 dp, so it stays a hairline at any density.
        mLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        TextView row = newRow(mLayout.getContext(), text);
        row.setOnClickListener(listener);
        mLayout.addView(row);
    }

    void addCancel() {
        addAction("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
