/*
 * Room-backed implementation of EnrollmentDao for the enrollment table. The list read and the
 * single insert run directly against the database through CoroutinesRoom. saveEnrollmentData,
 * updateDeviceInfoXml and invalidateEnrollmentData wrap the interface's default implementations in
 * withTransaction, so their work commits or rolls back together, while getEnrollmentData calls its
 * default implementation without a wrapper. The insertion adapter and the row reader both map
 * EnrollmentData properties to columns by position, so a change to the column list has to be made
 * in both places.
 */
package com.lannotia.core.dao;

import kotlin.Unit;

import android.database.Cursor;

import app.audit.store.EnrollmentData;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class EnrollmentDaoImpl implements EnrollmentDao {

    private final RoomDatabase database;

    /**
     * Created once per DAO and reused for every insert; it holds the INSERT statement and the
     * binding logic.
     */
    private final EntityInsertionAdapter<EnrollmentData> insertionAdapter;


    public EnrollmentDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EnrollmentData>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE deletes any row that clashes on a unique or primary key and writes
                // the new row in its place. nullif(?, 0) stores NULL in id when the bound value is
                // 0 and stores any other value as given.
                return "INSERT OR REPLACE INTO `enrollment` (`anchor_url`,`enroll_id`,`pin`,`id`,`enroll_key`,`uuid`,`identifiers`,`device_info_xml`,`created_time`,`updated_time`,`active`,`certificate`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final EnrollmentData enrollmentData) {
                // Bind indexes are 1-based and follow the column list above, so the value bound at
                // index 4 lands in id and the one at index 12 lands in certificate.
                statement.bindString(1, enrollmentData.getAnchorUrl());
                statement.bindString(2, enrollmentData.getEnrollId());
                statement.bindString(3, enrollmentData.getPin());
                statement.bindLong(4, enrollmentData.getAttemptCount());
                statement.bindString(5, enrollmentData.getDeviceName());
                statement.bindString(6, enrollmentData.getToken());
                statement.bindString(7, enrollmentData.getExtrasJson());
                statement.bindString(8, enrollmentData.getLabel());
                statement.bindLong(9, enrollmentData.getCreatedAt());
                statement.bindLong(10, enrollmentData.getExpiresAt());
                statement.bindLong(11, enrollmentData.getVersion());
                statement.bindBlob(12, enrollmentData.getCertificateBytes());
            }
        };
    }

    /**
     * No type converters are needed, because every column is bound and read as a string, integer
     * or blob.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getAllEnrollmentData(Continuation<? super List<EnrollmentData>> continuation) {
        // The query has no bound arguments, hence the argument count of 0. The acquired object
        // comes from Room's shared pool and must be released after use.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM enrollment", 0);
        // Runs off the calling thread without a transaction; the cancellation signal lets a
        // cancelled coroutine abort the running query.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<EnrollmentData>>() {
            @Override
            public List<EnrollmentData> call() {
                Cursor query = DBUtil.query(EnrollmentDaoImpl.this.database, acquire, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop; a missing column
                    // throws IllegalArgumentException instead of reading the wrong data.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "anchor_url");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "enroll_id");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "pin");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "enroll_key");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "uuid");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "identifiers");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "device_info_xml");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "created_time");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "updated_time");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "active");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "certificate");
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // The first three columns go to the constructor and the rest go through
                        // setters, in the same positional mapping as the insert binding. An empty
                        // table yields an empty list.
                        EnrollmentData enrollmentData = new EnrollmentData(query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3));
                        enrollmentData.setAttemptCount(query.getInt(columnIndexOrThrow4));
                        enrollmentData.setDeviceName(query.getString(columnIndexOrThrow5));
                        enrollmentData.setToken(query.getString(columnIndexOrThrow6));
                        enrollmentData.setExtrasJson(query.getString(columnIndexOrThrow7));
                        enrollmentData.setLabel(query.getString(columnIndexOrThrow8));
                        enrollmentData.setCreatedAt(query.getLong(columnIndexOrThrow9));
                        enrollmentData.setExpiresAt(query.getLong(columnIndexOrThrow10));
                        enrollmentData.setVersion(query.getInt(columnIndexOrThrow11));
                        enrollmentData.setCertificateBytes(query.getBlob(columnIndexOrThrow12));
                        arrayList.add(enrollmentData);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed and the pooled query released whether the loop finishes
                    // or throws.
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object saveEnrollmentData(final EnrollmentData enrollmentData, Continuation<? super Unit> continuation) {
        // withTransaction runs the default implementation inside one suspending transaction, so
        // the DAO calls it makes commit together or not at all.
        return RoomDatabaseKt.withTransaction(this.database, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(Continuation<? super Unit> cont) {
                return EnrollmentDao.DefaultImpls.saveEnrollmentData(EnrollmentDaoImpl.this, enrollmentData, cont);
            }
        }, continuation);
    }

    @Override
    public Object insertEnrollmentData(final EnrollmentData enrollmentData, Continuation<? super Unit> continuation) {
        // The true flag tells Room the block runs in a transaction, and the explicit begin/end
        // pair provides it. If insert throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the insert back.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                EnrollmentDaoImpl.this.database.beginTransaction();
                try {
                    EnrollmentDaoImpl.this.insertionAdapter.insert(enrollmentData);
                    EnrollmentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EnrollmentDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateDeviceInfoXml(final String str, Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.withTransaction(this.database, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(Continuation<? super Unit> cont) {
                return EnrollmentDao.DefaultImpls.updateDeviceInfoXml(EnrollmentDaoImpl.this, str, cont);
            }
        }, continuation);
    }

    @Override
    public Object getEnrollmentData(Continuation<? super EnrollmentData> continuation) {
        // Unlike the other default implementations, this one is not wrapped in withTransaction.
        return EnrollmentDao.DefaultImpls.getEnrollmentData(this, continuation);
    }

    @Override
    public Object invalidateEnrollmentData(Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.withTransaction(this.database, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(Continuation<? super Unit> cont) {
                return EnrollmentDao.DefaultImpls.invalidateEnrollmentData(EnrollmentDaoImpl.this, cont);
            }
        }, continuation);
    }

}
