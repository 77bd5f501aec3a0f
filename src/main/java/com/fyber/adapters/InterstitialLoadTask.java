/*
 * Loads an InMobi interstitial for one request id. It reuses the adapter's interstitial cached
 * under that id, or creates one against the app context and caches it. It then applies the
 * adapter's current mediation extras and this task's listener before calling load.
 */
package com.fyber.adapters;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public final class InterstitialLoadTask implements Runnable {
    public final InMobiAdapter adapter;
    public final long requestId;
    public final InMobiAdapter.InterstitialEventListener listener;

    public InterstitialLoadTask(InMobiAdapter adapter, long requestId, InMobiAdapter.InterstitialEventListener interstitialEventListener) {
        this.adapter = adapter;
        this.requestId = requestId;
        this.listener = interstitialEventListener;
    }

    @Override
    public final void run() {
        Map<Long, InMobiInterstitial> interstitials = this.adapter.interstitialAds;
        Long key = Long.valueOf(this.requestId);
        InMobiInterstitial inMobiInterstitial = interstitials.get(key);
        // A new interstitial is created only when none is cached for this id, so repeated runs
        // with the same id reload the same object.
        if (inMobiInterstitial == null) {
            ContextReference contextReference = this.adapter.getContextReference();
            inMobiInterstitial = new InMobiInterstitial(contextReference.getApp(), this.requestId, this.listener);
            interstitials.put(key, inMobiInterstitial);
        }
        // Extras and listener are applied on every run, so a reused interstitial picks up the
        // adapter's current mediationParams and this task's listener.
        inMobiInterstitial.setExtras(this.adapter.mediationParams);
        inMobiInterstitial.setListener(this.listener);
        Logger.debug("InMobi: loading ad");
        inMobiInterstitial.load();
    }
}
