/*
 * Error codes for the virtual data source engine. Each constant pairs its name with a detail
 * message, and some details carry %s placeholders for String.format-style arguments.
 */
package com.pb.spectrum.edv.dvcore.dvprovider;

public class DVProviderErrorCodes {

	public enum Core {

		SDF_ENG_COR_001("Error while deploying Virtual Data Source"),

		SDF_ENG_COR_002("Error while connecting to Virtual Data Source"),

		SDF_ENG_COR_003("Error while fetching preview results"),

		/**
		 * The two placeholders are filled in order: first the virtual data source, then the user.
		 */
		SDF_ENG_COR_004("Error while executing the query on Virtual Data Source: %s for user: %s"),

		SDF_ENG_COR_005("Error while creating a connection on Virtual Data Source: %s , invalid connection property"),

		SDF_ENG_COR_006("Error while creating a connection on Virtual Data Source: %s , invalid user or password"),

		/**
		 * The placeholder takes the name of the column that is already deployed.
		 */
		SDF_ENG_COR_007("Column having name : %s is already present in the deployed metadata.");

		private String detail;

		Core(String detail) {
			this.detail = detail;
		}

		public String getDetail() {
			return detail;
		}
	}
}
