/*
 * Keeps the views for one fullscreen placement in step with its FullscreenViewModel: the primary
 * button loads and the secondary button shows. Each model change re-renders the loading state and
 * sets the secondary button's enabled look from the ready flag. bind registers the observer and
 * unbind removes it.
 */
package com.fyber.ui.splash.view;

import android.view.View;

import com.fyber.ui.splash.viewmodel.FullscreenViewModel;
import com.fyber.fairbid.sdk.R;

import java.util.Observable;
import java.util.Observer;

public class FullscreenViewHolder extends AdViewHolder<FullscreenViewModel> {

    public final Observer observer = (observable, o) -> onObservableChanged(observable, o);

    public FullscreenViewHolder(FullscreenViewModel viewModel) {
        super(viewModel);
    }

    /**
     * The secondary button shows the ad.
     */
    private void onShowClicked(View v) {
        viewModel.show();
    }

    private void onObservableChanged(Observable observable, Object o) {
        // Changes that arrive before a root view is set are dropped; the first change after it is
        // set draws the current state.
        if (rootView != null) {
            render((FullscreenViewModel) observable);
        }
    }

    @Override
    public void bind() {
        viewModel.addObserver(observer);
        primaryButton.setOnClickListener(v -> onLoadClicked(v));
        secondaryButton.setOnClickListener(v -> onShowClicked(v));
    }

    @Override
    public void render(FullscreenViewModel viewModel) {
        // The primary button is never disabled here, so loading can be started again while an ad
        // is ready.
        updateLoadingState(viewModel.loading);
        if (viewModel.ready) {
            secondaryButton.setBackgroundResource(R.drawable.fb_ts_button_background_default);
            secondaryButton.setEnabled(true);
        } else {
            secondaryButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            secondaryButton.setEnabled(false);
        }
    }

    private void onLoadClicked(View v) {
        viewModel.load();
    }

    @Override
    public void unbind() {
        viewModel.deleteObserver(observer);
    }
}
