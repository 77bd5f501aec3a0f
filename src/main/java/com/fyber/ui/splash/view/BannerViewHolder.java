/*
 * Holds the views for one banner placement and keeps them in step with its BannerViewModel. bind
 * registers the observer and routes the primary button to load and the secondary button to
 * release. Each model change calls render, which looks up the placeholder container again, mirrors
 * the loading flag, moves the loaded banner view into the container and flips which button is
 * enabled. unbind empties the container and removes the observer.
 */
package com.fyber.ui.splash.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fyber.ui.splash.viewmodel.BannerViewModel;
import com.fyber.fairbid.sdk.R;

import java.util.Observable;
import java.util.Observer;

public class BannerViewHolder extends AdViewHolder<BannerViewModel> {

    public ViewGroup bannerContainer;
    /**
     * Kept in a final field so unbind can pass the same instance to deleteObserver.
     */
    public final Observer observer = (observable, o) -> onObservableChanged(observable, o);

    public BannerViewHolder(BannerViewModel viewModel) {
        super(viewModel);
    }

    private void onCloseClicked(View v) {
        // The container is looked up only in render, so it is null until the first render and
        // again after unbind.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        viewModel.release();
    }

    private void onLoadClicked(View v) {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        viewModel.load();
    }

    private void onObservableChanged(Observable observable, Object o) {
        render((BannerViewModel) observable);
    }

    @Override
    public void bind() {
        viewModel.addObserver(observer);
        primaryButton.setOnClickListener(v -> onLoadClicked(v));
        secondaryButton.setOnClickListener(v -> onCloseClicked(v));
    }

    @Override
    public void render(BannerViewModel viewModel) {
        // Without a root view there is nothing to draw into, so notifications that arrive before
        // rootView is set are skipped.
        if (rootView == null) return;
        bannerContainer = rootView.findViewById(R.id.banner_placeholder);
        updateLoadingState(viewModel.loading);
        if (viewModel.banner != null) {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                View realBannerView = viewModel.banner.getRealBannerView();
                // An Android view can have only one parent, and addView throws if it already has
                // one, so the banner is detached from any earlier container first.
                ViewParent parent = realBannerView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(realBannerView);
                }
                bannerContainer.addView(realBannerView);
            }
            updateButtons(true);
        } else {
            updateButtons(false);
        }

    }

    public final void updateButtons(boolean banner) {
        // Only the secondary button is null-checked. With a banner loaded, load is disabled and
        // close is enabled; without a banner it is the reverse.
        if (secondaryButton != null) {
            if (banner) {
                secondaryButton.setBackgroundResource(R.drawable.fb_ts_button_background_default);
                primaryButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
                primaryButton.setEnabled(false);
                secondaryButton.setEnabled(true);
            } else {
                secondaryButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
                primaryButton.setBackgroundResource(R.drawable.fb_ts_button_background_default);
                primaryButton.setEnabled(true);
                secondaryButton.setEnabled(false);
            }
        }
    }

    @Override
    public void unbind() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        bannerContainer = null;
        viewModel.deleteObserver(observer);
    }
}
