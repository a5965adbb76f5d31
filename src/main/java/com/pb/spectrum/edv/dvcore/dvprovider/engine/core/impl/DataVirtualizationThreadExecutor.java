package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import org.teiid.dqp.internal.process.DQPConfiguration;
import org.teiid.dqp.internal.process.ThreadReuseExecutor;

/**
 * Runs the engine's work on this module's named threads, as many as the engine's default limit.
 */
public class DataVirtualizationThreadExecutor extends ThreadReuseExecutor {

    public DataVirtualizationThreadExecutor() {
        super("DataVirtualizationThreadExecutor", DQPConfiguration.DEFAULT_MAX_PROCESS_WORKERS);
    }
}
