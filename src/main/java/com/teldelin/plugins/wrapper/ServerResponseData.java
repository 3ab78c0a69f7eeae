/*
 * Builds a reply object from JSON with Gson and derives two flags from its status field.
 */
package com.teldelin.plugins.wrapper;

import com.google.gson.Gson;

public class ServerResponseData
{
	public String status;
	public String error;
	public boolean isError = true;
	public boolean isSubscriptionEnabled = false;
	
	static public ServerResponseData parseJson (String stringData)
	{	
		Gson gson = new Gson();
		ServerResponseData instance = null;
		instance = gson.fromJson(stringData, ServerResponseData.class);
		// Only a status of "ok", in any letter case, clears isError and sets
		// isSubscriptionEnabled; otherwise the defaults stand, and a null instance is returned
		// unchanged.
		if (instance != null && "ok".equalsIgnoreCase(instance.status))
		{
			instance.isError = false;
			instance.isSubscriptionEnabled = true;
		}
		return instance;
	}
}
