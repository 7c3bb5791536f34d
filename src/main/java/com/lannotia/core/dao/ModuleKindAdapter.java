/*
 * Gson TypeAdapter that writes an AuditSessionEvent as an object with type, id, moduleName and
 * moduleId, and on reading rebuilds the constant from the type ordinal alone. Because only the
 * ordinal is read back, reordering the enum's constants changes which constant stored JSON maps
 * to.
 */
package com.lannotia.core.dao;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/** Reads the enum back by its ordinal; id, moduleId and moduleName are consumed but not used. */

public final class ModuleKindAdapter extends TypeAdapter<AuditSessionEvent> {

    @Override
    public void write(JsonWriter out, AuditSessionEvent value) throws IOException {
        Intrinsics.checkNotNullParameter(out, "out");
        Intrinsics.checkNotNullParameter(value, "value");
        out.beginObject();
        out.name("type");
        out.value(value.ordinal());
        out.name("id");
        // Masking with 65535 keeps the low 16 bits, so a wire id of -1 is written as 65535.
        out.value((int) value.getWireId() & 65535);
        out.name("moduleName");
        out.value(value.getLabel());
        out.name("moduleId");
        out.value((int) value.getCode());
        out.endObject();
    }

    @Override
    public AuditSessionEvent read(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // Starts at 0, so an object with no type key reads back as the first-declared constant.
        int ord = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name != null) {
                // Each case value is confirmed by the equals check inside it, so a different key
                // that shares a hash code falls through to break without being read.
                switch (name.hashCode()) {
                    case -870351081:
                        if (name.equals("moduleName")) {
                            reader.nextString();
                            break;
                        } else {
                            break;
                        }
                    case -604257113:
                        if (name.equals("moduleId")) {
                            reader.nextInt();
                            break;
                        } else {
                            break;
                        }
                    case 3355:
                        if (name.equals("id")) {
                            reader.nextInt();
                            break;
                        } else {
                            break;
                        }
                    case 3575610:
                        if (name.equals("type")) {
                            ord = reader.nextInt();
                            break;
                        } else {
                            break;
                        }
                    default:
                }
            }
        }
        reader.endObject();
        AuditSessionEvent ev = null;
        // Linear scan for the matching ordinal; an out-of-range type such as 99 finds nothing and
        // returns NONE instead of null.
        Iterator it = AuditSessionEvent.getEntries().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            AuditSessionEvent auditSessionEvent = (AuditSessionEvent) element;
            if (auditSessionEvent.ordinal() == ord) {
                ev = auditSessionEvent;
                break;
            }
        }
        return ev == null ? AuditSessionEvent.NONE : ev;
    }

    /**
     * Package-private, so only code in this package can create the adapter.
     */
    ModuleKindAdapter() {}
}
