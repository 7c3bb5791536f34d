package sql.adapter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import json.Gson;
import json.JsonSyntaxException;
import json.TypeAdapter;
import json.TypeAdapterFactory;
import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;
import type.token.TypeToken;

final class SqlTimeAdapter extends TypeAdapter<Time> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson g, TypeToken<T> typeToken) {
            return typeToken.c() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };

    // SimpleDateFormat is not thread-safe, so every use is guarded by this
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public Time read(JsonReader in) throws IOException {
        if (in.f0() == JsonToken.NULL) {
            in.Y();
            return null;
        } else {
            String time = in.a0();

            try {
                Date don;
                synchronized (this) {
                    don = this.timeFormat.parse(time);
                }

                return new Time(don.getTime());

            } catch (ParseException e) {
                throw new JsonSyntaxException("Failed parsing \'" + time + "\' as SQL Time; at path " + in.x(),
                        e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.I();
        } else {
            String timeFormatAsString;
            synchronized (this) {
                timeFormatAsString = this.timeFormat.format(value);
            }

            out.i0(timeFormatAsString);
        }
    }
}
