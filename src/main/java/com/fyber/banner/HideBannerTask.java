/*
 * Runs on the UI thread and removes a session's banner through its container, leaving the session
 * registered for a later show.
 */
package com.fyber.banner;

import com.fyber.fairbid.internal.Logger;

public class HideBannerTask implements Runnable {
    public final BannerManager.BannerSession session;

    public HideBannerTask(BannerManager.BannerSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        Logger.debug("Banner - hide - container: " + session.container);
        session.container.detach(session.adView);
    }
}
