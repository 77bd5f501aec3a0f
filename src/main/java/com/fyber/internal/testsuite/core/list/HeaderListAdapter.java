package com.fyber.internal.testsuite.core.list;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list adapter with its section's header and footer rows around it.
 */
public class HeaderListAdapter extends HeaderViewListAdapter {
    public HeaderListAdapter(ArrayList<ListView.FixedViewInfo> headers, ArrayList<ListView.FixedViewInfo> footers,
                             ListAdapter adapter) {
        // Each FixedViewInfo holds one header or footer row's view and data; these rows come
        // before and after the adapter's own rows.
        super(headers, footers, adapter);
    }
}
