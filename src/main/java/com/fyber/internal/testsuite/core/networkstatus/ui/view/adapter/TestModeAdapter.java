package com.fyber.internal.testsuite.core.networkstatus.ui.view.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.internal.testsuite.core.list.RowAdapter;

/**
 * The test-mode row: the network's name and whether its test mode is on; a tap toggles it where
 * the network supports it.
 */
public class TestModeAdapter extends RowAdapter {
    public final Runnable toggle;
    public final boolean testModeSupported;
    /** The adapter's name and whether test mode shows as on; null until it is known. */
    public Pair<String, Boolean> testModeState;

    public TestModeAdapter(LayoutInflater inflater, Runnable toggle, boolean testModeSupported) {
        super(inflater);
        this.toggle = toggle;
        this.testModeSupported = testModeSupported;
    }

    @Override
    public Object getRowItem(int position) {
        return testModeState;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // No row until testModeState is set, so bindView never meets it null.
        return testModeState == null ? 0 : 1;
    }

    @Override
    public View createView(LayoutInflater inflater, int type, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
        // Listener and enabled state are set once at creation, as they do not depend on the row's
        // data.
        view.setOnClickListener(v -> toggle.run());
        // A disabled row takes no taps, so the toggle runs only where test mode is supported.
        view.setEnabled(testModeSupported);
        return view;
    }

    @Override
    public void bindView(View view, Object item) {
        ((TextView) view.findViewById(R.id.text_first_line)).setText(testModeState.first);
        ((TextView) view.findViewById(R.id.text_second_line)).setText(
                testModeState.second ? R.string.fb_ts_network_test_mode_on : R.string.fb_ts_network_test_mode_off);
        view.findViewById(R.id.primary_icon).setVisibility(View.GONE);
        view.findViewById(R.id.secondary_icon).setVisibility(View.GONE);
    }
}
