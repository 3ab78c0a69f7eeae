/*
 * Plain public-field request holder whose toJson hands itself and its class to
 * ZapakWrapperUtil.getJsonString to produce a JSON string.
 */
package com.teldelin.plugins.wrapper;

public class ServerRequestData
{
	public String packageName;
	public String purchaseToken;
	public String productType;
	public String subscriptionId;
	public String gameId;
	public String deviceId;
	public Long duration;
	
	public String toJson ()
	{
		return ZapakWrapperUtil.getJsonString(this, ServerRequestData.class);
	}
}
