/*
 * Static helpers that show Android alert dialogs for Google Play Games connection and sign-in
 * problems. resolveConnectionResult either starts the Play Services resolution flow or shows an
 * error dialog. showErrorDialog maps an activity result code to a message dialog. Both fall back
 * to a plain dialog with only an OK button, built by showMessage or createMessageDialog, when Play
 * Services offers no standard dialog. No state is kept between calls.
 */
package com.priterex.nativeplugins.features.gameservices.serviceprovider.google.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.priterex.androidnativeplugin.R;
import com.priterex.nativeplugins.util.Logger;

/**
 * Miscellaneous helper dialog class
 */
public class GameServicesDialogs {
    /**
     * Shows info dialog interface
     */
    public static void showMessage(final Activity activity,String message) {
        // The dialog is shown at once and not returned, so the caller has no handle to it. The OK
        // button has no listener and simply closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * Returns true only when a resolution activity was launched; its outcome then arrives through
     * the activity's result callback tagged with requestCode. Every other path returns false,
     * including a send failure that triggers a reconnect and the paths that show an error dialog.
     */
    public static boolean resolveConnectionResult(final Activity activity, GoogleApiClient googleApiClient,
                                                  ConnectionResult result, int requestCode, String errorDescription) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (final IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                googleApiClient.connect();
            }
        } else {
            // not resolvable... so show an error message
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity,
                    requestCode);
            // getErrorDialog may return null, so the caller-supplied errorDescription text is
            // shown instead.
            if (errorDialog != null) {
                errorDialog.show();
            }
            else {
                // no built-in dialog: show the fallback error message
                showMessage(activity,errorDescription );
            }
        }
        return false;
    }


    /**
     * errorDescription is a string resource id, not text. It is resolved only on the default path,
     * and only when no standard Play Services dialog is available.
     */
    public static void showErrorDialog(Activity activity, int requestCode,
                                       int activityResultCode, int errorDescription) {
        // Without an activity there is no context to build a dialog from, so the failure is only
        // logged.
        if (activity == null) {
            Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
            return;
        }

        Logger.debug("NativePlugins.GameServices", "Activity :" + activity +" Request Code : "+requestCode+ " Error Description : "+errorDescription);


        Dialog errorDialog = null;

        // Example: RESULT_SIGN_IN_FAILED shows the sign-in-failed string with an OK button. Any
        // code not listed here goes to the default branch.
        switch (activityResultCode) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = createMessageDialog(activity,activity.getString(R.string.gameservices_app_misconfigured));
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = createMessageDialog(activity,activity.getString(R
                        .string.gameservices_sign_in_failed));
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                errorDialog = createMessageDialog(activity,activity.getString(R
                        .string.gameservices_license_failed));
                break;
            default:
                // The default case ignores activityResultCode and reports the device's current Play Services
                // status. If there is no standard dialog, it falls back to errorDescription.
                errorDialog = GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(activity), activity, requestCode, null);
                if (errorDialog == null) {
                    Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
                    errorDialog =  createMessageDialog(activity, activity.getString(errorDescription));
                }
        }

        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Returns the dialog without showing it, so the caller decides when to call show.
     */
    public static Dialog createMessageDialog(Activity activity, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        return builder.setMessage(message).setNeutralButton(android.R.string.ok,null).create();
    }
}
