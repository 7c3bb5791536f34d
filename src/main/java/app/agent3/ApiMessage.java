/*
 * Request payload giving its endpoint path and the type its reply parses into.
 */
package app.agent3;

import java.lang.reflect.Type;

public interface ApiMessage {
    String getEndpoint();
    Type getResponseType();
}
