package com.g1.dcg.license;

/**
 * Stand-in for the host platform's API: hands out licences, whose checks always refuse.
 */
public class LicenseFactory {

    public License newLicense(String moduleCode) throws LicenseException {
        return new License(moduleCode);
    }
}
