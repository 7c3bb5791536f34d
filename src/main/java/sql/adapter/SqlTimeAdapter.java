/*
 * Lets Gson read and write java.sql.Time as text in the 12-hour "hh:mm:ss a" pattern with an AM/PM
 * marker. The factory supplies an adapter only for exactly java.sql.Time. Each adapter locks on
 * itself around its own formatter because SimpleDateFormat keeps mutable state.
 */
package sql.adapter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

final class SqlTimeAdapter extends TypeAdapter<Time> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson g, TypeToken<T> typeToken) {
            // Other types, including subclasses of Time, get null, so Gson keeps searching its
            // other factories.
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };

    // SimpleDateFormat is not thread-safe, so every use is guarded by this
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public Time read(JsonReader in) throws IOException {
        // A JSON null token is consumed and read as a Java null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            String time = in.nextString();

            try {
                Date don;
                synchronized (this) {
                    don = this.timeFormat.parse(time);
                }

                // Only the time of day is read, so the result falls on the epoch day in the
                // default zone; "02:30:00 PM" gives 14:30 on that day.
                return new Time(don.getTime());

            } catch (ParseException e) {
                // Parse failures are rethrown as a syntax exception that names the JSON path.
                throw new JsonSyntaxException("Failed parsing \'" + time + "\' as SQL Time; at path " + in.getPreviousPath(),
                        e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            // A null Time is written as a JSON null.
            out.nullValue();
        } else {
            String timeFormatAsString;
            synchronized (this) {
                timeFormatAsString = this.timeFormat.format(value);
            }

            out.value(timeFormatAsString);
        }
    }
}
