// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads.inlineplacement;

import android.content.Context;

import com.verizon.ads.RequestMetadata;
import com.verizon.ads.VASAds;

import java.util.List;

public class InlineAdFactory {
    public interface InlineAdFactoryListener {
        void onLoaded(InlineAdFactory factory, InlineAdView inlineAdView);

        void onError(InlineAdFactory factory, String message);
    }

    private final Context context;
    private final List<AdSize> adSizes;
    private final InlineAdFactoryListener listener;

    public InlineAdFactory(Context context, String placementId, List<AdSize> adSizes, InlineAdFactoryListener listener) {
        this.context = context;
        this.adSizes = adSizes;
        this.listener = listener;
    }

    public void setRequestMetaData(RequestMetadata requestMetadata) {
    }

    /** Answers at once: a banner of the first size, or no fill when a run asked for it. */
    public void load(InlineAdView.InlineAdListener inlineAdListener) {
        if (VASAds.takeNoFill()) {
            listener.onError(this, "No fill for the placement");
            return;
        }
        listener.onLoaded(this, new InlineAdView(context, adSizes.get(0), inlineAdListener));
    }
}
