/*
 * Stores enroll audit events as a flat row of strings and numbers and rebuilds
 * AuditEnrollEventRecord objects from it. The Companion's fromRecord flattens a record in three
 * ways: the event through its own toJson, the EventPhase as its ordinal, and the Properties as
 * Gson JSON. toRecord reverses this with ModuleType's Gson instance and EventPhase.fromOrdinal.
 * status is the only mutable field, and equals, hashCode and toString leave it out, so two rows
 * that differ only in status compare equal.
 */
package com.lannotia.core.dao;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.StringReader;
import java.util.Properties;

public final class AuditEnrollEventData {

    /**
     * Shared stateless converter; callers reach fromRecord through this instance rather than
     * through a static method.
     */
    public static final AuditEnrollEventFactory Companion = new AuditEnrollEventFactory(null);
    private final String desc;
    private final String eventJson;
    private final int eventType;
    private final String metaDataJson;

    private final long timeStamp;
    /**
     * No constructor argument sets this, so it starts at 0 until setStatus is called.
     */
    private int status;

    /**
     * Returns null when the event JSON decodes to null, as Gson does for empty input, and in that
     * case the metadata is never read. If the metadata JSON decodes to null, setProperties rejects
     * it and throws rather than keeping the record's empty Properties. Malformed JSON in either
     * field surfaces as Gson's parse exception.
     */
    public final AuditEnrollEventRecord toRecord() {
        String metaDataJson$betriebe_enroll_mdmRelease;
        AuditEnrollEventRecord auditEnrollEventRecord = null;
        ModuleType event = ModuleType.companion.createGson().fromJson(new StringReader(this.eventJson), ModuleType.class);
        if (event != null) {
            EventPhase eventPhase = EventPhase.companion.fromOrdinal(this.eventType);
            AuditEnrollEventRecord auditEnrollEventRecord2 = new AuditEnrollEventRecord(this.timeStamp, event, eventPhase, this.desc);
            metaDataJson$betriebe_enroll_mdmRelease = getMetaDataJson();
            auditEnrollEventRecord2.setProperties(new Gson().fromJson(new StringReader(metaDataJson$betriebe_enroll_mdmRelease), Properties.class));
            auditEnrollEventRecord = auditEnrollEventRecord2;
        }
        return auditEnrollEventRecord;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getEventJson() {
        return this.eventJson;
    }

    public final int getEventType() {
        return this.eventType;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getMetaDataJson() {
        return this.metaDataJson;
    }

    public final long getTimeStamp() {
        return this.timeStamp;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * eventType is the EventPhase ordinal.
     */
    public AuditEnrollEventData(long timeStamp, String eventJson, int eventType, String desc, String metaDataJson) {
        Intrinsics.checkNotNullParameter(eventJson, "eventJson");
        Intrinsics.checkNotNullParameter(desc, "desc");
        Intrinsics.checkNotNullParameter(metaDataJson, "metaDataJson");
        this.timeStamp = timeStamp;
        this.eventJson = eventJson;
        this.eventType = eventType;
        this.desc = desc;
        this.metaDataJson = metaDataJson;
    }

    public final static class AuditEnrollEventFactory {
        private AuditEnrollEventFactory() {
        }

        /**
         * A fresh Gson instance turns the properties into a JSON object keyed by property name.
         * The checkNotNull upholds the constructor's non-null rule for metaDataJson before the
         * object is built.
         */
        public final AuditEnrollEventData fromRecord(AuditEnrollEventRecord auditEnrollEventRecord) {
            Intrinsics.checkNotNullParameter(auditEnrollEventRecord, "auditEnrollEventRecord");
            String eventJson = auditEnrollEventRecord.getEvent().toJson();
            int ordinal = auditEnrollEventRecord.getType().ordinal();
            Properties properties = auditEnrollEventRecord.getProperties();
            String s = new Gson().toJson(properties);
            long timeStamp = auditEnrollEventRecord.getTimeStamp();
            String desc = auditEnrollEventRecord.getDesc();
            Intrinsics.checkNotNull(s);
            return new AuditEnrollEventData(timeStamp, eventJson, ordinal, desc, s);
        }

        // Synthetic constructor used to create the static Companion instance.
        public AuditEnrollEventFactory(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Folds the five constructor fields with the usual 31 multiplier, in constructor order. status
     * is skipped so the hash stays consistent with equals.
     */
    public int hashCode() {
        return (((((((Long.hashCode(this.timeStamp) * 31) + this.eventJson.hashCode()) * 31) + Integer.hashCode(this.eventType)) * 31) + this.desc.hashCode()) * 31) + this.metaDataJson.hashCode();
    }

    /**
     * Compares each constructor field in turn and returns false at the first difference; strings
     * are compared by value through areEqual.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuditEnrollEventData)) {
            return false;
        }
        AuditEnrollEventData auditEnrollEventData = (AuditEnrollEventData) obj;
        if (this.timeStamp != auditEnrollEventData.timeStamp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.eventJson, auditEnrollEventData.eventJson)) {
            return false;
        }
        if (this.eventType != auditEnrollEventData.eventType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.desc, auditEnrollEventData.desc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.metaDataJson, auditEnrollEventData.metaDataJson)) {
            return false;
        }
        return true;
    }

    public String toString() {
        return "AuditEnrollEventData(timeStamp=" + this.timeStamp + ", eventJson=" + this.eventJson + ", eventType=" + this.eventType + ", desc=" + this.desc + ", metaDataJson=" + this.metaDataJson + ")";
    }

}
