package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdetra.nursing.R;

import java.util.List;

/**
 * A list sorted by a letter (A-Z, then "#"), drawn from item_sort_list: the letter shows above the
 * first row that has it, and the side bar jumps to that row. Subclasses fill the rest of the row.
 */
abstract class SortListAdapter<T> extends MyBaseAdapter<T> implements SectionIndexer {

    SortListAdapter(Context context, List<T> list) {
        super(context, list, R.layout.item_sort_list);
    }

    /**
     * The row's sort letter, or null when it has none.
     */
    abstract String getSortLetters(T item);

    abstract void bindRow(RowHolder holder, T item);

    public void updateListView(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RowHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
            holder = new RowHolder(view);
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }
        T item = mList.get(position);
        String letters = getSortLetters(item);
        if (letters != null && position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(letters);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        bindRow(holder, item);
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The char of the row's upper-case sort letter; 0 when it has none.
     */
    @Override
    public int getSectionForPosition(int position) {
        String letters = getSortLetters(mList.get(position));
        return letters == null || letters.length() == 0 ? 0 : Character.toUpperCase(letters.charAt(0));
    }

    /**
     * The first row whose sort letter is the given char; -1 when none is.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    static class RowHolder {
        final View row;
        final TextView catalog;
        final TextView name;
        final TextView info;
        final TextView added;
        final CheckBox check;

        RowHolder(View view) {
            row = view;
            catalog = (TextView) view.findViewById(R.id.catalog);
            name = (TextView) view.findViewById(R.id.tv_name);
            info = (TextView) view.findViewById(R.id.tv_info);
            added = (TextView) view.findViewById(R.id.tv_aAdd);
            check = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
