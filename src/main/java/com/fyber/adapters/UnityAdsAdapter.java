/*
 * Connects the Unity Ads SDK to the mediation layer. onInit checks device support and the game ID,
 * and records which ad types have placements; onStart initializes the SDK with the foreground
 * Activity and registers UnityAdsListener. Fetches return a future. It is settled at once when the
 * cached placement state decides the outcome; in the WAITING state it is parked in pendingFetches
 * or pendingBannerFetches until the listener reports the next state change. activeAds, keyed by
 * placement ID, links the SDK's start, click and finish callbacks to the AdDisplay of the matching
 * UnityCachedAd. Banners are built on the UI executor and settled by BannerAdListener.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.fyber.events.params.AdapterErrorCode;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityAdsAdapter extends NetworkAdapter {

    /**
     * Filled by onInit with each ad type that has placements; onInit adds to it without clearing,
     * so it is empty until onInit runs.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Holds one cached interstitial or rewarded ad per placement ID, so a second fetch for the
     * same placement replaces the first entry. Entries leave on finish or on a failing state
     * change.
     */
    public final Map<String, UnityCachedAd> activeAds = new HashMap<>();
    /**
     * Latest state reported per placement by the listener. It is wrapped as synchronized so the
     * listener's writes and getPlacementState's reads share one lock. While it is empty,
     * getPlacementState answers WAITING for every placement.
     */
    public final Map<String, UnityAds.PlacementState> placementStates = Collections.synchronizedMap(new HashMap<String, UnityAds.PlacementState>());
    /**
     * Non-banner futures parked while their placement is WAITING, at most one per placement ID.
     * UnityAdsListener removes and settles them on the next non-WAITING state.
     */
    public final Map<String, SettableFuture<DisplayableFetchResult>> pendingFetches = new HashMap<>();
    /**
     * Banner fetches whose placement was WAITING. The banner is loaded once a state change
     * for that placement arrives.
     */
    public final Map<String, SettableFuture<DisplayableFetchResult>> pendingBannerFetches = new HashMap<>();

    /**
     * Lets the inner UnityCachedAd reach this adapter's context reference when it shows.
     */
    public static ContextReference contextOf(UnityAdsAdapter adapter) {
        return adapter.getContextReference();
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Uses the same game_id key that onInit requires to be non-empty.
        return !isConfigEmpty("game_id");
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.unity3d.services.ads.adunit.AdUnitActivity");
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_unityads;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public Network getNetwork() {
        return Network.UNITYADS;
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
        // The adapter counts as on board only when the UnityAds class can be found at runtime.
        return Utils.classExists("com.unity3d.ads.UnityAds");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("Game ID: " + getConfiguration().getValue("game_id"));
    }

    @Override
    public String getMarketingVersion() {
        return UnityAds.getVersion();
    }

    /**
     * The checks run in a fixed order: device support, then game ID, then placements, and each
     * failure has its own error code. For example, a config with only banner placements leaves
     * configuredAdTypes as {BANNER}, while a config with no placements throws INVALID_CREDENTIALS.
     */
    @Override
    public void onInit() throws AdapterException {
        if (!UnityAds.isSupported()) {
            throw new AdapterException(AdapterErrorCode.SDK_NOT_FOUND,
                    "UnityAds is not supported on this device");
        }

        final String gameId = getConfiguration().getValue("game_id");
        if (TextUtils.isEmpty(gameId)) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "UnityAds Game ID not found");
        }

        final PlacementIds placementIds = getConfiguration().getPlacementIds();
        if (placementIds.hasNetworks(new AdType[]{AdType.INTERSTITIAL})) {
            configuredAdTypes.add(AdType.INTERSTITIAL);
        }
        if (placementIds.hasNetworks(new AdType[]{AdType.REWARDED})) {
            configuredAdTypes.add(AdType.REWARDED);
        }
        if (placementIds.hasNetworks(new AdType[]{AdType.BANNER})) {
            configuredAdTypes.add(AdType.BANNER);
        }

        if (configuredAdTypes.isEmpty()) {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No placements for UnityAds");
        }
    }

    @Override
    public void setGdprConsent(int consentValue) {
        // A consent value of 0 stores false and 1 stores true. Any other value sets no key, but
        // the metadata object is still committed.
        final MetaData userMetaData = new MetaData(getContextReference().getApp());
        switch (consentValue) {
            case 0:
                userMetaData.set("gdpr.consent", Boolean.FALSE);
                break;

            case 1:
                userMetaData.set("gdpr.consent", Boolean.TRUE);
                break;
        }
        userMetaData.commit();
    }

    @Override
    public void onStart() {
        // The SDK is initialized only when an Activity is in the foreground. Without one,
        // adapterStarted is set to false and no listener is registered.
        final Activity foregroundActivity = getContextReference().getForegroundActivity();
        if (null != foregroundActivity) {
            // The mediation name and version metadata is committed before UnityAds.initialize is
            // called.
            final MediationMetaData adapterVersion = new MediationMetaData(foregroundActivity);
            adapterVersion.setName("Heyzap");
            adapterVersion.setVersion("3.10.1");
            adapterVersion.commit();

            UnityAds.initialize(
                    foregroundActivity,
                    getConfiguration().getValue("game_id"),
                    Utils.isDebug(foregroundActivity));
            // This listener is what fills placementStates and settles WAITING fetches. Each
            // onStart call that has an Activity adds another listener.
            UnityAds.addListener(new UnityAdsListener());
            adapterStarted.set(true);
            UnityAds.setDebugMode(Logger.isEnabled());
        } else {
            adapterStarted.set(false);
        }
    }

    /**
     * There are three paths. An empty placement ID fails at once with CONFIGURATION_ERROR, banners
     * follow the state check below, and interstitial and rewarded fetches go through the switch
     * further down.
     */
    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        final AdType adType = fetchOptions.getAdType();
        final String placementId = fetchOptions.getNetworkInstanceId();

        if (TextUtils.isEmpty(placementId)) {
            final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
            final DisplayableFetchResult fetchResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found."));
            future.set(fetchResult);
            return future;
        }

        if (adType == AdType.BANNER) {
            final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
            // The banner needs a foreground Activity for its BannerView, so without one the fetch
            // fails before the placement state is read.
            final Activity context = getContextReference().getForegroundActivity();
            if (null == context) {
                final DisplayableFetchResult fetchResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity"));
                future.set(fetchResult);
            } else {
                final UnityAds.PlacementState placementState = getPlacementState(placementId);
                // Only READY loads now. WAITING parks the future until the next state change for
                // this placement; NO_FILL, DISABLED and NOT_AVAILABLE fail at once.
                if (placementState == UnityAds.PlacementState.READY) {
                    loadBannerOnUiThread(placementId, future);
                } else if (placementState == UnityAds.PlacementState.WAITING) {
                    // wait for the placement state change before loading the banner
                    pendingBannerFetches.put(placementId, future);
                } else if (placementState == UnityAds.PlacementState.NO_FILL) {
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                } else {
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available")));
                }
            }
            return future;
        }

        // For interstitial and rewarded ads, READY builds the cached ad and settles at once.
        // WAITING builds it but leaves the future unset, and failure states settle with a
        // FetchFailure.
        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        final UnityAds.PlacementState placementState = getPlacementState(placementId);
        DisplayableFetchResult fetchResult = null;
        switch (placementState) {
            case WAITING:
                // The ad is stored before the state change arrives so the listener's READY branch
                // finds it in activeAds. If it is missing, the listener settles the fetch with
                // UNKNOWN.
                final UnityCachedAd nonReadyAd = new UnityCachedAd(placementId, adType == AdType.REWARDED);
                activeAds.put(placementId, nonReadyAd);
                pendingFetches.put(placementId, future);
                break;

            case READY:
                final UnityCachedAd readyAd = new UnityCachedAd(placementId, adType == AdType.REWARDED);
                activeAds.put(placementId, readyAd);
                fetchResult = new DisplayableFetchResult(readyAd);
                break;

            case NOT_AVAILABLE:
            case DISABLED:
                fetchResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available"));
                break;

            case NO_FILL:
                fetchResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill"));
                break;
        }

        // fetchResult stays null only in the WAITING case, which leaves the future for the
        // listener to settle.
        if (fetchResult != null) {
            future.set(fetchResult);
        }

        return future;
    }

    /**
     * Runs loadBanner on the UI executor. Both the READY branch of the fetch and the listener's
     * banner READY branch use it, so the BannerView is always created there.
     */
    public final void loadBannerOnUiThread(final String placementId, final SettableFuture<DisplayableFetchResult> future) {
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                loadBanner(placementId, future);
            }
        });
    }

    /**
     * Picks a 728x90 size on tablets and 320x50 otherwise. The view uses the current foreground
     * Activity; without one the fetch fails as it does before the load.
     */
    private void loadBanner(final String placementId, final SettableFuture<DisplayableFetchResult> future) {
        // The Activity is checked again because it may be gone by the time the queued task runs.
        if (null == getContextReference().getForegroundActivity()) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            return;
        }
        final UnityBannerSize bannerSize;
        if (Utils.isTablet(getContextReference().getApp())) {
            bannerSize = new UnityBannerSize(728, 90);
        } else {
            bannerSize = new UnityBannerSize(320, 50);
        }
        final BannerView view = new BannerView(getContextReference().getForegroundActivity(), placementId, bannerSize);
        UnityBannerWrapper bannerWrapper = new UnityBannerWrapper(view);
        // The listener is attached before load so that both load outcomes reach the future.
        view.setListener(new BannerAdListener(bannerWrapper, future));
        view.load();
    }

    // WAITING until any state is known, NOT_AVAILABLE for placements without a reported state
    public final UnityAds.PlacementState getPlacementState(String placementId) {
        UnityAds.PlacementState placementState;
        if (placementStates.isEmpty()) {
            placementState = UnityAds.PlacementState.WAITING;
        } else {
            final UnityAds.PlacementState defaultState = UnityAds.PlacementState.NOT_AVAILABLE;
            // Both branches give the same answer. For example, with states {A: READY}, asking for
            // B gives NOT_AVAILABLE and asking for A gives READY. The second branch does the
            // default with a get and a null check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                placementState = placementStates.getOrDefault(placementId, defaultState);
            } else {
                final UnityAds.PlacementState placementStateUnclear = placementStates.get(placementId);
                if (placementStateUnclear == null) {
                    placementState = defaultState;
                } else {
                    placementState = placementStateUnclear;
                }
            }
        }
        return placementState;
    }

    /**
     * A fetched interstitial or rewarded ad for one placement. Its AdDisplay is created once and
     * then fed by UnityAdsListener, which finds it through activeAds. isAvailable asks the SDK on
     * each call instead of keeping a flag.
     */
    public class UnityCachedAd implements CachedAd {

        public final String placementId;
        public final boolean rewarded;
        public final AdDisplay display;

        public UnityCachedAd(String placementId, boolean rewarded) {
            this.placementId = placementId;
            this.rewarded = rewarded;
            this.display = AdDisplay.newBuilder().build();
        }

        @Override
        public boolean isAvailable() {
            return UnityAds.isReady(placementId);
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // Showing needs both SDK readiness and a foreground Activity. When either is missing,
            // NOT_READY is sent at once; otherwise the outcome arrives later through the
            // listener's start and finish callbacks. The same display object is returned in both
            // cases.
            final Activity context = contextOf(UnityAdsAdapter.this).getForegroundActivity();
            if (UnityAds.isReady(placementId) && null != context) {
                UnityAds.show(context, placementId);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("UnityAds placement '" + placementId + "' is not ready to be shown");
            }
            return this.display;
        }
    }

    /**
     * Receives SDK callbacks and routes them by placement ID to the cached ads, to the parked
     * futures and to the placementStates map.
     */
    public class UnityAdsListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            Logger.error("UnityAds error detected. Error name: " + unityAdsError.name() + ". Message: " + message);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // Callbacks for placements without an entry in activeAds are ignored.
            if (activeAds.containsKey(placementId)) {
                activeAds.get(placementId).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // The entry is removed before the outcome is handled. A finish for an unknown
            // placement therefore does nothing, and later start or click callbacks are ignored
            // until a new fetch registers that placement.
            final UnityAdsAdapter.UnityCachedAd finishedAd = activeAds.remove(placementId);
            if (null == finishedAd) {
                return;
            }

            // ERROR sends a display error and returns without setting closeListener. SKIPPED sets
            // the reward to false and COMPLETED sets it to true, but only for rewarded ads; both
            // then fall through to the close signal.
            switch (finishState) {
                case ERROR:
                    final DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Ad display failed.", null));
                    finishedAd.display.displayEventStream.sendEvent(displayResult);
                    return;

                case SKIPPED:
                    if (finishedAd.rewarded) {
                        finishedAd.display.rewardListener.set(false);
                    }
                    break;

                case COMPLETED:
                    if (finishedAd.rewarded) {
                        finishedAd.display.rewardListener.set(true);
                    }
                    break;
            }
            finishedAd.display.closeListener.set(true);
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            if (activeAds.containsKey(placementId)) {
                activeAds.get(placementId).display.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            Logger.debug("UnityAds adapter = placement " + placementId + " changed state " + oldState.name() + " -> " + newState.name());
            // The state is stored first so that fetches made after this point read it directly.
            // WAITING returns early and leaves any parked futures in place.
            placementStates.put(placementId, newState);

            if (newState == UnityAds.PlacementState.WAITING) {
                return;
            }

            // Non-banner futures are checked first. If a placement has both kinds parked, this
            // change settles only the non-banner one, and the banner future waits for a later
            // change.
            final SettableFuture<DisplayableFetchResult> future = pendingFetches.remove(placementId);
            if (null == future) {
                final SettableFuture<DisplayableFetchResult> bannerFuture = pendingBannerFetches.remove(placementId);
                if (null == bannerFuture) {
                    return;
                } else {
                    //banner fetch
                    switch (newState) {
                        case READY:
                            // The banner future is settled later by BannerAdListener once the view
                            // loads or fails.
                            loadBannerOnUiThread(placementId, bannerFuture);
                            break;

                        case NOT_AVAILABLE:
                        case DISABLED:
                            bannerFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available")));
                            break;

                        case NO_FILL:
                            bannerFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                            break;
                    }
                    return;
                }
            }

            switch (newState) {
                case READY:
                    // The ad was stored when the fetch was parked. If it is missing, for example
                    // because a finish callback removed it in between, the fetch fails as UNKNOWN.
                    final UnityAdsAdapter.UnityCachedAd unityCachedAd = activeAds.get(placementId);
                    if (unityCachedAd != null) {
                        future.set(new DisplayableFetchResult(unityCachedAd));
                    } else {
                        future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, "Some unknown error occurred")));
                    }
                    break;

                case NOT_AVAILABLE:
                case DISABLED:
                    // The cached ad is dropped so its display no longer receives start or click
                    // callbacks for this placement.
                    activeAds.remove(placementId);
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available")));
                    break;

                case NO_FILL:
                    activeAds.remove(placementId);
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                    break;
            }
        }
    }

    /**
     * Settles a banner fetch future from BannerView load callbacks. It also sends the outcome on
     * its own AdDisplay, which StaticCachedAd hands out when shown, so the display result is
     * already queued when show is called.
     */
    public static class BannerAdListener extends BannerView.Listener {
        public final SettableFuture<DisplayableFetchResult> future;
        public final AdDisplay display;
        public final UnityBannerWrapper bannerWrapper;

        public BannerAdListener(UnityBannerWrapper bannerWrapper, SettableFuture<DisplayableFetchResult> future) {
            display = AdDisplay.newBuilder().build();
            this.bannerWrapper = bannerWrapper;
            this.future = future;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // The fetch future is set before the display event carrying the wrapper is sent.
            DisplayableFetchResult fetchResult = new DisplayableFetchResult(new StaticCachedAd(display));
            future.set(fetchResult);

            final DisplayResult displayResult = new DisplayResult(bannerWrapper);
            display.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            RequestFailure requestFailure;
            // Unity banner error codes map as follows: NATIVE_ERROR becomes CONFIGURATION_ERROR,
            // WEBVIEW_ERROR becomes INTERNAL, NO_FILL becomes NO_FILL, and any other code becomes
            // UNKNOWN.
            switch (bannerErrorInfo.errorCode) {
                case NATIVE_ERROR:
                    requestFailure = RequestFailure.CONFIGURATION_ERROR;
                    break;
                case WEBVIEW_ERROR:
                    requestFailure = RequestFailure.INTERNAL;
                    break;
                case NO_FILL:
                    requestFailure = RequestFailure.NO_FILL;
                    break;
                default:
                    requestFailure = RequestFailure.UNKNOWN;
                    break;
            }

            final FetchFailure fetchFailure = new FetchFailure(requestFailure, bannerErrorInfo.errorMessage);

            DisplayableFetchResult fetchResult = new DisplayableFetchResult(fetchFailure);
            future.set(fetchResult);

            // The failure is also sent as a REQUEST_ERROR on the display, with the same message
            // and RequestFailure.
            final DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.requestFailure));
            display.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * A wrapper for an AdDisplay that is already built. It is always available, and show returns
     * the display unchanged because BannerAdListener has already sent the banner's events on it.
     */
    public static class StaticCachedAd implements CachedAd {

        public final AdDisplay display;

        public StaticCachedAd(AdDisplay display) {
            this.display = display;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            return display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Exposes a loaded BannerView to the mediation layer. The width and height are the view's dp
     * size converted to pixels for its context, so a 320x50 banner reports the pixel equivalents
     * of 320 dp and 50 dp.
     */
    public static class UnityBannerWrapper implements BannerWrapper {

        public final BannerView bannerView;

        public UnityBannerWrapper(BannerView bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public int getAdWidth() {
            return Utils.dpToPx(bannerView.getContext(), bannerView.getSize().getWidth());
        }

        @Override
        public int getAdHeight() {
            return Utils.dpToPx(bannerView.getContext(), bannerView.getSize().getHeight());
        }

        @Override
        public View getRealBannerView() {
            return bannerView;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public boolean destroyBanner(boolean isHiddenAndUnused) {
            // The view is destroyed only when the caller marks it hidden and unused, and true is
            // returned in both cases.
            if (isHiddenAndUnused) {
                bannerView.destroy();
            }
            return true;
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        /**
         * Unity banners keep the size chosen at creation, so the size listener is not stored.
         */
        @Override
        public void setSizeChangeListener(BannerWrapper.OnSizeChangeListener listener) {
        }
    }
}
