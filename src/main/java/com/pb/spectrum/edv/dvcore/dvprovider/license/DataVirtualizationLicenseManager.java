package com.pb.spectrum.edv.dvcore.dvprovider.license;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;

/**
 * Data Virtualization License Manager.
 * 
 *   Checks that the users of Data Virtualization have the correct licenses for the capability in question.
 * 
 */
public class DataVirtualizationLicenseManager {


	private LicenseFactory licenseFactory;



	/**
	 * LicenseFactory is used to generate {@link License} instances.
	 *
	 * @param licenseFactory license factory for generating license instances
	 */
	public void setLicenseFactory(LicenseFactory licenseFactory) {
		this.licenseFactory = licenseFactory;
	}



	/**
	 * Throws LicenseException when the connection rejects the module license; dataSourceType only
	 * names the feature in the message.
	 */
	public void checkConnectorLicense(MetaDataConnection connection, String dataSourceType) throws LicenseException {
		License dataVirtualizationLicense = null;
		try {
			dataVirtualizationLicense = licenseFactory.newLicense(ModuleLicenseInfo.MODULE_LICENSE_CODE.getDetail());

			boolean isLicensed =  connection.isLicensed(dataVirtualizationLicense);
			if (!isLicensed)
				throw new LicenseException("The feature " + dataSourceType + " is not licensed with Spectrum Discovery");			
		}		
		finally {
			// Closes the license whether the check passes or throws; it stays null only if
			// newLicense fails, leaving nothing to close.
			if (dataVirtualizationLicense != null) {
				dataVirtualizationLicense.close();
			}
		}
	}

	public void checkFederatedLicense() throws LicenseException{
		// Created before the try, so a failure here propagates without reaching the close below.
		License dataVirtualizationLicense = licenseFactory.newLicense(ModuleLicenseInfo.MODULE_LICENSE_CODE.getDetail());
		try {					
			dataVirtualizationLicense.check(ModuleLicenseInfo.FEDERATION_LICENSE_CODE.getDetail());			
		} finally {
			if(dataVirtualizationLicense != null) {
				dataVirtualizationLicense.close();
			}
		}
	}


}
