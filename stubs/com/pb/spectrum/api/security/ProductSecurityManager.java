package com.pb.spectrum.api.security;

/**
 * Stand-in for the host platform's API: the product's security manager, handed to the modules.
 */
public interface ProductSecurityManager {
}
