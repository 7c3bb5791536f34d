package sql.adapter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import json.Gson;
import json.JsonSyntaxException;
import json.TypeAdapter;
import json.TypeAdapterFactory;
import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;
import type.token.TypeToken;

final class SqlDateAdapter extends TypeAdapter<Date> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson g, TypeToken<T> typeToken) {
            return typeToken.c() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };

    // SimpleDateFormat is not thread-safe, so every use is guarded by this
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.f0() == JsonToken.NULL) {
            in.Y();
            return null;
        } else {
            String date = in.a0();

            try {
                java.util.Date don;
                synchronized (this) {
                    don = this.dateFormat.parse(date);
                }

                return new Date(don.getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException("Failed parsing \'" + date + "\' as SQL Date; at path " + in.x(),
                        e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.I();
        } else {
            String dateFormatAsString;
            synchronized (this) {
                dateFormatAsString = this.dateFormat.format(value);
            }

            out.i0(dateFormatAsString);
        }
    }
}
