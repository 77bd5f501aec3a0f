package com.fyber.fairbid.sdk.testsuite.data;

import com.fyber.fairbid.mediation.Network;

import java.util.EnumSet;
import java.util.Set;

/**
 * What the test suite knows of the networks: those whose programmatic instances it can test
 * through a one-network auction, which are the networks that bid.
 */
public final class TSNetworkConfig {
    /**
     * An EnumSet, so lookups are cheap and iteration follows the enum's declaration order, not the
     * order listed here.
     */
    public static final Set<Network> PMN_TESTING_READY_NETWORKS =
            EnumSet.of(Network.ADCOLONY, Network.TAPJOY, Network.FACEBOOK);
}
