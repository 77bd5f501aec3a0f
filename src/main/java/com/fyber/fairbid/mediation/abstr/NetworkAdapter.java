package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.sdk.mediation.fetch.AdapterException;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The base of each network's adapter: AdapterPool creates it by class name, then inits it with
 * the network's configuration and starts it.
 */
public abstract class NetworkAdapter {
    public ContextReference contextReference;
    public AdapterConfiguration configuration;
    public ScheduledExecutorService executorService;

    public abstract Network getNetwork();

    /** Checks the configuration; throws when the network cannot run with it. */
    protected abstract void onInit() throws AdapterException;

    /** Starts the network's SDK. */
    protected abstract void onStart();

    public void init(ContextReference contextReference, AdapterConfiguration configuration,
                     ScheduledExecutorService executorService) throws AdapterException {
        this.contextReference = contextReference;
        this.configuration = configuration;
        this.executorService = executorService;
        onInit();
    }

    public void start() {
        onStart();
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }
}
