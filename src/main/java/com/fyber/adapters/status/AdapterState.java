package com.fyber.adapters.status;

import com.fyber.a.d.mediation.ConfigErrorType;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Represents the current status of a {@link NetworkAdapter}
 *
 */
public final class AdapterState {

    public final ConfigErrorType disabledReason;
    public final boolean onBoard;
    public final String marketingName;
    public final String marketingVersion;
    public final int iconResource;
    public final int instanceNameResource;
    public final Network network;
    public boolean configured = false;
    public List<String> missingPermissions = Collections.emptyList();
    public List<String> missingActivities = Collections.emptyList();
    public List<String> credentialsInfo = Collections.emptyList();
    public boolean credentialsAvailable;
    public boolean testMode = false;
    public boolean emulator = false;
    /**
     * Creates a new AdapterState for this {@link NetworkAdapter}
     *
     * @param onBoard                  Flag indicating whether this adapter is on-boarded for mediation or not.
     * @param disabledReason             Reason of disabled.
     * @param network            Network abstraction for the adapter.
     * @param marketingName      Marketing name of the adapter.
     * @param adapterClass       Class type of the adapter.
     * @param iconResource       Icon resource identifier for the adapter.
     * @param marketingVersion   Marketing version of the adapter.
     * @param instanceNameResource Resource identifier for the instance name of the adapter.
     */
    public AdapterState(boolean onBoard,
                        ConfigErrorType disabledReason,
                        Network network,
                        String marketingName,
                        Class<? extends NetworkAdapter> adapterClass,
                        int iconResource,
                        String marketingVersion,
                        int instanceNameResource) {
        this.onBoard = onBoard;
        this.disabledReason = disabledReason;
        this.marketingName = marketingName;
        this.iconResource = iconResource;
        this.marketingVersion = marketingVersion;
        this.network = network;
        this.instanceNameResource = instanceNameResource;
    }

    public boolean hasMissingPermissions() {
        return !missingPermissions.isEmpty();
    }

    public void setTestMode(boolean hasTestMode) {
        this.testMode = hasTestMode;
    }

    public boolean hasMissingActivities() {
        return !missingActivities.isEmpty();
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }

    /**
     * Missing permissions and the disabled reason do not affect readiness. The activity check
     * starts from an empty list, so an entry can read as ready before it has been checked.
     */
    public boolean isReady() {
        return configured
                && onBoard
                && !hasMissingActivities()
                && credentialsAvailable;
    }

    public boolean isEmulator() {
        return emulator;
    }
}
