// Stand-in for the InMobi SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** Called once the SDK has started; error is null on success. */
    void onInitializationComplete(Error error);
}
