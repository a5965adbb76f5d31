package com.g1.dcg.license;

/**
 * Stand-in for the host platform's API: a licence of one module. No licence server is reachable
 * here, so every feature check is refused.
 */
public class License {

    private final String moduleCode;

    License(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void check(String featureCode) throws LicenseException {
        throw new LicenseException("The feature " + featureCode + " of module " + moduleCode + " is not licensed");
    }

    public void close() {
    }
}
