package com.alvarel.sdkone.offerwall

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.net.NetworkInterface

/**
 * Checks the network info to determine if the devices is using a VPN or not.
 */
internal fun isVpnConnected(context: Context): Boolean {
    // From API 23 on, the active network's transports decide. With no active network or no
    // capabilities, the result is false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        if (caps != null) {
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        }
    } else {
        // Before API 23, only an up interface named exactly "tun0" counts. Any other name, or an
        // enumeration error, gives false.
        val vpnInterfaceName = "tun0" // Adjust based on VPN service if not "tun0"
        val networkInterfaces = mutableListOf<String>()
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces().toList()) {
                if (networkInterface.isUp) {
                    networkInterfaces.add(networkInterface.name)
                }
            }
        } catch (ignore: Exception) {
            return false
        }
        return networkInterfaces.contains(vpnInterfaceName)
    }

    return false
}
