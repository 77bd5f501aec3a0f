/*
 * Tests three helpers of the plugin under Robolectric: the launcher badge counter, the Google
 * game-services error dialogs and the converter that turns a Play Games player into a map. Each
 * test drives Android through Robolectric shadows, such as the package manager, the started
 * activities and the latest alert dialog. It then checks what reached Android rather than any
 * value the helper keeps. The two dialog tests read messages through latestMessage. They share one
 * fake GoogleApiClient whose connect calls are counted in connects.
 */
package com.priterex.nativeplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayerEntity;
import com.priterex.androidnativeplugin.R;
import com.priterex.nativeplugins.features.gameservices.serviceprovider.google.util.GameServicesDialogs;
import com.priterex.nativeplugins.features.gameservices.serviceprovider.google.util.PlayerConverter;
import com.priterex.nativeplugins.features.notification.badge.BadgeException;
import com.priterex.nativeplugins.features.notification.badge.launcher.LauncherBadgeCounter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativePluginsTest {
    /**
     * Built fresh by setUp for each test, so the shadows' recorded broadcasts, started activities
     * and installed packages start empty.
     */
    private Activity activity;
    private int connects;
    /**
     * Counts calls to connect so a test can tell whether resolveConnectionResult reconnected;
     * JUnit makes a new instance per test, so the count starts at 0.
     */
    private final GoogleApiClient client = new GoogleApiClient() {
        @Override
        public void connect() {
            connects++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void badgeIsBroadcastWhenTheLauncherReceivesIt() throws BadgeException {
        // The same target component is used twice: with no matching receiver updateCount must
        // throw, and once one is registered it must broadcast.
        ComponentName app = new ComponentName(activity, "com.example.MainActivity");
        try {
            new LauncherBadgeCounter().updateCount(activity, app, 3);
            fail("no launcher, no BadgeException");
        } catch (BadgeException expected) {
        }

        // Registering a receiver with this action filter makes the package manager report a
        // launcher that can take the badge, so the second call broadcasts instead of throwing.
        ComponentName receiver = new ComponentName("com.anddoes.launcher", "com.anddoes.launcher.BadgeReceiver");
        shadowOf(activity.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(activity.getPackageManager()).addIntentFilterForReceiver(receiver,
                new IntentFilter("com.anddoes.launcher.COUNTER_CHANGED"));
        new LauncherBadgeCounter().updateCount(activity, app, 3);

        // Index 0 is the only broadcast, since the first call threw before sending anything.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.anddoes.launcher.COUNTER_CHANGED", sent.getAction());
        assertEquals(3, sent.getIntExtra("count", 0));
        assertEquals(activity.getPackageName(), sent.getStringExtra("package"));
        assertEquals("com.example.MainActivity", sent.getStringExtra("class"));
    }

    @Test
    public void resolveConnectionResultTakesEachBranch() {
        // a resolution: started for the result
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign.in"), PendingIntent.FLAG_IMMUTABLE);
        // With a resolution the method starts it for the result under the caller's request code
        // (9001) and returns true.
        assertTrue(GameServicesDialogs.resolveConnectionResult(activity, client,
                new ConnectionResult(ConnectionResult.SERVICE_DISABLED, resolution), 9001, "failed"));
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // a resolution that can no longer be sent: reconnect
        assertFalse(GameServicesDialogs.resolveConnectionResult(activity, client,
                new ConnectionResult(ConnectionResult.SERVICE_DISABLED, resolution) {
                    // Throwing here stands for a pending intent that can no longer be sent; the
                    // method then returns false and calls connect once.
                    @Override
                    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
                        throw new IntentSender.SendIntentException("canceled");
                    }
                }, 9001, "failed"));
        assertEquals(1, connects);

        // no resolution, but Play services has a dialog for the error
        assertFalse(GameServicesDialogs.resolveConnectionResult(activity, client,
                new ConnectionResult(ConnectionResult.SERVICE_MISSING, null), 9001, "failed"));
        // SERVICE_MISSING has no resolution, so Play services' own error dialog is shown; its text
        // carries the code, 1.
        assertEquals("Google Play services is not available (error 1).", latestMessage());

        // no resolution and no dialog: the caller's description
        GameServicesDialogs.resolveConnectionResult(activity, client, new ConnectionResult(8, null), 9001, "failed");
        assertEquals("failed", latestMessage());
        // Still 1: neither branch without a resolution reconnects.
        assertEquals(1, connects);
    }

    @Test
    public void showErrorDialogMapsResultCodes() {
        // Each of these three games result codes shows its own string, whatever description is
        // passed: the first call passes the sign-in text and still gets the misconfigured text.
        GameServicesDialogs.showErrorDialog(activity, 9001, GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, R.string.gameservices_sign_in_failed);
        assertEquals(activity.getString(R.string.gameservices_app_misconfigured), latestMessage());
        GameServicesDialogs.showErrorDialog(activity, 9001, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, 0);
        assertEquals(activity.getString(R.string.gameservices_sign_in_failed), latestMessage());
        GameServicesDialogs.showErrorDialog(activity, 9001, GamesActivityResultCodes.RESULT_LICENSE_FAILED, 0);
        assertEquals(activity.getString(R.string.gameservices_license_failed), latestMessage());

        // another code: Play services' own dialog while it is missing, else the given description
        GameServicesDialogs.showErrorDialog(activity, 9001, Activity.RESULT_CANCELED, R.string.gameservices_license_failed);
        assertEquals("Google Play services is not available (error 1).", latestMessage());
        // Installing a package with Play services' package name makes it present, so the same kind
        // of call now falls back to the passed description.
        PackageInfo services = new PackageInfo();
        services.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(services);
        GameServicesDialogs.showErrorDialog(activity, 9001, Activity.RESULT_CANCELED, R.string.gameservices_sign_in_failed);
        assertEquals(activity.getString(R.string.gameservices_sign_in_failed), latestMessage());
    }

    @Test
    public void playerBecomesItsMap() {
        // Fields map one to one onto fixed keys; the null icon URI gives a null icon-image-url
        // entry rather than failing.
        Map<String, Object> map = PlayerConverter.toPlayerData(new PlayerEntity("p1", "Ann", "ann",
                Uri.parse("https://img.example/hi.png"), null, 42L)).toMap();
        assertEquals("p1", map.get("identifier"));
        assertEquals("Ann", map.get("name"));
        assertEquals("ann", map.get("alias"));
        assertEquals("https://img.example/hi.png", map.get("high-res-image-url"));
        assertNull(map.get("icon-image-url"));
        assertEquals(42L, map.get("timestamp"));

        // A null player still gives data whose map answers null for each key read.
        assertNull(PlayerConverter.toPlayerData(null).toMap().get("identifier"));
    }

    /**
     * Fails the test unless the newest dialog is still showing, then returns its message text.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }
}
