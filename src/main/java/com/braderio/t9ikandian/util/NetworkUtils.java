/*
 * Reads connectivity and wifi state from the system services and formats IPv4 addresses as dotted
 * text. The connection checks ask the ConnectivityManager for the active network. The wifi
 * address, SSID and broadcast address come from the WifiManager, while getLocalIpAddress walks the
 * JVM's network interfaces instead. Both wifi address results arrive as ints and pass through
 * intToIp. No state is kept between calls.
 */
package com.braderio.t9ikandian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Network state and the box's addresses.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isEthernetConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Only the active network counts: if wifi is up but ethernet is the active network,
     * isWifiConnected returns false.
     */
    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        // Goes through the application context, so any Context may be passed in.
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The wifi address as dotted text; "0.0.0.0" without one.
     */
    public static String getWifiIpAddress(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        // Missing connection info maps to 0, which is shown as 0.0.0.0.
        return intToIp(info == null ? 0 : info.getIpAddress());
    }

    public static String getWifiSsid(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // Drops every double quote, so an SSID reported with surrounding quotes comes back bare,
        // e.g. T9-Home.
        return info.getSSID().replace("\"", "");
    }

    public static String getWifiName(Context context) {
        return getWifiSsid(context);
    }

    /**
     * The first IPv4 address of a network interface that is not loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first match in enumeration order wins; IPv6 and loopback addresses are
                    // skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The error is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The wifi network's broadcast address; loopback when there is no wifi address.
     */
    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        DhcpInfo dhcp = getWifiManager(context).getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return InetAddress.getByName("127.0.0.1");
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return InetAddress.getByName(intToIp(broadcast));
    }

    /**
     * Android keeps IPv4 addresses as little-endian ints.
     */
    private static String intToIp(int ip) {
        // The lowest byte is the first octet, so 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
