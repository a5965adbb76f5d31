package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import org.teiid.dqp.internal.process.TeiidExecutor;
import org.teiid.runtime.EmbeddedConfiguration;

/**
 * Embedded Teiid configuration that returns a new DataVirtualizationThreadExecutor each time Teiid
 * asks for its executor.
 */
public class DataVirtualizationEmbeddedConfiguration extends EmbeddedConfiguration {

    @Override
    public TeiidExecutor getTeiidExecutor() {
        return new DataVirtualizationThreadExecutor();
    }
}
