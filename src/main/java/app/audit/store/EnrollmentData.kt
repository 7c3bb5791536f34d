package app.audit.store

import com.google.gson.GsonBuilder
import java.security.cert.X509Certificate

/**
 * Holds enrollment configuration.
 *
 * Keeps enrollment state, server connection details, extras and certificate bytes.
 */
class EnrollmentData(
    var anchorUrl: String,
    var enrollId: String = "",
    var pin: String = ""
) {
    var deviceName: String = ""
    var token: String = ""
    var version: Int = 0

    var expiresAt: Long = 0
    var attemptCount: Int = 0
    var createdAt: Long = 0

    // Extras stored as a JSON object of string keys and values
    var extrasJson: String = ""
    var label: String = ""

    var certificateBytes: ByteArray = ByteArray(0)

    set(bytes) {
        field = bytes
    }

    private fun formatEntry(entry: Map.Entry<String, String>): CharSequence {
        return "${entry.key}:${entry.value}"
    }

    fun putExtra(id: String, value: String) {
        // An empty extrasJson is rewritten to "{}" before parsing. Because extrasJson takes part
        // in equals and hashCode, even a read can change equality.
        if (extrasJson.isEmpty()) {
            extrasJson = "{}"
        }

        // Each call parses and re-serializes the whole object; an existing key is overwritten, not
        // duplicated.
        val map = (GsonBuilder().setPrettyPrinting().create().fromJson(extrasJson, Map::class.java) as Map<String, String>).toMutableMap()
        map[id] = value

        extrasJson = GsonBuilder().setPrettyPrinting().create().toJson(map)
    }

    /**
     * Alternative identifier, read from extras["altId"]; empty when absent.
     */
    val altId: String
        get() = getExtras()["altId"].orEmpty()

    fun getExtra(id: String): String {
        if (extrasJson.isEmpty()) {
            extrasJson = "{}"
        }
        val extras: Map<String, String> =
            (GsonBuilder().setPrettyPrinting().create().fromJson(extrasJson, Map::class.java) as Map<String, String>).toMutableMap()
        // An absent key gives the text "null", not an empty string; altId uses orEmpty instead.
        return extras[id].toString()
    }

    fun toDelimitedString(): String {
        // Example: {"a":"1","b":"2"} gives "a:1;b:2", in the order of the parsed map.
        return getExtras().entries.joinToString(";", transform = { formatEntry(it) })
    }

    fun getExtras(): Map<String, String> {
        if (extrasJson.isEmpty()) {
            extrasJson = "{}"
        }

        val extras: Map<String, String> =
            GsonBuilder().setPrettyPrinting().create().fromJson(extrasJson, Map::class.java) as Map<String, String>
        return extras
    }

    fun setCertificate(certificate: X509Certificate) {
        // Stores the certificate's DER encoding, not the object.
        this.certificateBytes = certificate.encoded
    }

    /**
     * Equality ignores certificateBytes, expiresAt, attemptCount and createdAt, so records
     * differing only there compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EnrollmentData

        if (anchorUrl != other.anchorUrl) return false
        if (enrollId != other.enrollId) return false
        if (pin != other.pin) return false
        if (deviceName != other.deviceName) return false
        if (token != other.token) return false
        if (extrasJson != other.extrasJson) return false
        if (label != other.label) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var result = anchorUrl.hashCode()
        result = 31 * result + enrollId.hashCode()
        result = 31 * result + pin.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + extrasJson.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + version.hashCode()

        return result
    }

    override fun toString(): String {
        return "EnrollmentData(anchorUrl=$anchorUrl, enrollId=$enrollId, pin=$pin)"
    }
}
