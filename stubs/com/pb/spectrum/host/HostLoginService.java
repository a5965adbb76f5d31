package com.pb.spectrum.host;

import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.dvcommon.spectrumloginprovider.DVSpectrumLoginProvider;

import java.util.Map;

/**
 * Stand-in for the host platform: its security manager and sign-in service, which accepts the
 * users and passwords listed in its settings and refuses all others.
 */
public class HostLoginService implements DVSpectrumLoginProvider, ProductSecurityManager {

    private Map<String, String> users;

    public void setUsers(Map<String, String> users) {
        this.users = users;
    }

    @Override
    public boolean login(String userName, String password) {
        return password != null && password.equals(users.get(userName));
    }
}
