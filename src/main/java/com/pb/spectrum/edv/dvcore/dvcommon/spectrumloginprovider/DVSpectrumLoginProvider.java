package com.pb.spectrum.edv.dvcore.dvcommon.spectrumloginprovider;

/**
 * Signs users in against the platform.
 */
public interface DVSpectrumLoginProvider {

    boolean login(String userName, String password);
}
