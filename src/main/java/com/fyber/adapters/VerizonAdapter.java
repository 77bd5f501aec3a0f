/*
 * Adapts an ad SDK, started through StandardEdition with a configured site_id, to the mediation
 * NetworkAdapter contract. The calls must come in order: onInit checks the app context and
 * site_id, fills supportedAdTypes from the placement ids and picks the banner size; onStart
 * initializes the SDK and builds the request metadata; only then can performNetworkFetch load
 * anything. Each fetch builds one AdDisplay and a factory for its ad type. A factory listener
 * completes the returned future with a cached ad or a no-fill failure, while the ad listeners push
 * shown, click, reward, close and error events into the shared display. Interstitial and rewarded
 * ads share classes and differ only in reward handling, and banners report their display result at
 * load time.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.verizon.ads.ActivityStateManager;
import com.verizon.ads.Configuration;
import com.verizon.ads.RequestMetadata;
import com.verizon.ads.VASAds;
import com.verizon.ads.edition.StandardEdition;
import com.verizon.ads.inlineplacement.AdSize;
import com.verizon.ads.inlineplacement.InlineAdFactory;
import com.verizon.ads.inlineplacement.InlineAdView;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link NetworkAdapter} that returns Verizon created ads.
 */
public class VerizonAdapter extends NetworkAdapter {

    /**
     * Starts empty and is filled by onInit from the configured placements;
     * getConfiguredAdTypeCapabilities returns this same instance.
     */
    public final EnumSet<Constants.AdType> supportedAdTypes;

    /**
     * Holds exactly one banner size, chosen in onInit and passed to every InlineAdFactory.
     */
    public List<AdSize> adSizes;

    /**
     * Read from the site_id config value in onInit and passed to StandardEdition.initialize in
     * onStart.
     */
    public String siteId;

    /**
     * Built in onStart only when the SDK initialized. Fetches stop earlier while initialized is
     * false, so the factories only receive it after it has been set.
     */
    public RequestMetadata requestMetadata;
    /**
     * Set from the StandardEdition.initialize result in onStart; performNetworkFetch refuses to
     * load while it is false.
     */
    public boolean initialized;

