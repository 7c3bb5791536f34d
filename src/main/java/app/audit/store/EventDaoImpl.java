/*
 * Stores and reads four kinds of rows on a Room database: session history, session audit events,
 * enrollment audit events and chat messages. The constructor builds one reusable insertion adapter
 * per row type. Each adapter compiles an INSERT OR REPLACE statement and binds entity fields to it
 * by position. Writes run that adapter inside a transaction. Reads come in four shapes: LiveData
 * and Flow results that re-run whenever their table changes, suspending one-shot queries through
 * CoroutinesRoom.execute, and one blocking lookup on the caller's thread. Every read maps cursor
 * columns by name into entity constructors and setters.
 */
package app.audit.store;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lannotia.core.dao.AuditEnrollEventData;
import com.lannotia.core.dao.AuditSessionEventData;
import com.lannotia.core.dao.SessionDao;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class EventDaoImpl implements SessionDao {
    /**
     * Shared by every adapter and query here; all statements compile against it and all
     * transactions open on it.
     */
    private final RoomDatabase __db;

    /**
     * Writes SessionData into session_history; only insertSession uses it.
     */
    private final EntityInsertionAdapter<SessionData> __insertionAdapterOfSessionData;

    /**
     * Writes AuditSessionEventData into audit_session_events_db; only updateSession uses it.
     */
    private final EntityInsertionAdapter<AuditSessionEventData> __insertionAdapterOfAuditSessionEventData;

    /**
     * Writes AuditEnrollEventData into audit_enroll_events_db; only insertAuditEvent uses it.
     */
    private final EntityInsertionAdapter<AuditEnrollEventData> __insertionAdapterOfAuditEnrollEventData;

    /**
     * Writes ChatMessageData into chat_messages_db; only insertEnrollment uses it.
     */
    private final EntityInsertionAdapter<ChatMessageData> __insertionAdapterOfChatMessageData;

    /**
     * Builds all four adapters once, so every later insert call reuses them. None of them touches
     * the database until its insert method is called.
     */
    public EventDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSessionData = new EntityInsertionAdapter<SessionData>(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes a row that collides on a uniqueness constraint get deleted and
                // replaced rather than failing, so writing the same key twice leaves only the
                // second row.
                return "INSERT OR REPLACE INTO `session_history` (`session_handle`,`session_start`,`session_end`,`status_code`,`status_description`,`meta_data`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final SessionData entity) {
                // Bind indexes start at 1 and must follow the column order in the query above;
                // swapping two lines here would silently store values in the wrong columns.
                statement.bindString(1, entity.getSessionHandle());
                statement.bindLong(2, entity.getSessionStart());
                statement.bindLong(3, entity.getSessionEnd());
                statement.bindLong(4, entity.getStatusCode());
                // The entity's message goes into the status_description column; getSessionList
                // reads that same column back into the message constructor argument.
                statement.bindString(5, entity.getMessage());
                statement.bindString(6, entity.getMetaData());
            }
        };
        this.__insertionAdapterOfAuditSessionEventData = new EntityInsertionAdapter<AuditSessionEventData>(__db) {
            @Override
            protected String createQuery() {
                // Seven placeholders in column order; the seventh passes through nullif, so a
                // bound 0 is written as NULL to the id column and any other value is written
                // unchanged.
                return "INSERT OR REPLACE INTO `audit_session_events_db` (`session_handle`,`timestamp`,`event_json`,`event_type`,`desc`,`meta_data_json`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final AuditSessionEventData entity) {
                statement.bindString(1, entity.getSessionHandle());
                statement.bindLong(2, entity.getTimeStamp());
                statement.bindString(3, entity.getEventJson());
                statement.bindLong(4, entity.getEventType());
                statement.bindString(5, entity.getDesc());
                statement.bindString(6, entity.getMetaDataJson());
                statement.bindLong(7, entity.getStatus());
            }
        };
        this.__insertionAdapterOfAuditEnrollEventData = new EntityInsertionAdapter<AuditEnrollEventData>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `audit_enroll_events_db` (`timestamp`,`event_json`,`event_type`,`desc`,`meta_data_json`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final AuditEnrollEventData entity) {
                // This table has no session_handle column, so binding starts with the timestamp at
                // index 1 and the indexes run one lower than in the session-event adapter.
                statement.bindLong(1, entity.getTimeStamp());
                statement.bindString(2, entity.getEventJson());
                statement.bindLong(3, entity.getEventType());
                statement.bindString(4, entity.getDesc());
                statement.bindString(5, entity.getMetaDataJson());
                statement.bindLong(6, entity.getStatus());
            }
        };
        this.__insertionAdapterOfChatMessageData = new EntityInsertionAdapter<ChatMessageData>(__db) {
            @Override
            protected String createQuery() {
                // Unlike the two audit-event queries, id is bound as-is with no nullif, so
                // whatever message id the entity carries is written, and a repeat id replaces the
                // earlier row.
                return "INSERT OR REPLACE INTO `chat_messages_db` (`session_handle`,`timestamp`,`type`,`from`,`fromId`,`to`,`toId`,`data`,`state`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final ChatMessageData entity) {
                statement.bindString(1, entity.getSessionHandle());
                statement.bindLong(2, entity.getTimeStamp());
                statement.bindLong(3, entity.getMessageType());
                statement.bindString(4, entity.getFrom());
                statement.bindLong(5, entity.getFromId());
                statement.bindString(6, entity.getTo());
                statement.bindLong(7, entity.getToId());
                // The message payload is stored as a raw blob; findEnrollment and
                // observeEnrollments read it back with getBlob.
                statement.bindBlob(8, entity.getMessageData());
                statement.bindLong(9, entity.getState());
                statement.bindString(10, entity.getMessageId());
            }
        };
    }

    /**
     * Returns the immutable shared empty list from Collections, so callers cannot add to it.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    @Override
    public LiveData<List<AuditSessionEventData>> getAllSessions() {
        // Takes every row in the table, oldest timestamp first.
        final String _sql = "SELECT * from audit_session_events_db ORDER BY timestamp ASC";
        // No arguments to bind. The pooled statement is kept alive for the LiveData's lifetime and
        // released only in finalize below, because the query may run many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The invalidation tracker re-runs the callable each time audit_session_events_db changes
        // while the LiveData has observers; false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[] {"audit_session_events_db"}, false, new Callable<List<AuditSessionEventData>>() {
            @Override
            public List<AuditSessionEventData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name and the call throws if one is missing, so
                    // renaming a column in the table breaks this query at run time instead of
                    // returning shuffled fields.
                    final int _cursorIndexOfSessionHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "session_handle");
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
                    final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
                    final int _cursorIndexOfMetaDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data_json");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // Sized to the row count up front; an empty table yields an empty list, never
                    // null.
                    final List<AuditSessionEventData> _result = new ArrayList<AuditSessionEventData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AuditSessionEventData _item;
                        final String _tmpSessionHandle;
                        _tmpSessionHandle = _cursor.getString(_cursorIndexOfSessionHandle);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final String _tmpEventJson;
                        _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
                        final int _tmpEventType;
                        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        final String _tmpMetaDataJson;
                        _tmpMetaDataJson = _cursor.getString(_cursorIndexOfMetaDataJson);
                        // The constructor takes six fields; the seventh is filled in afterwards
                        // through setStatus.
                        _item = new AuditSessionEventData(_tmpSessionHandle,_tmpTimeStamp,_tmpEventJson,_tmpEventType,_tmpDesc,_tmpMetaDataJson);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the statement must stay open for
                    // the next invalidation.
                    _cursor.close();
                }
            }

            // Hands the pooled statement back once the callable is garbage-collected, which
            // happens after the LiveData itself is dropped.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insertEnrollment(final ChatMessageData enroll) {
        // Throws if the calling thread is inside a coroutine-based transaction, where this
        // blocking write could deadlock.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the write back.
            __insertionAdapterOfChatMessageData.insert(enroll);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<AuditSessionEventData>> getSessionsByAnchor(final String anchorName) {
        // Same mapping as getAllSessions, narrowed to rows whose session_handle equals anchorName.
        final String _sql = "SELECT * from audit_session_events_db WHERE session_handle = ? ORDER BY timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound once here; every later re-run of the LiveData reuses the same handle value.
        _statement.bindString(_argIndex, anchorName);
        return __db.getInvalidationTracker().createLiveData(new String[] {"audit_session_events_db"}, false, new Callable<List<AuditSessionEventData>>() {
            @Override
            public List<AuditSessionEventData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSessionHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "session_handle");
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
                    final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
                    final int _cursorIndexOfMetaDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data_json");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final List<AuditSessionEventData> _result = new ArrayList<AuditSessionEventData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AuditSessionEventData _item;
                        final String _tmpSessionHandle;
                        _tmpSessionHandle = _cursor.getString(_cursorIndexOfSessionHandle);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final String _tmpEventJson;
                        _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
                        final int _tmpEventType;
                        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        final String _tmpMetaDataJson;
                        _tmpMetaDataJson = _cursor.getString(_cursorIndexOfMetaDataJson);
                        _item = new AuditSessionEventData(_tmpSessionHandle,_tmpTimeStamp,_tmpEventJson,_tmpEventType,_tmpDesc,_tmpMetaDataJson);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public ChatMessageData findEnrollment(final String sessHandle, final String msgId) {
        // Runs synchronously on the caller's thread and matches on both session handle and id.
        final String _sql = "SELECT * from chat_messages_db WHERE session_handle = ? AND id= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindString(_argIndex, sessHandle);
        _argIndex = 2;
        _statement.bindString(_argIndex, msgId);
        // Keeps this blocking read out of a suspending transaction on the same thread.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSessionHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "session_handle");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
            final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
            final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ChatMessageData _result;
            // Only the first matching row is mapped and any further rows are ignored; no match
            // returns null, so callers must handle null.
            if (_cursor.moveToFirst()) {
                final String _tmpSessionHandle;
                _tmpSessionHandle = _cursor.getString(_cursorIndexOfSessionHandle);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                final String _tmpFrom;
                _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                final int _tmpFromId;
                _tmpFromId = _cursor.getInt(_cursorIndexOfFromId);
                final String _tmpTo;
                _tmpTo = _cursor.getString(_cursorIndexOfTo);
                final int _tmpToId;
                _tmpToId = _cursor.getInt(_cursorIndexOfToId);
                final byte[] _tmpMessageData;
                _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result = new ChatMessageData(_tmpSessionHandle,_tmpTimeStamp,_tmpMessageType,_tmpFrom,_tmpFromId,_tmpTo,_tmpToId,_tmpMessageData,_tmpState);
                final String _tmpMessageId;
                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                // The id is not a constructor argument, so it is applied through the setter after
                // construction.
                _result.setMessageId(_tmpMessageId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // One-shot query, so the statement goes back to the pool together with the cursor.
            _statement.release();
        }
    }

    @Override
    public void updateSession(final AuditSessionEventData sess) {
        // No UPDATE statement is used; the replace insert either adds a new row or replaces the
        // one it collides with.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAuditSessionEventData.insert(sess);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAuditEvent(final AuditEnrollEventData event) {
        // Same begin, insert, mark-successful, end order as the other blocking writes; leaving out
        // setTransactionSuccessful would roll every insert back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAuditEnrollEventData.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<AuditEnrollEventData>> getAllAuditEvents() {
        // Every enrollment audit event, oldest first, re-queried whenever audit_enroll_events_db
        // changes.
        final String _sql = "SELECT * from audit_enroll_events_db ORDER BY timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[] {"audit_enroll_events_db"}, false, new Callable<List<AuditEnrollEventData>>() {
            @Override
            public List<AuditEnrollEventData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
                    final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
                    final int _cursorIndexOfMetaDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data_json");
                    // The value read from the id column is what goes into setStatus below.
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final List<AuditEnrollEventData> _result = new ArrayList<AuditEnrollEventData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AuditEnrollEventData _item;
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final String _tmpEventJson;
                        _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
                        final int _tmpEventType;
                        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        final String _tmpMetaDataJson;
                        _tmpMetaDataJson = _cursor.getString(_cursorIndexOfMetaDataJson);
                        // Five constructor fields; unlike session events, there is no session
                        // handle.
                        _item = new AuditEnrollEventData(_tmpTimeStamp,_tmpEventJson,_tmpEventType,_tmpDesc,_tmpMetaDataJson);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<AuditSessionEventData>> observeSessionEvents(final String anchorName) {
        // Same filter and order as getSessionsByAnchor, exposed as a Flow instead of LiveData.
        final String _sql = "SELECT * from audit_session_events_db WHERE session_handle = ? ORDER BY timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, anchorName);
        // The Flow emits the current result when collected and again each time
        // audit_session_events_db is invalidated; false means the query is not run inside a
        // transaction.
        return CoroutinesRoom.createFlow(__db, false, new String[] {"audit_session_events_db"}, new Callable<List<AuditSessionEventData>>() {
            @Override
            public List<AuditSessionEventData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSessionHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "session_handle");
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
                    final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
                    final int _cursorIndexOfMetaDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data_json");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final List<AuditSessionEventData> _result = new ArrayList<AuditSessionEventData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AuditSessionEventData _item;
                        final String _tmpSessionHandle;
                        _tmpSessionHandle = _cursor.getString(_cursorIndexOfSessionHandle);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final String _tmpEventJson;
                        _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
                        final int _tmpEventType;
                        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        final String _tmpMetaDataJson;
                        _tmpMetaDataJson = _cursor.getString(_cursorIndexOfMetaDataJson);
                        _item = new AuditSessionEventData(_tmpSessionHandle,_tmpTimeStamp,_tmpEventJson,_tmpEventType,_tmpDesc,_tmpMetaDataJson);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object insertSession(final SessionData sess, final Continuation<? super Unit> $completion) {
        // The Continuation parameter makes this a Kotlin suspend function called from Java; true
        // asks Room to run the callable on its transaction executor, and the caller resumes with
        // Unit once it finishes.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Unlike the blocking writes, there is no assertNotSuspendingTransaction, because
                // execute already moves the work off the caller's thread.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSessionData.insert(sess);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Flow<List<ChatMessageData>> observeEnrollments(final String anchorName) {
        // Chat messages for one session handle, oldest first, re-emitted whenever chat_messages_db
        // changes.
        final String _sql = "SELECT * from chat_messages_db WHERE session_handle = ? ORDER BY timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, anchorName);
        return CoroutinesRoom.createFlow(__db, false, new String[] {"chat_messages_db"}, new Callable<List<ChatMessageData>>() {
            @Override
            public List<ChatMessageData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSessionHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "session_handle");
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
                    final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
                    final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
                    final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
                    final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final List<ChatMessageData> _result = new ArrayList<ChatMessageData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ChatMessageData _item;
                        final String _tmpSessionHandle;
                        _tmpSessionHandle = _cursor.getString(_cursorIndexOfSessionHandle);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final int _tmpMessageType;
                        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                        final String _tmpFrom;
                        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                        final int _tmpFromId;
                        _tmpFromId = _cursor.getInt(_cursorIndexOfFromId);
                        final String _tmpTo;
                        _tmpTo = _cursor.getString(_cursorIndexOfTo);
                        final int _tmpToId;
                        _tmpToId = _cursor.getInt(_cursorIndexOfToId);
                        final byte[] _tmpMessageData;
                        _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        // Nine constructor fields; the message id is applied afterwards through
                        // setMessageId.
                        _item = new ChatMessageData(_tmpSessionHandle,_tmpTimeStamp,_tmpMessageType,_tmpFrom,_tmpFromId,_tmpTo,_tmpToId,_tmpMessageData,_tmpState);
                        final String _tmpMessageId;
                        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                        _item.setMessageId(_tmpMessageId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object purgeSessionData(final SupportSQLiteQuery queryForPurgeData,
            final Continuation<? super Integer> $completion) {
        // Lets the query be aborted when the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // False means no transaction wraps the query.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() {
                // Runs whatever query the caller built. That statement belongs to the caller, so
                // it is not released here.
                final Cursor _cursor = DBUtil.query(__db, queryForPurgeData, false, null);
                try {
                    final int _result;
                    // Reads only the first column of the first row as an int. Example: a result
                    // whose first row starts with 3 returns 3, and a result with no rows returns
                    // 0.
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }, $completion);
    }

    @Override
    public Object getSessionList(final Continuation<? super List<SessionData>> $completion) {
        // SQL NULL never satisfies != 200, so rows with a NULL status_code are dropped too.
        // Example: sessions with codes 200, 500 and 404 return only the 500 and 404 rows, latest
        // session_start first.
        final String _sql = "SELECT * FROM session_history WHERE status_code != 200 ORDER BY session_start DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Lets Room abort the query when the calling coroutine is cancelled before it finishes.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SessionData>>() {
            @Override
            public List<SessionData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSessionHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "session_handle");
                    final int _cursorIndexOfSessionStart = CursorUtil.getColumnIndexOrThrow(_cursor, "session_start");
                    final int _cursorIndexOfSessionEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "session_end");
                    final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "status_code");
                    // The status_description column becomes the message constructor argument,
                    // mirroring bind index 5 in the session adapter.
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "status_description");
                    final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
                    final List<SessionData> _result = new ArrayList<SessionData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final SessionData _item;
                        final String _tmpSessionHandle;
                        _tmpSessionHandle = _cursor.getString(_cursorIndexOfSessionHandle);
                        final long _tmpSessionStart;
                        _tmpSessionStart = _cursor.getLong(_cursorIndexOfSessionStart);
                        final long _tmpSessionEnd;
                        _tmpSessionEnd = _cursor.getLong(_cursorIndexOfSessionEnd);
                        final int _tmpStatusCode;
                        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        final String _tmpMetaData;
                        _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
                        // All six fields go through the constructor, whose null checks throw if a
                        // text column comes back NULL.
                        _item = new SessionData(_tmpSessionHandle,_tmpSessionStart,_tmpSessionEnd,_tmpStatusCode,_tmpMessage,_tmpMetaData);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The callable runs once, so the statement is released right after the cursor.
                    _statement.release();
                }
            }
        }, $completion);
    }
}
