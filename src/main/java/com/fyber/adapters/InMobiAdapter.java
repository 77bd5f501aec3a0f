/*
 * Connects the mediation framework to the InMobi SDK for banner, interstitial and rewarded ads.
 * onInit reads the account id, enables each ad type that has placements and sets the SDK log
 * level. onStart then initializes the SDK with the stored GDPR consent, so onInit must run first
 * or a null account id is passed. On success, onStart also subscribes to location updates and
 * forwards user targeting. performNetworkFetch parses the numeric placement id and queues a load
 * on the UI executor. The event listeners turn InMobi callbacks into fetch-future results and
 * AdDisplay events, and the banner listener also removes its entry from cachedBannerAds.
 */
package com.fyber.adapters;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.a.d.mediation.LocationNotifier;
import com.fyber.events.params.AdapterErrorCode;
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
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type InMobi adapter.
 *
 * Supports banners, interstitials and rewarded ads. When
 * {@link com.fyber.fairbid.mediation.abstr.NetworkAdapter#performNetworkFetch(com.fyber.fairbid.common.lifecycle.FetchOptions)}
 * is called, the ad is loaded on the UI thread and the returned future is completed by the matching event listener.
 *
 * The adapter starts asynchronously: it counts as started once the SdkInitializationListener passed to
 * {@link InMobiSdk#init} reports completion.
 */
public final class InMobiAdapter extends NetworkAdapter {
    /**
     * Full capability set returned by getAllAdTypeCapabilities; enabledAdTypes holds the subset
     * that onInit finds placements for.
     */
    public static final EnumSet<Constants.AdType> SUPPORTED_AD_TYPES = EnumSet.of(Constants.AdType.BANNER, Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    public static final List<String> REQUIRED_PERMISSIONS = CollectionsKt.listOf("android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET");

    /** The Enabled ad types. */
    public final EnumSet<Constants.AdType> enabledAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Assigned only by readAccountId and read by onStart when it initializes the SDK.
     */
    public String accountId;

    /** The InterstitialAd associated with a placement id */
    public final Map<Long, InMobiInterstitial> interstitialAds = new LinkedHashMap<>();
    /**
     * Each banner fetch adds its entry before queuing the load, and BannerEventListener removes it
     * once the load succeeds or fails. The copy-on-write set lets the add and the remove happen on
     * different threads without extra locking.
     */
    public final Set<CachedBannerAd> cachedBannerAds = new CopyOnWriteArraySet<>();
    /**
     * -1 means consent is unknown; buildGdprConsentParams maps 0 and 1 to booleans. onStart reads
     * this field, so consent set before start is already part of the init parameters.
     */
    public int gdprConsent = -1;
    public final Map<String, String> mediationParams = MapsKt.mapOf(TuplesKt.to("tp", "c_heyzap"), TuplesKt.to("tp-ver", "3.10.1"));

    /**
     * Static access to the UI executor; CachedInterstitialAd.show uses it to run interstitial.show
     * there.
     */
    public static ExecutorService executorOf(InMobiAdapter adapter) {
        return adapter.uiThreadExecutorService;
    }

    public static ContextReference contextOf(InMobiAdapter adapter) {
        return adapter.getContextReference();
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Only account_id is checked here; missing placements are rejected later, in onInit.
        return !isConfigEmpty("account_id");
    }

    /**
     * Rejects both null and whitespace-only values, for example "  ", with NOT_CONFIGURED, and
     * leaves accountId unchanged when it throws.
     */
    public void readAccountId() throws AdapterException {
        String accountId = getConfiguration().getValue("account_id");
        if (accountId == null || StringsKt.isBlank(accountId)) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED,
                    "No account_id for InMobi");
        }
        this.accountId = accountId;
    }

    @Override
    public List<String> getActivities() {
        return CollectionsKt.listOf("com.inmobi.ads.rendering.InMobiAdActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return SUPPORTED_AD_TYPES;
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return enabledAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // String concatenation prints a missing value as "Account ID: null" rather than failing.
        String creds = "Account ID: " + getConfiguration().getValue("account_id");
        return CollectionsKt.listOf(creds);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_inmobi;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public String getMarketingVersion() {
        // Reports the version of the InMobi SDK linked at runtime, not a constant of this adapter.
        return InMobiSdk.getVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.INMOBI;
    }

    @Override
    public List<String> getPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    public boolean isAdapterStartAsync() {
        // SdkInitializationListener callback method is invoked on initialization completion
        return true;
    }

    @Override
    public boolean isOnBoard() {
        // The adapter counts as present only when the InMobi SDK class can be loaded.
        return Utils.classExists("com.inmobi.sdk.InMobiSdk");
    }

    @Override
    public void muteAdsOnStart(boolean isMuted) {
        // no-op
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @throws AdapterException If the adapter is unable to initialize due to lack of credentials
     */
    @Override
    public void onInit() throws AdapterException {
        // Runs first, so a missing account id fails with NOT_CONFIGURED before placements are
        // examined.
        readAccountId();

        // Enable the ad types that have placement ids
        final PlacementIds ids = getConfiguration().getPlacementIds();
        // If this combined check fails, no type is enabled and init throws INVALID_CREDENTIALS.
        // Otherwise each type is added only when its own check passes.
        if (ids.hasNetworks(Constants.AdType.BANNER, Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED)) {
            if (ids.hasNetworks(Constants.AdType.BANNER)) {
                enabledAdTypes.add(Constants.AdType.BANNER);
            }
            if (ids.hasNetworks(Constants.AdType.INTERSTITIAL)) {
                enabledAdTypes.add(Constants.AdType.INTERSTITIAL);
            }
            if (ids.hasNetworks(Constants.AdType.REWARDED)) {
                enabledAdTypes.add(Constants.AdType.REWARDED);
            }
        } else {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS,
                    "No placements for InMobi");
        }

        // The SDK log level follows the framework Logger: DEBUG when logging is enabled, NONE
        // otherwise.
        InMobiSdk.setLogLevel(Logger.isEnabled() ? InMobiSdk.LogLevel.DEBUG :
                InMobiSdk.LogLevel.NONE);
    }

    /**
     * InMobi init SDK
     */
    @Override
    public void onStart() {
        // The application context, accountId and the current gdprConsent JSON go to the SDK.
        // adapterStarted stays incomplete until the callback below runs.
        InMobiSdk.init(getContextReference().getApp(), accountId,
                buildGdprConsentParams(gdprConsent), new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            // On an init error the start future fails with that Error, and no
                            // location subscription or targeting is set up.
                            adapterStarted.setException(error);
                        } else {
                            // register for location updates and pass on the last known location, if any
                            LocationProvider provider = locationProvider;
                            // The provider's lock is held while the subscription is added and the
                            // last location is read, so a location set under the same lock cannot
                            // slip between the two steps.
                            synchronized (provider) {
                                LocationProvider.LocationSubscription entry = new LocationProvider.LocationSubscription(
                                        LocationUpdater.INSTANCE, uiThreadExecutorService);
                                provider.listeners.add(entry);
                                Location lastLocation = provider.location;
                                if (lastLocation != null) {
                                    // Delivers the last known location at once through the UI
                                    // executor, so the SDK need not wait for the next update.
                                    entry.executor.execute(new LocationNotifier(entry, lastLocation));
                                }
                            }

                            // Each targeting field is forwarded only when UserInfo returns a
                            // non-null value.
                            final Integer ageFromBirthdate = UserInfo.getAgeFromBirthdate();
                            if (ageFromBirthdate != null) {
                                InMobiSdk.setAge(ageFromBirthdate);
                            }

                            final String postalCode = UserInfo.getPostalCode();
                            if (postalCode != null) {
                                InMobiSdk.setPostalCode(postalCode);
                            }

                            final Gender gender = UserInfo.getGender();
                            if (gender != null) {
                                // Only MALE and FEMALE are mapped; any other Gender value leaves
                                // the InMobi gender unset.
                                switch (gender) {
                                    case MALE:
                                        InMobiSdk.setGender(InMobiSdk.Gender.MALE);
                                        break;
                                    case FEMALE:
                                        InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
                                        break;
                                }
                            }

                            // Set last, so anything waiting on the start future sees location and
                            // targeting already applied.
                            adapterStarted.set(true);
                        }
                    }
                });
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // Returns a future that is either failed at once, for a bad id or ad type, or completed
        // later by a listener.
        Constants.AdType adType = fetchOptions.getAdType();
        String networkInstanceId = fetchOptions.getNetworkInstanceId();
        // -1 marks an id that could not be parsed. For example "abc" stays -1 and fails with
        // CONFIGURATION_ERROR; a literal "-1" is treated the same way.
        long placementId = -1;
        try {
            placementId = Long.parseLong(networkInstanceId);
        } catch (NumberFormatException ignored) {
            // do nothing
        }
        // Created before validation so every path returns a future; the failure paths complete it
        // right away.
        SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
        if (placementId == -1) {
            String error = "Unsupported placement id: " + networkInstanceId;
            fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, error)));
            return fetchFuture;
        }
        Logger.debug(String.format("%s performNetworkFetch - placementId : %s", "InMobiAdapter", placementId));

        if (adType != null) {
            switch (adType) {
                case INTERSTITIAL:
                case REWARDED:
                    // Interstitial and rewarded share this path. The listener owns the future and
                    // its own AdDisplay, and rewarded differs only in receiving onRewardsUnlocked.
                    InterstitialEventListener listener = new InterstitialEventListener(fetchFuture);
                    // the ad is loaded on the UI thread
                    uiThreadExecutorService.submit(new InterstitialLoadTask(this, placementId, listener));
                    break;
                case BANNER:
                    // The future is stored on the cached banner, where BannerEventListener reads
                    // it, and is also handed to the load task.
                    CachedBannerAd cachedBannerAd = new CachedBannerAd(placementId);
                    cachedBannerAd.fetchFuture = fetchFuture;
                    // Added before the task is queued, so the listener's removal on the UI thread
                    // always finds it.
                    cachedBannerAds.add(cachedBannerAd);
                    uiThreadExecutorService.execute(new BannerLoadTask(cachedBannerAd, fetchFuture));
                    break;
                // Any other ad type fails immediately instead of queuing a load.
                default:
                    fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                            "Creative Type " + adType + " not supported.")));
                    break;
            }
        } else {
            // With a null type the message reads "Creative Type null not supported."
            fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    "Creative Type " + null + " not supported.")));
        }
        return fetchFuture;
    }

    @Override
    public void setGdprConsent(int consent) {
        // Stored first, so a later onStart uses it, then pushed to the running SDK right away.
        gdprConsent = consent;
        InMobiSdk.updateGDPRConsent(buildGdprConsentParams(consent));
    }

    /**
     * Builds {"gdpr_consent_available": value}: 1 gives true, 0 gives false, and any other int,
     * for example -1 or 5, gives the string "-1". A JSONException is printed, and the object is
     * returned without the key.
     */
    public JSONObject buildGdprConsentParams(int gdprConsent) {
        JSONObject consentObject = new JSONObject();
        try {
            // Every branch of the switch overwrites this initial value.
            Object gdprConsentValue = "-1";
            switch (gdprConsent) {
                case 0:
                    gdprConsentValue = false;
                    break;
                case 1:
                    gdprConsentValue = true;
                    break;
                case -1:
                default:
                    gdprConsentValue = "-1";
                    break;
            }
            consentObject.put("gdpr_consent_available", gdprConsentValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consentObject;
    }

    /**
     * Maps the InMobi status code to a RequestFailure and keeps the SDK message. A null code, or a
     * code not listed here, becomes UNKNOWN.
     */
    public static FetchFailure toFetchFailure(final InMobiAdapter adapter, final InMobiAdRequestStatus status) {
        FetchFailure result;
        if (status.getStatusCode() == null) {
            result = new FetchFailure(RequestFailure.UNKNOWN, status.getMessage());
        } else {
            switch (status.getStatusCode()) {
                case NO_FILL:
                    result = new FetchFailure(RequestFailure.NO_FILL, status.getMessage());
                    break;

                // These request-level and connectivity statuses are all reported as NETWORK_ERROR.
                case REQUEST_PENDING:
                case EARLY_REFRESH_REQUEST:
                case NETWORK_UNREACHABLE:
                case REQUEST_INVALID:
                case REQUEST_TIMED_OUT:
                    result = new FetchFailure(RequestFailure.NETWORK_ERROR, status.getMessage());
                    break;

                case SERVER_ERROR:
                    result = new FetchFailure(RequestFailure.REMOTE_ERROR, status.getMessage());
                    break;

                // SDK-side failures, including an ad that is no longer available, are reported as
                // INTERNAL.
                case INTERNAL_ERROR:
                case AD_NO_LONGER_AVAILABLE:
                case MISSING_REQUIRED_DEPENDENCIES:
                    result = new FetchFailure(RequestFailure.INTERNAL, status.getMessage());
                    break;

                default:
                    result = new FetchFailure(RequestFailure.UNKNOWN, status.getMessage());
            }
        }
        return result;
    }

    /**
     * Interstitial event listener that also produces its own {@link AdDisplay} when the ad is
     * loaded.
     */
    public final class InterstitialEventListener extends InterstitialAdEventListener {
        /**
         * Built once per listener, so each fetch has its own display. The CachedInterstitialAd
         * created on success shares it, so callbacks after show reach the AdDisplay that show
         * returned.
         */
        public final AdDisplay adDisplay;
        public final SettableFuture<DisplayableFetchResult> fetchFuture;

        public InterstitialEventListener(SettableFuture<DisplayableFetchResult> fetchFuture) {
            this.fetchFuture = fetchFuture;
            this.adDisplay = AdDisplay.newBuilder().build();
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            Logger.debug(String.format("%s onAdDismissed", "InMobiAdapter"));
            // Dismissal completes the close listener.
            adDisplay.closeListener.set(true);
        }

        @Override
        public void onAdDisplayFailed(final InMobiInterstitial inMobiInterstitial) {
            Logger.debug(String.format("%s onAdDisplayFailed", "InMobiAdapter"));
            DisplayResult result = new DisplayResult(
                    new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Ad Failed to Show", null));
            // A display failure is sent as an INTERNAL_ERROR display event with no request failure
            // attached.
            adDisplay.displayEventStream.sendEvent(result);
        }

        @Override
        public void onAdDisplayed(final InMobiInterstitial inMobiInterstitial) {
            Logger.debug(String.format("%s onAdDisplayed", "InMobiAdapter"));
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onAdLoadFailed(final InMobiInterstitial inMobiInterstitial, final InMobiAdRequestStatus inMobiAdRequestStatus) {
            Logger.debug(String.format("%s onAdLoadFailed", "InMobiAdapter"));

            FetchFailure fetchFailure = toFetchFailure(InMobiAdapter.this, inMobiAdRequestStatus);
            // The load failure completes the fetch future; no display event is sent, because the
            // ad was never handed out.
            fetchFuture.set(new DisplayableFetchResult(fetchFailure));
        }

        @Override
        public void onAdLoadSucceeded(final InMobiInterstitial inMobiInterstitial) {
            Logger.debug(String.format("%s onAdLoadSucceeded", "InMobiAdapter"));
            // On success the future gets a cached ad that pairs the loaded interstitial with this
            // listener's AdDisplay.
            fetchFuture.set(new DisplayableFetchResult(new CachedInterstitialAd(inMobiInterstitial, adDisplay)));
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            // Only logged; the fetch future is completed in onAdLoadSucceeded.
            Logger.debug(String.format("%s onAdReceived", "InMobiAdapter"));
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            Logger.debug(String.format("%s onRewardsUnlocked", "InMobiAdapter"));
            // The reward callback's map is ignored; only the reward listener is completed.
            adDisplay.rewardListener.set(true);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            Logger.debug(String.format("%s onUserLeftApplication", "InMobiAdapter"));
            // Leaving the app is reported as a click.
            adDisplay.clickEventStream.sendEvent(true);
        }
    }

    /**
     * CachedAd implementation wrapping an InMobiInterstitial. Comes from
     * {@link InterstitialEventListener#onAdLoadSucceeded} and allows to show the generated ad and
     * listen to said ad's {@link AdDisplay} events.
     */
    public final class CachedInterstitialAd implements CachedAd {
        public final InMobiInterstitial interstitial;
        public final AdDisplay adDisplay;

        public CachedInterstitialAd(final InMobiInterstitial inMobiInterstitial, final AdDisplay adDisplay) {
            this.interstitial = inMobiInterstitial;
            this.adDisplay = adDisplay;
        }

        @Override
        public boolean isAvailable() {
            // Availability is read from the SDK on each call rather than stored here.
            return interstitial.isReady();
        }

        @Override
        public AdDisplay show(final MediationRequest mediationRequest) {
            // show is posted to the UI executor and the AdDisplay is returned at once; the outcome
            // arrives later through the listener's display events.
            executorOf(InMobiAdapter.this).execute(new Runnable() {
                @Override
                public void run() {
                    interstitial.show();
                }
            });
            return adDisplay;
        }
    }

    /**
     * Unlike the interstitial listener, this one sends the display result when the load finishes,
     * because CachedBannerAd.show only returns its AdDisplay.
     */
    public final class BannerEventListener extends BannerAdEventListener {
        public final AdDisplay adDisplay;
        public final ViewGroup bannerFrame;
        public final CachedBannerAd cachedBannerAd;

        public BannerEventListener(final AdDisplay adDisplay, final ViewGroup bannerFrame,
                                   final CachedBannerAd cachedBannerAd) {
            this.adDisplay = adDisplay;
            this.bannerFrame = bannerFrame;
            this.cachedBannerAd = cachedBannerAd;
        }

        @Override
        public void onAdClicked(final InMobiBanner inMobiBanner, final Map map) {
            Logger.debug(String.format("%s onAdClicked", "InMobiAdapter"));
            adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void onAdLoadFailed(final InMobiBanner inMobiBanner, final InMobiAdRequestStatus inMobiAdRequestStatus) {
            Logger.debug(String.format("%s onAdLoadFailed", "InMobiAdapter"));

            FetchFailure fetchFailure = toFetchFailure(InMobiAdapter.this, inMobiAdRequestStatus);
            // On failure the fetch future fails, a REQUEST_ERROR display event carries the same
            // message and RequestFailure, and the entry is dropped from cachedBannerAds.
            cachedBannerAd.fetchFuture.set(new DisplayableFetchResult(fetchFailure));

            DisplayResult result = new DisplayResult(
                    new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.requestFailure));
            adDisplay.displayEventStream.sendEvent(result);

            cachedBannerAds.remove(cachedBannerAd);
        }

        @Override
        public void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
            Logger.debug(String.format("%s onAdLoadSucceeded", "InMobiAdapter"));

            // On success the future receives the cached banner itself, and the display event
            // carries a wrapper around the loaded banner and its frame.
            cachedBannerAd.fetchFuture.set(new DisplayableFetchResult(cachedBannerAd));

            DisplayResult result = new DisplayResult(new InMobiBannerWrapper(inMobiBanner, bannerFrame));
            adDisplay.displayEventStream.sendEvent(result);

            cachedBannerAds.remove(cachedBannerAd);
        }
    }

    /**
     * Banner ad whose fetch result and display events are delivered by {@link BannerEventListener}.
     */
    public final class CachedBannerAd implements CachedAd {
        /**
         * banner and bannerFrame are not set by the constructor and start null.
         */
        public InMobiBanner banner;
        public FrameLayout bannerFrame;
        /**
         * Assigned by performNetworkFetch after construction and before the load task is queued,
         * so the listener finds it set.
         */
        public SettableFuture<DisplayableFetchResult> fetchFuture;
        public final InMobiAdapter adapter;
        public final AdDisplay adDisplay;
        public final long placementId;

        public CachedBannerAd(final long placementId) {
            // Holds the outer adapter for BannerLoadTask, which runs outside this class.
            this.adapter = InMobiAdapter.this;
            this.placementId = placementId;
            this.adDisplay = AdDisplay.newBuilder().build();
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // BannerEventListener sends the banner display result on this AdDisplay when the load
            // finishes, so show itself does nothing more.
            return adDisplay;
        }

        @Override
        public boolean isAvailable() {
            // A banner is reported available whenever it is asked.
            return true;
        }
    }

    /**
     * BannerWrapper implementation wrapping an InMobiBanner, allowing interactions between
     * the SDK and said InMobiBanner.
     */
    public static final class InMobiBannerWrapper implements BannerWrapper {
        public final InMobiBanner banner;
        public final ViewGroup bannerFrame;

        public InMobiBannerWrapper(InMobiBanner inMobiBanner, ViewGroup bannerFrame) {
            this.banner = inMobiBanner;
            this.bannerFrame = bannerFrame;
        }

        @Override
        public boolean destroyBanner(boolean fromUser) {
            // The banner is always destroyed, but the frame is cleared only when fromUser is true.
            // The method always returns true.
            banner.destroy();
            if (fromUser) {
                bannerFrame.removeAllViews();
            }
            return true;
        }

        @Override
        public int getAdHeight() {
            // Height comes from the banner's layout params and is 0 without them. It can also be
            // the negative MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            return layoutParams != null ? layoutParams.height : 0;
        }

        @Override
        public int getAdWidth() {
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            return layoutParams != null ? layoutParams.width : 0;
        }

        @Override
        public View getRealBannerView() {
            // Returns the frame that holds the banner, not the InMobiBanner itself, so the frame
            // is what the host places in its layout.
            return bannerFrame;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public boolean canRefresh() {
            // Refresh is always allowed for InMobi banners.
            return true;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener listener) {
            // size changes are not reported
        }
    }
}
