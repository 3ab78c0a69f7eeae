/*
 * Reads header and footer texts plus a list of per-item settings from JSON, then sorts that list
 * ascending by priorityInList so later lookups and callers see it in priority order.
 * getDescriptionOfIAPItem searches the sorted list by product id.
 */
package com.teldelin.plugins.wrapper;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZapakConfigData
{
	public String headerMainText;
	public String headerSubText;
	public String footerMainText;
	public String footerSubText;
	public List<ZapakIAPConfigData> iapDetails;
	
	static public ZapakConfigData parseJson (String jsonData)
	{
		ZapakConfigData instance = null;
		try
		{
			// Null or empty input, or any exception thrown while parsing, leaves instance null, so
			// the method returns null.
			if (jsonData != null && !jsonData.isEmpty())
			{
				Gson gson = new Gson();
				instance  = gson.fromJson(jsonData, ZapakConfigData.class);	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (instance != null && instance.iapDetails != null)
		{
			//Sort according to priority
			Collections.sort(instance.iapDetails, new Comparator<ZapakIAPConfigData>() {
		        @Override
		        public int compare(ZapakIAPConfigData o1, ZapakIAPConfigData o2)
		        {
		        	// Priorities 3, 1, 2 come out as 1, 2, 3; entries with equal priority keep
		        	// their JSON order because Collections.sort is stable.
		        	return  Integer.compare(o1.priorityInList, o2.priorityInList);
		        }
		    });
		}
		return instance;
	}
	
	public String getDescriptionOfIAPItem (String productId)
	{
		if (iapDetails != null)
		{	
			for (ZapakIAPConfigData iapData : iapDetails)
			{
				// Product ids match ignoring case, and the first match in priority order wins.
				if (iapData.productId.equalsIgnoreCase(productId))
				{
					return iapData.description;
				}
			}	
		}
		// An empty string, not null, when there is no list or no match.
		return "";
	}
}
