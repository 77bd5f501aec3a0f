// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.google.android.gms.ads.rewarded;

/**
 * Has no members here, unlike the SDK's getType and getAmount.
 */
public interface RewardItem {
}
