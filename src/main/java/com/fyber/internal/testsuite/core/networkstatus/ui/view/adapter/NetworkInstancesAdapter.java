/*
 * Shows a network's ad view models as instance rows, building a banner or fullscreen holder per
 * model. Every bound holder is kept so clear can unbind them all, and binding a recycled row first
 * unbinds and drops the holder stored in its tag. hasNoFailures gates the primary button after the
 * holder renders.
 */
package com.fyber.internal.testsuite.core.networkstatus.ui.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.internal.testsuite.core.list.RowAdapter;
import com.fyber.ui.splash.view.AdViewHolder;
import com.fyber.ui.splash.view.BannerViewHolder;
import com.fyber.ui.splash.view.FullscreenViewHolder;
import com.fyber.ui.splash.viewmodel.AdViewModel;
import com.fyber.ui.splash.viewmodel.BannerViewModel;
import com.fyber.ui.splash.viewmodel.FullscreenViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A network's instances, one row each with Load and Show (Close for a banner); the rows' buttons
 * work only when the network's status has no failure.
 */
public class NetworkInstancesAdapter extends RowAdapter {
    /**
     * Read only in bindView, so a change shows on rows bound after it, such as after
     * notifyDataSetChanged.
     */
    public boolean hasNoFailures;
    public List<AdViewModel> ads = Collections.emptyList();
    public Map extras;
    /**
     * Each holder bound and not yet replaced by a rebind of its row.
     */
    private final List<AdViewHolder<?>> holders = new ArrayList<>();

    public NetworkInstancesAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public Object getRowItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is fullscreen and 1 is banner, matching getItemViewType, so a row is only
        // recycled into one of the same kind and the button text set in createView stays right.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ads.get(position) instanceof BannerViewModel ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable; their buttons take the taps.
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, int type, ViewGroup parent) {
        // The secondary button is labelled once per view: Close for a banner row (type 1), Show
        // otherwise.
        View view = inflater.inflate(R.layout.fb_row_ad_instance, parent, false);
        ((Button) view.findViewById(R.id.secondary_button)).setText(type == 1 ? R.string.fb_ts_close : R.string.fb_ts_show);
        return view;
    }

    /** Each row gets a holder of its ad's model; the holder a recycled row had lets go of its model. */
    @Override
    public void bindView(View view, Object item) {
        // The tag is set only below, so a fresh view has none and skips the unbind.
        AdViewHolder<?> previous = (AdViewHolder<?>) view.getTag();
        if (previous != null) {
            // Unbinding first stops the old model from driving this view while it shows another
            // ad.
            previous.unbind();
            holders.remove(previous);
        }
        AdViewModel viewModel = (AdViewModel) item;
        // Any model that is not a BannerViewModel is cast to FullscreenViewModel, so every model
        // must be one of the two.
        AdViewHolder<?> holder = viewModel instanceof BannerViewModel
                ? new BannerViewHolder((BannerViewModel) viewModel)
                : new FullscreenViewHolder((FullscreenViewModel) viewModel);
        // The views are attached before bind and render run.
        holder.rootView = view;
        holder.contentView = view.findViewById(R.id.content);
        holder.loadingView = view.findViewById(R.id.loading);
        holder.primaryButton = view.findViewById(R.id.primary_button);
        holder.secondaryButton = view.findViewById(R.id.secondary_button);
        ((TextView) view.findViewById(R.id.instance_name)).setText(
                viewModel.placement.placementId + " (" + viewModel.placement.adType + ")");
        view.setTag(holder);
        holders.add(holder);
        holder.bind();
        render(holder);
        // Runs after render so it only narrows what render set: the button stays enabled only if
        // render left it enabled and the network has no failures.
        holder.primaryButton.setEnabled(hasNoFailures && holder.primaryButton.isEnabled());
    }

    /**
     * Captures the holder's wildcard model type so holder.viewModel can be passed to
     * holder.render.
     */
    @SuppressWarnings("unchecked")
    private static <VM extends AdViewModel> void render(AdViewHolder<VM> holder) {
        holder.render(holder.viewModel);
    }

    /** Lets go of every row's model. */
    public void clear() {
        for (AdViewHolder<?> holder : holders) {
            holder.unbind();
        }
        holders.clear();
        // An empty list gives a count of 0; the notify then makes the list drop its rows.
        ads = Collections.emptyList();
        notifyDataSetChanged();
    }
}
