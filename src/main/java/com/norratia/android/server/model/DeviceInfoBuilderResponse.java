package com.norratia.android.server.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply to a DeviceInfoRequest.
 */
public class DeviceInfoBuilderResponse
{
	/**
	 * Stays null when the reply has no response field.
	 */
	@SerializedName(value = "response")
	public DeviceInfoBuilder response = null;
}
