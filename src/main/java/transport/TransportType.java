package transport;

/**
 * Transport kinds a caller can request, though the factories in TransportChannel build a channel
 * only for STCP.
 */
public enum TransportType {
    TCP,
    UDP,
    STCP,
    HTTP,
    HTTPS,
    LOCAL
}
