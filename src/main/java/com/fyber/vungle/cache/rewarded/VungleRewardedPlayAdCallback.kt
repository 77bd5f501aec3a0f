/*
 * Bridges the Vungle SDK's playback callbacks for a cached rewarded video to that ad's adDisplay
 * streams and listeners. A view sends a display success, a click goes to the click stream,
 * onAdRewarded sets the reward listener to true, and an error sends a display failure. On end, the
 * reward listener is set to false only if it is not yet done, and the close listener is set after
 * that. Because of this order, the reward outcome is settled before close is signalled.
 */
package com.fyber.vungle.cache.rewarded

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

class VungleRewardedPlayAdCallback(
    val rewardedVideoAd: VungleCachedRewardedVideoAd
) : PlayAdCallback {
    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")
    }

    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onImpression() triggered")
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onClose() triggered")
        // Closing without a reward having been granted reports no reward
        val rewardListener = rewardedVideoAd.adDisplay.rewardListener
        // If onAdRewarded came first and its delegate reports done, this step is skipped and the
        // reward stays true. If no reward came, it resolves to false.
        if (!rewardListener.delegate.isDone()) {
            rewardedVideoAd.adDisplay.rewardListener.set(false)
        }
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }

    /**
     * The detailed end overload is ignored, because the single-argument onAdEnd handles closing.
     */
    override fun onAdEnd(id: String, completed: Boolean, ctaClicked: Boolean) = Unit

    override fun onAdClick(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onClick() triggered")
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdLeftApplication(id: String) = Unit

    override fun onAdRewarded(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onCompletion() triggered")
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedRewardedVideoAd - onShowError() triggered - id: $id - message: ${exception.localizedMessage}.")
        // Every exception code is reported as NO_FILL
        val requestFailure = when (exception.exceptionCode) {
            else -> RequestFailure.NO_FILL
        }
        // The failure goes on the same displayEventStream as success, as an INTERNAL_ERROR with
        // the exception's message and NO_FILL.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    exception.localizedMessage as String,
                    requestFailure
                )
            )
        )
    }
}
