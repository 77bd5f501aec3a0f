/*
 * Connects the mediation framework to the Tapjoy SDK for rewarded and interstitial ads. onInit
 * reads the sdk_key and the placement configuration, records which ad types are configured, and
 * calls Tapjoy.connect; ConnectListener then reports the result through adapterStarted.
 * performNetworkFetch checks the ad type, the connection and the placement, then builds a
 * TapjoyCachedAd with a listener chosen by the rewarded flag and requests content. That listener
 * completes the fetch future, and later sends show, click, close and reward events into the
 * AdDisplay that show creates. So show must run before Tapjoy's display callbacks arrive.
 */
package com.fyber.adapters;

import android.text.TextUtils;

import com.fyber.events.params.AdapterErrorCode;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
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
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TapjoyNetworkAdapter extends ProgrammaticNetworkAdapter {

    /**
     * Empty until onInit adds to it; performNetworkFetch fails any ad type that is not in this
     * set.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    public String sdkKey;
    /**
     * Filled lazily by getProgrammaticSessionInfo and kept for later calls.
     */
    public String userToken;
    /**
     * Stays null until the first setGdprConsent call, which stores the result of the SDK version
     * check here.
     */
    public AtomicBoolean gdprSupported;

    @Override
    public List<String> getActivities() {
        return Arrays.asList("com.tapjoy.TJAdUnitActivity", "com.tapjoy.TJContentActivity");
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public void onStart() {
        // No-op
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // A failed token lookup is ignored and leaves the token null, so the next call tries
        // again.
        if (userToken == null) {
            try {
                userToken = Tapjoy.getUserToken();
            } catch (Throwable ignored) {
            }
        }
        // Session info is given only when the model has a non-empty placement id; otherwise the
        // caller gets null.
        if (!TextUtils.isEmpty(networkModel.getPlacementId())) {
            return new ProgrammaticSessionInfo(sdkKey, userToken);
        }
        return null;
    }

    @Override
    public String getMarketingVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public Network getNetwork() {
        return Network.TAPJOY;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_tapjoy;
    }

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.tapjoy.Tapjoy");
    }

    @Override
    public void onInit() throws AdapterException {
        // Checks run in order: application context, SDK key, then placements. Any failure throws
        // before an ad type is recorded or connect is called.
        if (getContextReference().getApp() == null) {
            throw new AdapterException(AdapterErrorCode.UNKNOWN, "There is no application context, something went wrong. Tapjoy will not be enabled for this session");
        }
        sdkKey = getConfiguration().getValue("sdk_key");

        if (TextUtils.isEmpty(sdkKey)) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "No SDK Key for Tapjoy");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();

        if (!placementIds.hasNetworks(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No placement for Tapjoy");
        }

        // Each type is added on its own, so a configuration with only interstitial placements
        // leaves REWARDED out of configuredAdTypes.
        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        Hashtable<String, String> tJSDKOptions = new Hashtable<>();

        // The logging option and SDK debug mode are set only while the framework's Logger is
        // enabled; otherwise the options table is passed empty.
        if (Logger.isEnabled()) {
            tJSDKOptions.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // Connecting is asynchronous, which matches isAdapterStartAsync returning true; the
        // outcome arrives at ConnectListener.
        Tapjoy.connect(getContextReference().getApp(), sdkKey, tJSDKOptions, new ConnectListener());
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
        // No-op
    }

    @Override
    public void setGdprConsent(final int consent) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", Tapjoy.getVersion(), consent));

        // The version comparison is done once and cached. For example, an SDK reporting 12.5.0
        // stores false, so every later call only logs the warning.
        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(false);
            gdprSupported.set(Utils.isSemVersionEqualOrGreaterThan(Tapjoy.getVersion(), "12.6.0"));
        }

        if (gdprSupported.get()) {
            // -1 means no consent value was given
            if (consent != -1) {
                Tapjoy.getPrivacyPolicy().setUserConsent(Integer.toString(consent));
            }
        } else {
            Logger.warn(String.format(
                    Locale.ENGLISH,
                    "This version of Tapjoy SDK - v%s - is not supporting GDPR or contains deprecated methods.\n" +
                            "Please update to 12.6.0+",
                    Tapjoy.getVersion()
            ));
        }
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_name;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        final Constants.AdType adType = fetchOptions.getAdType();
        final boolean rewarded = adType == Constants.AdType.REWARDED;
        final String placementKey = fetchOptions.getNetworkInstanceId();
        final PMNAd pmnAd = fetchOptions.getPMNAd();

        // Each guard completes the future with a failure and returns it already set, so no
        // placement is created for a rejected request.
        if (!configuredAdTypes.contains(adType)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
            return future;
        }

        if (!Tapjoy.isConnected()) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return future;
        }

        if (TextUtils.isEmpty(placementKey)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return future;
        }

        final TapjoyCachedAd cachedAd = new TapjoyCachedAd(future, pmnAd, rewarded);
        final TJPlacementListener listener;

        // Rewarded fetches get VideoPlacementListener so that video completion can decide the
        // reward on dismiss.
        if (cachedAd.rewarded) {
            listener = new VideoPlacementListener(cachedAd);
        } else {
            listener = new PlacementListener(cachedAd);
        }

        final TJPlacement placement = Tapjoy.getPlacement(placementKey, listener);
        // The placement is stored before content is requested, because isAvailable and
        // displayContent read it from the cached ad.
        cachedAd.placement = placement;
        placement.setMediationName("heyzap");
        placement.setAdapterVersion("1.0");
        // Auction data is attached only when the programmatic ad's markup yields both an id and
        // ext_data.
        final HashMap<String, String> auctionData = getAuctionDataIfAny(cachedAd.pmnAd);

        if (auctionData != null) {
            placement.setAuctionData(auctionData);
        }

        placement.requestContent();

        // Returned while still pending; the placement listener completes it on content ready or
        // request failure.
        return cachedAd.future;
    }

    /**
     * Parses the markup as JSON and copies its id and ext_data into a new map. It returns null
     * when the ad is null, the markup does not parse, or either field is missing or empty, since
     * optString returns an empty string for absent keys. For example, markup
     * {"id":"a","ext_data":"b"} gives the map id=a, ext_data=b.
     */
    private HashMap<String, String> getAuctionDataIfAny(PMNAd ad) {
        HashMap<String, String> auctionData = null;

        if (ad != null) {
            final String markup = ad.getMarkup();
            JSONObject pMarkupJson = null;

            try {
                pMarkupJson = new JSONObject(markup);
            } catch (Throwable e) {
                //swallow
            }

            if (pMarkupJson != null) {
                final String id = pMarkupJson.optString("id");
                final String extData = pMarkupJson.optString("ext_data");

                if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(id)) {
                    auctionData = new HashMap<>();
                    auctionData.put("id", id);
                    auctionData.put("ext_data", extData);
                }
            }
        }

        return auctionData;
    }

    /**
     * Holds one fetch's state: the future the listener completes, the Tapjoy placement, and the
     * AdDisplay created by show that the listener reports into.
     */
    public class TapjoyCachedAd implements CachedAd {

        public SettableFuture<DisplayableFetchResult> future;
        public boolean rewarded;
        public PMNAd pmnAd;
        public TJPlacement placement;
        public AdDisplay adDisplay;

        public TapjoyCachedAd(SettableFuture<DisplayableFetchResult> future, PMNAd pmnAd, boolean rewarded) {
            this.future = future;
            this.pmnAd = pmnAd;
            this.rewarded = rewarded;
        }

        @Override
        public boolean isAvailable() {
            // Delegates to the placement, which performNetworkFetch sets before content is
            // requested.
            return placement.isContentAvailable();
        }

        @Override
        public AdDisplay show(final MediationRequest request) {
            // A new AdDisplay replaces any earlier one on each show call, and the listener
            // callbacks report to whichever one is current.
            adDisplay = AdDisplay.newBuilder().build();

            // The placement is shown on the UI thread; the caller gets adDisplay at once and
            // learns the outcome from its event streams.
            uiThreadExecutorService.submit(
                    () -> {
                        displayContent();
                    }
            );
            return adDisplay;
        }

        private void displayContent() {
            // Both the missing-placement case and the no-content case report NOT_READY, so the
            // caller always receives a display result for this show.
            if (null == placement) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Tapjoy ad is null. Load the ad first.");
            } else if (!placement.isContentAvailable()) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("No content available for Tapjoy. Ad will not be displayed.");
            } else {
                placement.showContent();
            }
        }
    }

    /**
     * Ready content completes the fetch with the cached ad; the show's events reach its AdDisplay.
     */
    public class PlacementListener implements TJPlacementListener {
        public TapjoyCachedAd cachedAd;

        public PlacementListener(final TapjoyCachedAd ad) {
            cachedAd = ad;
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            // The cached ad itself becomes the fetch result, which the framework later uses to
            // call isAvailable and show.
            cachedAd.future.set(new DisplayableFetchResult(cachedAd));
        }

        @Override
        public void onRequestFailure(TJPlacement placement, String message) {
            // Every request failure is reported as NO_FILL, carrying the SDK's message.
            cachedAd.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, message)));
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            // Reads adDisplay set by show, so these display callbacks rely on show having run for
            // this cached ad.
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onClick(TJPlacement placement) {
            cachedAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // Signals the close through the AdDisplay's close listener.
            cachedAd.adDisplay.closeListener.set(Boolean.TRUE);
        }
    }

    /**
     * As PlacementListener, and the dismiss also settles the reward: granted once the video played
     * to its end.
     */
    public class VideoPlacementListener extends PlacementListener implements TJVideoListener {
        /**
         * Starts false and becomes true only on onVideoComplete; it is read when the ad is
         * dismissed.
         */
        public boolean videoPlayed = false;

        public VideoPlacementListener(TapjoyCachedAd cachedAd) {
            super(cachedAd);
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            videoPlayed = true;
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // The reward is settled before the close is signalled. For example, a dismiss before
            // the video completes grants false.
            cachedAd.adDisplay.rewardListener.set(videoPlayed);
            super.onContentDismiss(placement);
        }
    }

    /** The connection's outcome is the adapter's start. */
    public class ConnectListener implements TJConnectListener {
        @Override
        public void onConnectSuccess() {
            // Success and failure complete the adapter's start future with true and false
            // respectively.
            adapterStarted.set(Boolean.TRUE);
        }

        @Override
        public void onConnectFailure() {
            adapterStarted.set(Boolean.FALSE);
        }
    }
}
