package app.message;

import com.google.gson.GsonBuilder;

/**
 * A message carried as JSON text in a signal param.
 */
public interface Message {

    default String serialize() {
        return new GsonBuilder().create().toJson(this);
    }
}
