package app.device

import android.content.Context
import app.bearer.BearerMessage
import app.remotecontrol2.RemoteControlHost

/**
 * Answers the profile (62) and stats (63) requests. Nothing in the code tells what either should
 * carry, so both are answered Failed.
 */
class MessageHandlers {

    fun profile(rcContext: RemoteControlHost, request: ProfileRequest): BearerMessage = failed(request)

    fun stats(context: Context, request: StatsRequest): BearerMessage = failed(request)

    private fun failed(request: BearerMessage): BearerMessage {
        val response = ResultResponse(request)
        response.header = ResultCode.Failed.code
        return response
    }

    companion object {
        val instance = MessageHandlers()
    }
}
