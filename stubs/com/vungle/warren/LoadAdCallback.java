// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
