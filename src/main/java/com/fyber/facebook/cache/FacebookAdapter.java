package com.fyber.facebook.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.fyber.a.d.mediation.ConfigErrorType;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.facebook.cache.banner.BannerAdListener;
import com.fyber.facebook.cache.banner.CachedBannerAd;
import com.fyber.facebook.cache.interstitial.CachedInterstitialAd;
import com.fyber.facebook.cache.interstitial.CachedInterstitialListener;
import com.fyber.facebook.cache.rewarded.CachedRewardedVideoListener;
import com.fyber.facebook.cache.rewarded.RewardedAdHolder;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class FacebookAdapter extends ProgrammaticNetworkAdapter {

    /**
     * Read once at class load through Utils.getValueWithoutInlining from the SDK's BuildConfig
     * VERSION_NAME, with "0" passed as the default; getMarketingVersion returns it.
     */
    public static final String sdkVersion =
            Utils.getValueWithoutInlining("com.facebook.ads.BuildConfig", "VERSION_NAME", "0");

    /**
     * Written by getAdapterDisabledReason, which isOnBoard calls; null means no check has failed.
     */
    public ConfigErrorType disabledReason;
    /**
     * Filled by onInit with each ad type that has placements and returned as-is by
     * getConfiguredAdTypeCapabilities, so it stays empty until onInit has run.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Lazily cached result of the RewardedVideoAd class lookup; null means the lookup has not
     * happened yet.
     */
    public Boolean rewardedSupported = null;

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        final Constants.AdType adType = fetchOptions.getAdType();
        final String instanceId = fetchOptions.getNetworkInstanceId();
        // An empty or null instance id fails as a configuration error before any SDK object is
        // created.
        if (TextUtils.isEmpty(instanceId)) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return fetchResult;
        }

        final Context context = getContextReference().getApp();
        // A null app context also fails as a configuration error, since every SDK object below
        // needs a context.
        if (context == null) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            return fetchResult;
        }

        // Banners are loaded on the calling thread, while rewarded and interstitial loads are
        // posted to uiThreadExecutorService, so the future for those two types is completed from
        // that executor's work rather than during this call.
        switch (adType) {
            case BANNER:
                // Tablets get AdSize.BANNER_HEIGHT_90, all other devices BANNER_HEIGHT_50.
                AdView adView = new AdView(context, instanceId, Utils.isTablet(context) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);

                CachedBannerAd cachedBannerAd = new CachedBannerAd(adView, null, 2);

                // A present PMNAd makes this a programmatic load, so its markup is passed through
                // withBid; otherwise the SDK loads by placement id alone.
                if (isProgrammatic(fetchOptions)) {
                    PMNAd pmnAd = fetchOptions.getPMNAd();
                    Logger.debug("FacebookCachedBannerAd - loadPmn() called. PMN = " + pmnAd);
                    // The listener holds both the cached banner and the future, which is how the
                    // load result reaches the caller.
                    BannerAdListener bannerAdListener = new BannerAdListener(cachedBannerAd, fetchResult);
                    AdView.AdViewLoadConfigBuilder builder = cachedBannerAd.adView.buildLoadAdConfig()
                            .withBid(pmnAd.getMarkup())
                            .withAdListener(bannerAdListener);
                    cachedBannerAd.adView.loadAd(builder.build());
                } else {
                    Logger.debug("FacebookCachedBannerAd - load() called");
                    BannerAdListener bannerAdListener = new BannerAdListener(cachedBannerAd, fetchResult);
                    AdView.AdViewLoadConfigBuilder builder = cachedBannerAd.adView.buildLoadAdConfig()
                            .withAdListener(bannerAdListener);
                    cachedBannerAd.adView.loadAd(builder.build());
                }
                break;
            case REWARDED:
                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, instanceId);
                // Built before submitting so the UI-thread task and its listener work on this one
                // holder.
                final RewardedAdHolder rewardedAdHolder = new RewardedAdHolder(rewardedVideoAd, null, 2);

                uiThreadExecutorService.submit(() -> {
                    loadRewardedVideo(fetchOptions, rewardedAdHolder, fetchResult);
                });

                break;
            case INTERSTITIAL:
                final InterstitialAd interstitialAd = new InterstitialAd(context, instanceId);

                final CachedInterstitialAd cachedInterstitialAd = new CachedInterstitialAd(interstitialAd, null, 2);

                uiThreadExecutorService.submit(() -> {
                    loadInterstitial(fetchOptions, cachedInterstitialAd, fetchResult);
                });

                break;
            // Any other ad type completes the future at once with UNKNOWN, naming the type in the
            // message.
            default:
                fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - " + adType)));
        }

        return fetchResult;
    }

    /**
     * Runs on the UI thread through performNetworkFetch. Programmatic loads also set
     * withFailOnCacheFailureEnabled(true) and pass the PMNAd markup as the bid; plain loads set
     * only the listener.
     */
    private void loadRewardedVideo(FetchOptions fetchOptions, RewardedAdHolder rewardedAdHolder, SettableFuture<DisplayableFetchResult> fetchResult) {
        if (isProgrammatic(fetchOptions)) {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            Logger.debug("FacebookCachedRewardedVideoAd - loadPmn() called. PMN = " + pmnAd);
            CachedRewardedVideoListener listener = new CachedRewardedVideoListener(rewardedAdHolder, fetchResult);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = rewardedAdHolder.rewardedVideoAd.buildLoadAdConfig().withAdListener(listener);
            builder.withFailOnCacheFailureEnabled(true).withBid(pmnAd.getMarkup());
            rewardedAdHolder.rewardedVideoAd.loadAd(builder.build());
        } else {
            Logger.debug("FacebookCachedRewardedVideoAd - load() called");
            CachedRewardedVideoListener listener = new CachedRewardedVideoListener(rewardedAdHolder, fetchResult);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = rewardedAdHolder.rewardedVideoAd.buildLoadAdConfig().withAdListener(listener);
            rewardedAdHolder.rewardedVideoAd.loadAd(builder.build());
        }
    }

    /**
     * Interstitial counterpart of loadRewardedVideo, run on the UI thread; programmatic loads add
     * CacheFlag.ALL along with the bid markup, plain loads set only the listener.
     */
    private void loadInterstitial(FetchOptions fetchOptions, CachedInterstitialAd cachedInterstitialAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        if (isProgrammatic(fetchOptions)) {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            Logger.debug("FacebookCachedInterstitialAd - loadPmn() called. PMN = " + pmnAd);
            CachedInterstitialListener listener = new CachedInterstitialListener(cachedInterstitialAd, fetchResult);
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = cachedInterstitialAd.interstitialAd.buildLoadAdConfig().withAdListener(listener);
            builder.withCacheFlags(CacheFlag.ALL).withBid(pmnAd.getMarkup());
            cachedInterstitialAd.interstitialAd.loadAd(builder.build());
        } else {
            Logger.debug("FacebookCachedInterstitialAd - load() called");
            CachedInterstitialListener listener = new CachedInterstitialListener(cachedInterstitialAd, fetchResult);
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = cachedInterstitialAd.interstitialAd.buildLoadAdConfig().withAdListener(listener);
            cachedInterstitialAd.interstitialAd.loadAd(builder.build());
        }
    }

    @Override
    public List<String> getActivities() {
        if (Utils.classExists("com.facebook.ads.AudienceNetworkActivity")) {
            return Collections.singletonList("com.facebook.ads.AudienceNetworkActivity");
        } else {
            return Collections.singletonList("com.facebook.ads.InterstitialAdActivity");
        }
    }

    @Override
    public void muteAdsOnStart(boolean muted) {
        // no-op
    }

    @Override
    public ConfigErrorType getAdapterDisabledReason() {

        if (!Utils.classExists("com.facebook.ads.InterstitialAd")) {
            Logger.error(getCanonicalName() + " not 'on board': class com.facebook.ads.InterstitialAd not found in the class path. Make sure you've declared the facebook dependency.");
            disabledReason = ConfigErrorType.SDK_NOT_INTEGRATED;
        }

        if (!FairBidHttpUtils.isCleartextPermitted("127.0.0.1")) {
            Logger.error(getCanonicalName() + " not 'on board'.\n" +
                    "Facebook performs very poorly when 'clearTextTrafficPermitted' is not enabled.\n" +
                    "Deeming Facebook not 'on board' to prevent overall poor performance in this integration.\n" +
                    "Read our documentation for more information: \n" +
                    "https://mediation-docs.example/docs/facebook-audience-network"
            );
            disabledReason = ConfigErrorType.CLEAR_TEXT_PERMITTED_IS_FALSE;
        }

        return disabledReason;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        if (rewardedSupported == null) {
            rewardedSupported = Utils.classExists("com.facebook.ads.RewardedVideoAd");
        }
        if (rewardedSupported) {
            return EnumSet.of(
                    Constants.AdType.INTERSTITIAL,
                    Constants.AdType.BANNER,
                    Constants.AdType.REWARDED);
        } else {
            return EnumSet.of(
                    Constants.AdType.INTERSTITIAL,
                    Constants.AdType.BANNER);
        }
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.REWARDED,
                Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.emptyList();
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_facebook;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public String getMarketingVersion() {
        return sdkVersion;
    }

    @Override
    public Network getNetwork() {
        return Network.FACEBOOK;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onInit() throws AdapterException {
        PlacementIds placementIds = getConfiguration().getPlacementIds();

        if (!placementIds.hasNetworks(
                Constants.AdType.REWARDED,
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.BANNER)) {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No placements for Facebook");
        }

        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
        if (placementIds.hasNetworks(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }
    }

    @Override
    public void onStart() {
        AudienceNetworkAds.initialize(getContextReference().getApp());
    }

    @Override
    public void setGdprConsent(int hasConsent) {
        // no-op
    }

    @Override
    public void setTestMode(boolean enableTestMode) {
        if (enableTestMode) {
            String hashedDeviceId = getContextReference().getApp()
                    .getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash", null);
            AdSettings.addTestDevice(hashedDeviceId);
        } else {
            AdSettings.clearTestDevices();
        }
    }

    @Override
    public Pair<String, Boolean> getTestModeState() {
        if (isInitialized()) {
            Context context = getContextReference().getApp();
            String hashedId = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash", null);
            boolean testMode = AdSettings.isTestMode(context);
            return new Pair<>(hashedId, testMode);
        }
        return new Pair<>(null, false);
    }

    @Override
    public boolean hasTestMode() {
        return true;
    }

    @Override
    public boolean areCredentialsAvailable() {
        return true;
    }

    @Override
    public boolean isOnBoard() {
        disabledReason = getAdapterDisabledReason();
        return disabledReason == null;
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        String rawPlacementId = networkModel.getPlacementId();
        if (!TextUtils.isEmpty(rawPlacementId)) {
            String signalData = BidderTokenProvider.getBidderToken(getContextReference().getApp());
            // only the part before the first '_' of the placement id is sent
            String placementId = "";
            if (!TextUtils.isEmpty(rawPlacementId) && rawPlacementId.indexOf('_') > 0) {
                placementId = rawPlacementId.split("_")[0];
            }
            return new ProgrammaticSessionInfo(placementId, signalData);
        }
        return null;
    }

    /**
     * A fetch counts as programmatic exactly when FetchOptions carries a PMNAd; both the banner
     * path and the load helpers branch on this.
     */
    public final boolean isProgrammatic(FetchOptions fetchOptions) {
        return fetchOptions.getPMNAd() != null;
    }

    /**
     * Maps SDK error codes to RequestFailure; LOAD_TOO_FREQUENTLY is treated like no fill, and any
     * code not listed becomes UNKNOWN.
     */
    public static RequestFailure toRequestFailure(AdError adError) {
        switch (adError.getErrorCode()) {
            case AdError.NETWORK_ERROR_CODE:
                return RequestFailure.NETWORK_ERROR;
            case AdError.NO_FILL_ERROR_CODE:
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                return RequestFailure.NO_FILL;
            case AdError.SERVER_ERROR_CODE:
                return RequestFailure.REMOTE_ERROR;
            case AdError.INTERNAL_ERROR_CODE:
                return RequestFailure.INTERNAL;
            default:
                return RequestFailure.UNKNOWN;
        }
    }
}
