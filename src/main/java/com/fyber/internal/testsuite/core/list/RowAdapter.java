/*
 * Splits BaseAdapter's getView into creating a view for the row's type and binding the row's item
 * to it, so subclasses get view reuse without repeating it.
 */
package com.fyber.internal.testsuite.core.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter whose rows a subclass creates and binds; getItem gives the row's item.
 */
public abstract class RowAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    public RowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public abstract Object getRowItem(int position);

    public abstract View createView(LayoutInflater inflater, int type, ViewGroup parent);

    public abstract void bindView(View view, Object item);

    @Override
    public Object getItem(int position) {
        return getRowItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so createView runs only for new rows and bindView
        // must reset everything a previous row set on the view.
        View view = convertView != null ? convertView : createView(inflater, getItemViewType(position), parent);
        bindView(view, getRowItem(position));
        return view;
    }
}
