/*
 * Connects the Chartboost SDK to the mediation NetworkAdapter lifecycle for interstitial and
 * rewarded ads. onInit reads the app credentials and works out which ad types are configured.
 * onStart then registers one ChartboostListener as the SDK delegate and starts the SDK.
 * performNetworkFetch builds a cached ad for each type, records it in pendingAds and asks the SDK
 * to cache its location. SDK callbacks carry only a location, so the listener finds the matching
 * ad by an AdTypeLocation key. Cache results complete the fetch future of the ad in pendingAds,
 * while display, click, reward and dismiss events go to the AdDisplay of the ad in shownAds, where
 * showing moves an ad first.
 */
package com.fyber.adapters;

import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartboostAdapter extends NetworkAdapter {
    /**
     * Starts empty and is filled only by onInit, one entry per ad type that has placements, so it
     * stays empty until initialisation succeeds.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    // ads waiting for a cache callback, keyed by ad type and location
    public Map<AdTypeLocation, ChartboostCachedAd> pendingAds = new HashMap<>();
    // ads that have been shown, keyed by ad type and location
    public Map<AdTypeLocation, ChartboostCachedAd> shownAds = new HashMap<>();
    /**
     * Read from configuration in onInit and passed to the SDK in onStart, so onInit has to run
     * first.
     */
    public String appId;
    public String appSignature;
    /**
     * Created in onStart and handed to Chartboost.setDelegate on start, on every fetch and on
     * every show, so fetches and shows depend on onStart having run.
     */
    public ChartboostListener listener;

    public ChartboostAdapter() {
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Banners are left out of this set and are rejected in performNetworkFetch.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_chartboost;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_named_location;
    }

    @Override
    public Network getNetwork() {
        return Network.CHARTBOOST;
    }

    @Override
    public String getMarketingVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public List<String> getCredentialsInfo() {
        // Values are looked up on each call, so the list reflects the current configuration rather
        // than the fields set in onInit.
        return Arrays.asList("App ID: " + getConfiguration().getValue("app_id"),
                "Signature: " + getConfiguration().getValue("app_signature"));
    }

    @Override
    public boolean isAdapterStartAsync() {
        // The start is completed from the listener's didInitialize callback, not when onStart
        // returns.
        return true;
    }

    @Override
    public boolean isOnBoard() {
        // Reports the SDK as present only when both of these SDK classes can be found.
        return Utils.classExists("com.chartboost.sdk.Chartboost") && Utils.classExists("com.chartboost.sdk.Model.CBError");
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Both keys must pass the isConfigEmpty check; one missing key makes the credentials
        // unavailable.
        return !isConfigEmpty("app_id") && !isConfigEmpty("app_signature");
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.chartboost.sdk.CBImpressionActivity");
    }

    @Override
    public void onInit() throws AdapterException {
        appId = getConfiguration().getValue("app_id");
        appSignature = getConfiguration().getValue("app_signature");

        // A null app id or signature goes to the NOT_CONFIGURED branch below, and no ad types are
        // recorded.
        if (appId != null && appSignature != null) {
            PlacementIds placementIds = getConfiguration().getPlacementIds();

            // If this combined check fails the adapter throws INVALID_CREDENTIALS; otherwise each
            // type is tested on its own and added only when it has placements.
            if (placementIds.hasNetworks(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
                if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
                    configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
                }
                if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
                    configuredAdTypes.add(Constants.AdType.REWARDED);
                }
            } else {
                throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No placements for Chartboost");
            }
        } else {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "App id or signature not defined.");
        }
    }

    @Override
    public void muteAdsOnStart(boolean muteAds) {
        // no-op
    }

    @Override
    public boolean onBackPressed() {
        // no-op
        return false;
    }

    @Override
    public void onStart() {
        listener = new ChartboostListener();
        ContextReference contextReference = getContextReference();

        // The delegate is set before startWithAppId so that didInitialize, which completes the
        // async start, reaches this listener.
        Chartboost.setDelegate(listener);
        Chartboost.startWithAppId(contextReference.getApp(), appId, appSignature);
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationFairbid, "3.10.1");
        String framework = Framework.framework;

        // Only the three framework names below are mapped; an empty or unrecognised value leaves
        // the SDK framework unset.
        if (!TextUtils.isEmpty(framework)) {
            switch (framework) {
                case "unity3d":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, Framework.frameworkVersion);
                    break;
                case "air":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkAir, Framework.frameworkVersion);
                    break;
                case "cordova":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkCordova, Framework.frameworkVersion);
                    break;
            }
        }

        // SDK logging follows the mediation Logger: all levels when it is enabled, none otherwise.
        Chartboost.setLoggingLevel(Logger.isEnabled() ? CBLogging.Level.ALL : CBLogging.Level.NONE);
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        String location = fetchOptions.getNetworkInstanceId();
        SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();

        // A null or empty location fails the fetch at once with CONFIGURATION_ERROR and nothing is
        // cached.
        if (TextUtils.isEmpty(location)) {
            fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No location found.")));
            return fetchFuture;
        }

        switch (adType) {
            case INTERSTITIAL:
            case REWARDED:
                // re-register this adapter's delegate before caching
                Chartboost.setDelegate(listener);

                // The key compares by value, so a second fetch for the same type and location
                // replaces the earlier entry, and later cache callbacks complete only the newest
                // ad's future.
                AdTypeLocation adTypeLocation = new AdTypeLocation(adType, location);
                ChartboostCachedAd cachedAd = createCachedAdForAdType(location, adType, fetchFuture);

                // The ad is put into pendingAds before cacheAd so that a cache callback, even one
                // delivered during the call, can find it.
                pendingAds.put(adTypeLocation, cachedAd);
                cachedAd.cacheAd();
                break;
            case BANNER:
                // Banner and UNKNOWN requests complete the future with a failure at once instead
                // of leaving it unset.
                fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Chartboost does not support banners")));
                break;
            case UNKNOWN:
                fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Unknown ad type? We shouldn't get here")));
                break;
        }
        return fetchFuture;
    }

    @Override
    public void setGdprConsent(int gdprConsentStatus) {
        // 0 records non-behavioral consent and 1 records behavioral consent; any other value, for
        // example -1, clears the stored "gdpr" consent.
        switch(gdprConsentStatus){
            case 0:
                Chartboost.addDataUseConsent(getContextReference().getApp(), new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
                break;
            case 1:
                Chartboost.addDataUseConsent(getContextReference().getApp(), new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
                break;
            default:
                Chartboost.clearDataUseConsent(getContextReference().getApp(), "gdpr");
                break;
        }
    }

    /**
     * Maps an SDK impression error to a mediation failure category; for example NO_AD_FOUND
     * becomes NO_FILL, and any error not listed becomes UNKNOWN.
     */
    public static RequestFailure toRequestFailure(ChartboostAdapter adapter, CBError.CBImpressionError error) {
        RequestFailure failure;
        switch (error) {
            case INTERNAL:
                failure = RequestFailure.INTERNAL;
                break;
            case NO_AD_FOUND:
                failure = RequestFailure.NO_FILL;
                break;
            case TOO_MANY_CONNECTIONS:
                failure = RequestFailure.REMOTE_ERROR;
                break;
            case INTERNET_UNAVAILABLE:
            case NETWORK_FAILURE:
                failure = RequestFailure.NETWORK_ERROR;
                break;
            case WRONG_ORIENTATION:
            case SESSION_NOT_STARTED:
            case NO_HOST_ACTIVITY:
            case IMPRESSION_ALREADY_VISIBLE:
            case FIRST_SESSION_INTERSTITIALS_DISABLED:
            case USER_CANCELLATION:
                failure = RequestFailure.CONFIGURATION_ERROR;
                break;
            default:
                failure = RequestFailure.UNKNOWN;
                break;
        }
        return failure;
    }

    /**
     * Only called from performNetworkFetch for INTERSTITIAL or REWARDED, so the null default
     * branch is not reached from there.
     */
    private ChartboostCachedAd createCachedAdForAdType(String location, Constants.AdType adType, SettableFuture<DisplayableFetchResult> fetchFuture) {
        ChartboostCachedAd cachedAd = null;

        switch (adType) {
            case INTERSTITIAL:
                cachedAd = new InterstitialAd(location, fetchFuture);
                break;
            case REWARDED:
                cachedAd = new RewardedAd(location, fetchFuture);
                break;
            default:
                Logger.warn("createCachedAdForAdType called with unsupported ad type: " + adType);
                break;
        }
        return cachedAd;
    }

    public static ChartboostCachedAd findPendingAd(ChartboostAdapter adapter, Constants.AdType adType, String location) {
        // A new key is built for each lookup; this works because AdTypeLocation defines equals and
        // hashCode by ad type and location.
        AdTypeLocation adTypeLocation = adapter.new AdTypeLocation(adType, location);
        return adapter.pendingAds.get(adTypeLocation);
    }

    /**
     * Same lookup as findPendingAd but against shownAds, where ads go once show has passed the SDK
     * readiness check.
     */
    public static ChartboostCachedAd findShownAd(ChartboostAdapter adapter, Constants.AdType adType, String location) {
        AdTypeLocation adTypeLocation = adapter.new AdTypeLocation(adType, location);
        return adapter.shownAds.get(adTypeLocation);
    }

    public class InterstitialAd extends ChartboostCachedAd {

        public InterstitialAd(String location, SettableFuture<DisplayableFetchResult> fetchFuture) {
            super(location, fetchFuture);
        }

        @Override
        public void cacheAd() {
            Chartboost.cacheInterstitial(location);
        }

        @Override
        public void showAd() {
            // The SDK is asked whether this location is cached at show time, so an expired or
            // already used ad takes the NOT_READY branch.
            if (Chartboost.hasInterstitial(location)) {
                AdTypeLocation adTypeLocation = new AdTypeLocation(Constants.AdType.INTERSTITIAL, location);
                // This ad moves to shownAds under its key before the SDK shows it, so the display,
                // click and dismiss callbacks that look up shownAds find it; a later fetch for the
                // same location stays pending.
                pendingAds.remove(adTypeLocation, this);
                shownAds.put(adTypeLocation, this);

                Chartboost.showInterstitial(location);
            } else {
                Logger.error("Chartboost Interstitial Ad is not ready");
                // display was set by show() just before this call, so the NOT_READY event always
                // has a target.
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public boolean isAvailable() {
            // Availability is asked of the SDK on each call rather than taken from the fetch
            // result.
            return Chartboost.hasInterstitial(location);
        }
    }

    public class RewardedAd extends ChartboostCachedAd {

        public RewardedAd(String location, SettableFuture<DisplayableFetchResult> fetchFuture) {
            super(location, fetchFuture);
        }

        @Override
        public void cacheAd() {
            Chartboost.cacheRewardedVideo(location);
        }

        @Override
        public void showAd() {
            if (Chartboost.hasRewardedVideo(location)) {
                // Same move as for interstitials: the ad goes to shownAds before the SDK call so
                // the rewarded callbacks can find it.
                AdTypeLocation adTypeLocation = new AdTypeLocation(Constants.AdType.REWARDED, location);
                pendingAds.remove(adTypeLocation, this);
                shownAds.put(adTypeLocation, this);

                Chartboost.showRewardedVideo(location);
            } else {
                Logger.warn("Chartboost Rewarded Ad is not ready");
                // The ad stays in pendingAds on this branch, so a later load failure for the
                // location can still reach its display.
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public boolean isAvailable() {
            return Chartboost.hasRewardedVideo(location);
        }
    }

    /**
     * Holds the state one fetch and its display share: the location sent to the SDK, the fetch
     * future the cache callbacks complete, and the AdDisplay that show() creates.
     */
    public abstract class ChartboostCachedAd implements CachedAd {

        public String location;
        public SettableFuture<DisplayableFetchResult> fetchFuture;
        /**
         * Assigned only by show(); it stays null for an ad that has been fetched but never shown.
         */
        public AdDisplay display;

        public ChartboostCachedAd(String location, SettableFuture<DisplayableFetchResult> fetchFuture) {
            this.location = location;
            this.fetchFuture = fetchFuture;
        }

        public abstract void showAd();

        public abstract void cacheAd();

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            AdDisplay.Builder builder = AdDisplay.newBuilder();

            // Each call to show builds a new AdDisplay and replaces the previous one, so callbacks
            // always report to the latest display.
            display = new AdDisplay(builder);
            // re-register this adapter's delegate before showing
            Chartboost.setDelegate(listener);
            // display is assigned before showAd so that both the NOT_READY branch and the SDK
            // callbacks it triggers have a display to send to.
            showAd();
            return display;
        }
    }

    public class ChartboostListener extends ChartboostDelegate {
        @Override
        public boolean shouldRequestInterstitial(String location) {
            // no-op;
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            // no-op;
            return true;
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            // no-op;
            return true;
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            // Display, click, reward and dismiss callbacks look in shownAds, because show() moved
            // the ad there before the SDK call.
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);

            if (chartboostCachedAd != null) {
                chartboostCachedAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);

            if (chartboostCachedAd != null) {
                // Any reward above zero counts as earned; a reward of 0 sets the reward result to
                // false.
                chartboostCachedAd.display.rewardListener.set(reward > 0);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);

            if (chartboostCachedAd != null) {
                // If no completion callback set the reward first, it is set to false here, so the
                // reward result is always complete before the close is signalled.
                if (!chartboostCachedAd.display.rewardListener.delegate.isDone()) {
                    chartboostCachedAd.display.rewardListener.set(false);
                }

                chartboostCachedAd.display.closeListener.set(true);
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            // Cache success and failure callbacks look in pendingAds, where performNetworkFetch
            // put the ad before caching.
            ChartboostCachedAd chartboostCachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);

            if (chartboostCachedAd != null) {
                // The ad itself becomes the displayable fetch result, and the caller later calls
                // show() on it.
                chartboostCachedAd.fetchFuture.set(new DisplayableFetchResult(chartboostCachedAd));
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            ChartboostCachedAd chartboostCachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);

            if (chartboostCachedAd != null) {
                // The failure category comes from toRequestFailure, and the SDK error's enum name
                // is kept as the message.
                chartboostCachedAd.fetchFuture.set(new DisplayableFetchResult(new FetchFailure(toRequestFailure(ChartboostAdapter.this, error), error.name())));

                // display is only set by show(), so this covers an ad that was shown while still
                // pending and whose load then failed.
                if (chartboostCachedAd.display != null) {
                    chartboostCachedAd.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);

            if (chartboostCachedAd != null) {
                chartboostCachedAd.display.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public void didCacheInterstitial(String location) {
            ChartboostCachedAd chartboostCachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);

            if (chartboostCachedAd != null) {
                // Completes the interstitial fetch in the same way as the rewarded one, with the
                // pending ad as the result.
                chartboostCachedAd.fetchFuture.set(new DisplayableFetchResult(chartboostCachedAd));
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            ChartboostCachedAd chartboostCachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);

            if (chartboostCachedAd != null) {
                chartboostCachedAd.fetchFuture.set(new DisplayableFetchResult(new FetchFailure(toRequestFailure(ChartboostAdapter.this, error), error.name())));

                if (chartboostCachedAd.display != null) {
                    chartboostCachedAd.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);

            if (chartboostCachedAd != null) {
                // Interstitials have no reward, so dismissal completes only the close listener.
                chartboostCachedAd.display.closeListener.set(true);
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);

            if (chartboostCachedAd != null) {
                chartboostCachedAd.display.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            ChartboostCachedAd chartboostCachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);

            if (chartboostCachedAd != null) {
                chartboostCachedAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void didInitialize() {
            // Completes the inherited start future that isAdapterStartAsync makes the mediation
            // layer wait on.
            adapterStarted.set(true);
        }
    }

    /**
     * Key for pendingAds and shownAds; the same location string can hold one interstitial and one
     * rewarded entry, because the ad type is part of the key.
     */
    public class AdTypeLocation {
        public Constants.AdType adType;
        public String location;

        public AdTypeLocation(Constants.AdType adType, String location) {
            this.adType = adType;
            this.location = location;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class equality is required, so an instance of a subclass never equals a plain
            // key.
            if (o == null || AdTypeLocation.class != o.getClass()) return false;

            AdTypeLocation that = (AdTypeLocation) o;

            // Two null locations count as equal, matching hashCode, which treats a null location
            // as 0.
            return adType == that.adType && (location != null ? location.equals(that.location) : that.location == null);
        }

        @Override
        public int hashCode() {
            int result = adType != null ? adType.hashCode() : 0;
            // Combines the two fields as 31 * hash(adType) + hash(location), so keys that are
            // equal by equals get the same hash.
            result = 31 * result + (location != null ? location.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AdTypeToLocation{" +
                    "adType=" + adType +
                    ", location='" + location + '\'' +
                    '}';
        }
    }

}
