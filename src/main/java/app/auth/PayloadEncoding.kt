package app.auth

/** The PAYLOADENCODING of a PIN challenge and of its answer. */
enum class PayloadEncoding(val code: String) {
    Json("JSON")
}
