/*
 * Runs the authentication handshake for one session module: it checks incoming authenticate
 * packets, passes the challenge to Authenticator, and turns user consent choices and authenticator
 * results into ACK, NAK or ALERT packets sent through the session callback.
 * processAuthenticateMessage validates the packet and hands off to processAuth, which remembers
 * the packet in pendingMessage. onPinAuthAcceptance later replies to that packet, so it must run
 * after processAuth; otherwise it only logs. Each success path calls transitionSetup on the
 * session controller. Failure NAKs are built against toolHub's own pending message, not against
 * pendingMessage.
 */
package app.tools.hub

import android.content.Context
import android.content.Intent
import app.auth.AuthEventHandler
import app.auth.AuthFailure
import app.auth.Authenticator
import app.auth.ConsentChoice
import app.auth.PinChallengeEnvelope
import app.auth.PinPromptType
import app.auth.PrivacySettings
import com.lanrilor.rm.agent.R
import com.lannotia.core.dao.AuditSessionEvent
import app.message.DataType
import kotlinx.coroutines.runBlocking
import app.logging.Logger
import app.errors.ModuleNames
import app.message.IntValue
import app.message.MessageParamList
import app.message.ByteArrayValue
import app.message.StringParameterValue
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.protocol.ParamsKt

/**
 * The private properties are getters, so each access reads toolHub again instead of holding a
 * snapshot.
 */
class ToolHubProcessAuth(private val toolHub: SessionContext) : SessionRequests {
    /**
     * Written only by processAuth and read only by onPinAuthAcceptance; null until the first
     * authenticate packet has been processed.
     */
    private var pendingMessage: Packet? = null
    private val signalChannel: SessionEventSink
        get() = toolHub.callback
    private val context: Context
        get() = toolHub.context
    private val moduleId: Short
        get() = toolHub.moduleId
    private val callbackHandler: SessionController
        get() = toolHub.sessionState
    /**
     * The !! throws if toolHub holds no pending message, so anything reaching
     * sendTsrNakOnAuthFailure needs one to be set.
     */
    private val currentMessage: Packet
        get() = toolHub.pendingMessage!!

    val protocolId: Short
        get() = toolHub.requesterId

    /**
     * The audit event is posted before the response is examined, so even ignored responses are
     * recorded. Accept stores the enabled flag for this handle and module and moves the session to
     * setup; None and Deny both end in a Forbidden NAK.
     */
    override suspend fun startTool(moduleId: Short, handle: String, response: ConsentChoice) {
        showUserResponse(AuditSessionEvent.TOOL_AUTH, response, handle)
        val authFailure = when (response) {
            ConsentChoice.Accept -> {
                PrivacySettings.setEnabledFor(context, handle, moduleId, true)
                AuthFailure(AuthFailure.StatusCode.Success)
            }

            ConsentChoice.None, ConsentChoice.Deny -> {
                AuthFailure(AuthFailure.StatusCode.Forbidden)
            }

            else -> {
                Logger.logDebug("Ignore this response: $response")
                return
            }
        }
        // Only the Accept branch can produce Success here, so this test follows the Accept or
        // refuse choice above.
        if (authFailure.statusCode === AuthFailure.StatusCode.Success) {
            callbackHandler.transitionSetup()
        } else {
            sendTsrNakOnAuthFailure(AuthFailure.StatusCode.Forbidden)
        }
    }

