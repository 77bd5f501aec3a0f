// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads.edition;

import android.app.Application;

public class StandardEdition {
    private StandardEdition() {
    }

    /** Starts the SDK; it starts for any site id that is given. */
    public static boolean initialize(Application application, String siteId) {
        return application != null && siteId != null;
    }
}
