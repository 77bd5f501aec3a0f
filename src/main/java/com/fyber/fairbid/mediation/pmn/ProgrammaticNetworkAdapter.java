package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.EnumSet;

/**
 * An adapter whose network also bids in the auction: it tells which ad types it bids for, and
 * the session data the auction request carries for it.
 */
public abstract class ProgrammaticNetworkAdapter extends NetworkAdapter {
    /**
     * The ad types the network can bid for.
     */
    public abstract EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    /**
     * The session data for one waterfall entry of the network.
     */
    public abstract ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel);
}
