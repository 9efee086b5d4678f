/*
 * Turns the whole numbers minValue..maxValue into wheel items, either as plain strings or as
 * centered TextViews, so that item index i always maps to minValue + i. The string path (getItem
 * by index) drives the view path, and each view method either reuses a TextView the wheel passes
 * back or builds one from the current style fields.
 */
package com.ixdetra.nursing.expview.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetra.nursing.expview.widget.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for the whole numbers minValue..maxValue, each formatted with format (for example
 * "%02d"), so item index i shows minValue + i.
 */
public class NumericWheelAdapter implements WheelViewAdapter, WheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    /**
     * The value is in sp, since TextView.setTextSize(int) reads a plain number as sp.
     */
    private int textSize = 18;
    private int textColor = Color.BLACK;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int textSize) {
        // The size and the colour are applied only in newTextView, so a recycled TextView keeps
        // the style it was built with, and a change affects only views created after it.
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 1..12 gives 12 items, and 5..5 gives one.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            // An index outside 0..count-1 gives null rather than a number beyond the range.
            return null;
        }
        int value = minValue + index;
        // With no format the value is written as plain decimal, so 7 gives "7", while "%02d" gives
        // "07".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // The widest text comes from the larger magnitude plus one character for a minus sign, so
        // -5..12 gives "12", length 2, plus 1, which is 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int length = Integer.toString(max).length();
        if (minValue < 0) {
            length++;
        }
        return length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is reused only when it is a TextView; anything else is replaced.
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        view.setText(getItem(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        // Blank cells reuse the same text style, so they take up the same height as numbered ones.
        view.setText("");
        return view;
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        // 8 dp of vertical padding is converted to pixels, so at density 2 this is 16 px above and
        // below.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
