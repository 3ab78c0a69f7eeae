/*
 * One purchasable item's settings as parsed from JSON; priorityInList sets its place after
 * sorting, and toString prints every field.
 */
package com.teldelin.plugins.wrapper;

public class ZapakIAPConfigData
{
	public String productId;
	public String productType;
	public String description;
	public long duration;
	public int priorityInList;
	@Override
	public String toString() {
		return "ZapakIAPConfigData{productId='" + productId + "', productType='" + productType + "', description='"
				+ description + "', duration=" + duration + ", priorityInList=" + priorityInList + "}";
	}
	
}
