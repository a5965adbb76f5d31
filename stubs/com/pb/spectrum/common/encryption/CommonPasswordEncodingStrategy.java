package com.pb.spectrum.common.encryption;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Stand-in for the host platform's API: decodes stored passwords. Only JASYPT is known here; its
 * password is the host's setting "host.encryption.password" in host.properties.
 */
public class CommonPasswordEncodingStrategy {

    private final StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();

    public CommonPasswordEncodingStrategy(String algorithm) {
        if (!"JASYPT".equals(algorithm)) {
            throw new IllegalArgumentException("Unknown password encoding: " + algorithm);
        }
        Properties hostSettings = new Properties();
        try (InputStream in = CommonPasswordEncodingStrategy.class.getResourceAsStream("/host.properties")) {
            hostSettings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        encryptor.setPassword(hostSettings.getProperty("host.encryption.password"));
    }

    public String decode(String encoded) {
        return encryptor.decrypt(encoded);
    }
}
