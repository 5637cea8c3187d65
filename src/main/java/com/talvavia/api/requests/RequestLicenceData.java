package com.talvavia.api.requests;

/**
 * Payload asking for a licence of a contract in one version.
 */
public class RequestLicenceData {

	private Integer contractId;
	/**
	 * The name of one of the contract's RequestableVersions, as chosen by the caller.
	 */
	private String version;

	public RequestLicenceData(Integer contractId, String version) {
		this.contractId = contractId;
		this.version = version;
	}

	public Integer getContractId() {
		return contractId;
	}

	public String getVersion() {
		return version;
	}
}
