/*
 * Adapts the Google Mobile Ads SDK to the mediation framework's NetworkAdapter contract for
 * interstitial, rewarded and banner ads. onInit validates configuration and records which ad types
 * have placements, and onStart initializes MobileAds with the app id. performNetworkFetch returns
 * a future at once and queues the SDK load on the UI executor; SDK callbacks later complete that
 * future with a CachedAd or a FetchFailure. Each cached ad owns an AdDisplay through which open,
 * click, reward and close events flow after show(). Test-mode device ids, the GDPR consent value
 * and location are shared state that createAdRequestBuilder applies to every request.
 */
package com.fyber.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.LocationProvider;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bridges the shared mediation lifecycle (init, fetch, show) to AdMob ad objects; its inner
 * listener and cached-ad classes carry each ad from load callback to display events.
 */
public class AdmobNetworkAdapter extends NetworkAdapter {
    /**
     * Raised whenever the test device list changes, and cleared by createAdRequestBuilder once
     * that list has been pushed to MobileAds.
     */
    public static final AtomicBoolean testDeviceIdsDirty = new AtomicBoolean(false);
    /**
     * Static, so every adapter instance shares one list; it holds raw ids from configuration plus
     * the hashed id added by setTestMode.
     */
    public static final List<String> testDeviceIds = new ArrayList<>();
    /**
     * Empty until onInit adds each ad type that has placements configured.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * -1 means no consent value was ever set; createAdRequestBuilder treats every value other than
     * 1 as no consent.
     */
    public int gdprConsent = -1;
    /**
     * Cached once computed by getHashedDeviceId; it stays null until the adapter is initialized.
     */
    public String hashedDeviceId;

    /**
     * Splits on commas and skips empty pieces, so "a,,b" adds "a" and "b"; duplicates are not
     * filtered, and the dirty flag is raised only if at least one id was added.
     */
    public static void addTestDeviceIds(String deviceIdsList) {
        if (!TextUtils.isEmpty(deviceIdsList)) {
            // Parse the comma-separated device ids and add them to the test device list.
            String[] deviceIds = deviceIdsList.split(",");
            for (String mDeviceId : deviceIds) {
                if (!TextUtils.isEmpty(mDeviceId)) {
                    testDeviceIds.add(mDeviceId);
                    testDeviceIdsDirty.set(true);
                }
            }
        }
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Lists every type this adapter can serve, whether or not placements exist for it; the
        // configured subset comes from getConfiguredAdTypeCapabilities.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        // Returns the live set filled by onInit, so callers see it change after initialization.
        return configuredAdTypes;
    }

    @Override
    public Network getNetwork() {
        return Network.ADMOB;
    }

