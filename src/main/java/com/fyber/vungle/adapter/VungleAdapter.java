/*
 * Connects the mediation framework to the Vungle SDK. onInit checks the SDK version code and reads
 * the app ID, then onStart initializes Vungle asynchronously and, on success, builds the shared
 * AdConfig and completes the inherited adapterStarted future. performNetworkFetch returns a
 * SettableFuture at once, and a load callback completes it later: rewarded and interstitial loads
 * go to the UI-thread executor, banner loads to the executor pool. GDPR consent given before
 * Vungle is initialized is kept in gdprConsent and passed back through setGdprConsent once init
 * succeeds.
 */
package com.fyber.vungle.adapter;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.vungle.adapter.banner.BannerLoadCallback;
import com.fyber.vungle.adapter.banner.BannerLoadRunnable;
import com.fyber.vungle.adapter.banner.CachedBannerAd;
import com.fyber.vungle.cache.interstitial.InterstitialLoadCallback;
import com.fyber.vungle.cache.interstitial.VungleCachedInterstitialAd;
import com.fyber.vungle.cache.rewarded.RewardedVideoLoadCallback;
import com.fyber.vungle.cache.rewarded.VungleCachedRewardedVideoAd;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.R;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class VungleAdapter extends NetworkAdapter {

    /**
     * Every ad type this adapter can serve; getConfiguredAdTypeCapabilities returns the same set,
     * so configuration never narrows it.
     */
    public static final EnumSet<Constants.AdType> SUPPORTED_AD_TYPES =
            EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    public static final List<String> PERMISSIONS =
            Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    public static final List<String> ACTIVITIES =
            Collections.singletonList("com.vungle.warren.ui.VungleActivity");
    /**
     * Read from Vungle's BuildConfig through Utils with "0" as the fallback, and reported as the
     * marketing version.
     */
    public static final String SDK_VERSION =
            Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_NAME", "0");

    /**
     * Filled by onInit from the app_id setting and passed to Vungle.init by onStart, so onStart
     * relies on a successful onInit.
     */
    public String appId;
    /**
     * Consent held while Vungle is not initialized; the default -1 matches neither 0 nor 1, so
     * replaying it leaves the SDK status untouched.
     */
    public int gdprConsent = -1;
    /**
     * Null until Vungle init succeeds; fetched rewarded and interstitial ads take whatever value
     * it holds at fetch time, and mute calls made before then have no effect.
     */
    public AdConfig adConfig;

    @Override
    public List<String> getActivities() {
        return ACTIVITIES;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // True when the app_id setting is present, the same value onInit later requires.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return SUPPORTED_AD_TYPES;
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        // If Vungle is properly configured, then all ad formats can be used
        return SUPPORTED_AD_TYPES;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_vungle;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_reference_id;
    }

    @Override
    public String getMarketingVersion() {
        return SDK_VERSION;
    }

    @Override
    public Network getNetwork() {
        return Network.VUNGLE;
    }

    @Override
    public List<String> getPermissions() {
        return PERMISSIONS;
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public boolean isOnBoard() {
        // Detects the Vungle SDK only by whether its main class can be found.
        return Utils.classExists("com.vungle.warren.Vungle");
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
        if (adConfig != null) {
            adConfig.setMuted(mute);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onInit() throws AdapterException {
        try {
            // The fallback "0" parses to 0 and fails this check, so a missing version code is
            // treated as a too-old SDK; a non-numeric code lands in the catch below, and both
            // paths raise SDK_NOT_FOUND.
            if (Integer.parseInt(Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_CODE", "0")) < 60324) {
                Logger.error("VungleAdapter - versions 4.x and 5.x not supported, please update to version 6.3.24+");
                throw new AdapterException(AdapterErrorCode.SDK_NOT_FOUND, "Vungle version too low.");
            }
        } catch (NumberFormatException e) {
            Logger.debug("VungleAdapter - checkVersionCode error: " + e.getLocalizedMessage());
            throw new AdapterException(AdapterErrorCode.SDK_NOT_FOUND, "Vungle version doesn't exist!");
        }

        appId = getConfiguration().getValue("app_id");

        // A null or empty app ID stops init with NOT_CONFIGURED before any logging setup runs.
        if (TextUtils.isEmpty(appId)) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "Vungle App ID not present.");
        }

        // Gated on the mediation logger, so the Vungle tags are left alone when logging is off.
        if (Logger.isEnabled()) {
            // Enable Vungle verbose logging
            System.setProperty("log.tag.Vungle", "VERBOSE");
            System.setProperty("log.tag.VungleDevice", "VERBOSE");
            System.setProperty("log.tag.VungleDebug", "VERBOSE");
        }
    }

    @Override
    public void onStart() {
        // Start is asynchronous (isAdapterStartAsync returns true): it finishes only when
        // onSuccess or onError completes adapterStarted.
        Vungle.init(appId, getContextReference().getApp().getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("VungleAdapter - onSuccess()");
                // Passes back the consent stored while uninitialized; for the default -1 nothing
                // changes.
                setGdprConsent(gdprConsent);
                // Each successful init creates a fresh, unmuted config; muteAdsOnStart can change
                // it afterwards.
                adConfig = new AdConfig();
                adConfig.setMuted(false);
                adConfig.setAdOrientation(2);
                adapterStarted.set(true);
            }

            @Override
            public void onError(VungleException exception) {
                Logger.error("VungleAdapter - onError()", exception);
                // Fails the start future with the Vungle exception so anything waiting on start
                // sees the error.
                adapterStarted.setException(exception);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // No-op
            }
        });
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // Completed right here when the request is unusable, otherwise later by a load callback.
        final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        final Constants.AdType adType = fetchOptions.getAdType();
        final String placementId = fetchOptions.getNetworkInstanceId();

        // A missing placement or a missing app context fails fast with CONFIGURATION_ERROR,
        // without contacting Vungle.
        if (TextUtils.isEmpty(placementId)) {
            final FetchFailure failure = new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.");
            fetchResult.set(new DisplayableFetchResult(failure));
            return fetchResult;
        }

        final Context context = getContextReference().getApp();
        if (context == null) {
            final FetchFailure failure = new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity");
            fetchResult.set(new DisplayableFetchResult(failure));
            return fetchResult;
        }

        switch (adType) {
            case REWARDED:
                // Built now with the current adConfig, while the load itself is posted to the
                // UI-thread executor.
                final VungleCachedRewardedVideoAd rewardedAd = new VungleCachedRewardedVideoAd(placementId, adConfig, null, 4);
                uiThreadExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardedVideo(rewardedAd, fetchResult);
                    }
                });
                break;
            case INTERSTITIAL:
                final VungleCachedInterstitialAd interstitialAd = new VungleCachedInterstitialAd(placementId, adConfig, null, 4);
                uiThreadExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(interstitialAd, fetchResult);
                    }
                });
                break;
            case BANNER:
                // Tablets get BANNER_LEADERBOARD and other devices BANNER; on a phone the ad is
                // cached and later loaded and fetched at AdSize.BANNER.
                CachedBannerAd bannerAd = new CachedBannerAd(
                        placementId,
                        Utils.isTablet(context) ? AdConfig.AdSize.BANNER_LEADERBOARD : AdConfig.AdSize.BANNER
                );

                Logger.debug("VungleCachedBannerAd - load() called");
                BannerLoadCallback bannerLoadCallback = new BannerLoadCallback(bannerAd, fetchResult);
                // Banner loads run on the shared executor pool rather than the UI-thread executor;
                // BannerLoadCallback completes fetchResult.
                ExecutorPool.getInstance().submit(new BannerLoadRunnable(bannerAd, bannerLoadCallback), Boolean.TRUE);
                break;
            default:
                // Any ad type other than the three above completes immediately with UNKNOWN.
                final FetchFailure failure = new FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - " + adType);
                fetchResult.set(new DisplayableFetchResult(failure));
        }

        return fetchResult;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug("VungleAdapter - setGdprConsent() - " + gdprConsent);

        // Before init the value is only stored; after init 0 opts out, 1 opts in, and anything
        // else is ignored. Example: 1 given before start is stored, then onSuccess passes it back
        // here.
        if (isInitialized()) {
            switch (gdprConsent) {
                case 0:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    break;
                case 1:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    break;
                default:
                    // any other value leaves the consent status untouched
            }
        } else {
            Logger.debug("VungleAdapter - setGdprConsent() - Vungle does not support setting the GDPR consent before starting. Keeping it for after start...");
            this.gdprConsent = gdprConsent;
        }
    }

    /**
     * Static so the fetch runnable can call it directly; the callback, not this method, completes
     * fetchResult.
     */
    public static void loadInterstitial(VungleCachedInterstitialAd interstitialAd,
                                        SettableFuture<DisplayableFetchResult> fetchResult) {
        Logger.debug("VungleCachedInterstitialAd - load() called");
        InterstitialLoadCallback callback = new InterstitialLoadCallback(interstitialAd, fetchResult);
        Vungle.loadAd(interstitialAd.instanceId, callback);
    }

    public static void loadRewardedVideo(VungleCachedRewardedVideoAd rewardedAd,
                                         SettableFuture<DisplayableFetchResult> fetchResult) {
        Logger.debug("VungleCachedRewardedVideoAd - load() called");
        RewardedVideoLoadCallback callback = new RewardedVideoLoadCallback(rewardedAd, fetchResult);
        Vungle.loadAd(rewardedAd.instanceId, callback);
    }

    // Every Vungle load error is reported as no fill, whatever its code.
    public static RequestFailure toRequestFailure(VungleException exception) {
        exception.getExceptionCode();
        return RequestFailure.NO_FILL;
    }
}
