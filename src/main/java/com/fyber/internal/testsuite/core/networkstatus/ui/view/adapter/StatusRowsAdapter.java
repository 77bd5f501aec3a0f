/*
 * Binds each Notice to a two-line info row. All rows share one layout, so each bind sets every
 * field it touches, undoing whatever a recycled row showed.
 */
package com.fyber.internal.testsuite.core.networkstatus.ui.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.internal.testsuite.core.list.RowAdapter;
import com.fyber.ui.splash.view.Notice;

import java.util.List;

/**
 * A network's status notices, one row each: the notice's text and icon, and its second line when
 * it has one, styled by its status.
 */
public class StatusRowsAdapter extends RowAdapter {
    /**
     * Kept by reference, so changes to the list show after notifyDataSetChanged.
     */
    public final List<Notice> notices;

    public StatusRowsAdapter(LayoutInflater inflater, List<Notice> notices) {
        super(inflater);
        this.notices = notices;
    }

    @Override
    public Object getRowItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are informational and not clickable.
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, int type, ViewGroup parent) {
        return inflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
    }

    @Override
    public void bindView(View view, Object item) {
        Notice notice = (Notice) item;
        ((TextView) view.findViewById(R.id.text_first_line)).setText(notice.textResource);
        ((ImageView) view.findViewById(R.id.primary_icon)).setImageResource(notice.iconResource);
        // Hidden on every bind, as the row shows the primary icon only.
        view.findViewById(R.id.secondary_icon).setVisibility(View.GONE);
        TextView secondLine = view.findViewById(R.id.text_second_line);
        // The second line shows only for an enabled notice; its text is set even while hidden.
        secondLine.setVisibility(notice.enabled ? View.VISIBLE : View.GONE);
        secondLine.setText(notice.label);
        // Failure picks the error style, warning the warning style, any other status the default;
        // setting one each time clears a recycled row's style. This Context-taking
        // setTextAppearance is the older Android form, deprecated from API 23.
        secondLine.setTextAppearance(view.getContext(), notice.status == Notice.Status.failure
                ? R.style.FB_ListView_TextAppearance_Error : notice.status == Notice.Status.warning
                ? R.style.FB_ListView_TextAppearance_Warning : R.style.FB_ListView_TextAppearance);
    }
}
