/*
 * Requests a network that has internet plus any extra capabilities, transports or specifier from
 * the config, and reports the outcome through a NetworkListener. On API 26 and later the system
 * request carries a timeout. A missed deadline arrives as onUnavailable. On older versions a timer
 * polls the active network while the calling thread blocks on a latch until success or timeout. A
 * shared AtomicBoolean ensures that onAvailable and onLost together fire at most once in that
 * path.
 */
package app.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.agent4.CoroutineContexts
import app.connectivity.NetworkConfig
import app.connectivity.NetworkSpec
import app.logging.Logger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NetUtils {

    /**
     * Internet capability is always required; a null spec yields a request for any
     * internet-capable network.
     */
    private fun buildRequest(spec: NetworkSpec?): NetworkRequest {
        val builder = NetworkRequest.Builder()
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        if (spec != null) {
            spec.capabilities.forEach { builder.addCapability(it) }
            spec.transportTypes.forEach { builder.addTransportType(it) }
            // A null or blank specifier is skipped, so no specifier is set.
            if (!spec.specifier.isNullOrBlank())
                builder.setNetworkSpecifier(spec.specifier)
        }

        return builder.build()
    }

    fun requestNetwork(context: Context, config: NetworkConfig?, callback: NetworkListener) {
        Logger.logDebug("NetUtils", "requestNetwork Entry")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = buildRequest(config?.spec)
        Logger.logDebug("NetUtils", "Config: ${config?.spec}")
        val countDownLatch = CountDownLatch(1)
        val done = AtomicBoolean(false)
        // Milliseconds: timeoutSeconds 30 gives 30000; with no config the wait is 180000, that is
        // 180 seconds.
        val timeout = if (config != null) config.timeoutSeconds * 1000 else 180000

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.requestNetwork(networkRequest, object : ConnectivityManager.NetworkCallback(){
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    Logger.logDebug("NetUtils", "NetworkCallback:onAvailable")
                    countDownLatch.countDown()
                    // Unregistered on the first match, so later networks or changes do not call
                    // the listener again.
                    connectivityManager.unregisterNetworkCallback(this)
                    // A network that has satisfied our request
                    callback.onAvailable(network)
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    Logger.logDebug("NetUtils", "NetworkCallback:onCapabilitiesChanged")
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    Logger.logDebug("NetUtils", "NetworkCallback:onUnavailable")
                    connectivityManager.unregisterNetworkCallback(this)
                    // Reached when no matching network appears before the timeout; reported to the
                    // listener as onLost.
                    callback.onLost()
                }

            }, timeout)
        } else {
            // Without a request timeout before API 26, poll the active network until it has internet.
            CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Checking Internet Availability Android < 8.0")) {
                // Runs immediately and then every 250 ms. The timer is cancelled once internet is
                // seen or the wait has ended.
                val timer = Timer("CheckingInternetAvailability", false)
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // done is set by the timeout branch below, so the next tick stops the
                        // timer after the wait has given up.
                        if (done.get()) {
                            timer.cancel()
                            return
                        }
                        // A tick with no active network or no capabilities does nothing and waits
                        // for the next tick.
                        connectivityManager.activeNetwork?.let { network ->
                            connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                    timer.cancel()
                                    // Only the first thread to flip done reports, so success
                                    // cannot follow a timeout report or repeat.
                                    if (done.compareAndSet(false, true)) {
                                        countDownLatch.countDown()
                                        callback.onAvailable(network)
                                    }
                                }
                            }
                        }
                    }
                }, 0, 250)
            }

            // Blocks the calling thread for up to timeout. onLost fires only if the latch was not
            // released and polling has not already claimed done.
            if (!countDownLatch.await(timeout.toLong(), TimeUnit.MILLISECONDS) && done.compareAndSet(false, true)) {
                callback.onLost()
            }
        }
    }
}
