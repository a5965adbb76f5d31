package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.functions;

import java.util.concurrent.ThreadLocalRandom;

/**
 * The Java methods behind this module's system functions.
 */
public class SystemFunctions {

    /**
     * A random value for each call, so that ordering by it gives rows in random order.
     */
    public static double genID() {
        return ThreadLocalRandom.current().nextDouble();
    }
}
