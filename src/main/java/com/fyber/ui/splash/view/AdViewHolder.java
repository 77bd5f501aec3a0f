/*
 * Base holder that pairs an ad view model with its views. Subclasses wire clicks and observers in
 * bind, redraw in render and detach in unbind. The constructor does not set the view fields, so
 * callers must assign them before bind or updateLoadingState runs.
 */
package com.fyber.ui.splash.view;

import android.view.View;

import com.fyber.ui.splash.viewmodel.AdViewModel;

public abstract class AdViewHolder<VM extends AdViewModel> {
    public final VM viewModel;
    public View rootView;

    public View contentView;
    public View loadingView;
    public View primaryButton;
    public View secondaryButton;

    public AdViewHolder(VM viewModel) {
        this.viewModel = viewModel;
    }

    public void updateLoadingState(boolean loading) {
        // INVISIBLE rather than GONE keeps both views' layout space, so switching state does not
        // shift the layout.
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public abstract void bind();

    public abstract void render(VM viewModel);

    public void unbind() {
    }
}
