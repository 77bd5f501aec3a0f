/*
 * Adapts the marketplace ad SDK to the mediation NetworkAdapter contract for interstitial,
 * rewarded and banner ads. The constructor initializes the SDK, so no configuration is needed and
 * onInit only logs. performNetworkFetch passes the auction bid's body and headers to the matching
 * SDK load call, together with a listener that receives the result future. Nothing in that method
 * completes the future. Each wrapper class creates a fresh AdDisplay in its show method and relays
 * the SDK's displayed, clicked, closed and, for rewarded ads, rewarded callbacks into that
 * display's streams and listeners. Banners are rendered on the UI thread into a
 * MarketplaceBannerView attached to the foreground activity.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.SdkSettings;
import com.fyber.auction.response.ExchangeBid;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.inneractive.sdk.l.e;
import com.fyber.marketplace.adapter.MarketplaceParams;
import com.fyber.marketplace.adapter.api.DeviceInfo;
import com.fyber.marketplace.sdk.ads.AdError;
import com.fyber.marketplace.sdk.ads.AdLoadError;
import com.fyber.marketplace.sdk.ads.BannerAd;
import com.fyber.marketplace.sdk.ads.BannerAdListener;
import com.fyber.marketplace.sdk.ads.InterstitialAd;
import com.fyber.marketplace.sdk.ads.InterstitialAdListener;
import com.fyber.marketplace.sdk.ads.MarketplaceSdk;
import com.fyber.marketplace.sdk.ads.RewardedAd;
import com.fyber.marketplace.sdk.ads.RewardedAdListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class MarketplaceAdapter extends NetworkAdapter {

    /**
     * SDK handle created once in the constructor; every load call and the mute setting go through
     * it.
     */
    public final MarketplaceSdk sdk;
    public final DeviceInfoProvider deviceInfoProvider;

    /** Gives the auction the device's info, as the marketplace SDK reads it. */
    public static class DeviceInfoProvider {
        private final Context context;

        public DeviceInfoProvider(Context context) {
            this.context = context;
        }

        /**
         * Builds a new MarketplaceParams from the stored context, wrapped in e, on each call
         * rather than caching one.
         */
        public DeviceInfo getDeviceInfo(String placementId) {
            return new MarketplaceParams(new e(context));
        }
    }

    /**
     * Initializes the SDK eagerly with the application context, the app id from
     * SdkSettings.current and the logger's enabled flag. The SDK is therefore ready before onInit
     * or any fetch, and SdkSettings.current must already be set when the adapter is constructed.
     */
    public MarketplaceAdapter(ContextReference contextReference) {
        Context context = contextReference.getApp();
        sdk = MarketplaceSdk.initialize(context, SdkSettings.current.appId, "3.10.1", Logger.isEnabled());
        deviceInfoProvider = new DeviceInfoProvider(context);
        Logger.debug("VampAdapter - Starting Fyber Marketplace...");
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity",
                "com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore",
                "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"
        );
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Both capability methods return a new EnumSet holding the same three types, because no
        // configuration narrows what this adapter can serve.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public List<String> getCredentialsInfo() {
        // No credentials are needed: this list is empty and areCredentialsAvailable returns true
        // unconditionally.
        return Collections.emptyList();
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_default;
    }

    @Override
    public String getMarketingVersion() {
        return "3.10.1";
    }

    @Override
    public Network getNetwork() {
        return Network.FYBERMARKETPLACE;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    @Override
    public boolean areCredentialsAvailable() {
        return true;
    }

    @Override
    public boolean isOnBoard() {
        return true;
    }

    @Override
    public void muteAdsOnStart(boolean muteAtStart) {
        // Forwards the mute flag straight to the SDK, with no state kept in the adapter.
        sdk.setMuted(muteAtStart);
    }

    @Override
    public void onInit() {
        // Setup already happened in the constructor, so init only logs.
        Logger.debug("VampAdapter - Fyber - onInit");
    }

    @Override
    public void onStart() { }

    @Override
    public void setGdprConsent(int status) { }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // The auction response carries the ad markup in its body and the tracking URLs in its
        // headers; both are handed to the SDK unchanged.
        ExchangeBid bid = fetchOptions.getVampAuctionResponse();
        JSONObject adMarkup = bid.body;
        Map<String, String> trackingUrlMap = bid.headers;
        AdDisplay display = AdDisplay.newBuilder().build();
        SettableFuture<DisplayableFetchResult> resultFuture = SettableFuture.create();
        // String.valueOf turns the placement id into the string key that the SDK load calls take.
        String placementId = String.valueOf(fetchOptions.getPlacement().getId());

        // Each ad type gets its own SDK load call and listener, and every one of them receives
        // this adapter and the same resultFuture.
        switch (fetchOptions.getAdType()) {
            case INTERSTITIAL:
                sdk.loadInterstitial(placementId, adMarkup, trackingUrlMap, new VampInterstitialListener(this, resultFuture));
                break;
            case REWARDED:
                sdk.loadRewarded(placementId, adMarkup, trackingUrlMap, new VampRewardedListener(this, resultFuture));
                break;
            case BANNER:
                sdk.loadBanner(placementId, adMarkup, trackingUrlMap, new VampBannerListener(this, resultFuture));
                break;
            default:
                Logger.error("VampAdapter - ¯\\_(ツ)_/¯");
                break;
        }

        // Returned uncompleted, because nothing in this method sets it; the result can only arrive
        // through the listener passed to the load call.
        return resultFuture;
    }

    /**
     * Wraps a loaded BannerAd as both a cached ad and a banner wrapper. show() schedules rendering
     * on the UI thread and at once reports the wrapper itself as the display result. The real view
     * exists only after showBanner has run.
     */
    public class MarketplaceBannerAd implements BannerWrapper, CachedAd {

        public final BannerAd bannerAd;
        /**
         * Replaced on every show(); the banner callbacks read this field when they fire, not when
         * they are registered.
         */
        public AdDisplay display;
        public OnSizeChangeListener sizeChangeListener;
        /**
         * Null until showBanner has run with a foreground activity, so getRealBannerView returns
         * null before that point.
         */
        public MarketplaceBannerView bannerView;

        public MarketplaceBannerAd(BannerAd bannerAd) {
            this.bannerAd = bannerAd;
        }

        @Override
        public boolean canRefresh() {
            return bannerAd.canRefresh();
        }

        @Override
        public boolean destroyBanner(boolean fromOnDestroy) {
            // Reports success once the SDK banner is destroyed, whatever the value of
            // fromOnDestroy.
            bannerAd.destroy();
            return true;
        }

        @Override
        public int getAdWidth() {
            return bannerAd.getWidth();
        }

        @Override
        public int getAdHeight() {
            return bannerAd.getHeight();
        }

        @Override
        public View getRealBannerView() {
            return bannerView;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener sizeChangeListener) {
            this.sizeChangeListener = sizeChangeListener;
        }

        @Override
        public boolean isUsingFullWidth() {
            return true;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        private void showBanner() {
            // The view needs an activity context. Without a foreground activity, the display
            // stream receives an INTERNAL_ERROR result and no view is created.
            Activity foregroundActivity = getBannerContextReference(MarketplaceAdapter.this).getForegroundActivity();
            if (foregroundActivity != null) {
                bannerView = new MarketplaceBannerView(foregroundActivity);
                bannerView.setContentDescription("FmpNetwork_Banner");
                bannerAd.show(bannerView, new BannerAdListener() {
                    @Override
                    public void onDisplayed() {
                        display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
                    }

                    @Override
                    public void onSizeChanged(int width, int height) {
                        // Relies on setSizeChangeListener having been called before the SDK
                        // reports its first size change.
                        sizeChangeListener.onSizeChange(width, height);
                    }

                    @Override
                    public void onClicked() {
                        display.clickEventStream.sendEvent(true);
                    }
                });
            } else {
                display.displayEventStream.sendEvent(new DisplayResult(
                        new DisplayResult.Error(
                                DisplayResult.ErrorType.INTERNAL_ERROR,
                                "There's no foreground activity to show the banner",
                                null)));
            }
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // The display must exist before showBanner is posted, because the banner callbacks and
            // the no-activity error both write to it.
            display = AdDisplay.newBuilder().build();
            getUiThreadExecutor(MarketplaceAdapter.this).execute(this::showBanner);
            // Sent immediately, possibly before showBanner has run, so the receiver gets the
            // wrapper first and the view only later through getRealBannerView.
            display.displayEventStream.sendEvent(new DisplayResult(this));
            return display;
        }
    }

    /**
     * Centers its children and measures them exactly at the given size once a height is known.
     */
    public static class MarketplaceBannerView extends FrameLayout {
        public MarketplaceBannerView(Context context) {
            super(context);
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            // FrameLayout's own method returns FrameLayout.LayoutParams, so the cast holds.
            // ViewGroup routes a child through this method when its params fail checkLayoutParams,
            // and every such child ends up centered.
            LayoutParams layoutParams = (LayoutParams) super.generateLayoutParams(p);
            layoutParams.gravity = Gravity.CENTER;
            return layoutParams;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

            // With a positive height size, both specs become EXACTLY at their given sizes, so the
            // frame measures itself at the full box instead of wrapping its content. For example,
            // AT_MOST 1080 by AT_MOST 150 becomes exactly 1080 by 150. A zero height, as an
            // UNSPECIFIED spec often gives, leaves the incoming specs as they are.
            if (desiredHeight > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Wraps a loaded InterstitialAd. Availability is the SDK's ready state, and each show()
     * returns a new AdDisplay fed by an SDK listener.
     */
    public class MarketplaceInterstitialAd implements CachedAd {

        public final InterstitialAd interstitialAd;
        public AdDisplay display;

        public MarketplaceInterstitialAd(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public boolean isAvailable() {
            return interstitialAd.isReady();
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            display = AdDisplay.newBuilder().build();
            // Shown with the application context from the adapter's context reference, not an
            // activity. The callbacks read the display field when they fire, so a later show()
            // sends their events to the newer display.
            interstitialAd.show(getAdContextReference(MarketplaceAdapter.this).getApp(), new InterstitialAdListener() {
                @Override
                public void onError(AdError error) {
                    // A show error becomes an INTERNAL_ERROR display result with a fixed message;
                    // the AdError itself is not passed on.
                    display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR, "The ad failed to show", null)));
                }

                @Override
                public void onDisplayed() {
                    display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
                }

                @Override
                public void onClicked() {
                    display.clickEventStream.sendEvent(true);
                }

                @Override
                public void onClosed() {
                    display.closeListener.set(true);
                }
            });
            return display;
        }
    }

    /**
     * Follows the interstitial wrapper's flow, using the display context reference, and adds the
     * reward callback. No reward result is set when the ad closes without onRewarded having fired.
     */
    public class MarketplaceRewardedAd implements CachedAd {

        public final RewardedAd rewardedAd;
        public AdDisplay display;

        public MarketplaceRewardedAd(RewardedAd rewardedAd) {
            this.rewardedAd = rewardedAd;
        }

        @Override
        public boolean isAvailable() {
            return rewardedAd.isReady();
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // The context is resolved before the display is built, and both happen before the SDK
            // show call that their listener depends on.
            Context context = getDisplayContextReference(MarketplaceAdapter.this).getApp();
            display = AdDisplay.newBuilder().build();
            rewardedAd.show(context, new RewardedAdListener() {
                @Override
                public void onError(AdError error) {
                    display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR, "The ad failed to show", null)));
                }

                @Override
                public void onDisplayed() {
                    display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
                }

                @Override
                public void onClicked() {
                    display.clickEventStream.sendEvent(true);
                }

                @Override
                public void onClosed() {
                    display.closeListener.set(true);
                }

                @Override
                public void onRewarded() {
                    // The reward is marked granted only on the SDK's rewarded callback,
                    // independently of close.
                    display.rewardListener.set(true);
                }
            });
            return display;
        }
    }

    /**
     * These accessors give the inner classes the adapter's context reference and UI executor. The
     * three context getters all return the same getContextReference() value.
     */
    public static ContextReference getAdContextReference(MarketplaceAdapter adapter) {
        return adapter.getContextReference();
    }

    public static ContextReference getDisplayContextReference(MarketplaceAdapter adapter) {
        return adapter.getContextReference();
    }

    public static ExecutorService getUiThreadExecutor(MarketplaceAdapter adapter) {
        // The inherited UI thread executor, which the banner wrapper uses to render its view.
        return adapter.uiThreadExecutorService;
    }

    public static ContextReference getBannerContextReference(MarketplaceAdapter adapter) {
        return adapter.getContextReference();
    }

    // Every load error is reported as UNKNOWN
    public static RequestFailure toRequestFailure(MarketplaceAdapter adapter, AdLoadError error) {
        error.ordinal();
        return RequestFailure.UNKNOWN;
    }
}
