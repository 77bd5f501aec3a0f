/*
 * Connects the mediation framework to the IronSource demand-only SDK for rewarded video and
 * interstitial ads. onInit checks the app_id setting and the placements and records which of the
 * two ad types are configured. onStart then initializes the SDK on the UI thread executor with the
 * foreground activity and registers the two listeners. performNetworkFetch keeps one AdInstance
 * per network instance id in interstitialAds or rewardedAds and asks the SDK to load. The SDK
 * reports back by instance id to the listeners, which look the entry up in those maps and complete
 * its fetch future or send events to its current AdDisplay.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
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
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdapter extends NetworkAdapter {
    /**
     * Starts empty and is filled only by onInit; getConfiguredAdTypeCapabilities returns this same
     * set.
     */
    public final EnumSet<AdType> configuredAdTypes = EnumSet.noneOf(AdType.class);
    /**
     * Keyed by network instance id; each interstitial fetch replaces the entry for its id, and no
     * code here removes entries.
     */
    public Map<String, InterstitialAd> interstitialAds = new HashMap();
    /**
     * Null until the first setGdprConsent call, which checks once by reflection whether the SDK
     * has setConsent(boolean) and keeps the answer here.
     */
    public AtomicBoolean consentSupported;
    /**
     * Keyed by network instance id; an entry is replaced by a new fetch unless the SDK still
     * reports that id available, and is removed when its load fails.
     */
    public Map<String, RewardedAd> rewardedAds = new HashMap();

    /**
     * Routes interstitial SDK callbacks by instance id to the matching interstitialAds entry;
     * callbacks for ids with no entry are ignored.
     */
    public class DemandOnlyInterstitialListener implements ISDemandOnlyInterstitialListener {

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
        public void onInterstitialAdLoadFailed(
                String instanceId,
                IronSourceError error) {
            // The SDK error code is converted with toRequestFailure and the entry's fetch future
            // fails with the SDK message; the entry stays in the map.
            if (IronSourceAdapter.this.interstitialAds.containsKey(instanceId)) {
                InterstitialAd interstitial = IronSourceAdapter.this.interstitialAds.get(instanceId);
                interstitial.fetchFuture.set(new DisplayableFetchResult(new FetchFailure(IronSourceAdapter.toRequestFailure(IronSourceAdapter.this, error), error.getErrorMessage())));
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
        public void onInterstitialAdOpened(
                String instanceId) {
            // Opening counts as a successful display. The event goes to the display the entry
            // holds now: the one from the latest show() call, or the default from the AdInstance
            // constructor if show() never ran.
            if (IronSourceAdapter.this.interstitialAds.containsKey(instanceId)) {
                IronSourceAdapter.this.interstitialAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
        public void onInterstitialAdClosed(
                String instanceId) {
            if (IronSourceAdapter.this.interstitialAds.containsKey(instanceId)) {
                // Closing is reported through the display's close listener, not through its event
                // stream.
                IronSourceAdapter.this.interstitialAds.get(instanceId).display.closeListener.set(Boolean.TRUE);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
        public void onInterstitialAdShowFailed(
                String instanceId,
                IronSourceError error) {
            // Every show failure is reported as INTERNAL_ERROR, whatever the SDK error code, with
            // the SDK message attached.
            if (IronSourceAdapter.this.interstitialAds.containsKey(instanceId)) {
                InterstitialAd interstitial = IronSourceAdapter.this.interstitialAds.get(instanceId);
                interstitial.display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.getErrorMessage(), null)));
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
        public void onInterstitialAdClicked(
                String instanceId) {
            if (IronSourceAdapter.this.interstitialAds.containsKey(instanceId)) {
                IronSourceAdapter.this.interstitialAds.get(instanceId).display.clickEventStream.sendEvent(Boolean.TRUE);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
        public void onInterstitialAdReady(
                String instanceId) {
            // Completes the fetch with the entry itself as the displayable result.
            if (IronSourceAdapter.this.interstitialAds.containsKey(instanceId)) {
                InterstitialAd interstitial = IronSourceAdapter.this.interstitialAds.get(instanceId);
                interstitial.fetchFuture.set(new DisplayableFetchResult(interstitial));
            }
        }
    }

    /**
     * Rewarded entry that also tracks whether the SDK reported a reward during the current
     * showing; the rewarded callback sets the flag and the close callback reads and clears it.
     */
    public class RewardedAd extends AdInstance {
        public boolean rewardGranted = false;

        public RewardedAd(String instanceId) {
            super(instanceId);
        }

        @Override // com.fyber.fairbid.mediation.abstr.CachedAd
        public boolean isAvailable() {
            // Availability is asked of the SDK on each call rather than kept locally.
            return IronSource.isISDemandOnlyRewardedVideoAvailable(this.networkInstanceId);
        }

        @Override // com.fyber.fairbid.mediation.abstr.CachedAd
        public AdDisplay show(MediationRequest mediationRequest) {
            // Each show builds a fresh AdDisplay and stores it in the field the listener callbacks
            // read, so events from this showing reach only the display returned here.
            this.display = new AdDisplay(AdDisplay.newBuilder());
            // When the SDK does not report the id available, the display gets NOT_READY, the SDK
            // show call is skipped, and the display is still returned.
            if (!IronSource.isISDemandOnlyRewardedVideoAvailable(this.networkInstanceId)) {
                this.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                // Before showing, the mapped entry for this id gets a new, unset fetchFuture, so a
                // later load result for the id completes that future rather than the one handed
                // out by the earlier fetch.
                if (IronSourceAdapter.this.rewardedAds.containsKey(this.networkInstanceId)) {
                    IronSourceAdapter.this.rewardedAds.get(this.networkInstanceId).fetchFuture = SettableFuture.create();
                }
                IronSource.showISDemandOnlyRewardedVideo(this.networkInstanceId);
            }
            return this.display;
        }

        /**
         * Stores the flag and returns the same value; for example, passing true stores true and
         * returns true.
         */
        public static boolean setRewardGranted(RewardedAd rewardedAd, boolean granted) {
            rewardedAd.rewardGranted = granted;
            return granted;
        }
    }

    /**
     * Interstitial entry whose availability check and show both go straight to the SDK by instance
     * id.
     */
    public class InterstitialAd extends AdInstance {
        public InterstitialAd(String instanceId) {
            super(instanceId);
        }

        @Override // com.fyber.fairbid.mediation.abstr.CachedAd
        public boolean isAvailable() {
            return IronSource.isISDemandOnlyInterstitialReady(this.networkInstanceId);
        }

        @Override // com.fyber.fairbid.mediation.abstr.CachedAd
        public AdDisplay show(MediationRequest mediationRequest) {
            this.display = new AdDisplay(AdDisplay.newBuilder());
            // Same pattern as the rewarded show: NOT_READY on the new display when the SDK is not
            // ready, otherwise the SDK shows the ad.
            if (!IronSource.isISDemandOnlyInterstitialReady(this.networkInstanceId)) {
                this.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                IronSource.showISDemandOnlyInterstitial(this.networkInstanceId);
            }
            return this.display;
        }
    }

    /**
     * Routes rewarded-video SDK callbacks by instance id to the matching rewardedAds entry;
     * callbacks for ids with no entry are ignored.
     */
    public class DemandOnlyRewardedListener implements ISDemandOnlyRewardedVideoListener {
        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdRewarded(
                String instanceId) {
            // Only the flag is set here; the reward is reported to the display when the ad closes.
            if (IronSourceAdapter.this.rewardedAds.containsKey(instanceId)) {
                RewardedAd.setRewardGranted(IronSourceAdapter.this.rewardedAds.get(instanceId), true);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdShowFailed(
                String instanceId,
                IronSourceError error) {
            // Every show failure becomes INTERNAL_ERROR with the SDK message, whatever the SDK
            // error code.
            if (IronSourceAdapter.this.rewardedAds.containsKey(instanceId)) {
                RewardedAd ad = IronSourceAdapter.this.rewardedAds.get(instanceId);
                ad.display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.getErrorMessage(), null)));
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdOpened(
                String instanceId) {
            if (IronSourceAdapter.this.rewardedAds.containsKey(instanceId)) {
                IronSourceAdapter.this.rewardedAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdClicked(
                String instanceId) {
            if (IronSourceAdapter.this.rewardedAds.containsKey(instanceId)) {
                RewardedAd ad = IronSourceAdapter.this.rewardedAds.get(instanceId);
                ad.display.clickEventStream.sendEvent(Boolean.TRUE);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdClosed(
                String instanceId) {
            // The reward outcome is set before the close, so a consumer reacting to close already
            // has it; for example, rewarded then closed gives TRUE, while closed without a
            // rewarded callback gives FALSE.
            if (IronSourceAdapter.this.rewardedAds.containsKey(instanceId)) {
                RewardedAd ad = IronSourceAdapter.this.rewardedAds.get(instanceId);
                if (ad.rewardGranted) {
                    ad.display.rewardListener.set(Boolean.TRUE);
                } else {
                    ad.display.rewardListener.set(Boolean.FALSE);
                }
                // Clearing the flag after reporting makes the next showing of the same entry start
                // unrewarded.
                RewardedAd.setRewardGranted(ad, false);
                ad.display.closeListener.set(Boolean.TRUE);
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdLoadSuccess(
                String instanceId) {
            // Completes the entry's current fetch future with the entry itself as the displayable
            // result.
            RewardedAd ad = IronSourceAdapter.this.rewardedAds.get(instanceId);
            if (ad != null) {
                ad.fetchFuture.set(new DisplayableFetchResult(ad));
            }
        }

        @Override // com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
        public void onRewardedVideoAdLoadFailed(
                String instanceId,
                IronSourceError ironSourceError) {
            RewardedAd ad = IronSourceAdapter.this.rewardedAds.get(instanceId);
            if (ad != null) {
                FetchFailure failure = new FetchFailure(IronSourceAdapter.toRequestFailure(IronSourceAdapter.this, ironSourceError), ironSourceError.getErrorMessage());
                ad.fetchFuture.set(new DisplayableFetchResult(failure));
                // Removing the failed entry makes the next fetch for this id create and load a new
                // RewardedAd instead of reusing this one.
                IronSourceAdapter.this.rewardedAds.remove(instanceId);
            }
        }
    }

    /**
     * Maps an SDK error code to a RequestFailure. Codes 501, 502, 505, 524, 526 and 527 give
     * CONFIGURATION_ERROR, 508 gives BAD_CREDENTIALS, 509 gives NO_FILL, 520 gives NETWORK_ERROR,
     * and any other code gives UNKNOWN. For example, 509 fails the first test, passes errorCode !=
     * 508, then fails errorCode != 509 and yields NO_FILL.
     */
    public static RequestFailure toRequestFailure(
            IronSourceAdapter ironSourceAdapter,
            IronSourceError error) {
        int errorCode = error.getErrorCode();
        return (errorCode == 501 ||
                errorCode == 502 ||
                errorCode == 505 ||
                errorCode == 524 ||
                errorCode == 526 ||
                errorCode == 527) ?
                RequestFailure.CONFIGURATION_ERROR :
                errorCode != 508 ?
                        errorCode != 509 ?
                                errorCode != 520 ?
                                        RequestFailure.UNKNOWN :
                                        RequestFailure.NETWORK_ERROR :
                                RequestFailure.NO_FILL :
                        RequestFailure.BAD_CREDENTIALS;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as available whenever the app_id setting is not empty.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getActivities() {
        // Fully qualified names of the activity classes reported for this network.
        return Arrays.asList("com.ironsource.sdk.controller.ControllerActivity", "com.ironsource.sdk.controller.InterstitialActivity", "com.ironsource.sdk.controller.OpenUrlActivity");
    }

    @Override
    public EnumSet<AdType> getAllAdTypeCapabilities() {
        // Every type this adapter can serve, whatever is configured;
        // getConfiguredAdTypeCapabilities gives the configured subset.
        return EnumSet.of(AdType.REWARDED, AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<AdType> getConfiguredAdTypeCapabilities() {
        return this.configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // A single entry that labels the app_id setting as the App Key.
        return Collections.singletonList("App Key: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_ironsource;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_instance_id;
    }

    @Override
    public String getMarketingVersion() {
        // The version is read from the SDK itself at call time.
        return SDKUtils.getSDKVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.IRONSOURCE;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }

    @Override
    public boolean isAdapterStartAsync() {
        // onStart only schedules work, so the start outcome arrives later through adapterStarted,
        // set from the UI-thread task.
        return true;
    }

    @Override
    public boolean isOnBoard() {
        // The adapter counts as on board when the IronSource class is found by its name.
        return Utils.classExists("com.ironsource.mediationsdk.IronSource");
    }

    @Override
    public void onInit() throws AdapterException {
        // TextUtils.isEmpty treats null and an empty string alike, so either one fails with
        // NOT_CONFIGURED before the placements are read.
        if (TextUtils.isEmpty(getConfiguration().getValue("app_id"))) {
            throw new AdapterException(
                    AdapterErrorCode.NOT_CONFIGURED,
                    "No App Key for Iron Source");
        } else {
            PlacementIds placementIds = getConfiguration().getPlacementIds();
            // Fails with INVALID_CREDENTIALS when hasNetworks reports false for the rewarded and
            // interstitial types together; otherwise each type is checked on its own and added to
            // configuredAdTypes.
            if (!placementIds.hasNetworks(
                    new AdType[]{AdType.REWARDED, AdType.INTERSTITIAL})) {
                throw new AdapterException(
                        AdapterErrorCode.INVALID_CREDENTIALS,
                        "No placements for IronSource");
            }
            if (placementIds.hasNetworks(new AdType[]{AdType.INTERSTITIAL})) {
                this.configuredAdTypes.add(AdType.INTERSTITIAL);
            }
            if (placementIds.hasNetworks(new AdType[]{AdType.REWARDED})) {
                this.configuredAdTypes.add(AdType.REWARDED);
            }
        }
    }

    @Override
    public void onStart() {
        // Setup is submitted to the UI thread executor, so onStart returns before the SDK is
        // initialized.
        this.uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Activity foregroundActivity = IronSourceAdapter.this.getContextReference().getForegroundActivity();
                // Without a foreground activity, the start is reported as failed and the SDK is
                // neither initialized nor given listeners.
                if (foregroundActivity == null) {
                    IronSourceAdapter.this.adapterStarted.set(false);
                    return;
                }
                // The listeners are registered before adapterStarted becomes true, so results of
                // loads requested after a successful start are routed to the maps.
                IronSource.onResume(foregroundActivity);
                IronSource.setMediationType("heyzap");
                String ironSourceAppKey = IronSourceAdapter.this.getConfiguration().getValue("app_id");
                IronSource.initISDemandOnly(foregroundActivity, ironSourceAppKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
                IronSource.setISDemandOnlyInterstitialListener(new DemandOnlyInterstitialListener());
                IronSource.setISDemandOnlyRewardedVideoListener(new DemandOnlyRewardedListener());
                IronSourceAdapter.this.adapterStarted.set(true);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed by this adapter.
        return false;
    }

    @Override
    public void muteAdsOnStart(boolean isMuted) {

    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> sf;
        String instanceId = fetchOptions.getNetworkInstanceId();
        // A null or empty instance id fails at once with CONFIGURATION_ERROR, and nothing is
        // stored in either map.
        if (TextUtils.isEmpty(instanceId)) {
            sf = SettableFuture.create();
            sf.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instance found.")));
            return sf;
        }
        switch (fetchOptions.getAdType()) {
            case INTERSTITIAL:
                // Each interstitial fetch replaces the entry for this id, before the load request,
                // so load callbacks can find it. If the SDK is already ready, the future completes
                // right away and no load is requested.
                InterstitialAd interstitialAd = new InterstitialAd(instanceId);
                this.interstitialAds.put(instanceId, interstitialAd);
                if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                    interstitialAd.fetchFuture.set(new DisplayableFetchResult(interstitialAd));
                } else {
                    IronSource.loadISDemandOnlyInterstitial(interstitialAd.networkInstanceId);
                }
                return interstitialAd.fetchFuture;
            case REWARDED:
                // An existing entry is reused only while the SDK still reports its id available;
                // the caller then gets a new, already-set future holding that entry, not the
                // entry's own fetchFuture.
                if (this.rewardedAds.containsKey(instanceId)) {
                    if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                        sf = SettableFuture.create();
                        sf.set(new DisplayableFetchResult(this.rewardedAds.get(instanceId)));
                        return sf;
                    }
                }
                // Otherwise a new entry replaces any old one before the load request, so the load
                // callbacks find it.
                RewardedAd rewardedAd = new RewardedAd(instanceId);
                this.rewardedAds.put(instanceId, rewardedAd);
                IronSource.loadISDemandOnlyRewardedVideo(instanceId);
                return rewardedAd.fetchFuture;
            default:
                // Ad types other than interstitial and rewarded fail with INTERNAL.
                sf = SettableFuture.create();
                sf.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
                return sf;
        }
    }

    @Override // com.fyber.fairbid.mediation.abstr.NetworkAdapter
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "IronSource SDK v%s called with gdprConsent = %s", SDKUtils.getSDKVersion(), gdprConsent));
        // The reflection check runs only on the first call; later calls reuse the cached answer.
        if (this.consentSupported == null) {
            this.consentSupported = new AtomicBoolean(false);
            try {
                IronSource.class.getMethod("setConsent", Boolean.TYPE);
                this.consentSupported.set(true);
            } catch (NoSuchMethodException unused) {
            }
        }
        if (this.consentSupported.get()) {
            // A value of 0 sets consent false and 1 sets it true; any other value leaves the SDK
            // consent unchanged.
            if (gdprConsent == 0) {
                IronSource.setConsent(false);
            } else if (gdprConsent == 1) {
                IronSource.setConsent(true);
            }
        } else {
            // When setConsent is missing, the call only logs.
            Logger.debug(String.format(Locale.ENGLISH, "This version of IronSource SDK - v%s - is not supporting GDPR yet.\nPlease update to 6.7.9 or higher", SDKUtils.getSDKVersion()));
        }
    }

    /**
     * Per-instance-id state shared by both ad types: fetchFuture is completed by the listener
     * callbacks, and display is replaced on each show().
     */
    public abstract class AdInstance implements CachedAd {
        public AdDisplay display;
        public final String networkInstanceId;
        public SettableFuture<DisplayableFetchResult> fetchFuture;

        public AdInstance(String networkInstanceId) {
            this.networkInstanceId = networkInstanceId;
            this.fetchFuture = SettableFuture.create();
            // The default display built here lets listener callbacks that arrive before any show()
            // use display without a null check.
            this.display = AdDisplay.newBuilder().build();
        }
    }
}
