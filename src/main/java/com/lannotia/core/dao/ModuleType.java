/*
 * Enum of module kinds, each holding a wire id, plus a fallback id and a display label that the
 * constructor derives the same way for every constant. A nested Gson TypeAdapter writes a constant
 * as an object with type, id, moduleName and moduleId, and reads it back by ordinal alone. toJson
 * goes through a Gson built with that adapter, while begin and end stamp an AuditEnrollEventRecord
 * with the current time and a phase.
 */
package com.lannotia.core.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.errors.ModuleNames;

import java.io.IOException;
import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ModuleType {
    /**
     * Wire ids are not the same as ordinals: DEVICE_INFO_UPDATE has ordinal 2 but wire id 4, and
     * GET_HANDLE has ordinal 3 but wire id 5.
     */
    NONE((short) 0),
    ENROLLMENT((short) 1),
    DEVICE_INFO_UPDATE((short) 4),
    GET_HANDLE((short) 5);
    private static final EnumEntries<ModuleType> entries = EnumEntriesKt.enumEntries(values());
    public static final ModuleTypeCompanion companion = new ModuleTypeCompanion(null);
    private final short fallbackId;
    private final String label;
    private final short wireId;
    /**
     * Shared by the static getAdapter and the companion's getAdapter, so both return this one
     * instance.
     */
    private static final TypeAdapter<ModuleType> adapter = new TypeAdapter<ModuleType>() {
        @Override
        public void write(JsonWriter out, ModuleType value) throws IOException {
            Intrinsics.checkNotNullParameter(out, "out");
            Intrinsics.checkNotNullParameter(value, "value");
            out.beginObject();
            out.name("type");
            out.value(value.ordinal());
            out.name("id");
            // The short is promoted to int before the mask, so a negative wire id is written as an
            // unsigned value from 0 to 65535; GET_HANDLE writes 5.
            out.value(value.getWireId() & 65535);
            out.name("moduleName");
            out.value(value.getLabel());
            out.name("moduleId");
            // The constructor sets fallbackId to -32768 for every constant, so moduleId is always
            // -32768 in the output.
            out.value(value.getFallbackId());
            out.endObject();
        }

        @Override
        public ModuleType read(JsonReader reader) throws IOException {
            // Defaults to 0, so JSON with no type key reads back as NONE, the constant at ordinal
            // 0.
            int ord = 0;
            Intrinsics.checkNotNullParameter(reader, "reader");
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key != null) {
                    switch (key.hashCode()) {
                        case -870351081:
                            if (key.equals("moduleName")) {
                                reader.nextString();
                                break;
                            } else {
                                break;
                            }
                        case -604257113:
                            if (key.equals("moduleId")) {
                                reader.nextInt();
                                break;
                            } else {
                                break;
                            }
                        case 3355:
                            if (key.equals("id")) {
                                reader.nextInt();
                                break;
                            } else {
                                break;
                            }
                        case 3575610:
                            if (key.equals("type")) {
                                // The ordinal is what is read, not the wire id: {"type":2} gives
                                // DEVICE_INFO_UPDATE, whose wire id is 4.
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
            ModuleType moduleType = null;
            Iterator it = ModuleType.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object element = it.next();
                if (((ModuleType) element).ordinal() == ord) {
                    moduleType = (ModuleType) element;
                    break;
                }
            }
            // An ordinal with no constant, for example 7, yields NONE rather than null.
            return moduleType != null ? moduleType : NONE;
        }
    };

    public final short getFallbackId() {
        return this.fallbackId;
    }

    public final String getLabel() {
        return this.label;
    }

    public static final TypeAdapter getAdapter(){
        return adapter;
    }

    /**
     * The record's timestamp is taken here, at the moment begin or end is called.
     */
    private final AuditEnrollEventRecord createEvent(EventPhase phase, String desc) {
        return new AuditEnrollEventRecord(System.currentTimeMillis(), this, phase, desc);
    }

    /**
     * Rejects a null desc before building a BEGIN record for this module.
     */
    public final AuditEnrollEventRecord begin(String desc) {
        Intrinsics.checkNotNullParameter(desc, "desc");
        return createEvent(EventPhase.BEGIN, desc);
    }

    /**
     * Same as begin, but tags the record with the END phase.
     */
    public final AuditEnrollEventRecord end(String desc) {
        Intrinsics.checkNotNullParameter(desc, "desc");
        return createEvent(EventPhase.END, desc);
    }

    public static final class ModuleTypeCompanion {
        private ModuleTypeCompanion() {
        }

        public final TypeAdapter<ModuleType> getAdapter() {
            return ModuleType.adapter;
        }

        /**
         * Builds a new Gson on every call, so toJson pays that cost each time.
         */
        public final Gson createGson() {
            // Registering the adapter makes this Gson write the four-field object for ModuleType
            // instead of Gson's default output of the constant's name.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(ModuleType.class, getAdapter())
                    .create();
            Intrinsics.checkNotNullExpressionValue(gson, "create(...)");
            return gson;
        }

        public ModuleTypeCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final short getWireId() {
        return this.wireId;
    }

    /**
     * The id argument only sets wireId; the fallback is fixed at -32768 for every constant, and
     * the label is looked up from that fallback, not from the wire id.
     */
    ModuleType(short id) {
        short fallback = (short) -32768;
        this.wireId = id;
        this.fallbackId = fallback;
        this.label = ModuleNames.getDisplayName(fallback);
    }

    public static EnumEntries<ModuleType> getEntries() {
        return entries;
    }

    public final String toJson() {
        // Uses a Gson that has the custom adapter registered, so the output is the
        // type/id/moduleName/moduleId object.
        String strJson = companion.createGson().toJson(this);
        Intrinsics.checkNotNullExpressionValue(strJson, "toJson(...)");
        return strJson;
    }
}
