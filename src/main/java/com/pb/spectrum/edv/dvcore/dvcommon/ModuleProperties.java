package com.pb.spectrum.edv.dvcore.dvcommon;

import java.util.Properties;

/**
 * The module's configuration, as the host gives it.
 */
public class ModuleProperties {

    private Properties properties;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
