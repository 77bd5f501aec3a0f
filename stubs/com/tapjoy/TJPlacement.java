// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class TJPlacement {
    private final TJPlacementListener listener;
    private boolean contentAvailable;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public void setMediationName(String name) {
    }

    public void setAdapterVersion(String version) {
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
    }

    /** Answers at once: the content is ready, or the request fails when a run asked for no fill. */
    public void requestContent() {
        // Answers synchronously inside the call; the SDK answers after a network request.
        if (Tapjoy.takeNoFill()) {
            listener.onRequestFailure(this, "No content for the placement");
            return;
        }
        synchronized (this) {
            contentAvailable = true;
        }
        listener.onContentReady(this);
    }

    public synchronized boolean isContentAvailable() {
        return contentAvailable;
    }

    /**
     * Shows once, answering on the main thread: shown, clicked if asked for, the video completed
     * for a video listener, then dismissed.
     */
    public void showContent() {
        synchronized (this) {
            if (!contentAvailable) {
                return;
            }
            contentAvailable = false;
        }
        boolean click = Tapjoy.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onContentShow(this);
            if (click) {
                listener.onClick(this);
            }
            if (listener instanceof TJVideoListener) {
                ((TJVideoListener) listener).onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
