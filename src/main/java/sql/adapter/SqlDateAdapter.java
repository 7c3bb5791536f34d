/*
 * Lets Gson read and write java.sql.Date as text in the "MMM d, yyyy" pattern. The factory hands
 * out a new adapter for each request whose raw type is exactly java.sql.Date. Each adapter owns
 * its own formatter and locks on itself around every parse and format, and the formatter uses the
 * default locale for month names.
 */
package sql.adapter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

final class SqlDateAdapter extends TypeAdapter<Date> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson g, TypeToken<T> typeToken) {
            // The exact class comparison excludes subclasses; returning null lets Gson try other
            // factories for every other type.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };

    // SimpleDateFormat is not thread-safe, so every use is guarded by this
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null token is consumed and read as a Java null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            String date = in.nextString();

            try {
                java.util.Date don;
                synchronized (this) {
                    don = this.dateFormat.parse(date);
                }

                // The parsed value is midnight in the default time zone, and its milliseconds
                // become the SQL Date.
                return new Date(don.getTime());
            } catch (ParseException e) {
                // Parse failures surface as Gson's syntax exception, with the JSON path of the bad
                // value.
                throw new JsonSyntaxException("Failed parsing \'" + date + "\' as SQL Date; at path " + in.getPreviousPath(),
                        e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dateFormatAsString;
            synchronized (this) {
                dateFormatAsString = this.dateFormat.format(value);
            }

            out.value(dateFormatAsString);
        }
    }
}
