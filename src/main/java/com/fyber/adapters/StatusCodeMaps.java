/*
 * Lookup tables indexed by enum ordinal that give small case numbers for gender, the framework's
 * ad type and the InMobi request status code. Entries not assigned stay 0.
 */
package com.fyber.adapters;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.user.Gender;
import com.inmobi.ads.InMobiAdRequestStatus;

public final class StatusCodeMaps {
    public static final int[] GENDER_CASES = new int[Gender.values().length];
    public static final int[] AD_TYPE_CASES;
    public static final int[] STATUS_CODE_CASES;

    static {
        // Gender ordinals 1 and 2 map to 1 and 2, and every other gender stays 0. The literal
        // indexes require Gender to have at least three constants, or class initialization fails.
        GENDER_CASES[1] = 1;
        GENDER_CASES[2] = 2;
        // The AdType positions are literal ordinals too: ordinal 3 maps to 1, 2 to 2 and 1 to 3.
        // Reordering AdType changes the result, because the indexes are literals, not ordinal().
        AD_TYPE_CASES = new int[Constants.AdType.values().length];
        AD_TYPE_CASES[3] = 1;
        AD_TYPE_CASES[2] = 2;
        AD_TYPE_CASES[1] = 3;
        // Status codes are indexed through ordinal(), so these entries follow the enum's current
        // order; for example, NO_FILL's slot holds 1 wherever that constant sits, and unlisted
        // codes stay 0.
        STATUS_CODE_CASES = new int[InMobiAdRequestStatus.StatusCode.values().length];
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.NO_FILL.ordinal()] = 1;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.REQUEST_PENDING.ordinal()] = 2;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.REQUEST_INVALID.ordinal()] = 3;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE.ordinal()] = 4;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT.ordinal()] = 5;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST.ordinal()] = 6;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.SERVER_ERROR.ordinal()] = 7;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR.ordinal()] = 8;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE.ordinal()] = 9;
        STATUS_CODE_CASES[InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES.ordinal()] = 10;
    }
}
