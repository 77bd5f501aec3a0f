// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.tapjoy;

public class TJPrivacyPolicy {
    public void setUserConsent(String consent) {
    }
}
