/*
 * Overrides SessionServiceImpl.createSession so the check runs before the engine's own session
 * code, which is reached only when the check passes; each failure throws LoginException with the
 * store name in its message.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.dvcommon.spectrumloginprovider.DVSpectrumLoginProvider;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;

import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.teiid.adminapi.impl.SessionMetadata;
import org.teiid.dqp.service.SessionServiceException;
import org.teiid.net.socket.AuthenticationType;
import org.teiid.security.Credentials;
import org.teiid.services.SessionServiceImpl;

/**
 * Signs every connection in before the engine opens its session: a preview connection by its
 * encrypted preview marker, any other by the platform's user and password.
 */
public class DataVirtualizationSessionService extends SessionServiceImpl {

    /**
     * The property a preview connection sets; its value must decrypt to
     * DataVirtualizationAdaptee.PREVIEW_PROPERTY_VALUE.
     */
    private static final String PREVIEW_PROPERTY = "Preview";

    private final ProductSecurityManager productSecurityManager;
    private final DVSpectrumLoginProvider dvSpectrumLoginProvider;

    public DataVirtualizationSessionService(ProductSecurityManager productSecurityManager, DVSpectrumLoginProvider dvSpectrumLoginProvider) {
        this.productSecurityManager = productSecurityManager;
        this.dvSpectrumLoginProvider = dvSpectrumLoginProvider;
    }

    @Override
    public SessionMetadata createSession(String vdbName, String vdbVersion, AuthenticationType authType, String userName,
                                         Credentials credentials, String applicationName, Properties properties)
            throws LoginException, SessionServiceException {
        // properties is read directly, so a null properties object fails with NullPointerException
        // before any check.
        String previewValue = properties.getProperty(PREVIEW_PROPERTY);
        // Once Preview is present the user name and password are not checked at all, and a wrong
        // marker fails even with valid credentials.
        if (previewValue != null) {
            // Calling equals on the constant means a decrypt that returns null fails the check
            // instead of throwing.
            if (!DataVirtualizationAdaptee.PREVIEW_PROPERTY_VALUE.equals(ColumnEncryptor.getInstance().decrypt(previewValue))) {
                throw new LoginException(String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_005.getDetail(), vdbName));
            }
        } else if (!dvSpectrumLoginProvider.login(userName, credentials == null ? null : String.valueOf(credentials.getCredentials()))) {
            // Reached when login rejects the user; null credentials reach login as a null
            // password.
            throw new LoginException(String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_006.getDetail(), vdbName));
        }
        // The properties, Preview included, go on to the engine unchanged.
        return super.createSession(vdbName, vdbVersion, authType, userName, credentials, applicationName, properties);
    }
}
