/*
 * Holds a banner's placement: a vertical Gravity position (BOTTOM by default), an optional host
 * ViewGroup and an optional creative size.
 */
package com.fyber.banner;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.CreativeSize;

public class InternalBannerOptions {

    public int position = Gravity.BOTTOM;
    public ViewGroup container;
    public CreativeSize creativeSize;

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality looks only at container and position; creativeSize plays no part.
        if (o == null || InternalBannerOptions.class != o.getClass()) return false;

        InternalBannerOptions that = (InternalBannerOptions) o;
        if (container != null ? !container.equals(that.container) : that.container != null)
            return false;

        return position == that.position;
    }

    @Override
    public String toString() {
        return "(position: " + position + ", container: " + container + ")";
    }
}
