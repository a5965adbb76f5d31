package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import org.teiid.dqp.internal.process.DQPCore;

/**
 * The engine's query processor as this module installs it.
 */
public class DataVirtualizationDQPCore extends DQPCore {
}
