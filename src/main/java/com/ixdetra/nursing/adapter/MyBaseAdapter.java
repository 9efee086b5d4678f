package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of rows, each row drawn from the layout resource given; subclasses
 * draw the rows. A null list shows nothing.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    protected int mResource;

    public MyBaseAdapter(Context context, List<T> list, int resource) {
        this.mContext = context;
        this.mList = list;
        this.mResource = resource;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
