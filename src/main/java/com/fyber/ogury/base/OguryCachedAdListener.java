/*
 * Connects Ogury ad callbacks to the mediation layer through one listener per ad. Before a load
 * succeeds, errors complete the fetch future with a failure, and the first onAdLoaded completes it
 * with the cached ad. After that, errors become display failures, and clicks, displays, closes and
 * rewards are sent to the cached ad's AdDisplay. The loaded flag is the shared state that decides
 * which way an error goes.
 */
package com.fyber.ogury.base;

import kotlin.jvm.internal.Intrinsics;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class OguryCachedAdListener<Ad extends OguryCachedAd> implements OguryAdListener {

    public final SettableFuture<DisplayableFetchResult> fetchResult;
    public final Ad cachedAd;
    /**
     * Switches from false to true once, in onAdLoaded; compareAndSet keeps a repeated load
     * callback from setting the fetch future again.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public OguryCachedAdListener(SettableFuture<DisplayableFetchResult> fetchResult, Ad oguryCachedAd) {
        Intrinsics.checkParameterIsNotNull(fetchResult, "fetchResult");
        Intrinsics.checkParameterIsNotNull(oguryCachedAd, "oguryCachedAd");
        this.fetchResult = fetchResult;
        this.cachedAd = oguryCachedAd;
    }

    @Override
    public void onAdClicked() {
        cachedAd.adDisplay.clickEventStream.sendEvent(true);
    }

    @Override
    public void onAdClosed() {
        // Only ads that need a reward outcome take this step: if the close listener is not done
        // yet, the reward listener is set to false before close is set, so the reward has a value
        // once close completes.
        if (cachedAd.rewardRequired) {
            AbstractFuture closeListener = cachedAd.adDisplay.closeListener;
            Intrinsics.checkExpressionValueIsNotNull(closeListener, "adDisplay.closeListener");
            if (!closeListener.state.isDone()) {
                cachedAd.adDisplay.rewardListener.set(false);
            }
        }
        // Close is signalled for every ad type, whether or not a reward was needed.
        cachedAd.adDisplay.closeListener.set(true);
    }

    @Override
    public void onAdDisplayed() {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    @Override
    public void onAdError(OguryError error) {
        // After a successful load an error is a display failure sent on the display event stream;
        // before it, the error fails the fetch. The error's own message is preferred over the
        // fallback text, so code 2003 with a null message gives AD_EXPIRED with the fixed expiry
        // text, and an unlisted code gives INTERNAL_ERROR.
        if(loaded.get()) {
            DisplayResult.Error cause;
            if (error == null) {
                cause = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Some unknown error occurred", null);
            } else {
                switch (error.getErrorCode()) {
                    case 2005:
                        cause = new DisplayResult.Error(DisplayResult.ErrorType.NOT_READY, error.getMessage() != null ? error.getMessage() : "Another ad is already displayed on the screen.", null);
                        break;
                    case 2003:
                        cause = new DisplayResult.Error(DisplayResult.ErrorType.AD_EXPIRED, error.getMessage() != null ? error.getMessage() : "The loaded ad is expired. You must call the show method within 4 hours after the load.", null);
                        break;
                    case 2007:
                        cause = new DisplayResult.Error(DisplayResult.ErrorType.APP_NOT_FOREGROUND, error.getMessage() != null ? error.getMessage() : "You tried to show an ad while the application was in background. Make sure to only call theshow method when the application is visible to the user.", null);
                        break;
                    case 0:
                        cause = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.getMessage() != null ? error.getMessage() : "No Internet connection", null);
                        break;
                    default:
                        cause = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.getMessage() != null ? error.getMessage() : "Some unknown error occurred.", null);
                        break;
                }
            }
            cachedAd.adDisplay.displayEventStream.sendEvent(new DisplayResult(cause));
        }else {
            // A missing error and the codes 2001, 2008 and 2009 are reported as no fill
            boolean wasNoFill = error == null || (
                    error.getErrorCode() == 2001
                    || error.getErrorCode() == 2008
                    || error.getErrorCode() == 2009);
            // For example, code 2002 is not no fill, so it goes through
            // getRequestFailureFromNetworkErrorCode and fails the fetch as INTERNAL with the
            // error's message or "Unknown error".
            if (wasNoFill) {
                fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, error != null && error.getMessage() != null ? error.getMessage() : "No fill")));
            } else {
                fetchResult.set(
                        new DisplayableFetchResult(
                                new FetchFailure(
                                        error != null ? getRequestFailureFromNetworkErrorCode(error.getErrorCode()) : RequestFailure.UNKNOWN,
                                        error != null && error.getMessage() != null ? error.getMessage() : "Unknown error"
                                )
                        )
                );
            }
        }
    }

    @Override
    public void onAdLoaded() {
        // The cached ad itself is the displayable fetch result, and setting the flag here sends
        // any later error down the display path.
        if(loaded.compareAndSet(false, true)) {
            fetchResult.set(new DisplayableFetchResult(cachedAd));
        }
    }

    /**
     * Maps an Ogury error code to a fetch failure reason: 0 gives NETWORK_ERROR, 2003 gives
     * UNAVAILABLE, 2004 and 2006 give ADAPTER_NOT_STARTED, and any unlisted code gives UNKNOWN.
     */
    private static RequestFailure getRequestFailureFromNetworkErrorCode(int errorCode) {
        switch (errorCode) {
        case 0:
            return RequestFailure.NETWORK_ERROR;
        case 2001:
        case 2008:
        case 2009:
            return RequestFailure.NO_FILL;
        case 2002:
        case 2005:
        case 2007:
            return RequestFailure.INTERNAL;
        case 2003:
            return RequestFailure.UNAVAILABLE;
        case 2004:
        case 2006:
            return RequestFailure.ADAPTER_NOT_STARTED;
        default:
            return RequestFailure.UNKNOWN;
        }
    }
}
