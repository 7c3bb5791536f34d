/*
 * Mutable holder passed to ConnectionListener for a connection outcome.
 */
package transport;

public class ConnectionStatus {
    /**
     * It stays null when the socket reports a code that matches no ConnectionState ordinal.
     */
    public ConnectionState state;
}