    /**
     * The packet argument is only logged. The handler passes UI intents to toolHub, failures to
     * sendAuthNeeded as a fresh challenge, alerts to sendUserNotification and acknowledgement to
     * transitionSetup.
     */
    override suspend fun authenticateAsync(message: Packet) {
        Logger.logDebug("Doing Authenticate Async $message")
        Authenticator.routeAuthentication(
            context,
            signalChannel.sessionHandle,
            moduleId,
            object : AuthEventHandler {
                override fun onIntent(intent: Intent, message: String) {
                    Logger.logDebug(
                        "notifyUxRequest message: $message, intent: ${intent.component}, moduleId: ${
                            intent.getShortExtra(
                                "module_id",
                                0.toShort()
                            )
                        }"
                    )
                    toolHub.notifyUxRequest(intent, message)
                }

                override suspend fun onFailure(response: AuthFailure) {
                    sendAuthNeeded(response)
                }

                override suspend fun sendAlert(type: PinPromptType) {
                    Logger.logDebug("Sending Notification Type Alert: $type")
                    // runBlocking holds the calling thread until the alert has been handed to the
                    // channel.
                    runBlocking {
                        sendUserNotification(type)
                    }
                }

                override suspend fun onAcknowledge() {
                    callbackHandler.transitionSetup()
                }

            })
    }

    override suspend fun onPinAuthAcceptance(moduleId: Short, handle: String, response: ConsentChoice, currentHandle: String) {
        Logger.logDebug("ModuleId $moduleId" + ", handle:$handle, response:$response")

        showUserResponse(AuditSessionEvent.PIN_AUTH, response, handle)

        // Unlike startTool, None is handled the same as Accept here and starts authentication,
        // while Deny resets the Authenticator.
        val authFailure = when (response) {
            ConsentChoice.Accept, ConsentChoice.None -> {
                // save current session handle
                PrivacySettings.setCurrentHandle(currentHandle)
                Authenticator.authenticate(context, moduleId, handle)
            }

            ConsentChoice.Deny -> {
                Authenticator.reset()
                AuthFailure(AuthFailure.StatusCode.Forbidden)
            }

            else -> {
                Logger.logDebug("Ignored modal dialog response: $response")
                return
            }
        }
        // Without a remembered authenticate packet there is nothing to reply to, and the
        // authentication result is dropped after logging.
        when (val originalMessage = pendingMessage) {
            null -> {
                Logger.logInfo("Unknown Pin Auth Message")
            }
            else -> {
                // Generate Response
                when (authFailure.statusCode) {
                    // AuthNeeded sends a new ALERT challenge instead of replying, so the handshake
                    // goes on.
                    AuthFailure.StatusCode.AuthNeeded -> {
                        sendAuthNeeded(authFailure)
                    }

                    AuthFailure.StatusCode.Success -> {
                        Packet.createReply(originalMessage, moduleId).apply {
                            signal = SignalCode.ACK
                        }.also {
                            // The ACK is sent before the session moves to setup, so the peer
                            // receives the reply first.
                            runBlocking {
                                signalChannel.sendSignalMessage(it)
                                callbackHandler.transitionSetup()
                            }
                        }
                    }

                    else -> {
                        // Any status other than AuthNeeded or Success is answered like a missing
                        // parameter: INSUFFICIENTPARAMS set to "AUTHENTICATE".
                        val failure = Param<StringParameterValue>(DataType.STRING_ASCII).apply {
                            name = "INSUFFICIENTPARAMS"
                            (value as StringParameterValue).value = "AUTHENTICATE"
                        }
                        Packet.createReply(originalMessage, moduleId).apply {
                            signal = SignalCode.NAK
                            addParam(failure)
                        }.also {
                            runBlocking {
                                signalChannel.sendSignalMessage(it)
                                // Two NAKs go out in this order: first to the remembered packet,
                                // then a Forbidden NAK to toolHub's current message.
                                sendTsrNakOnAuthFailure(AuthFailure.StatusCode.Forbidden)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds audit text such as "[module name] <user_responded> <allowed>"; for None or any other
     * choice, the response word is empty.
     */
    private fun showUserResponse(
        sessionEventType: AuditSessionEvent,
        response: ConsentChoice,
        handle: String
    ) {
        val userResponse = when (response) {
            ConsentChoice.Accept -> {
                context.getString(R.string.allowed)
            }

            ConsentChoice.Deny -> {
                context.getString(R.string.denied)
            }

            else -> {
                ""
            }
        }
        sessionEventType.createEvent(
            "[${
                ModuleNames.getModuleName(
                    context,
                    moduleId
                )
            }] ${context.getString(R.string.user_responded)} $userResponse",
            handle
        ).post(context)
    }

    /**
     * Three parameters are checked in order (AUTHENTICATE, PAYLOADENCODING, PAYLOAD). The first
     * one that is absent or has the wrong type ends processing with the same two-NAK path and its
     * own log text.
     */
    override suspend fun processAuthenticateMessage(message: Packet) {
        Logger.logDebug("Doing Authenticate")
        if (!message.hasParam("AUTHENTICATE")) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate message"
            )
            return
        }
        // hasParam passing does not ensure getParam returns a value, so null is still checked.
        val param = message.getParam("AUTHENTICATE")
        if (param == null) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate message"
            )
            return
        }
        val authenticate = ParamsKt.findValue(param, DataType.STRING_UNICODE)
        if (authenticate == null) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate message"
            )
            return
        }
        // This cast relies on findValue returning a StringParameterValue when asked for
        // STRING_UNICODE.
        val authenticationValue = (authenticate as StringParameterValue).value

        // Unlike AUTHENTICATE, no hasParam check is made here; a null from getParam covers
        // absence.
        val payloadEncodingValue = message.getParam("PAYLOADENCODING")
        if (payloadEncodingValue == null) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate Payload Encoding Type"
            )
            return
        }

        val payloadEncoding = ParamsKt.findValue(payloadEncodingValue, DataType.STRING_UNICODE)
        if (payloadEncoding == null) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate Payload Encoding Type"
            )
            return
        }
        val encoding = (payloadEncoding as StringParameterValue).value

        val payloadParam = message.getParam("PAYLOAD")
        if (payloadParam == null) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate Payload"
            )
            return
        }
        // The payload must be a raw byte array; a Unicode string under PAYLOAD fails this lookup.
        val payLoadValue = ParamsKt.findValue(
            payloadParam, DataType.ARRAY_RAWBYTE
        )
        if (payLoadValue == null) {
            sendNAKOnAuthMessage(
                message, "Insufficient Parameters in Authenticate Payload"
            )
            return
        }
        val payLoad = (payLoadValue as ByteArrayValue).value
        processAuth(message, authenticationValue, encoding, payLoad)
    }

    private suspend fun processAuth(
        message: Packet,
        inputAuthentication: String,
        encoding: String,
        payLoad: ByteArray
    ) {
        // Stored before the Authenticator is called, so a later onPinAuthAcceptance can reply to
        // this exact packet.
        pendingMessage = message
        Logger.logDebug("ProcessAuth Auth: $inputAuthentication, Type: $encoding, Payload: $payLoad")
        val request = PinChallengeEnvelope(inputAuthentication, encoding, payLoad)
        // Same handler pattern as authenticateAsync, except that onIntent forwards without
        // logging.
        Authenticator.onAuthRequest(
            context,
            signalChannel.sessionHandle,
            moduleId,
            request,
            object : AuthEventHandler {
                override fun onIntent(intent: Intent, message: String) {
                    toolHub.notifyUxRequest(intent, message)
                }

                override suspend fun onFailure(response: AuthFailure) {
                    sendAuthNeeded(response)
                }

                override suspend fun sendAlert(type: PinPromptType) {
                    Logger.logDebug("Sending Notification Type Alert: $type")
                    runBlocking {
                        sendUserNotification(type)
                    }
                }

                override suspend fun onAcknowledge() {
                    callbackHandler.transitionSetup()
                }
            })
    }

    /**
     * Accept creates a PIN challenge only when the handle is not yet enabled; an enabled handle is
     * logged and dropped. Any other choice becomes Forbidden.
     */
    override suspend fun sendNotification(handle: String, response: ConsentChoice) {
        val authResponse = when (response) {
            ConsentChoice.Accept -> {
                if (!PrivacySettings.isEnabled(context, handle)) {
                    Authenticator.createPinChallengeRequest(context, moduleId, handle)
                } else {
                    Logger.logInfo("Unreachable state: Ignoring response: $response")
                    return
                }
            }

            else -> {
                AuthFailure(AuthFailure.StatusCode.Forbidden)
            }
        }
        Logger.logDebug("Sending Authentication Response: $authResponse")
        // AuthNeeded becomes an ALERT challenge and Forbidden becomes a NAK; any other status,
        // Success included, is only logged.
        when (authResponse.statusCode) {
            AuthFailure.StatusCode.AuthNeeded -> {
                sendAuthNeeded(authResponse)
            }

            AuthFailure.StatusCode.Forbidden -> {
                sendTsrNakOnAuthFailure(AuthFailure.StatusCode.Forbidden)
            }

            else -> {
                Logger.logDebug("Ignore the Authentication Response: $authResponse")
            }
        }
    }

    /**
     * The ALERT carries the same three named parameters that processAuthenticateMessage expects,
     * so the peer can answer in the same format.
     */
    private suspend fun sendAuthNeeded(payload: AuthFailure) {
        Logger.logDebug("Sending AuthNeededAsync: $payload")
        val message = Packet(moduleId).apply {
            signal = SignalCode.ALERT
            // Sent to the requester id instead of being built as a reply, since no packet is being
            // answered here.
            destination = protocolId
            addParam(
                Param<StringParameterValue>(DataType.STRING_UNICODE)
                    .apply {
                        name = "AUTHENTICATE"
                        (value as StringParameterValue).value = payload.message.authenticate()
                    })
            addParam(Param<StringParameterValue>(DataType.STRING_UNICODE)
                .apply {
                    name = "PAYLOADENCODING"
                    (value as StringParameterValue).value = payload.payloadEncoding.code
                })
            addParam(Param<ByteArrayValue>(DataType.ARRAY_RAWBYTE)
                .apply {
                    name = "PAYLOAD"
                    (value as ByteArrayValue).value = payload.payload
                })
        }
        // The payload is decoded as UTF-8 for the log only; the packet keeps the raw bytes.
        Logger.logDebug("PayLoad: ", String(payload.payload, Charsets.UTF_8))
        signalChannel.sendSignalMessage(message)
    }

    /**
     * Two packets in order: a NAK reply to the bad packet naming AUTHENTICATE as insufficient,
     * then a NAK on toolHub's current message with status AuthNeeded.
     */
    private suspend fun sendNAKOnAuthMessage(protocol: Packet, message: String) {
        Logger.logDebug("sendNAKOnAuthMessage")
        Logger.logInfo(message)
        sendNakOnInsufficientParams(protocol)
        sendTsrNakOnAuthFailure(AuthFailure.StatusCode.AuthNeeded)
    }

    private suspend fun sendNakOnInsufficientParams(protocol: Packet) {
        Logger.logDebug("sendNakOnInsufficientAuthParameter")
        // The reply is built from the incoming packet and merged with it before the
        // INSUFFICIENTPARAMS parameter is added.
        Packet.createReply(protocol, moduleId).apply {
            signal = SignalCode.NAK
            merge(protocol)
            addParam(Param<StringParameterValue>(DataType.STRING_ASCII)
                .apply {
                    name = "INSUFFICIENTPARAMS"
                    (value as StringParameterValue).value = "AUTHENTICATE"
                })
        }.also {
            signalChannel.sendSignalMessage(it)
        }
    }

    /**
     * Sends a single INT_32 USERNOTIFICATIONTYPE holding the prompt type's value as an ALERT to
     * the requester.
     */
    private suspend fun sendUserNotification(type: PinPromptType) {
        Logger.logWarning("UserNotificationType:", type.name)
        val message = Packet(moduleId).apply {
            signal = SignalCode.ALERT
            destination = protocolId
            addParam(Param<IntValue>(DataType.INT_32)
                .apply {
                    name = "USERNOTIFICATIONTYPE"
                    (value as IntValue).value = type.value
                })
        }
        signalChannel.sendSignalMessage(message)
    }

    /**
     * Replies to toolHub's current message, not to pendingMessage, and carries the status code as
     * a UINT_16 AUTHENTICATE parameter.
     */
    private suspend fun sendTsrNakOnAuthFailure(statusCode: AuthFailure.StatusCode) {
        Logger.logDebug("sendTsrNakOnAuthFailure")
        Packet.createReply(currentMessage, moduleId).apply {
            signal = SignalCode.NAK
            merge(currentMessage)
            addParam(DataType.UINT_16.createParam("AUTHENTICATE").apply {
                (value as MessageParamList).value = statusCode.code
            })
        }.also {
            signalChannel.sendSignalMessage(it)
            // The NAK ack status is recorded only after the packet has been handed to the channel.
            toolHub.setAckStatus(SignalCode.NAK)
        }
    }
}
