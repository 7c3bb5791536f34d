/*
 * Tracks whether a Wi-Fi or cellular internet network is up and which transport it uses, through a
 * network request registered on construction and kept until unregister is called. Proxy settings
 * are read once from system properties. Because the other fields are transient, Gson serializes
 * only the proxy, under the name proxy.
 */
package app.logging

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.SystemProperties
import com.google.gson.annotations.SerializedName

class NetworkStateMonitor(context: Context) : ConnectivityManager.NetworkCallback()
{
    @Transient
    private var transportName: String = "Unknown"
    @Transient
    private var connected = false

    @Transient
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @SerializedName("proxy")
    private val proxy: ProxyConfig

    init
    {
        val proxyHost: String = SystemProperties.get("http.proxyHost")
        val portString: String? = SystemProperties.get("http.proxyPort")
        // An empty or missing port gives 0; a non-numeric value makes toInt throw during
        // construction.
        val proxyPort = if (portString.isNullOrEmpty()) 0 else
            portString.toInt()
        proxy = ProxyConfig(proxyHost, proxyPort, "")
        // Listing two transport types lets the request match a network with either of them.
        connectivityManager
            .requestNetwork(
            NetworkRequest.Builder()
                .addCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                )
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build(),
            this
        )
    }

    /**
     * Releases the network request made at creation.
     */
    fun unregister()
    {
        connectivityManager.unregisterNetworkCallback(this)
    }

    /**
     * Sets only the connected flag; transportName keeps its last value until capabilities are
     * reported.
     */
    override fun onAvailable(network: Network)
    {
        super.onAvailable(network)
        connected = true
    }

    override fun onCapabilitiesChanged(
        network: Network, networkCapabilities: NetworkCapabilities
    )
    {
        super.onCapabilitiesChanged(network, networkCapabilities)
        connected = true
        // Cellular is tested first, so a network reporting both transports is named Cellular.
        if (networkCapabilities
                .hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                )
        )
        {
            transportName = "Cellular"
        } else if (networkCapabilities
                .hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                )
        )
        {
            transportName = "Wifi"
        } else
        {
            // Any other transport counts as disconnected.
            transportName = "Unknown"
            connected = false
        }
    }

    override fun onUnavailable()
    {
        super.onUnavailable()
        connected = false
        transportName = "Unknown"
    }

    override fun onLost(network: Network)
    {
        super.onLost(network)
        connected = false
        transportName = "Unknown"
    }
}
