package app.bearer

/** A request sent on the bearer, waiting for the response that names its id. */
class PendingRequest(val request: BearerMessage, val listener: BearerMessageListener?)
