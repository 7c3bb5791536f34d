/*
 * Flattens session audit events into strings and numbers for storage and rebuilds
 * AuditSessionEventRecord objects from them, mirroring the enroll variant but carrying a
 * sessionHandle. The Companion's fromRecord serializes the event with its toJson, the EventPhase
 * as its ordinal and the Properties as Gson JSON. toRecord parses the event with
 * AuditSessionEvent's own Gson and restores the phase with EventPhase.fromOrdinal. status is
 * mutable and excluded from equals, hashCode and toString, so changing it does not move an
 * instance within hash-based collections.
 */
package com.lannotia.core.dao;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.StringReader;
import java.util.Properties;

public final class AuditSessionEventData {

        /**
         * Single stateless converter instance through which fromRecord is called.
         */
        public static final AuditSessionEventFactory Companion = new AuditSessionEventFactory(null);
        private final String desc;
        private final String eventJson;
        private final int eventType;
        private final String metaDataJson;

        /**
         * Compared first in equals and hashCode, so rows from different sessions are never equal,
         * even when their event data matches.
         */
        private final String sessionHandle;
        private final long timeStamp;
        /**
         * Starts at 0 because no constructor argument sets it.
         */
        private int status;

        /**
         * Returns null only when the event JSON decodes to null, such as on empty input, and then
         * skips the metadata. A metadata string that decodes to null makes setProperties throw
         * instead of leaving the record's default empty Properties in place. Malformed JSON in
         * either field surfaces as Gson's parse exception.
         */
        public final AuditSessionEventRecord toRecord() {
                String metaDataJson$betriebe_enroll_mdmRelease;
                AuditSessionEventRecord auditSessionEventRecord = null;
                AuditSessionEvent event = AuditSessionEvent.Companion.gson().fromJson(new StringReader(this.eventJson), AuditSessionEvent.class);
                if (event != null) {
                        EventPhase eventPhase = EventPhase.companion.fromOrdinal(this.eventType);
                        // The argument order differs from this class's constructor: the record
                        // takes sessionHandle last, not first.
                        AuditSessionEventRecord auditSessionEventRecord2 = new AuditSessionEventRecord(this.timeStamp, event, eventPhase, this.desc, this.sessionHandle);
                        metaDataJson$betriebe_enroll_mdmRelease = getMetaDataJson();
                        auditSessionEventRecord2.setProperties(new Gson().fromJson(new StringReader(metaDataJson$betriebe_enroll_mdmRelease), Properties.class));
                        auditSessionEventRecord = auditSessionEventRecord2;
                }
                return auditSessionEventRecord;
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

        public final String getSessionHandle() {
                return this.sessionHandle;
        }

        public final long getTimeStamp() {
                return this.timeStamp;
        }

        public final void setStatus(int status) {
                this.status = status;
        }

        /**
         * sessionHandle comes first here, unlike the enroll variant. eventType is the
         * EventPhase ordinal, and every string argument must be non-null.
         */
        public AuditSessionEventData(String sessionHandle, long timeStamp, String eventJson, int eventType, String desc, String metaDataJson) {
                Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
                Intrinsics.checkNotNullParameter(eventJson, "eventJson");
                Intrinsics.checkNotNullParameter(desc, "desc");
                Intrinsics.checkNotNullParameter(metaDataJson, "metaDataJson");
                this.sessionHandle = sessionHandle;
                this.timeStamp = timeStamp;
                this.eventJson = eventJson;
                this.eventType = eventType;
                this.desc = desc;
                this.metaDataJson = metaDataJson;
        }

        public final static class AuditSessionEventFactory {
                private AuditSessionEventFactory() {
                }

                /**
                 * Reads the session record through getTimestamp and getDescription. A new Gson
                 * instance turns the properties into a JSON object, and checkNotNull enforces the
                 * constructor's non-null rule on that string before construction.
                 */
                public final AuditSessionEventData fromRecord(AuditSessionEventRecord auditSessionEventRecord) {
                        Intrinsics.checkNotNullParameter(auditSessionEventRecord, "auditSessionEventRecord");
                        String json = auditSessionEventRecord.getEvent().toJson();
                        int ordinal = auditSessionEventRecord.getType().ordinal();
                        Properties properties = auditSessionEventRecord.getProperties();
                        String s = new Gson().toJson(properties);
                        String sessionHandle = auditSessionEventRecord.getSessionHandle();
                        long timestamp = auditSessionEventRecord.getTimestamp();
                        String description = auditSessionEventRecord.getDescription();
                        Intrinsics.checkNotNull(s);
                        return new AuditSessionEventData(sessionHandle, timestamp, json, ordinal, description, s);
                }

                // Synthetic constructor used to create the static Companion instance.
                public AuditSessionEventFactory(DefaultConstructorMarker marker) {
                        this();
                }

        }

        /**
         * Uses the same 31-based fold as the enroll variant, with sessionHandle as the first term.
         * Six fields enter with multipliers from 31^5 down to 1, so sessionHandle is scaled the
         * most.
         */
        public int hashCode() {
                return (((((((((this.sessionHandle.hashCode() * 31) + Long.hashCode(this.timeStamp)) * 31) + this.eventJson.hashCode()) * 31) + Integer.hashCode(this.eventType)) * 31) + this.desc.hashCode()) * 31) + this.metaDataJson.hashCode();
        }

        /**
         * Checks sessionHandle first, then the remaining constructor fields in order, and returns
         * false at the first mismatch.
         */
        public boolean equals(Object obj) {
                if (this == obj) {
                        return true;
                }
                if (!(obj instanceof AuditSessionEventData)) {
                        return false;
                }
                AuditSessionEventData auditSessionEventData = (AuditSessionEventData) obj;
                if (!Intrinsics.areEqual(this.sessionHandle, auditSessionEventData.sessionHandle)) {
                        return false;
                }
                if (this.timeStamp != auditSessionEventData.timeStamp) {
                        return false;
                }
                if (!Intrinsics.areEqual(this.eventJson, auditSessionEventData.eventJson)) {
                        return false;
                }
                if (this.eventType != auditSessionEventData.eventType) {
                        return false;
                }
                if (!Intrinsics.areEqual(this.desc, auditSessionEventData.desc)) {
                        return false;
                }
                if (!Intrinsics.areEqual(this.metaDataJson, auditSessionEventData.metaDataJson)) {
                        return false;
                }
                return true;
        }

        public String toString() {
                return "AuditSessionEventData(sessionHandle=" + this.sessionHandle + ", timeStamp=" + this.timeStamp + ", eventJson=" + this.eventJson + ", eventType=" + this.eventType + ", desc=" + this.desc + ", metaDataJson=" + this.metaDataJson + ")";
        }

}
