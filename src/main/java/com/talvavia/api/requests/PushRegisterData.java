package com.talvavia.api.requests;

/**
 * Payload carrying the device's push registration token.
 */
public class PushRegisterData {

	/**
	 * The registration id handed to ContentServiceImpl.pushRegister, sent as it is.
	 */
	private String deviceToken;

	public PushRegisterData(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceToken() {
		return deviceToken;
	}
}
