// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.tapjoy;

public interface TJPlacementListener {
    void onContentReady(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, String message);

    void onContentShow(TJPlacement placement);

    void onClick(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);
}
