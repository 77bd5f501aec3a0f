/*
 * Turns the Vungle SDK's playback callbacks for a cached interstitial into events on that ad's
 * adDisplay. A view sends a display success, a click goes to the click stream, an end sets the
 * close listener, and an error sends a display failure. The start callback only logs, while the
 * left-application, reward and three-argument end callbacks do nothing. The only state held is the
 * ad passed in, so events reach adDisplay in whatever order the SDK calls them.
 */
package com.fyber.vungle.cache.interstitial

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

class VungleInterstitialPlayAdCallback(val interstitialAd: VungleCachedInterstitialAd) :
    PlayAdCallback {
    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered")
    }

    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onImpression() triggered")
        // The impression, not onAdStart, marks the display as succeeded.
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClose() triggered")
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdEnd(id: String, completed: Boolean, ctaClicked: Boolean) = Unit

    override fun onAdClick(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClick() triggered")
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdRewarded(id: String) = Unit

    override fun onAdLeftApplication(id: String) = Unit

    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedInterstitialAd - onShowError() triggered - id: $id - message: ${exception.localizedMessage}.")
        // Every exception code is reported as NO_FILL
        val requestFailure = when (exception.exceptionCode) {
            else -> RequestFailure.NO_FILL
        }
        // The failure goes on the same displayEventStream as success, as an INTERNAL_ERROR
        // carrying the exception's message and the NO_FILL chosen above.
        interstitialAd.adDisplay.displayEventStream.sendEvent(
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
