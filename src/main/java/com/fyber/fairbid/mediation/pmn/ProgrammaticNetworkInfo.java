package com.fyber.fairbid.mediation.pmn;

import java.util.Map;

/**
 * A bidding network as the auction request lists it: its name, its app session, the placement it
 * bids for and its signals.
 */
public class ProgrammaticNetworkInfo {
    public final String pmnId;
    public final String pmnAppId;
    public final String pmnPlacement;
    public final String pmnSession;
    public final Map<String, Object> instanceData;

    public ProgrammaticNetworkInfo(String pmnId, String pmnAppId, String pmnPlacement, String pmnSession,
                                   Map<String, Object> instanceData) {
        this.pmnId = pmnId;
        this.pmnAppId = pmnAppId;
        this.pmnPlacement = pmnPlacement;
        this.pmnSession = pmnSession;
        this.instanceData = instanceData;
    }

    @Override
    public String toString() {
        // pmnSession and instanceData are left out, so logging this prints neither the session nor
        // the signals.
        return "ProgrammaticNetworkInfo{pmnId='" + pmnId + "', pmnAppId='" + pmnAppId + "', pmnPlacement='"
               + pmnPlacement + "'}";
    }
}
