/*
 * Keeps the item list, the selected index, the field's text and a popup ListView in step.
 * attachDataSource fills the list and shows item 0. A tap opens the popup under the field at the
 * field's width. A pick updates the index and text, closes the popup and then calls the one
 * registered listener.
 */
package com.ixdetra.nursing.expview.ninespinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner-like text field: it shows the selected item's toString() and, on tap, drops a list of
 * all items below itself. Picking one selects it, closes the list and tells the item listener.
 */
public class NiceSpinner extends TextView {

    private int mSelectedIndex;
    private List<?> mItems;
    private final ListView mListView;
    private final PopupWindow mPopup;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no headers, so position indexes mItems directly; the popup closes
                // before the outer listener runs.
                mSelectedIndex = position;
                setText(mItems.get(position).toString());
                mPopup.dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // Height is fixed at 240dp, and the width is reset to the field's width each time the
        // popup opens; true makes the popup focusable.
        mPopup = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (240 * getResources().getDisplayMetrics().density), true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With the background set, a touch outside the popup closes it.
        mPopup.setOutsideTouchable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens before a data source is attached, or when it is empty.
                if (mItems == null || mItems.isEmpty()) return;
                mPopup.setWidth(getWidth());
                // Scrolls the list to the current item before showing it.
                mListView.setSelection(mSelectedIndex);
                mPopup.showAsDropDown(NiceSpinner.this);
            }
        });
    }

    public <T> void attachDataSource(List<T> items) {
        mItems = items;
        mSelectedIndex = 0;
        mListView.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, items));
        // An empty list leaves index 0 and blank text.
        setText(items.isEmpty() ? "" : items.get(0).toString());
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // There is one listener slot, so a second call replaces the first.
        mOnItemClickListener = onItemClickListener;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Selects an item without telling the listener, and scrolls the drop-down list to it.
     */
    public void setSelectedIndexByListView(int position) {
        mSelectedIndex = position;
        setText(mItems.get(position).toString());
        mListView.setSelection(position);
    }
}