    public VerizonAdapter() {
        this.supportedAdTypes = EnumSet.noneOf(Constants.AdType.class);
        this.initialized = false;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as present as soon as the site_id config value is non-empty.
        return !isConfigEmpty("site_id");
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.verizon.ads.interstitialvastadapter.VASTActivity",
                "com.verizon.ads.webview.MRAIDExpandedActivity",
                "com.verizon.ads.interstitialwebadapter.WebViewActivity"
        );
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Everything the adapter can serve; the configured subset comes from supportedAdTypes once
        // onInit has run.
        return EnumSet.of(Constants.AdType.BANNER, Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return supportedAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("Site ID: " + getConfiguration().getValue("site_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_verizon;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public String getMarketingVersion() {
        String editionVersion = Configuration.getString("com.verizon.ads", "editionVersion", null);
        String editionName = Configuration.getString("com.verizon.ads", "editionName", null);

        //noinspection ConstantConditions
        if (!TextUtils.isEmpty(editionVersion) && !TextUtils.isEmpty(editionName)) {
            return editionName + "-" + editionVersion;
        } else {
            return Utils.getValueWithoutInlining("com.verizon.ads.edition.BuildConfig", "VERSION_NAME", "N/A");
        }
    }

    @Override
    public Network getNetwork() {
        return Network.VERIZON;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    @Override
    public boolean isOnBoard() {
        // Treated as on board only when the StandardEdition class can be found at runtime.
        return Utils.classExists("com.verizon.ads.edition.StandardEdition");
    }

    @Override
    public void onInit() throws AdapterException {
        // The checks run in order (app context, then site id, then at least one placement), and
        // each failure raises AdapterException with its own error code.
        if (getContextReference().getApp() == null) {
            throw new AdapterException(
                    AdapterErrorCode.UNKNOWN,
                    "There is no application context, something went wrong. " +
                            "Verizon will not be enabled for this session");
        }

        siteId = getConfiguration().getValue("site_id");

        if (TextUtils.isEmpty(siteId)) {
            throw new AdapterException(
                    AdapterErrorCode.NOT_CONFIGURED,
                    "No Site ID for Verizon");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();

        // Each ad type is enabled only when the configuration holds placements for it. EnumSet
        // ignores duplicates, so running onInit again adds nothing twice.
        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            supportedAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            supportedAdTypes.add(Constants.AdType.REWARDED);
        }

        if (placementIds.hasNetworks(Constants.AdType.BANNER)) {
            supportedAdTypes.add(Constants.AdType.BANNER);
        }

        // With no placement for any of the three types, the adapter is rejected even though a site
        // id exists.
        if (supportedAdTypes.isEmpty()) {
            throw new AdapterException(
                    AdapterErrorCode.INVALID_CREDENTIALS,
                    "No placement for Verizon");
        }

        if (Logger.isEnabled()) {
            VASAds.setLogLevel(3);
        }

        // Tablets get a single 728x90 size and phones 320x50. These are dp values, converted to
        // pixels when a banner loads.
        adSizes = Utils.isTablet(getContextReference().getApp()) ?
                Collections.singletonList(new AdSize(728, 90)) : Collections.singletonList(new AdSize(320, 50));
    }

    @Override
    public void muteAdsOnStart(boolean muteAtStart) {
        // do nothing
    }

    @Override
    public void onStart() {
        // The cast requires the app context to be an Application instance; the result gates every
        // later fetch.
        initialized = StandardEdition.initialize(
                (Application) getContextReference().getApp(),
                siteId);
        if (initialized) {
            ActivityStateManager activityStateManager = VASAds.getActivityStateManager();
            //noinspection ConstantConditions
            Activity foregroundActivity = getContextReference().getForegroundActivity();
            // Marks the current activity as resumed, because it was already running when the SDK
            // initialized; this is skipped if either the manager or the activity is missing.
            if (activityStateManager != null && foregroundActivity != null) {
                activityStateManager.setState(foregroundActivity, ActivityStateManager.ActivityState.RESUMED);
            }

            requestMetadata = new RequestMetadata.Builder()
                    .setMediator("fyber-3.10.1")
                    .build();
        }
    }

    @Override
    public void setGdprConsent(int consentStatus) {
        // do nothing
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        //Don't do anything if we haven't been initialized
        if (!initialized) {
            // Completes at once with BAD_CREDENTIALS, because onStart either has not run or failed
            // to initialize with the configured site id.
            future.set(new DisplayableFetchResult(new FetchFailure(
                    RequestFailure.BAD_CREDENTIALS,
                    "SDK was not initialized with given siteId")));
            return future;
        }

        Constants.AdType adType = fetchOptions.getAdType();
        String networkInstanceId = fetchOptions.getNetworkInstanceId();
        boolean isRewarded = adType == Constants.AdType.REWARDED;
        // One AdDisplay per fetch is shared by the cached ad and its listeners, so the events the
        // SDK raises during load or show land on the display that show() returns.
        AdDisplay adDisplay = AdDisplay.newBuilder().build();

        switch (adType) {
            // Interstitial and rewarded ads share one load path; isRewarded only changes how
            // completion and close set the reward.
            case INTERSTITIAL:
            case REWARDED:
                VerizonInterstitialAd verizonInterstitialAd = new VerizonInterstitialAd(
                        uiThreadExecutorService,
                        getContextReference(),
                        adDisplay);

                VerizonInterstitialFactoryListener verizonInterstitialFactoryListener =
                        new VerizonInterstitialFactoryListener(future, verizonInterstitialAd);
                VerizonInterstitialListener verizonInterstitialListener =
                        new VerizonInterstitialListener(adDisplay, isRewarded);
                // The factory takes the foreground activity at fetch time, the network instance id
                // as its placement, and the factory listener that completes the future.
                final InterstitialAdFactory interstitialAdFactory = new InterstitialAdFactory(
                        getContextReference().getForegroundActivity(),
                        networkInstanceId,
                        verizonInterstitialFactoryListener);
                interstitialAdFactory.setRequestMetaData(requestMetadata);
                // load receives the ad listener that feeds adDisplay, while the factory listener
                // handles the loaded or error outcome.
                interstitialAdFactory.load(verizonInterstitialListener);
                break;
            case BANNER:
                VerizonBannerAd verizonBannerAd = new VerizonBannerAd(adDisplay);
                VerizonBannerFactoryListener verizonBannerFactoryListener = new VerizonBannerFactoryListener(future, verizonBannerAd);
                VerizonInlineAdListener verizonInlineAdListener = new VerizonInlineAdListener(verizonBannerAd);
                // Banners also pass the single size from adSizes, so the loaded view's size is
                // known ahead of time.
                final InlineAdFactory inlineAdFactory = new InlineAdFactory(
                        getContextReference().getForegroundActivity(),
                        networkInstanceId,
                        adSizes,
                        verizonBannerFactoryListener);
                inlineAdFactory.setRequestMetaData(requestMetadata);
                inlineAdFactory.load(verizonInlineAdListener);
                break;
            default:
                // Any other type fails at once with CONFIGURATION_ERROR.
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Invalid ad type")));
        }

        return future;
    }

    /**
     * Holds the loaded ad, which the factory listener sets before completing the fetch. The
     * display was created at fetch time, and each show returns that same instance.
     */
    public static final class VerizonInterstitialAd implements CachedAd {

        public final Executor executor;
        public final ContextReference contextReference;
        public final AdDisplay display;
        public InterstitialAd interstitialAd;

        public VerizonInterstitialAd(Executor executor, ContextReference contextReference, AdDisplay display) {
            this.executor = executor;
            this.contextReference = contextReference;
            this.display = display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // The activity is read on the calling thread and handed to the executor task. With no
            // activity, the display gets NOT_READY and nothing is shown.
            Activity foregroundActivity = contextReference.getForegroundActivity();
            if (foregroundActivity != null) {
                // The executor is the UI thread executor passed in from performNetworkFetch.
                executor.execute(() -> showAd(foregroundActivity));
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
            return display;
        }

        private void showAd(Activity foregroundActivity) {
            interstitialAd.show(foregroundActivity);
        }
    }

    /**
     * Listener for the {@link InterstitialAdFactory}: a loaded ad completes the fetch with the
     * cached ad, an error with no fill.
     */
    public static final class VerizonInterstitialFactoryListener implements InterstitialAdFactory.InterstitialAdFactoryListener {

        public final SettableFuture<DisplayableFetchResult> future;
        public final VerizonInterstitialAd interstitialAd;

        public VerizonInterstitialFactoryListener(
                SettableFuture<DisplayableFetchResult> future,
                VerizonInterstitialAd interstitialAd) {
            this.future = future;
            this.interstitialAd = interstitialAd;
        }

        @Override
        public void onLoaded(InterstitialAdFactory factory, InterstitialAd ad) {
            // The ad is stored before the future completes, so a consumer that shows it right
            // after the fetch finds it set.
            interstitialAd.interstitialAd = ad;
            future.set(new DisplayableFetchResult(interstitialAd));
        }

        @Override
        public void onError(InterstitialAdFactory factory, String message) {
            // Every factory error counts as no fill, and the SDK message is kept.
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, message)));
        }
    }

    /**
     * Listener to process events from a {@link InterstitialAd}: shown, clicked and closed reach the
     * display; a rewarded ad is rewarded once it played to its end.
     */
    public static class VerizonInterstitialListener implements InterstitialAd.InterstitialAdListener {

        public final AdDisplay display;
        public final boolean isRewarded;

        public VerizonInterstitialListener(AdDisplay adDisplay, boolean isRewarded) {
            this.display = adDisplay;
            this.isRewarded = isRewarded;
        }

        @Override
        public void onShown(InterstitialAd interstitialAd) {
            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onClicked(InterstitialAd interstitialAd) {
            display.clickEventStream.sendEvent(Boolean.TRUE);
        }

        @Override
        public void onCompleted(InterstitialAd interstitialAd) {
            // Only a rewarded ad that played to completion is granted its reward.
            if (isRewarded) {
                display.rewardListener.set(Boolean.TRUE);
            }
        }

        @Override
        public void onClosed(InterstitialAd interstitialAd) {
            // A rewarded ad closed before onCompleted resolves its reward as false; for example,
            // closing halfway gives reward false and then close true. The reward is settled before
            // close, so a consumer reacting to close already has it.
            if (isRewarded && !display.rewardListener.delegate.isDone()) {
                display.rewardListener.set(Boolean.FALSE);
            }
            display.closeListener.set(Boolean.TRUE);
        }
    }

    public static class VerizonBannerAd implements BannerWrapper, CachedAd {

        /**
         * Starts true, and nothing in this class changes it.
         */
        public final AtomicBoolean refreshable = new AtomicBoolean(true);
        /**
         * Set, together with its pixel size, by the factory listener on load; destroyBanner needs
         * it to be set.
         */
        public InlineAdView adView;
        public int adWidth;
        public int adHeight;
        public final AdDisplay display;

        public VerizonBannerAd(AdDisplay display) {
            this.display = display;
        }

        public static AdDisplay getDisplay(VerizonBannerAd bannerAd) {
            return bannerAd.display;
        }

        @Override
        public boolean canRefresh() {
            return refreshable.get();
        }

        @Override
        public boolean destroyBanner(boolean isFullDestroy) {
            adView.destroy();
            return true;
        }

        @Override
        public int getAdWidth() {
            return adWidth;
        }

        @Override
        public int getAdHeight() {
            return adHeight;
        }

        @Override
        public View getRealBannerView() {
            return adView;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener sizeChangeListener) {
            // do nothing
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        /**
         * The display result was already sent when the banner loaded, so show only returns the
         * shared display.
         */
        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            return display;
        }
    }

    /**
     * A loaded banner completes the fetch with the cached banner and is its display result, as the
     * view is rendered on load; an error is no fill.
     */
    public static class VerizonBannerFactoryListener implements InlineAdFactory.InlineAdFactoryListener {

        public final SettableFuture<DisplayableFetchResult> future;
        public final AdDisplay display;
        public final VerizonBannerAd bannerAd;

        public VerizonBannerFactoryListener(SettableFuture<DisplayableFetchResult> future, VerizonBannerAd bannerAd) {
            this.future = future;
            // Takes the display from the banner so that the load-time display result goes to the
            // same display that show() returns.
            this.display = VerizonBannerAd.getDisplay(bannerAd);
            this.bannerAd = bannerAd;
        }

        @Override
        public void onLoaded(InlineAdFactory factory, InlineAdView inlineAdView) {
            bannerAd.adView = inlineAdView;
            // The ad size is in dp and is stored in pixels; for example, 320x50 dp at density 2.0
            // becomes 640x100.
            bannerAd.adWidth = Utils.dpToPx(inlineAdView.getContext(), inlineAdView.getAdSize().getWidth());
            bannerAd.adHeight = Utils.dpToPx(inlineAdView.getContext(), inlineAdView.getAdSize().getHeight());
            // The fetch completes before the display result goes out, and that result carries the
            // banner wrapper itself.
            future.set(new DisplayableFetchResult(bannerAd));
            display.displayEventStream.sendEvent(new DisplayResult(bannerAd));
        }

        @Override
        public void onError(InlineAdFactory factory, String message) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, message)));
        }
    }

    public static class VerizonInlineAdListener implements InlineAdView.InlineAdListener {

        /**
         * Both streams are taken from the banner's display once, at construction.
         */
        public final EventStream<Boolean> clickStream;
        public final EventStream<DisplayResult> displayStream;
        public final VerizonBannerAd bannerAd;

        public VerizonInlineAdListener(VerizonBannerAd verizonBannerAd) {
            bannerAd = verizonBannerAd;
            clickStream = VerizonBannerAd.getDisplay(verizonBannerAd).clickEventStream;
            displayStream = VerizonBannerAd.getDisplay(verizonBannerAd).displayEventStream;
        }

        @Override
        public void onClicked(InlineAdView inlineAdView) {
            clickStream.sendEvent(Boolean.TRUE);
        }

        @Override
        public void onError(InlineAdView inlineAdView, String message) {
            // A view error reaches the display stream as INTERNAL_ERROR, carrying the SDK message.
            displayStream.sendEvent(new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, message, null)));
        }
    }
}
