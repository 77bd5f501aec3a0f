package com.fyber.adapters;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.user.Gender;
import com.inmobi.ads.InMobiAdRequestStatus;

/**
 * Lookup tables from enum ordinal to a 1-based case number. Any slot left at 0 matches no case.
 */
public final class StatusCodeMaps {
    public static final int[] $SwitchMap$com$fyber$fairbid$user$Gender = new int[Gender.values().length];
    public static final int[] $SwitchMap$com$fyber$fairbid$internal$Constants$AdType;
    public static final int[] $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode;

    static {
        // Gender entries are set by fixed position: ordinals 1 and 2 map to cases 1 and 2, and
        // ordinal 0 stays 0.
        $SwitchMap$com$fyber$fairbid$user$Gender[1] = 1;
        $SwitchMap$com$fyber$fairbid$user$Gender[2] = 2;
        // The AdType positions are literal ordinals too: ordinal 3 maps to 1, 2 to 2 and 1 to 3.
        // Reordering AdType changes the result, because the constants read above do not set the
        // indexes.
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType = new int[Constants.AdType.values().length];
        Constants.AdType bannerType = Constants.AdType.BANNER;
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType[3] = 1;
        Constants.AdType rewardedType = Constants.AdType.REWARDED;
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType[2] = 2;
        Constants.AdType interstitialType = Constants.AdType.INTERSTITIAL;
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType[1] = 3;
        // Status codes are indexed by ordinal(), so this table follows any reordering of
        // StatusCode.
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode = new int[InMobiAdRequestStatus.StatusCode.values().length];
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.NO_FILL.ordinal()] = 1;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.REQUEST_PENDING.ordinal()] = 2;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.REQUEST_INVALID.ordinal()] = 3;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE.ordinal()] = 4;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT.ordinal()] = 5;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST.ordinal()] = 6;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.SERVER_ERROR.ordinal()] = 7;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR.ordinal()] = 8;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE.ordinal()] = 9;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES.ordinal()] = 10;
    }
}
