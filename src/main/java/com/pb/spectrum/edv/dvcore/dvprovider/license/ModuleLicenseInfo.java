package com.pb.spectrum.edv.dvcore.dvprovider.license;

/**
 * The codes this module asks of its licence.
 */
public enum ModuleLicenseInfo {

	MODULE_LICENSE_CODE("DataFederation"),

	FEDERATION_LICENSE_CODE("DataFederation.Federation");

	private String detail;

	ModuleLicenseInfo(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
