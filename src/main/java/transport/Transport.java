package transport;

/**
 * What TransportChannel's factories hand out: a channel that can be released.
 */
public interface Transport {
    void dispose();
}
