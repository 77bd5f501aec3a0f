/*
 * Formats debug log lines for one AuctionAgent, putting the thread name, the agent's identity tag,
 * the ad type and the placement ahead of each message. Because log returns the logger itself,
 * calls can be chained.
 */
package com.fyber.auction;

import android.text.TextUtils;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

import java.util.Locale;

/**
 * Used to structure the AuctionAgent logs in a consistent pattern
 */
public class AuctionLogger {

    public final String placement;
    public final Constants.AdType adType;
    public final String instanceTag;

    public AuctionLogger(String placement, Constants.AdType adType, AuctionAgent auctionAgent) {
        this.placement = placement;
        this.adType = adType;
        this.instanceTag = identityHex(auctionAgent);
    }

    /**
     * The identity hash follows the object instance and ignores any hashCode override. A null
     * agent gives an empty tag, and buildLogMessage then leaves out the parentheses.
     */
    public final String identityHex(AuctionAgent auctionAgent) {
        return (auctionAgent != null) ?
                Integer.toHexString(System.identityHashCode(auctionAgent)) :
                "";
    }

    public AuctionLogger log(String fmt, Object... args) {
        // Locale.ENGLISH keeps numbers formatted the same way whatever the device locale is.
        String formatted = String.format(Locale.ENGLISH, fmt, args);
        Logger.debug(buildLogMessage(formatted));
        return this;
    }

    public final String buildLogMessage(String formatted) {
        StringBuilder builder = new StringBuilder();

        //ex: main: AuctionAgent(b51357b) - INTERSTITIAL - <placement> - <message>
        builder.append(Thread.currentThread().getName())
                .append(": AuctionAgent");
        if (!TextUtils.isEmpty(instanceTag))
            builder.append('(')
                    .append(instanceTag)
                    .append(')');

        builder.append(" - ")
                .append(adType)
                .append(" - ")
                .append(placement)
                .append(" - ")
                .append(formatted);

        return builder.toString();
    }
}
