// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

import android.app.Activity;

/** The screen the SDK shows its full-screen ads in, which its manifest declares. */
public class AdColonyInterstitialActivity extends Activity {
}
