/*
 * Builds one AdapterState for each registered network adapter except the marketplace one, and
 * keeps those states current as mediation configuration arrives, posting the visible list and an
 * error tally to the main dispatcher handler. The constructor snapshots the adapter registry,
 * sorts the states by marketing name, and attaches configListener to the configuration cache
 * future, re-attaching it on every refresh. Each configuration result clears the configured flags,
 * reapplies them through applyAdapterConfiguration and republishes through notifyStatusChanged.
 * checkAdapterRequirements fills in missing activities once and missing permissions on every call,
 * then republishes.
 */
package com.fyber.adapters.status;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterStatusRepository {

    /**
     * Created lazily by getInstance; the constructor does not assign it, so a repository built
     * with new is separate from the shared one.
     */
    public static AdapterStatusRepository instance;
    /**
     * Adapters and states are two lists joined only by marketing name through findAdapterState;
     * adapterStates is re-sorted after building, so indices in the two lists do not line up.
     */
    public final List<NetworkAdapter> adapters;
    public final List<AdapterState> adapterStates;
    public final Handler handler;
    public final ExecutorService executor;
    /**
     * Held in a field so the same listener object can be added to each configuration future the
     * requester hands out after a refresh.
     */
    public final SettableFuture.Listener<MediationConfig> configListener;
    /**
     * Set only after a scan ran with a context available; while false, each
     * checkAdapterRequirements call retries the activity scan.
     */
    public boolean activitiesChecked = false;
    /**
     * True when the last configuration marked at least one state configured or carried a
     * marketplace configuration.
     */
    public boolean hasConfiguredAdapters;

    public AdapterStatusRepository() {
        this.adapters = new ArrayList<>();
        this.adapterStates = new ArrayList<>();
        this.handler = MessageDispatcher.mainHandler;
        this.executor = Executors.newCachedThreadPool();
        this.hasConfiguredAdapters = false;
        this.configListener = (config, throwable) -> {
            // A null config means the future failed; the throwable is not read, only a generic
            // error is logged, and the states are left as they were.
            if (config != null) {
                // initialize with no configurations defined
                for (AdapterState adapterState : adapterStates) {
                    // Cleared first so a network absent from the new configuration does not keep
                    // configured = true from an earlier one.
                    adapterState.configured = false;
                }

                this.hasConfiguredAdapters = applyAdapterConfiguration(config.getAdapterPool().getAdapters());

                // Published even when nothing ended up configured, so receivers of messages 1 and
                // 2 see the cleared state.
                notifyStatusChanged();

                if (hasConfiguredAdapters) {
                    // at least one adapter is configured
                    handler.sendEmptyMessage(6);
                }
            } else {
                Logger.error("AdapterStatusRepository - Error while retrieving mediate configuration");
            }
        };

        MediationManager mediationManager = MediationManager.getInstance();
        Iterable<NetworkAdapter> adaptersMetadataIterable = mediationManager.getAdapterRegistry().getAdapters();

        for (NetworkAdapter adapter : adaptersMetadataIterable) {
            // The marketplace adapter is left out of the status list.
            if (!isMarketplaceAdapter(adapter)) {
                adapters.add(adapter);
            }
        }

        // Computed once and copied into every state rather than queried per adapter.
        boolean isEmulator = isEmulator();

        for (NetworkAdapter adapter : adapters) {
            final AdapterState adapterState = new AdapterState(
                    adapter.isOnBoard(),
                    adapter.getAdapterDisabledReason(),
                    adapter.getNetwork(),
                    adapter.getMarketingName(),
                    adapter.getClass(),
                    adapter.getIconResource(),
                    adapter.isOnBoard() ? adapter.getMarketingVersion() : "",
                    adapter.getInstanceNameResource());

            adapterState.setTestMode(adapter.hasTestMode());
            adapterState.setEmulator(isEmulator);

            adapterStates.add(adapterState);
        }

        // Case-insensitive order: "beta" sorts before "Gamma", although plain String order would
        // put "Gamma" first because uppercase letters compare lower.
        Collections.sort(adapterStates, AdapterStatusRepository::compareByName);

        final MediateEndpointRequester mediateEndpointRequester = mediationManager.getMediateEndpointRequester();
        // Attached only after every state is built and sorted, because the listener looks states
        // up by name and publishes the whole list.
        mediateEndpointRequester.getConfigurationCacheFuture().addListener(configListener, executor);

        // re-attach the config listener whenever the requester notifies
        mediateEndpointRequester.addRefreshListener(() -> this.listenForConfiguration(mediateEndpointRequester));
    }

    public static boolean isEmulator() {
        return new Utils().isEmulator();
    }

    /**
     * With no application context both scans are skipped, but a status update is still posted at
     * the end.
     */
    public void checkAdapterRequirements() {
        if (!activitiesChecked) {
            final Context context = MediationManager.getInstance().contextRef.getApp();

            if (null != context) {
                String activityName;
                List<String> activities;
                List<String> missingActivities;
                AdapterState adapterState;

                // check activities
                for (NetworkAdapter adapter : adapters) {
                    adapterState = findAdapterState(adapter.getMarketingName());

                    if (null != adapterState) {
                        missingActivities = new ArrayList<>();
                        activities = adapter.getActivities();

                        // Example: an adapter listing two activities where only the second is
                        // absent from the package ends with missingActivities holding just that
                        // name, which makes isReady false.
                        for (int i = 0, ml = activities.size(); i < ml; i++) {
                            activityName = activities.get(i);

                            if (!Utils.activityExistsInPackage(context, activityName)) {
                                missingActivities.add(activityName);
                            }
                        }

                        // Replaced rather than appended, so repeated scans never accumulate
                        // duplicate names.
                        adapterState.missingActivities = missingActivities;
                    }
                }

                activitiesChecked = true;
            }
        }

        final Context context = MediationManager.getInstance().contextRef.getApp();
        if (null != context) {
            AdapterState adapterState;
            String packageName;
            List<String> permissions;
            List<String> missingPermissions;
            PackageManager packageManager;

            // check permissions
            for (NetworkAdapter adapter : adapters) {
                adapterState = findAdapterState(adapter.getMarketingName());

                if (null != adapterState) {
                    packageManager = context.getPackageManager();

                    packageName = context.getPackageName();

                    missingPermissions = new ArrayList<>();
                    permissions = adapter.getPermissions();

                    for (String permissionName : permissions) {
                        // Only PERMISSION_DENIED counts as missing, checked against the app's own
                        // package name.
                        if (packageManager.checkPermission(permissionName, packageName) == PackageManager.PERMISSION_DENIED) {
                            Logger.warn("Permission " + permissionName + " is missing from your manifest and is required for " + adapter.getMarketingName());
                            missingPermissions.add(permissionName);
                        }
                    }

                    // Replaced on every call, so a permission granted since the last check drops
                    // out of the list.
                    adapterState.missingPermissions = missingPermissions;
                }
            }
        }

        notifyStatusChanged();
    }

    /**
     * Lists only states that are configured or on board; each listed state that is not ready adds
     * one error. Example: one on-board ready state, one configured state lacking credentials and
     * one neither give a list of two and message 2 with arg1 = 1, arg2 = 2.
     */
    public final void notifyStatusChanged() {
        List<AdapterState> adapterStateList = new LinkedList<>();

        int errors = 0;

        for (AdapterState adapterState : adapterStates) {
            boolean shouldShow = adapterState.configured || adapterState.onBoard;

            if (shouldShow) {
                adapterStateList.add(adapterState);

                if (!adapterState.isReady()) {
                    errors++;
                }
            }
        }

        // status list changed
        Message msg = handler.obtainMessage(1);
        // The unmodifiable wrapper keeps receivers from changing the list, though the AdapterState
        // objects in it are the live ones.
        msg.obj = Collections.unmodifiableList(adapterStateList);
        handler.sendMessage(msg);

        // error count and total count changed
        msg = handler.obtainMessage(2, errors, adapterStateList.size());
        handler.sendMessage(msg);
    }

    public static int compareByName(AdapterState as1, AdapterState as2) {
        return as1.marketingName.toLowerCase().compareTo(as2.marketingName.toLowerCase());
    }

    /**
     * Runs on each refresh because the requester is asked for its cache future again, and the
     * listener must be on the future it currently returns.
     */
    private void listenForConfiguration(MediateEndpointRequester mediateEndpointRequester) {
        mediateEndpointRequester.getConfigurationCacheFuture().addListener(configListener, executor);
    }

    public static boolean isMarketplaceAdapter(NetworkAdapter adapter) {
        return adapter.getCanonicalName().equals(Network.FYBERMARKETPLACE.getCanonicalName());
    }

    /**
     * Synchronized so concurrent first calls build only one repository.
     */
    public static synchronized AdapterStatusRepository getInstance() {
        if (null == instance) {
            instance = new AdapterStatusRepository();
        }

        return instance;
    }

    /**
     * Linear search on exact, case-sensitive marketing name; returns the first match or null.
     */
    public AdapterState findAdapterState(String marketingName) {
        for (AdapterState adapterState : adapterStates) {
            if (adapterState.marketingName.equals(marketingName)) {
                return adapterState;
            }
        }

        return null;
    }

    /**
     * Only states named in the list get their configured and credential fields rewritten; others
     * keep their current values. Example: a list of a configured marketplace adapter and an
     * adapter X with no configuration returns true, though no state is marked configured.
     */
    public final boolean applyAdapterConfiguration(List<NetworkAdapter> configurations) {
        boolean result = false;

        NetworkAdapter networkInfo;
        AdapterState adapterState;

        for (int i = 0; i < configurations.size(); i++) {
            networkInfo = configurations.get(i);
            adapterState = findAdapterState(networkInfo.getMarketingName());

            if (null != adapterState) {
                final boolean configured = networkInfo.getConfiguration() != null;

                // Once true, a later unconfigured entry cannot turn the result back to false.
                result = result || configured;

                adapterState.configured = configured;
                adapterState.credentialsAvailable = networkInfo.areCredentialsAvailable();

                // credentials info is only taken when credentials are available
                if (adapterState.credentialsAvailable) {
                    adapterState.credentialsInfo = networkInfo.getCredentialsInfo();
                } else {
                    adapterState.credentialsInfo = Collections.emptyList();
                }
            } else if (networkInfo.getCanonicalName().equals(Network.FYBERMARKETPLACE.getCanonicalName())) {
                // the marketplace adapter has no state entry but still counts as configured
                result = result || networkInfo.getConfiguration() != null;
            }
        }

        return result;
    }

}