    @Override
    public String getMarketingVersion() {
        String version;
        // The SDK version is read only after initialization; before that the call logs an error
        // and reports "unknown".
        if (isInitialized()) {
            version = MobileAds.getVersionString();
        } else {
            Logger.error("AdmobAdapter - Cannot retrieve the adapter version before it is initialized");
            version = "unknown";
        }
        return version;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET);
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.google.android.gms.ads.AdActivity");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public boolean hasTestMode() {
        return true;
    }

    @Override
    public Pair<String, Boolean> getTestModeState() {
        final String hashedDeviceId = getHashedDeviceId();
        boolean isInTestMode = testDeviceIds.contains(hashedDeviceId);
        return new Pair<>(hashedDeviceId, isInTestMode);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_admob;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_ad_unit_id;
    }

    @Override
    public boolean isOnBoard() {
        // The adapter counts as bundled when the SDK's InterstitialAd class can be found on the
        // classpath.
        return Utils.classExists("com.google.android.gms.ads.InterstitialAd");
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("app_id");
    }


    @Override
    public void init(ContextReference contextReference,
                     AdapterConfiguration configuration,
                     ScheduledExecutorService networkThreadExecutorService,
                     ExecutorService uiThreadExecutorService,
                     LocationProvider locationProvider) throws AdapterException {
        super.init(contextReference, configuration, networkThreadExecutorService, uiThreadExecutorService, locationProvider);
        start();
    }

    @Override
    public void onInit() throws AdapterException {
        // A missing or empty app_id stops initialization with NOT_CONFIGURED, before any ad type
        // is recorded.
        if (TextUtils.isEmpty(getConfiguration().getValue("app_id"))) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "AdMob app ID not found");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();
        // If the placement check across all three types fails, initialization aborts with
        // INVALID_CREDENTIALS and configuredAdTypes stays empty.
        if (!placementIds.hasNetworks(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No Ad Units found for AdMob");
        }
        // Each type that has its own placements is recorded separately, so a setup with only
        // banner units yields a set holding just BANNER.
        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
        if (placementIds.hasNetworks(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }
        // Ids from the test_device_ids setting go into the shared static list, so they reach the
        // SDK on the next ad request.
        addTestDeviceIds(getConfiguration().getValue("test_device_ids"));
    }

    @Override
    public void onStart() {
        // Uses the application context and the app_id checked in onInit.
        MobileAds.initialize(getContextReference().getApp(), getConfiguration().getValue("app_id"));
    }

    @Override
    public void muteAdsOnStart(boolean shouldBeMuted) {
        MobileAds.setAppMuted(shouldBeMuted);
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // The future is returned to the caller right away and completed later, from an SDK
        // callback or from one of the early failure branches below.
        final SettableFuture<DisplayableFetchResult> fetchResultFuture = SettableFuture.create();

        final Constants.AdType adType = fetchOptions.getAdType();
        final Context app = getContextReference().getApp();

        // With no application context, nothing can be loaded, so the future fails at once with a
        // configuration error.
        if (app == null) {
            fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            return fetchResultFuture;
        } else {
            final String instanceId = fetchOptions.getNetworkInstanceId();

            // A fetch needs an ad unit id; an empty one fails immediately instead of reaching the
            // SDK.
            if (TextUtils.isEmpty(instanceId)) {
                fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Ad Unit not found.")));
                return fetchResultFuture;
            }

            // Each SDK load is submitted to the UI executor, so this method returns while the load
            // is still pending.
            switch (adType) {
                case INTERSTITIAL:
                    uiThreadExecutorService.submit(() -> loadInterstitial(app, instanceId, fetchResultFuture));
                    break;
                case REWARDED:
                    uiThreadExecutorService.submit(() -> loadRewarded(app, instanceId, fetchResultFuture));
                    break;
                case BANNER:
                    uiThreadExecutorService.submit(() -> loadBanner(app, instanceId, fetchResultFuture));
                    break;
                // Any other ad type fails at once with no SDK call.
                default:
                    fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "unsupported ad unit")));
                    break;
            }
        }

        return fetchResultFuture;
    }

    /**
     * Creates a fresh InterstitialAd per fetch; its listener owns both the fetch future and the
     * AdDisplay used if the ad is later shown.
     */
    private void loadInterstitial(Context pContext, String instanceId, SettableFuture<DisplayableFetchResult> fetchResultFuture) {
        InterstitialAd interstitialAd = new InterstitialAd(pContext);
        interstitialAd.setAdUnitId(instanceId);

        // Pass the listener to the Google Play Services SDK and forward its fetch result.
        InterstitialListener l = new InterstitialListener(interstitialAd);
        interstitialAd.setAdListener(l);
        interstitialAd.loadAd(createAdRequestBuilder().build());
        // Ties the listener's fetchFuture to the future handed back by performNetworkFetch, using
        // executorService.
        FetchFutureBinder.bind(l.fetchFuture, fetchResultFuture, executorService);
    }

    /**
     * Wraps a loaded interstitial together with the AdDisplay created by its listener, so
     * show-time callbacks on that listener reach whoever holds this object.
     */
    public class InterstitialCachedAd implements CachedAd {
        public final InterstitialAd interstitialAd;
        public final AdDisplay adDisplay;

        public InterstitialCachedAd(InterstitialAd interstitialAd, AdDisplay adDisplay) {
            this.interstitialAd = interstitialAd;
            this.adDisplay = adDisplay;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // Returns the AdDisplay before the ad is shown; the outcome (SUCCESS from onAdOpened
            // or NOT_READY) arrives later on its display stream.
            uiThreadExecutorService.execute(this::showWhenAvailable);
            return adDisplay;
        }

        /**
         * Re-checks availability at show time, because the ad may have expired or already been
         * used since the fetch.
         */
        private void showWhenAvailable() {
            if (isAvailable()) {
                interstitialAd.show();
            } else {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public boolean isAvailable() {
            // On the main thread isLoaded is read directly; on any other thread the check runs on
            // the UI executor and waits at most 200 ms.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return interstitialAd.isLoaded();
            } else {
                final Future<Boolean> future = uiThreadExecutorService.submit(interstitialAd::isLoaded);
                try {
                    return future.get(200, TimeUnit.MILLISECONDS);
                } catch (Exception exception) {
                    // could not get a result, logging and assuming it is available
                    Logger.error("AdMobAdapter - It was not possible to submit AdMob's isAvailable check for Interstitials to the UI thread within  200 ms");
                    return true;
                }
            }
        }
    }

    /**
     * One listener per interstitial load; it first completes fetchFuture, then keeps forwarding
     * display callbacks to the shared adDisplay.
     */
    public class InterstitialListener extends AdListener {
        public final InterstitialAd interstitialAd;
        /**
         * Built before loading, then passed into InterstitialCachedAd in onAdLoaded, so fetch and
         * display share one event sink.
         */
        public final AdDisplay adDisplay = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();

        public InterstitialListener(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public void onAdLeftApplication() {
            // For interstitials, leaving the app is the signal that is reported as a click.
            adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Converts the SDK error code into a FetchFailure through toFetchFailure.
            fetchFuture.set(new DisplayableFetchResult(toFetchFailure(errorCode)));
        }

        @Override
        public void onAdOpened() {
            // The full-screen ad opening is what counts as a successful display.
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onAdClosed() {
            // Closing completes the close listener with true.
            adDisplay.closeListener.set(true);
        }

        @Override
        public void onAdLoaded() {
            // The cached ad reuses this listener's adDisplay, so later callbacks here reach the
            // same object returned from show().
            fetchFuture.set(new DisplayableFetchResult(new InterstitialCachedAd(interstitialAd, adDisplay)));
        }
    }


    /**
     * Builds the per-request settings: it pushes pending test device ids, sets the request agent
     * and location, and adds the non-personalized flag when consent is missing.
     */
    public final AdRequest.Builder createAdRequestBuilder() {
        final AdRequest.Builder builder = new AdRequest.Builder();
        // compareAndSet lets only one caller push a given change, so the SDK request configuration
        // is rebuilt only after the list has changed.
        if (testDeviceIdsDirty.compareAndSet(true, false)) {
            testDeviceIdsDirty.set(false);
            // Replaces the SDK's test device ids with the whole shared list, keeping the rest of
            // the current request configuration.
            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration().toBuilder()
                            .setTestDeviceIds(testDeviceIds)
                            .build());
        }
        builder.setRequestAgent("Heyzap");

        // Location is optional; it is added only when the provider currently holds one.
        final Location location = locationProvider.location;
        if (location != null) {
            builder.setLocation(location);
        }
        // For example, gdprConsent -1 (never set) or 0 adds the bundle npa="1" to request
        // non-personalized ads, while 1 sends no extras bundle.
        if (gdprConsent != 1) {
            final Bundle bundle = new Bundle();
            bundle.putString("npa", "1");

            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder;
    }

    /**
     * Banners need no later show step; the AdView is wrapped at load time and delivered through
     * the display stream once it loads.
     */
    private void loadBanner(Context pContext, String instanceId, SettableFuture<DisplayableFetchResult> fetchResultFuture) {
        final AdView adView = new AdView(pContext);
        // The wrapper keeps the application context so it can convert the ad size to pixels.
        final AdmobBannerWrapper bannerWrapper = new AdmobBannerWrapper(getContextReference().getApp(), adView);
        final BannerAdListener l = new BannerAdListener(bannerWrapper);

        // Tablets get the larger LEADERBOARD size and other devices the standard BANNER size,
        // chosen once per load.
        adView.setAdSize(Utils.isTablet(getContextReference().getApp()) ? AdSize.LEADERBOARD : AdSize.BANNER);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdUnitId(instanceId);
        adView.setAdListener(l);
        // setLayoutDirection exists only from API level 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 17) {
            adView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        }

        adView.loadAd(createAdRequestBuilder().build());
        // As with interstitials, the listener's future is tied to the caller's future through
        // FetchFutureBinder.
        FetchFutureBinder.bind(l.fetchFuture, fetchResultFuture, executorService);
    }

    @Override
    public void setGdprConsent(int consent) {
        // getMarketingVersion logs an error and prints "unknown" here if the adapter has not been
        // initialized yet.
        Logger.debug(String.format(Locale.ENGLISH, "AdMob SDK v%s called with gdprConsent = %s", getMarketingVersion(), consent));
        gdprConsent = consent;
    }

    @Override
    public void setTestMode(boolean isInTestMode) {
        // Before initialization the hash is null, so null is what gets added or looked up in the
        // list.
        final String hashedDeviceId = getHashedDeviceId();
        if (isInTestMode) {
            // Repeated calls with true add the same id again, because the list keeps duplicates.
            testDeviceIds.add(hashedDeviceId);
        } else {
            // Removes only the first matching entry, so a hash added twice needs two calls with
            // false to be cleared.
            int indexOf = testDeviceIds.indexOf(hashedDeviceId);
            if (indexOf > -1) {
                testDeviceIds.remove(indexOf);
            }
        }
        // Raised in both branches, so the next ad request pushes the updated list to the SDK.
        testDeviceIdsDirty.set(true);
    }

    /**
     * Static, as it uses no adapter state; a banner's fetch result and its display event come from
     * the same onAdLoaded callback.
     */
    public static class BannerAdListener extends AdListener {
        public final AdmobBannerWrapper bannerWrapper;
        public final AdDisplay adDisplay = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();

        public BannerAdListener(AdmobBannerWrapper bannerWrapper) {
            this.bannerWrapper = bannerWrapper;
        }

        @Override
        public void onAdLoaded() {
            // The fetch completes with a ReadyCachedAd first, then the wrapper is sent on the same
            // adDisplay that ReadyCachedAd.show returns.
            fetchFuture.set(new DisplayableFetchResult(new ReadyCachedAd(adDisplay)));
            adDisplay.displayEventStream.sendEvent(new DisplayResult(bannerWrapper));
        }

        @Override
        public void onAdOpened() {
            // For banners, opening the ad is the callback reported as a click, unlike
            // interstitials where opening means displayed.
            adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load is reported twice: as the fetch failure, and as a REQUEST_ERROR
            // display result carrying the same message and failure type.
            final FetchFailure fetchFailure = toFetchFailure(errorCode);
            fetchFuture.set(new DisplayableFetchResult(fetchFailure));

            final DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.requestFailure));
            adDisplay.displayEventStream.sendEvent(displayResult);
        }
    }

    /**
     * Exposes the AdView and its size to the banner framework; after destroyBanner the view is
     * dropped and the size getters return 0.
     */
    public static class AdmobBannerWrapper implements BannerWrapper {
        public final Context context;
        public AdView adView;

        public AdmobBannerWrapper(Context context, AdView adView) {
            this.context = context;
            this.adView = adView;
        }

        @Override
        public boolean destroyBanner(boolean shouldDestroyView) {
            if (adView != null) {
                if (shouldDestroyView) {
                    adView.destroy();
                }
                adView = null;
                return true;
            }
            return false;
        }

        @Override
        public int getAdWidth() {
            // Width in pixels of the chosen AdSize for this context, or 0 once the banner has been
            // dropped.
            return adView != null ? adView.getAdSize().getWidthInPixels(context) : 0;
        }

        @Override
        public int getAdHeight() {
            return adView != null ? adView.getAdSize().getHeightInPixels(context) : 0;
        }

        @Override
        public View getRealBannerView() {
            return adView;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
            // no-op
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }
    }

    /**
     * Used for banners, which are displayed during loading, so it always reports itself available
     * and show only returns the existing AdDisplay.
     */
    public static class ReadyCachedAd implements CachedAd {
        public final AdDisplay adDisplay;

        public ReadyCachedAd(AdDisplay adDisplay) {
            this.adDisplay = adDisplay;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            return adDisplay;
        }
    }

    /**
     * Maps the four known AdRequest error codes to matching RequestFailure values and names; any
     * other code, for example a newer SDK code, becomes UNKNOWN.
     */
    public static FetchFailure toFetchFailure(int admobErrorCode) {
        RequestFailure requestFailure;
        String errorDetails;
        switch (admobErrorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                requestFailure = RequestFailure.INTERNAL;
                errorDetails = "INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                errorDetails = "INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                requestFailure = RequestFailure.NO_FILL;
                errorDetails = "NO_FILL";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                requestFailure = RequestFailure.NETWORK_ERROR;
                errorDetails = "NETWORK_ERROR";
                break;
            default:
                requestFailure = RequestFailure.UNKNOWN;
                errorDetails = "UNKNOWN";
                break;
        }
        return new FetchFailure(requestFailure, errorDetails);
    }

    /**
     * Computed at most once per adapter after initialization; before initialization it returns
     * whatever is cached, which is normally null.
     */
    public final String getHashedDeviceId() {
        if (isInitialized() && (hashedDeviceId == null)) {
            final Context context = getContextReference().getApp();
            String deviceId;
            final ContentResolver cr = context.getContentResolver();
            // Reads ANDROID_ID only when a ContentResolver is available.
            deviceId = cr == null ? null : Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

            // A missing ANDROID_ID, or a device name starting with "generic", falls back to the
            // fixed string "emulator" before hashing.
            if (deviceId == null || Build.DEVICE.startsWith("generic")) {
                deviceId = "emulator";
            }

            // Create a hash from the device id to send to Admob.
            for (int i = 0; i < 2; i++) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.update(deviceId.getBytes());
                    // Signum 1 makes the digest a positive number, and %032X pads it to 32
                    // uppercase hex digits, so a digest starting with a zero byte still gives
                    // "00..." rather than a shorter string.
                    hashedDeviceId = String.format(Locale.US, "%032X", new BigInteger(1, messageDigest.digest()));
                    break;
                } catch (NoSuchAlgorithmException ignored) {
                } catch (ArithmeticException ignored) {
                    break;
                }
            }
        }
        return hashedDeviceId;
    }

    /**
     * Wraps a loaded RewardedAd; unlike interstitials it creates its own AdDisplay, which is fed
     * by a RewardedCallback at show time.
     */
    public class RewardedCachedAd implements CachedAd {
        public final RewardedAd rewardedAd;
        public final AdDisplay adDisplay;

        public RewardedCachedAd(RewardedAd rewardedAd) {
            this.adDisplay = AdDisplay.newBuilder().build();
            this.rewardedAd = rewardedAd;
        }

        @Override
        public boolean isAvailable() {
            // Same pattern as the interstitial check: read directly on the main thread, or wait at
            // most 200 ms for the UI executor.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return rewardedAd.isLoaded();
            } else {
                final Future<Boolean> future = uiThreadExecutorService.submit(rewardedAd::isLoaded);
                try {
                    return future.get(200, TimeUnit.MILLISECONDS);
                } catch (Exception exception) {
                    // could not get a result, logging and assuming it is available
                    Logger.error("AdMobAdapter - It was not possible to submit AdMob's isAvailable check for Rewarded to the UI thread within  200 ms");
                    return true;
                }
            }
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            uiThreadExecutorService.execute(this::showWhenAvailable);
            return adDisplay;
        }

        private void showWhenAvailable() {
            if (isAvailable()) {
                // The ad is shown on the current foreground activity, with a new callback bound to
                // this ad's AdDisplay.
                final Activity foregroundActivity = getContextReference().getForegroundActivity();
                rewardedAd.show(
                        foregroundActivity,
                        new RewardedCallback(adDisplay));
            } else {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }
    }

    /**
     * Translates show-time callbacks into events on one AdDisplay: opening, reward, close and show
     * failure.
     */
    public class RewardedCallback extends RewardedAdCallback {
        public final AdDisplay adDisplay;

        public RewardedCallback(AdDisplay adDisplay) {
            this.adDisplay = adDisplay;
        }

        @Override
        public void onRewardedAdOpened() {
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onRewardedAdClosed() {
            // A close without a reward first resolves the reward as false, so the reward listener
            // is always settled before close completes.
            if (!adDisplay.rewardListener.delegate.isDone()) {
                adDisplay.rewardListener.set(false);
            }
            adDisplay.closeListener.set(true);
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Resolves the reward as true; onRewardedAdClosed then leaves it unchanged because it
            // is already done.
            adDisplay.rewardListener.set(true);
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // The show error code goes through the outer adapter's toDisplayResultError.
            adDisplay.displayEventStream.sendEvent(new DisplayResult(AdmobNetworkAdapter.this.toDisplayResultError(errorCode)));
        }
    }

    /**
     * Maps rewarded show error codes to display error types; for example ERROR_CODE_AD_REUSED
     * becomes AD_REUSED, and unknown codes become INTERNAL_ERROR with the summary "UNKNOWN".
     */
    public DisplayResult.Error toDisplayResultError(int errorCode) {
        String errorSummary;
        DisplayResult.ErrorType errorType;
        switch (errorCode) {
            case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
                errorType = DisplayResult.ErrorType.APP_NOT_FOREGROUND;
                errorSummary = "The ad can not be shown when the app is not in foreground";
                break;
            case RewardedAdCallback.ERROR_CODE_AD_REUSED:
                errorType = DisplayResult.ErrorType.AD_REUSED;
                errorSummary = "The rewarded ad has already been shown. " +
                        "RewardedAd objects are one-time use objects and can only be shown once. " +
                        "Instantiate and load a new RewardedAd to display a new ad";
                break;
            case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
                errorType = DisplayResult.ErrorType.INTERNAL_ERROR;
                errorSummary = "Something happened internally";
                break;
            case RewardedAdCallback.ERROR_CODE_NOT_READY:
                errorType = DisplayResult.ErrorType.NOT_READY;
                errorSummary = "The ad has not been successfully loaded";
                break;
            default:
                errorType = DisplayResult.ErrorType.INTERNAL_ERROR;
                errorSummary = "UNKNOWN";
                break;
        }
        // No RequestFailure is attached, since these are display errors rather than fetch
        // failures.
        return new DisplayResult.Error(errorType, errorSummary, null);
    }

    /**
     * Unlike the other load paths, no FetchFutureBinder is used; the load callback completes the
     * caller's future directly.
     */
    private void loadRewarded(Context context, String instanceId, final SettableFuture<DisplayableFetchResult> fetchResultFuture) {
        final RewardedAd rewardedAd = new RewardedAd(context, instanceId);

        // Pass the listener and fetchResultFuture instance to the Google Play Services SDK.
        RewardedLoadCallback l = new RewardedLoadCallback(rewardedAd, fetchResultFuture);
        rewardedAd.loadAd(createAdRequestBuilder().build(), l);
    }

    /**
     * Created per rewarded load; it holds the ad so a successful load can wrap it into a
     * RewardedCachedAd.
     */
    public class RewardedLoadCallback extends RewardedAdLoadCallback {

        public final RewardedAd rewardedAd;
        public final SettableFuture<DisplayableFetchResult> loadFuture;

        public RewardedLoadCallback(RewardedAd rewardedAd, SettableFuture<DisplayableFetchResult> loadFuture) {
            this.rewardedAd = rewardedAd;
            this.loadFuture = loadFuture;
        }

        @Override
        public void onRewardedAdLoaded() {
            // The cached ad builds its own AdDisplay, so display events start only when show is
            // called.
            loadFuture.set(new DisplayableFetchResult(new RewardedCachedAd(rewardedAd)));
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // Load failures use the same error mapping as interstitials and banners.
            loadFuture.set(new DisplayableFetchResult(toFetchFailure(errorCode)));
        }
    }
}
