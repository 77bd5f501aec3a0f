// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
