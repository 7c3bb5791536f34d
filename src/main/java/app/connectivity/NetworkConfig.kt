package app.connectivity

import android.os.Bundle

/**
 * The network a session asks for, with how long to wait for it. It travels as the connect-config
 * bundle ("NetworkConfig" sub-bundle and "timeout") and is kept as JSON in SessionPreferences.
 */
class NetworkConfig(val spec: NetworkSpec?, val timeoutSeconds: Int)
{
    fun toBundle(): Bundle
    {
        val bundle = Bundle()
        spec?.let {
            val network = Bundle()
            network.putIntArray("NetworkCapability", it.capabilities)
            network.putIntArray("TransportType", it.transportTypes)
            network.putString("NetworkSpecifier", it.specifier)
            bundle.putBundle("NetworkConfig", network)
        }
        bundle.putInt("timeout", timeoutSeconds)
        return bundle
    }

    companion object
    {
        /** A null bundle gives no config; a bundle without "NetworkConfig" gives no spec. */
        @JvmStatic
        fun from(bundle: Bundle?, timeoutSeconds: Int): NetworkConfig?
        {
            if (bundle == null)
                return null
            val spec = bundle.getBundle("NetworkConfig")?.let {
                NetworkSpec(
                    it.getIntArray("NetworkCapability") ?: IntArray(0),
                    it.getIntArray("TransportType") ?: IntArray(0),
                    it.getString("NetworkSpecifier")
                )
            }
            return NetworkConfig(spec, timeoutSeconds)
        }
    }
}

/** Capabilities and transports added to the INTERNET request, and an optional specifier. */
class NetworkSpec(val capabilities: IntArray, val transportTypes: IntArray, val specifier: String?)
