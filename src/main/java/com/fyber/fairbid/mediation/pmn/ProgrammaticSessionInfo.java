package com.fyber.fairbid.mediation.pmn;

/**
 * A bidding network's session for the auction: its session id and its signals.
 */
public class ProgrammaticSessionInfo {
    public final String sessionId;
    public final String sessionData;

    /**
     * Both fields are final and set only here.
     */
    public ProgrammaticSessionInfo(String sessionId, String sessionData) {
        this.sessionId = sessionId;
        this.sessionData = sessionData;
    }
}
