/*
 * Bridges the AdColony SDK into the mediation adapter contract for interstitial, rewarded and
 * banner ads. onInit reads the app ID and drops the ad types that have no zone IDs. onStart
 * configures the SDK with every configured zone. performNetworkFetch then issues one SDK request
 * per fetch and returns a future that a per-request listener completes. BannerListener and
 * InterstitialListener each act as both the SDK callback and the cached ad handed back through
 * that future, so the same object later serves show, and consent changes are pushed into the SDK's
 * app options.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdColonyAdapter extends ProgrammaticNetworkAdapter {
    /**
     * Created on the first consent update and shared by all adapter instances; it becomes true
     * when the SDK's app options class is found to have a GDPR field.
     */
    public static AtomicBoolean gdprFieldChecked;
    /**
     * Filled by onInit from the "app_id" setting and null until then, which is also what
     * getProgrammaticSessionInfo reports if it is called earlier.
     */
    public String appId;
    /**
     * Starts with every supported type; onInit removes each type that has no zone IDs, and nothing
     * adds them back.
     */
    public final EnumSet<AdType> configuredAdTypes = EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER);
    /**
     * Held while a request is handed to the SDK, so concurrent fetches reach it one at a time.
     */
    public final Object fetchLock = new Object();

    /**
     * Banner callback and cached banner in one object: the fill itself counts as the display, so
     * show only returns the existing AdDisplay.
     */
    public static class BannerListener extends AdColonyAdViewListener implements BannerWrapper, CachedAd {
        public AdColonyAdView adView;
        public final AdDisplay display = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> future;

        @Override
        public boolean canRefresh() {
            return true;
        }

        @Override
        public boolean destroyBanner(boolean isFullDestroy) {
            this.adView.destroy();
            return true;
        }

        @Override
        public int getAdHeight() {
            AdColonyAdView adColonyAdView = this.adView;
            // Converts the SDK ad size, given in dp, to pixels using the view's context, and
            // reports 0 before a fill has stored a view.
            return adColonyAdView != null ? Utils.dpToPx(adColonyAdView.getContext(), this.adView.getAdSize().getHeight()) : 0;
        }

        @Override
        public int getAdWidth() {
            AdColonyAdView adColonyAdView = this.adView;
            // Same conversion as getAdHeight, applied to the width.
            return adColonyAdView != null ? Utils.dpToPx(adColonyAdView.getContext(), this.adView.getAdSize().getWidth()) : 0;
        }

        @Override
        public View getRealBannerView() {
            return this.adView;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public void onClicked(AdColonyAdView adColonyAdView) {
            super.onClicked(adColonyAdView);
            this.display.clickEventStream.sendEvent(Boolean.TRUE);
        }

        @Override
        public void onOpened(AdColonyAdView adColonyAdView) {
            super.onOpened(adColonyAdView);
        }

        @Override
        public void onRequestFilled(AdColonyAdView adColonyAdView) {
            // A fill completes the fetch future with this listener as the ad and emits a display
            // result at once, since the banner view exists from this point.
            this.adView = adColonyAdView;
            this.future.set(new DisplayableFetchResult(this));
            this.display.displayEventStream.sendEvent(new DisplayResult(this));
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            // A no-fill is reported twice, as a failed fetch result and as a request error on the
            // display stream, both with the same message and NO_FILL reason.
            FetchFailure fetchFailure = new FetchFailure(RequestFailure.NO_FILL, "No fill for the zone");
            this.future.set(new DisplayableFetchResult(fetchFailure));
            DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.requestFailure));
            this.display.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public void setSizeChangeListener(BannerWrapper.OnSizeChangeListener onSizeChangeListener) {
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            return this.display;
        }

        public BannerListener(SettableFuture<DisplayableFetchResult> settableFuture) {
            this.future = settableFuture;
        }
    }

    /**
     * Callback and cached ad for both interstitials and rewarded ads, where the rewarded flag
     * decides whether reward callbacks are registered and forwarded. A fresh AdDisplay is made on
     * each show, so the click, open, close and reward callbacks only report once show has run.
     */
    public static class InterstitialListener extends AdColonyInterstitialListener implements AdColonyRewardListener, CachedAd {
        /**
         * Weak, so a listener the SDK still holds does not keep the adapter reachable; show does
         * nothing once the adapter is gone.
         */
        public final WeakReference<AdColonyAdapter> adapterRef;
        public AdColonyInterstitial interstitial;
        public AdDisplay display;
        public final SettableFuture<DisplayableFetchResult> future;
        public final boolean rewarded;
        public final PMNAd pmnAd;

        @Override
        public boolean isAvailable() {
            // Expected to be called only after onRequestFilled has stored the interstitial.
            return !this.interstitial.isExpired();
        }

        @Override
        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            AdDisplay adDisplay = this.display;
            if (adDisplay != null) {
                adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            // A rewarded ad closed before any reward callback counts as not rewarded
            if (this.rewarded && !this.display.rewardListener.delegate.isDone()) {
                this.display.rewardListener.set(Boolean.FALSE);
            }
            // The close listener fires after any pending reward result has been settled above.
            AdDisplay adDisplay = this.display;
            if (adDisplay != null) {
                adDisplay.closeListener.set(Boolean.TRUE);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            super.onOpened(adColonyInterstitial);
            AdDisplay adDisplay = this.display;
            if (adDisplay != null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            if (this.pmnAd != null) {
                Logger.debug("AdColonyAdapter: onRequestFilled called. PMN = " + this.pmnAd);
            }
            DisplayableFetchResult displayableFetchResult = new DisplayableFetchResult(this);
            // The interstitial is stored before the future completes, so a consumer reacting to
            // the result can already show it.
            this.interstitial = adColonyInterstitial;
            this.future.set(displayableFetchResult);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            if (this.pmnAd != null) {
                Logger.debug("AdColonyAdapter: onRequestNotFilled called. PMN = " + this.pmnAd);
            }
            super.onRequestNotFilled(adColonyZone);
            // A no-fill completes the fetch future with a NO_FILL failure; nothing is sent to a
            // display, since none exists before show.
            this.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "NO_FILL")));
        }

        @Override
        public void onReward(AdColonyReward adColonyReward) {
            // The reward outcome follows the SDK's success flag, and non-rewarded listeners ignore
            // it.
            if (this.rewarded) {
                AdDisplay adDisplay = this.display;
                if (adDisplay != null) {
                    adDisplay.rewardListener.set(adColonyReward.success());
                }
            }
            // The SDK keeps one static reward listener, registered in show; it is cleared after
            // the first reward callback whether or not this listener forwarded it.
            AdColony.removeRewardListener();
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            AdColonyAdapter adColonyAdapter = this.adapterRef.get();
            // If the adapter has been collected, nothing is shown and the previous display is
            // returned, which is null before any show.
            if (adColonyAdapter != null) {
                if (this.rewarded) {
                    // Registered before the ad is shown so the reward callback for this playback
                    // reaches this listener.
                    AdColony.setRewardListener(this);
                }
                Logger.debug("AdColonyAdapter: showing interstitial");
                // Each show call replaces any earlier display, so events from this playback go to
                // the display returned here.
                this.display = new AdDisplay(AdDisplay.newBuilder());
                AdColonyInterstitial adColonyInterstitial = this.interstitial;
                if (adColonyInterstitial != null) {
                    adColonyInterstitial.show();
                }
            }
            return this.display;
        }

        public InterstitialListener(AdColonyAdapter adColonyAdapter, SettableFuture<DisplayableFetchResult> settableFuture, boolean rewarded, PMNAd pmnAd) {
            this.adapterRef = new WeakReference<>(adColonyAdapter);
            this.future = settableFuture;
            this.rewarded = rewarded;
            this.pmnAd = pmnAd;
        }
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as present when the "app_id" setting is non-empty; zone IDs are
        // checked later, in onInit.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.adcolony.sdk.AdColonyInterstitialActivity");
    }

    @Override
    public EnumSet<AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER);
    }

    @Override
    public EnumSet<AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED);
    }

    @Override
    public EnumSet<AdType> getConfiguredAdTypeCapabilities() {
        // Reflects the pruning done in onInit; before onInit it still holds all three types.
        return this.configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_adcolony;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_zone_id;
    }

    @Override
    public String getMarketingVersion() {
        return AdColony.getSDKVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.ADCOLONY;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET"});
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // Pairs the app ID with the signals collected from the SDK.
        return new ProgrammaticSessionInfo(this.appId, AdColony.collectSignals());
    }

    @Override
    public boolean isOnBoard() {
        // The current SDK package is enough; the legacy package only triggers an upgrade warning
        // and still counts as not on board.
        if (Utils.classExists("com.adcolony.sdk.AdColony")) {
            return true;
        }
        if (Utils.classExists("com.jirbo.adcolony.AdColony")) {
            Logger.warn("AdColony 2.x not supported, please update to AdColony 3.x");
        }
        return false;
    }

    @Override
    public void onInit() throws AdapterException {
        this.appId = getConfiguration().getValue("app_id");
        // A missing app ID fails init outright, before any zone check.
        if (TextUtils.isEmpty(this.appId)) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "No App ID for AdColony");
        }
        PlacementIds placementIds = getConfiguration().getPlacementIds();
        // Each type without zone IDs is dropped; for example, zones listed only for rewarded leave
        // configuredAdTypes as {REWARDED}.
        if (!placementIds.hasNetworks(new AdType[]{AdType.INTERSTITIAL})) {
            this.configuredAdTypes.remove(AdType.INTERSTITIAL);
        }
        if (!placementIds.hasNetworks(new AdType[]{AdType.REWARDED})) {
            this.configuredAdTypes.remove(AdType.REWARDED);
        }
        if (!placementIds.hasNetworks(new AdType[]{AdType.BANNER})) {
            this.configuredAdTypes.remove(AdType.BANNER);
        }
        // Init fails only when no type at all has a zone ID.
        if (this.configuredAdTypes.isEmpty()) {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No Zone ID for AdColony");
        }
    }

    @Override
    public void onStart() {
        AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions();
        // Amazon devices get the Amazon origin store in the app options.
        if (Utils.isAmazon()) {
            adColonyAppOptions.setOriginStore("amazon");
        }
        PlacementIds placementIds = getConfiguration().getPlacementIds();
        AdType[] adTypes = {AdType.REWARDED, AdType.INTERSTITIAL, AdType.BANNER};
        // Collects the zones of all three types into a set, so an ID listed under several types is
        // passed once; "z1" for rewarded and interstitial plus "z2" for banner yields two zone
        // IDs.
        HashSet zoneIdSet = new HashSet();
        // The loop bound matches the three entries of adTypes.
        for (int i = 0; i < 3; i++) {
            zoneIdSet.addAll(placementIds.getNetworksFor(adTypes[i]));
        }
        String[] zoneIds = (String[]) zoneIdSet.toArray(new String[zoneIdSet.size()]);
        // Configures with the foreground activity when there is one, otherwise with the
        // application object.
        Activity foregroundActivity = getContextReference().getForegroundActivity();
        if (foregroundActivity != null) {
            AdColony.configure(foregroundActivity, adColonyAppOptions, this.appId, zoneIds);
        } else {
            AdColony.configure((Application) getContextReference().getApp(), adColonyAppOptions, this.appId, zoneIds);
        }
        Logger.debug("AdColonyAdapter: onStart Finished");
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed by this adapter.
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        AdType adType = fetchOptions.getAdType();
        // Returned at once; completed either here when the zone ID is missing, or later by the
        // listener's fill or no-fill callback.
        SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
        Logger.debug("AdColonyAdapter: fetch called for " + fetchOptions);
        String networkInstanceId = fetchOptions.getNetworkInstanceId();
        // The network instance ID is the zone ID; without one the SDK is never called.
        if (TextUtils.isEmpty(networkInstanceId)) {
            fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No zone id found.")));
        } else {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            synchronized (this.fetchLock) {
                // Tablets get the leaderboard size and other devices the standard banner size;
                // when a PMNAd is present its markup is passed as the "adm" option.
                if (fetchOptions.getAdType() == AdType.BANNER) {
                    AdColony.requestAdView(networkInstanceId,
                            new BannerListener(fetchFuture),
                            Utils.isTablet(getContextReference().getApp()) ? AdColonyAdSize.LEADERBOARD : AdColonyAdSize.BANNER,
                            pmnAd != null ? new AdColonyAdOptions().setOption("adm", pmnAd.getMarkup()) : new AdColonyAdOptions());
                } else {
                    // Interstitial and rewarded share this path, and the listener's rewarded flag
                    // is what separates them.
                    AdColony.requestInterstitial(networkInstanceId,
                            new InterstitialListener(this, fetchFuture, adType == AdType.REWARDED, pmnAd),
                            pmnAd != null ? new AdColonyAdOptions().setOption("adm", pmnAd.getMarkup()) : new AdColonyAdOptions());
                }
            }
        }
        return fetchFuture;
    }

    @Override
    public void setGdprConsent(int consent) {
        AdColonyAppOptions appOptions = AdColony.getAppOptions();
        // Nothing is changed when the SDK returns no app options.
        if (appOptions != null) {
            // Older AdColony SDKs lack the GDPR privacy framework; check once
            if (gdprFieldChecked == null) {
                gdprFieldChecked = new AtomicBoolean(false);
                if (Utils.fieldExists("com.adcolony.sdk.AdColonyAppOptions", "GDPR", null)) {
                    gdprFieldChecked.set(true);
                }
            }
            // Consent 0 and 1 mark GDPR as required and set the consent string to "0" or "1"; any
            // other value, or an SDK without the GDPR field, leaves the options as they were.
            if (gdprFieldChecked.get()) {
                if (consent != 0) {
                    if (consent == 1) {
                        appOptions = appOptions.setPrivacyFrameworkRequired("GDPR", true).setPrivacyConsentString("GDPR", Integer.toString(1));
                    }
                } else {
                    appOptions = appOptions.setPrivacyFrameworkRequired("GDPR", true).setPrivacyConsentString("GDPR", Integer.toString(0));
                }
            }
            // The options are written back even when nothing in them changed.
            AdColony.setAppOptions(appOptions);
        }
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
    }
}
