/*
 * Lets Gson handle java.sql.Timestamp by delegating to whatever adapter the same Gson instance
 * uses for java.util.Date. The format therefore follows that Date adapter, and the factory looks
 * it up when the Timestamp adapter is created.
 */
package sql.adapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

class SqlTimestampAdapter extends TypeAdapter<Timestamp> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson g, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != Timestamp.class) {
                return null;
            } else {
                final TypeAdapter<Date> dateTypeAdapter = g.getAdapter(Date.class);
                // The Date adapter is fetched once and kept, so later lookups for Timestamp do not
                // repeat this step.
                return (TypeAdapter<T>) new SqlTimestampAdapter(dateTypeAdapter);
            }
        }
    };

    private final TypeAdapter<Date> dateAdapter;

    private SqlTimestampAdapter(TypeAdapter<Date> dateTypeAdapter) {
        this.dateAdapter = dateTypeAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        // Only the milliseconds of the parsed Date survive, so precision finer than a millisecond
        // is not restored.
        Date date = this.dateAdapter.read(in);
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        // A Timestamp is a java.util.Date, so it is passed straight to the Date adapter.
        this.dateAdapter.write(out, value);
    }
}
