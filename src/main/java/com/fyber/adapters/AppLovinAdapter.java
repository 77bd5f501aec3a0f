/*
 * Connects the AppLovin SDK to the mediation framework as a NetworkAdapter: onInit checks the SDK
 * key and placements, onStart builds a static AppLovinSdk, and each fetch returns a SettableFuture
 * that an SDK load callback completes. Rewarded, interstitial and banner loads each produce a
 * CachedAd. When shown, that CachedAd returns an AdDisplay whose event streams and listeners are
 * fed by AppLovin display, click, reward and hide callbacks. Fetching, muting and interstitial
 * display all use the static sdk field, so onStart has to run before performNetworkFetch. GDPR
 * consent reaches the SDK only when a cached version check passes.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.placements.PlacementIds;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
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
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

public final class AppLovinAdapter extends NetworkAdapter {

    /**
     * Read with Utils.getValueWithoutInlining from AppLovinSdk.VERSION, with "0" as the default
     * given. It feeds getMarketingVersion, log messages and the consent version check in
     * setGdprConsent.
     */
    public static final String sdkVersion = Utils.getValueWithoutInlining("com.applovin.sdk.AppLovinSdk", "VERSION", "0");
    /**
     * Starts with all three ad types and onInit removes each type that has no placements.
     * getConfiguredAdTypeCapabilities reports this set, while getAllAdTypeCapabilities returns all
     * three every time.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    /**
     * Static, so every adapter instance shares it; it is null until onStart. muteAdsOnStart checks
     * for null, but the fetch paths and interstitial show use it directly.
     */
    public static AppLovinSdk sdk = null;
    /**
     * Created by the first setGdprConsent call, which then caches the version check result here;
     * null means the check has not run yet.
     */
    public AtomicBoolean gdprApplied;

    @Override
    public void muteAdsOnStart(boolean mute) {
        // A mute request made before onStart is dropped, because there is no SDK to hold the
        // setting yet.
        if (sdk != null) {
            sdk.getSettings().setMuted(mute);
        }
    }

    @Override
    public Network getNetwork() {
        return Network.APPLOVIN;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Checks only that sdk_key is present; whether placements exist is checked later, in
        // onInit.
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public String getMarketingVersion() {
        return sdkVersion;
    }

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.applovin.sdk.AppLovinSdk");
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_applovin;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_zone_id;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET"});
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.applovin.adview.AppLovinInterstitialActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public void onInit() throws AdapterException {
        // A missing or empty key stops initialisation with NOT_CONFIGURED before placements are
        // looked at.
        String key = getConfiguration().getValue("sdk_key");
        if (TextUtils.isEmpty(key)) {
            throw new AdapterException(AdapterErrorCode.NOT_CONFIGURED, "Applovin applovinSdk key is missing. Applovin applovinSdk will not start.");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();
        // When this combined check over the three types fails, initialisation stops with
        // INVALID_CREDENTIALS; the per-type checks below then trim configuredAdTypes.
        if (!placementIds.hasNetworks(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
            throw new AdapterException(AdapterErrorCode.INVALID_CREDENTIALS, "No placements for Applovin");
        }

        // The set is changed in place and never refilled, so calling onInit again can only shrink
        // it.
        if (!placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.remove(Constants.AdType.INTERSTITIAL);
        }

        if (!placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.remove(Constants.AdType.REWARDED);
        }

        if (!placementIds.hasNetworks(Constants.AdType.BANNER)) {
            configuredAdTypes.remove(Constants.AdType.BANNER);
        }
    }

    @Override
    public void onStart() {
        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        // Verbose SDK logging follows whether the adapter's Logger is enabled at the moment the
        // SDK starts.
        settings.setVerboseLogging(Logger.isEnabled());
        // The instance is built with the application context and stored in the static field that
        // all later fetches use.
        sdk = AppLovinSdk.getInstance(getConfiguration().getValue("sdk_key"), settings, getContextReference().getApp());
        sdk.setPluginVersion("HeyZapBanner-1.0");
        sdk.setMediationProvider("heyzap");
        // The plugin version and mediation provider are set on the instance first, so they are in
        // place when initialisation begins.
        sdk.initializeSdk();
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // Each branch below completes this future, either right away or from an SDK callback; the
        // caller only ever sees the future.
        SettableFuture<DisplayableFetchResult> fetchResultFuture = SettableFuture.create();

        String placementId = fetchOptions.getNetworkInstanceId();
        // An empty instance id fails at once with CONFIGURATION_ERROR, and no SDK call is made.
        if (TextUtils.isEmpty(placementId)) {
            fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return fetchResultFuture;
        }

        switch (fetchOptions.getAdType()) {
            case REWARDED: {
                RewardedCachedAd rewardedAd = new RewardedCachedAd();
                // The future is attached before preload starts, so the shared listener's
                // adReceived or failedToReceiveAd can complete it.
                rewardedAd.future = fetchResultFuture;
                rewardedAd.incentivized = AppLovinIncentivizedInterstitial.create(placementId, sdk);
                // The same listener gets the load result now and, later, display, reward, playback
                // and click events for this ad.
                rewardedAd.incentivized.preload(rewardedAd.listener);
                break;
            }
            case INTERSTITIAL:
                // No cached ad exists until the SDK delivers an AppLovinAd; the listener then
                // wraps that ad in an InterstitialCachedAd.
                InterstitialLoadListener listener = new InterstitialLoadListener(fetchResultFuture);
                sdk.getAdService().loadNextAdForZoneId(placementId, listener);
                break;
            case BANNER:
                // The constructor queues view creation on the UI executor, and fetch then queues
                // the load after it.
                BannerCachedAd cachedAd = new BannerCachedAd(placementId);
                cachedAd.fetch(fetchResultFuture);
                break;
            default:
                // Any other ad type fails with INTERNAL instead of being sent to the SDK.
                DisplayableFetchResult result = new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type"));
                fetchResultFuture.set(result);
                break;
        }
        return fetchResultFuture;
    }

    @Override
    public void setGdprConsent(int consent) {
        Logger.debug(String.format(Locale.ENGLISH, "AppLovin applovinSdk v%s called with gdprConsent = %s", sdkVersion, consent));

        // The consent API is only used with SDK major version 8 or newer
        if (gdprApplied == null) {
            gdprApplied = new AtomicBoolean(false);
            // Any version string that does not match SEMVER_PATTERN leaves gdprApplied false, so
            // consent is never forwarded and the warning below is logged on every call.
            Matcher matcher = Utils.SEMVER_PATTERN.matcher(sdkVersion);
            if (matcher.matches()) {
                gdprApplied.set(Integer.parseInt(matcher.group(1)) >= 8);
            }
        }

        if (gdprApplied.get()) {
            Context gdprContext = getContextReference().getApp();
            if (gdprContext != null) {
                // Only 0 and 1 are forwarded; any other consent value leaves the AppLovin privacy
                // setting as it was.
                switch (consent) {
                    case 0:
                        AppLovinPrivacySettings.setHasUserConsent(false, gdprContext);
                        break;
                    case 1:
                        AppLovinPrivacySettings.setHasUserConsent(true, gdprContext);
                        break;
                }
            } else {
                // Without an application context the consent value is only logged and never
                // reaches the SDK.
                Logger.warn("There was no `context`, not calling AppLovin for gdpr consent = " + consent);
            }
        } else {
            Logger.warn(String.format(Locale.ENGLISH,
                    "This version of AppLovin applovinSdk - v%s - is not supporting GDPR yet.\nPlease update to 8.+", sdkVersion));
        }
    }

    /**
     * One listener serves all five callback interfaces for a rewarded ad. It completes the owner's
     * fetch future on load, and during a showing it collects reward and playback flags that it
     * turns into a single reward outcome at hide time.
     */
    public static class RewardedAdListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener,
            AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

        public final RewardedCachedAd owner;

        /**
         * rewarded is set by userRewardVerified and videoEnded by videoPlaybackEnded; both must be
         * true when adHidden runs for a reward to be granted.
         */
        public boolean rewarded = false;
        public boolean videoEnded = false;

        public RewardedAdListener(RewardedCachedAd owner) {
            this.owner = owner;
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            String placementId = ad.getZoneId();
            if (!TextUtils.isEmpty(placementId)) {
                Logger.debug("Showing Applovin rewarded video with custom placement ID: " + placementId);
            }
            owner.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            // For example, a verified reward with playback that never ended gives rewarded=true
            // and videoEnded=false, so false is reported. The flags are then cleared so a later
            // showing through this listener starts clean, and the close is signalled only after
            // the reward value is set.
            owner.display.rewardListener.set(rewarded && videoEnded);
            rewarded = false;
            videoEnded = false;
            owner.display.closeListener.set(true);
        }

        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> map) {
            rewarded = true;
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> map) {
            // Do nothing
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> map) {
            // A rejection reports no reward straight away, without waiting for adHidden.
            owner.display.rewardListener.set(false);
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int errorCode) {
            // Do nothing
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
            // Do nothing
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            // The fetch result wraps the owning RewardedCachedAd, so that object is what the
            // caller later shows.
            owner.future.set(new DisplayableFetchResult(owner));
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // Every load failure is reported as NO_FILL, whatever errorCode is.
            owner.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            // Do nothing
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // Neither percentViewed nor fullyWatched is checked; any end-of-playback callback
            // counts.
            videoEnded = true;
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            owner.display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * Attached to one interstitial dialog per show. It forwards display, hide and click callbacks
     * to the AdDisplay of that showing only.
     */
    public static class InterstitialAdListener implements AppLovinAdClickListener, AppLovinAdDisplayListener {

        public final AdDisplay display;

        public InterstitialAdListener(AdDisplay display) {
            this.display = display;
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            String placementId = ad.getZoneId();
            if (!TextUtils.isEmpty(placementId)) {
                Logger.debug("Showing Applovin interstitial with custom placement ID: " + placementId);
            }
            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            display.closeListener.set(true);
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * An inner class so it can reach getContextReference. performNetworkFetch sets future and
     * incentivized after construction, and show must not be called before incentivized is set.
     */
    public class RewardedCachedAd implements CachedAd {

        public final AdDisplay display;
        public final RewardedAdListener listener;

        public SettableFuture<DisplayableFetchResult> future;
        public AppLovinIncentivizedInterstitial incentivized;

        public RewardedCachedAd() {
            // Built once per cached ad, so every show of this ad returns and feeds the same
            // AdDisplay.
            display = AdDisplay.newBuilder().build();
            listener = new RewardedAdListener(this);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            if (incentivized.isAdReadyToDisplay()) {
                // The shared listener is passed for each of the four listener parameters that show
                // takes, so it receives reward, playback, display and click events.
                incentivized.show(getContextReference().getApp(), listener, listener, listener, listener);
            } else {
                // When the ad is not ready, only NOT_READY goes out on the display stream; the
                // same display is still returned.
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Ad is not ready");
            }
            return display;
        }

        @Override
        public boolean isAvailable() {
            // Availability follows the SDK's readiness here, while interstitial and banner ads
            // always report true.
            return incentivized.isAdReadyToDisplay();
        }
    }

    /**
     * Completes the fetch future for one interstitial load, with either a cached ad that wraps the
     * received AppLovinAd or a NO_FILL failure.
     */
    public class InterstitialLoadListener implements AppLovinAdLoadListener {

        public final SettableFuture<DisplayableFetchResult> future;

        public InterstitialLoadListener(SettableFuture<DisplayableFetchResult> future) {
            this.future = future;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            InterstitialCachedAd cachedAd = new InterstitialCachedAd(ad);
            future.set(new DisplayableFetchResult(cachedAd));
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }
    }

    /**
     * Holds an already loaded AppLovinAd and shows it in a new dialog each time show is called.
     */
    public class InterstitialCachedAd implements CachedAd {

        public final AppLovinAd ad;

        public InterstitialCachedAd(AppLovinAd ad) {
            this.ad = ad;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // A fresh AdDisplay and listener on every show keeps the events of one showing away
            // from another showing's display.
            AdDisplay display = AdDisplay.newBuilder().build();
            InterstitialAdListener listener = new InterstitialAdListener(display);
            // The dialog is built from the static sdk and the application context.
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, getContextReference().getApp());
            dialog.setAdClickListener(listener);
            dialog.setAdDisplayListener(listener);
            dialog.showAndRender(ad);
            return display;
        }

        @Override
        public boolean isAvailable() {
            // Always true; once an ad has been received, nothing here checks whether it can still
            // be shown.
            return true;
        }
    }

    /**
     * The ad view is created asynchronously on the UI executor, and the load then runs against
     * that view. The load result arrives through AppBannerLoadListener, which completes the fetch
     * future and sends the banner view out on the display stream that show returns.
     */
    public class BannerCachedAd implements CachedAd {
        public SettableFuture<DisplayableFetchResult> future;
        public AppLovinAdView adView;
        public AppBannerLoadListener listener;
        public AdDisplay display;

        public BannerCachedAd(final String placementId) {
            // The ad view is created on the UI thread
            getUiThreadExecutorService(AppLovinAdapter.this).execute(() -> createAdView(placementId));
        }

        private void createAdView(String placementId) {
            AppLovinAdSize size;
            // A foreground activity is required. Without one, adView stays null and loadBanner
            // later fails the fetch with CONFIGURATION_ERROR.
            Activity activity = getContextReference().getForegroundActivity();

            if (activity != null) {
                // Tablets get LEADER and other devices get BANNER, which matches the 90 and 50 dp
                // heights that AppLovinBannerWrapper reports.
                if (Utils.isTablet(getContextReference().getApp())) {
                    size = AppLovinAdSize.LEADER;
                } else {
                    size = AppLovinAdSize.BANNER;
                }

                // An empty placement id builds a view without a zone, though performNetworkFetch
                // already rejects empty ids before reaching this point.
                if (TextUtils.isEmpty(placementId)) {
                    adView = new AppLovinAdView(sdk, size, activity);
                } else {
                    adView = new AppLovinAdView(sdk, size, placementId, activity);
                }
            } else {
                Logger.debug("No activity for requesting an AppLovin Ad");
            }
        }

        public void fetch(SettableFuture<DisplayableFetchResult> future) {
            this.future = future;
            // The display has to exist before the load is queued, because loadBanner hands it to
            // the listener that sends banner events.
            display = AdDisplay.newBuilder().build();
            // Queued on the same executor as the constructor's createAdView task, which was
            // submitted first; loadBanner needs adView to have been set by that task.
            getUiThreadExecutorService(AppLovinAdapter.this).execute(() -> loadBanner(future));

        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // Returns the display built in fetch; the banner view itself reaches callers as a
            // DisplayResult on its display stream once the load succeeds.
            return display;
        }

        private void loadBanner(SettableFuture future) {
            // A null adView here means createAdView found no foreground activity.
            if (adView != null) {
                // One listener object is registered for load, click and display callbacks on the
                // view.
                listener = new AppBannerLoadListener(this, adView, display);
                adView.setAdLoadListener(listener);
                adView.setAdClickListener(listener);
                adView.setAdDisplayListener(listener);
                adView.loadNextAd();
            } else {
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            }
        }

        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Turns banner view callbacks into both the fetch result and display events, using the
     * AdDisplay that BannerCachedAd built in fetch.
     */
    public class AppBannerLoadListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {
        public final BannerCachedAd banner;
        public final AppLovinAdView adView;
        public final AdDisplay display;

        public AppBannerLoadListener(BannerCachedAd banner, AppLovinAdView adView, AdDisplay display) {
            this.banner = banner;
            this.adView = adView;
            this.display = display;
        }

        /**
         * Display and hide callbacks are ignored; the banner's display is signalled in adReceived.
         */
        public void adDisplayed(AppLovinAd appLovinAd) {
        }

        public void adHidden(AppLovinAd appLovinAd) {
        }

        public void adClicked(AppLovinAd appLovinAd) {
            display.clickEventStream.sendEvent(true);
        }

        public void adReceived(AppLovinAd appLovinAd) {
            // Fetch success is set first, then a display event goes out carrying a wrapper around
            // the same view.
            banner.future.set(new DisplayableFetchResult(banner));
            AppLovinBannerWrapper appLovinBannerWrapper = new AppLovinBannerWrapper(adView);
            DisplayResult displayResult = new DisplayResult(appLovinBannerWrapper);
            display.displayEventStream.sendEvent(displayResult);
        }

        public void failedToReceiveAd(int errorCode) {
            // errorCode is mapped once for the fetch failure and again for the display error. For
            // example, -103 gives NETWORK_ERROR in both the FetchFailure and the REQUEST_ERROR
            // display result.
            banner.future.set(new DisplayableFetchResult(
                    new FetchFailure(toRequestFailure(AppLovinAdapter.this, errorCode), "Banner failed to load")
            ));
            DisplayResult displayResult = new DisplayResult(
                    new DisplayResult.Error(
                            DisplayResult.ErrorType.REQUEST_ERROR,
                            toRequestFailure(AppLovinAdapter.this, errorCode).toString(),
                            toRequestFailure(AppLovinAdapter.this, errorCode)
                    )
            );
            display.displayEventStream.sendEvent(displayResult);
        }
    }

    /**
     * Describes the AppLovin view to the banner layer: content-wrapped width, a fixed height
     * chosen by device type, refreshing allowed, and one-time destruction.
     */
    public static class AppLovinBannerWrapper implements BannerWrapper {
        public AppLovinAdView adView;

        public AppLovinBannerWrapper(AppLovinAdView adView) {
            this.adView = adView;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        public int getAdWidth() {
            return LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getAdHeight() {
            // For example, a phone gives 50 dp and a tablet 90 dp, each converted to pixels for
            // the view's context.
            boolean isTablet = AppLovinSdkUtils.isTablet(adView.getContext());
            int height = isTablet ? 90 : 50;
            return AppLovinSdkUtils.dpToPx(adView.getContext(), height);
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        /**
         * The view is destroyed and released once; later calls find null and skip it. The return
         * value is just the force argument.
         */
        public boolean destroyBanner(boolean force) {
            if (adView != null) {
                adView.destroy();
                this.adView = null;
            }
            return force;
        }

        @Override
        public View getRealBannerView() {
            // Returns null after destroyBanner has run.
            return adView;
        }
    }

    /**
     * A static accessor for the adapter's UI executor, used by BannerCachedAd to queue view
     * creation and loading.
     */
    public static ExecutorService getUiThreadExecutorService(AppLovinAdapter adapter) {
        return adapter.uiThreadExecutorService;
    }

    // Maps AppLovin error codes to request failures
    public static RequestFailure toRequestFailure(AppLovinAdapter adapter, int errorCode) {
        // -102, -400 and -500 all become REMOTE_ERROR; 204 and -300 become NO_FILL. Any code not
        // listed, for example -1, falls through to UNKNOWN.
        switch (errorCode) {
            case -6:
                return RequestFailure.CONFIGURATION_ERROR;
            case -103:
                return RequestFailure.NETWORK_ERROR;
            case -102:
            case -500:
                return RequestFailure.REMOTE_ERROR;
            case -400:
                return RequestFailure.REMOTE_ERROR;
            case 204:
            case -300:
                return RequestFailure.NO_FILL;
            default:
                return RequestFailure.UNKNOWN;
        }
    }
}
