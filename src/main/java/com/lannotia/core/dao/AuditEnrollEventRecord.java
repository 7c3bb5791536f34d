/*
 * Holds one enroll audit event in memory: when it happened, which ModuleType and EventPhase, a
 * description and free-form Properties. persist has AuditEnrollEventData's Companion flatten the
 * record and hands the result to the AssistDatabase singleton, and AuditEnrollEventData.toRecord
 * builds a record back. Properties start empty and may be replaced later, but equals and hashCode
 * ignore them.
 */
package com.lannotia.core.dao;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

public final class AuditEnrollEventRecord {
    private final String desc;
    private final ModuleType event;
    private Properties properties;
    private final long timeStamp;
    private final EventPhase type;

    public final String getDesc() {
        return this.desc;
    }

    public final String getDescription() {
        return this.desc;
    }

    public final ModuleType getEvent() {
        return this.event;
    }

    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * Builds a new formatter on every call, with English names and the JVM default time zone, so
     * the wall-clock text depends on the device's zone setting.
     */
    public final String formatTimeStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS ZZZZZ", Locale.ENGLISH);
        String format = simpleDateFormat.format(new Date(this.timeStamp));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    public final long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Joins the event name and the phase name with single spaces and always ends with a space.
     * Phase NONE adds an empty string, so an event X with phase NONE gives "X" followed by two
     * spaces.
     */
    public final String getLabel() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.event.name());
        sb.append(' ');
        EventPhase eventPhase = type;
        sb.append(eventPhase != EventPhase.NONE ? eventPhase.name() : "");
        sb.append(' ');
        return sb.toString();
    }

    public final EventPhase getType() {
        return this.type;
    }


    /**
     * The saved row is a snapshot of the properties at this call; later setProperties calls reach
     * storage only if persist runs again.
     */
    public final void persist(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AssistDatabase.Companion companion = AssistDatabase.Companion;
        companion.getInstance(context).saveAuditEvent(AuditEnrollEventData.Companion.fromRecord(this));
    }

    public final void setProperties(Properties properties) {
        Intrinsics.checkNotNullParameter(properties, "<set-?>");
        this.properties = properties;
    }

    public AuditEnrollEventRecord(long timeStamp, ModuleType event, EventPhase type, String desc) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(desc, "desc");
        this.timeStamp = timeStamp;
        this.event = event;
        this.type = type;
        this.desc = desc;
        this.properties = new Properties();
    }

    public int hashCode()  {
        return (((((Long.hashCode(this.timeStamp) * 31 ) + this.event.hashCode()) * 31 ) + this.type.hashCode()) * 31) + this.desc.hashCode();
    }

    /**
     * event and type are compared by reference and desc by value. Properties take no part, so
     * records that differ only in properties are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuditEnrollEventRecord)) {
            return false;
        }
        AuditEnrollEventRecord auditEnrollEventRecord = (AuditEnrollEventRecord) obj;
        if (this.timeStamp != auditEnrollEventRecord.timeStamp) {
            return false;
        }
        if (this.event != auditEnrollEventRecord.event) {
            return false;
        }
        if (this.type != auditEnrollEventRecord.type) {
            return false;
        }
        if (!Intrinsics.areEqual(this.desc, auditEnrollEventRecord.desc)) {
            return false;
        }
        return true;
    }

    public String toString() {
        return this.timeStamp + ": " + this.event.getLabel() + " " + this.event.name() + "_" + this.type.name() + " " + this.desc;
    }

}
