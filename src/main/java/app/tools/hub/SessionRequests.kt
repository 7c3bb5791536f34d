package app.tools.hub

import app.auth.ConsentChoice
import app.protocol.Packet

/** The authentication and consent side of a tool session (ToolHubProcessAuth). */
interface SessionRequests {
    suspend fun startTool(moduleId: Short, handle: String, response: ConsentChoice)

    suspend fun authenticateAsync(message: Packet)

    suspend fun onPinAuthAcceptance(moduleId: Short, handle: String, response: ConsentChoice, currentHandle: String)

    suspend fun processAuthenticateMessage(message: Packet)

    suspend fun sendNotification(handle: String, response: ConsentChoice)
}
