/*
 * Flattens several section adapters into one list by walking them in order and subtracting each
 * section's count from the position until it falls inside one. View types are offset per section
 * so the list never recycles one section's row view for another. A single observer registered on
 * every section forwards their changes, so the combined list refreshes when any section does.
 */
package com.fyber.internal.testsuite.core.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of one list, one adapter each, shown one after another.
 */
public class ConcatenatedAdapter extends BaseAdapter {
    private final List<Adapter> adapters = new ArrayList<>();
    /**
     * One shared instance lets setAdapters unregister exactly what it registered.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public void setAdapters(List<? extends Adapter> sections) {
        // Unregister from the old sections first so a dropped section stops refreshing this list.
        for (Adapter adapter : adapters) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapters.clear();
        adapters.addAll(sections);
        for (Adapter adapter : adapters) {
            adapter.registerDataSetObserver(observer);
        }
        // Counts and view types have changed, so the list must redraw even if no section reports a
        // change.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Summed on each call, not cached, so it follows each section's current size.
        int count = 0;
        for (Adapter adapter : adapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Adapter adapter : adapters) {
            // Example: sections of 3 and 2 rows; position 4 is not below 3, becomes 1, and maps to
            // the second section's row 1.
            if (position < adapter.getCount()) {
                return adapter.getItem(position);
            }
            position -= adapter.getCount();
        }
        // Past the total count, or with no sections, there is no item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position is the id, so ids shift when an earlier section grows; BaseAdapter's
        // hasStableIds stays false.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Adapter adapter : adapters) {
            count += adapter.getViewTypeCount();
        }
        // A ListView needs at least one view type, so with no sections this still gives 1.
        return Math.max(count, 1);
    }

    /** Each section's view types come after those of the sections before it. */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Adapter adapter : adapters) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                // Example: the first section has 2 types, so a second-section row of type 1
                // becomes 3. Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted
                // to keep their meaning.
                return type < 0 ? type : typeOffset + type;
            }
            position -= adapter.getCount();
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter adapter : adapters) {
            if (position < adapter.getCount()) {
                // A plain Adapter has no isEnabled, so its rows count as enabled.
                return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position);
            }
            position -= adapter.getCount();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Adapter adapter : adapters) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            position -= adapter.getCount();
        }
        // Null only for a position outside every section.
        return null;
    }
}
