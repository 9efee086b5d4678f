/*
 * Wraps a full-screen translucent Dialog whose only view is a FrameLayout backdrop. The bubble is
 * inflated from a layout into the backdrop and positioned after its first layout pass. Calls must
 * go in order: first setLayoutResourceId, which creates the bubble and collects its TextViews;
 * then the click listeners, which bind to those collected views by index; then show. Taps on the
 * backdrop dismiss the dialog while touchOutsideDismiss is set, and taps inside the bubble are
 * kept from reaching it. Most setters only store values that show and place read later.
 */
package com.ixdetra.nursing.expview.classtableview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tip bubble shown next to a point on the screen over a tinted full-screen backdrop, with a layout
 * of action buttons. The actions are the layout's TextViews (Buttons included), in layout order:
 * copy, copy line, paste, actual hours for OnEasyDialoClickListener; edit, delete for
 * OnTwoButtonClickListener.
 */
public class EasyDialog {

    /** The bubble sits above the point. */
    public static final int GRAVITY_TOP = 0;
    /** The bubble sits below the point. */
    public static final int GRAVITY_BOTTOM = 1;

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout backdrop;
    /**
     * Null until setLayoutResourceId is called; show dereferences it.
     */
    private View content;
    private int backgroundColor = Color.WHITE;
    private int gravity = GRAVITY_BOTTOM;
    /**
     * Screen x and y of the anchor point. When it is null, the bubble keeps its default place at
     * the top left, inside the margins.
     */
    private int[] location;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent;
    private int marginLeft;
    private int marginRight;
    /**
     * The layout's TextViews in depth-first order; their indexes are the positions that bind uses.
     */
    private final List<TextView> actions = new ArrayList<TextView>();

    public EasyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        backdrop = new FrameLayout(context);
        backdrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && touchOutsideDismiss) {
                    dismiss();
                }
                // Every backdrop touch is consumed, whether or not it dismisses the dialog.
                return true;
            }
        });
        dialog.setContentView(backdrop);
    }

    public EasyDialog setLayoutResourceId(int layoutResourceId) {
        content = LayoutInflater.from(context).inflate(layoutResourceId, backdrop, false);
        // Clearing first means a second layout replaces the old action list instead of adding to
        // it.
        actions.clear();
        collectActions(content);
        return this;
    }

    private void collectActions(View view) {
        // Any TextView, including Buttons and EditTexts, is collected and not searched further;
        // only ViewGroups are walked.
        if (view instanceof TextView) {
            actions.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectActions(group.getChildAt(i));
            }
        }
    }

    public EasyDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * The point on the screen, as from getLocationOnScreen.
     */
    public EasyDialog setLocation(int[] location) {
        this.location = location;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * Smallest distance in dp between the bubble and the screen's left and right edges.
     */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        float density = context.getResources().getDisplayMetrics().density;
        marginLeft = (int) (left * density);
        marginRight = (int) (right * density);
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        backdrop.setBackgroundColor(color);
        return this;
    }

    public EasyDialog show() {
        // The bubble is a GradientDrawable with 6 dp corners, filled with backgroundColor. It
        // replaces any background the layout set.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(backgroundColor);
        bubble.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        content.setBackgroundDrawable(bubble);
        // Taps on the bubble itself must not reach the backdrop and dismiss it.
        content.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = marginLeft;
        lp.rightMargin = marginRight;
        backdrop.addView(content, lp);
        // The bubble stays hidden until it is measured, because place needs its real width and
        // height; this avoids a frame drawn at the wrong spot.
        content.setVisibility(View.INVISIBLE);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that placement runs once, not on every later
                // layout.
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                place();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A full-screen window lets the backdrop cover the whole display and catch outside
            // taps.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
        return this;
    }

    /**
     * Centres the bubble horizontally on the point, kept inside the margins, and puts it above or
     * below the point.
     */
    private void place() {
        if (location != null) {
            int[] origin = new int[2];
            backdrop.getLocationOnScreen(origin);
            // Converts to backdrop coordinates; for example, a point at (500, 800) with the
            // backdrop at (0, 50) gives x 500 and y 750.
            int x = location[0] - origin[0];
            int y = location[1] - origin[1];
            if (!matchParent) {
                int left = x - content.getWidth() / 2;
                // The right edge is clamped first and the left second, so on a too-narrow screen
                // the left margin wins. With a 1080 px backdrop, 20 px margins and a 300 px
                // bubble, a left of 350 stays 350, while x 1000 would give 850, cut to 760.
                left = Math.min(left, backdrop.getWidth() - marginRight - content.getWidth());
                left = Math.max(left, marginLeft);
                content.setX(left);
            }
            // GRAVITY_TOP puts the bubble's bottom edge at the point; otherwise its top edge is at
            // the point.
            content.setY(gravity == GRAVITY_TOP ? y - content.getHeight() : y);
        }
        content.setVisibility(View.VISIBLE);
    }

    public void setOnEasyDialoClickListener(final OnEasyDialoClickListener listener) {
        bind(0, new Runnable() { public void run() { listener.onCopy(); } });
        bind(1, new Runnable() { public void run() { listener.onCopyLine(); } });
        bind(2, new Runnable() { public void run() { listener.onPaste(); } });
        bind(3, new Runnable() { public void run() { listener.onActualHours(); } });
    }

    public void setOnTwoButtonClickListener(final OnTwoButtonClickListener listener) {
        bind(0, new Runnable() { public void run() { listener.onEdit(); } });
        bind(1, new Runnable() { public void run() { listener.onDelete(); } });
    }

    private void bind(int index, final Runnable action) {
        // Missing positions are skipped, so a layout with fewer TextViews leaves those callbacks
        // unbound. Binding before setLayoutResourceId binds nothing.
        if (index < actions.size()) {
            actions.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, so repeated calls do nothing more.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OnEasyDialoClickListener {
        void onCopy();

        void onCopyLine();

        void onPaste();

        void onActualHours();
    }

    public interface OnTwoButtonClickListener {
        void onEdit();

        void onDelete();
    }
}
