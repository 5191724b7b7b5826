package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.torbedor.iReader.app.APP;

import java.net.InetAddress;
import java.util.List;

/**
 * The DNS server of the active network.
 */
public class DnsServerHelper
{
	/**
	 * The first DNS server's address, or null when there is no active network or it names none.
	 */
	public static String getDnsServer()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			Network network = cm.getActiveNetwork();
			LinkProperties link = network == null ? null : cm.getLinkProperties(network);
			List<InetAddress> servers = link == null ? null : link.getDnsServers();
			return servers == null || servers.isEmpty() ? null : servers.get(0).getHostAddress();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
