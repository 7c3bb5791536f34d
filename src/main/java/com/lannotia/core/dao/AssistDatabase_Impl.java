/*
 * Room database implementation backing five tables: session_history, enrollment,
 * audit_session_events_db, audit_enroll_events_db and chat_messages_db. The two DAO getters each
 * build their DAO object on first use, guarded by double-checked locking, and then hand out that
 * same instance. createOpenHelper wires a RoomOpenHelper delegate at schema version 4 that creates
 * the tables on a fresh database, drops them on destructive migration, and on open compares each
 * table's live layout with the layout expected here. The invalidation tracker watches the same
 * five tables so observers are told when rows change, and clearAllTables empties all five inside
 * one transaction.
 */
package com.lannotia.core.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.audit.store.EventDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AssistDatabase_Impl extends AssistDatabase {
  // Volatile so a thread that reads a non-null value also sees the fully built DAO; it is set
  // once, lazily, by getSessionDao.
  private volatile SessionDao sessionDao;

  // Holds the EnrollmentDao instance, built lazily by getEnrollmentDao under the same locking
  // scheme as sessionDao.
  private volatile EnrollmentDao chatDao;

  @Override
  public SessionDao getSessionDao() {
    // Fast path without taking the lock once the DAO exists.
    if (sessionDao != null) {
      return sessionDao;
    } else {
      synchronized(this) {
        // Second check inside the lock: if two threads both saw null above, only the first to
        // enter builds the DAO and the other returns that same instance.
        if(sessionDao == null) {
          sessionDao = new EventDaoImpl(this);
        }
        return sessionDao;
      }
    }
  }

  @Override
  public EnrollmentDao getEnrollmentDao() {
    // Lock-free fast path, as in getSessionDao.
    if (chatDao != null) {
      return chatDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so racing callers share one EnrollmentDaoImpl.
        if(chatDao == null) {
          chatDao = new EnrollmentDaoImpl(this);
        }
        return chatDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps: no shadow tables and no views, so each name listed below is tracked as a plain
    // table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only changes to these five tables notify LiveData and Flow observers; a table added to the
    // schema must also be named here or its observers never refresh.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "session_history","enrollment","audit_session_events_db","audit_enroll_events_db","chat_messages_db");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 is the schema version; changing any table below needs a new version and matching
    // identity hash, or opening an existing database fails validation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Called only when the database file is new; session_history is keyed by the text
        // session_handle, so inserting a second row with the same handle breaks the key
        // constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS `session_history` (`session_handle` TEXT NOT NULL, `session_start` INTEGER NOT NULL, `session_end` INTEGER NOT NULL, `status_code` INTEGER NOT NULL, `status_description` TEXT NOT NULL, `meta_data` TEXT NOT NULL, PRIMARY KEY(`session_handle`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `enrollment` (`anchor_url` TEXT NOT NULL, `enroll_id` TEXT NOT NULL, `pin` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enroll_key` TEXT NOT NULL, `uuid` TEXT NOT NULL, `identifiers` TEXT NOT NULL, `device_info_xml` TEXT NOT NULL, `created_time` INTEGER NOT NULL, `updated_time` INTEGER NOT NULL, `active` INTEGER NOT NULL, `certificate` BLOB NOT NULL)");
        // Unique over the pair, so two enrollment rows may share an anchor_url only if their
        // created_time differs.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_enrollment_anchor_url_created_time` ON `enrollment` (`anchor_url`, `created_time`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `audit_session_events_db` (`session_handle` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `event_json` TEXT NOT NULL, `event_type` INTEGER NOT NULL, `desc` TEXT NOT NULL, `meta_data_json` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `audit_enroll_events_db` (`timestamp` INTEGER NOT NULL, `event_json` TEXT NOT NULL, `event_type` INTEGER NOT NULL, `desc` TEXT NOT NULL, `meta_data_json` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // from and to are quoted because both are SQL keywords; this table's key is the text id,
        // not an autoincrement integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages_db` (`session_handle` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `from` TEXT NOT NULL, `fromId` INTEGER NOT NULL, `to` TEXT NOT NULL, `toId` INTEGER NOT NULL, `data` BLOB NOT NULL, `state` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 records the identity hash; on later opens RoomOpenHelper compares it with the
        // first hash passed to its constructor below, so the two strings must stay equal.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f5bd90ce07807d3dd018b6d17c7a120c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive migration: all rows in all five tables are lost, and the tables are
        // rebuilt by createAllTables afterwards.
        db.execSQL("DROP TABLE IF EXISTS `session_history`");
        db.execSQL("DROP TABLE IF EXISTS `enrollment`");
        db.execSQL("DROP TABLE IF EXISTS `audit_session_events_db`");
        db.execSQL("DROP TABLE IF EXISTS `audit_enroll_events_db`");
        db.execSQL("DROP TABLE IF EXISTS `chat_messages_db`");
        // Callbacks are told of the destructive migration only after every table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs registered callbacks once the tables exist on a newly created database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set first so that internalInitInvalidationTracker and the callbacks can already query
        // through this database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any sync triggers Room made for full-text tables before migrations run, so a
        // migration cannot fire stale triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each table is checked in turn: build the expected TableInfo, read the live one, and
        // return a failed result at the first mismatch. In each TableInfo.Column the boolean is
        // NOT NULL, the int is the column's position in the primary key (1 = first key column, 0 =
        // not in the key) and null means no default.
        final HashMap<String, TableInfo.Column> _columnsSessionHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsSessionHistory.put("session_handle", new TableInfo.Column("session_handle", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionHistory.put("session_start", new TableInfo.Column("session_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionHistory.put("session_end", new TableInfo.Column("session_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionHistory.put("status_code", new TableInfo.Column("status_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionHistory.put("status_description", new TableInfo.Column("status_description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionHistory.put("meta_data", new TableInfo.Column("meta_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionHistory = new TableInfo("session_history", _columnsSessionHistory, _foreignKeysSessionHistory, _indicesSessionHistory);
        final TableInfo _existingSessionHistory = TableInfo.read(db, "session_history");
        // TableInfo equality covers columns, foreign keys and indices, so a column, type or index
        // changed outside this schema fails here and Room refuses to use the database.
        if (!_infoSessionHistory.equals(_existingSessionHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "session_history(app.audit.store.SessionData).\n"
                  + " Expected:\n" + _infoSessionHistory + "\n"
                  + " Found:\n" + _existingSessionHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsEnrollment = new HashMap<String, TableInfo.Column>(12);
        _columnsEnrollment.put("anchor_url", new TableInfo.Column("anchor_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("enroll_id", new TableInfo.Column("enroll_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("pin", new TableInfo.Column("pin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Primary key position 1 matches the AUTOINCREMENT id declared in createAllTables.
        _columnsEnrollment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("enroll_key", new TableInfo.Column("enroll_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("identifiers", new TableInfo.Column("identifiers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("device_info_xml", new TableInfo.Column("device_info_xml", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("updated_time", new TableInfo.Column("updated_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnrollment.put("certificate", new TableInfo.Column("certificate", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnrollment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnrollment = new HashSet<TableInfo.Index>(1);
        // Must mirror the CREATE UNIQUE INDEX statement exactly: same name, unique flag, column
        // order and ASC order, or validation fails on every open.
        _indicesEnrollment.add(new TableInfo.Index("index_enrollment_anchor_url_created_time", true, Arrays.asList("anchor_url", "created_time"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoEnrollment = new TableInfo("enrollment", _columnsEnrollment, _foreignKeysEnrollment, _indicesEnrollment);
        final TableInfo _existingEnrollment = TableInfo.read(db, "enrollment");
        if (!_infoEnrollment.equals(_existingEnrollment)) {
          return new RoomOpenHelper.ValidationResult(false, "enrollment(app.audit.store.EnrollmentData).\n"
                  + " Expected:\n" + _infoEnrollment + "\n"
                  + " Found:\n" + _existingEnrollment);
        }
        final HashMap<String, TableInfo.Column> _columnsAuditSessionEventsDb = new HashMap<String, TableInfo.Column>(7);
        _columnsAuditSessionEventsDb.put("session_handle", new TableInfo.Column("session_handle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditSessionEventsDb.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditSessionEventsDb.put("event_json", new TableInfo.Column("event_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditSessionEventsDb.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditSessionEventsDb.put("desc", new TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditSessionEventsDb.put("meta_data_json", new TableInfo.Column("meta_data_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditSessionEventsDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuditSessionEventsDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuditSessionEventsDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuditSessionEventsDb = new TableInfo("audit_session_events_db", _columnsAuditSessionEventsDb, _foreignKeysAuditSessionEventsDb, _indicesAuditSessionEventsDb);
        final TableInfo _existingAuditSessionEventsDb = TableInfo.read(db, "audit_session_events_db");
        if (!_infoAuditSessionEventsDb.equals(_existingAuditSessionEventsDb)) {
          return new RoomOpenHelper.ValidationResult(false, "audit_session_events_db(com.lannotia.core.dao.AuditSessionEventData).\n"
                  + " Expected:\n" + _infoAuditSessionEventsDb + "\n"
                  + " Found:\n" + _existingAuditSessionEventsDb);
        }
        final HashMap<String, TableInfo.Column> _columnsAuditEnrollEventsDb = new HashMap<String, TableInfo.Column>(6);
        _columnsAuditEnrollEventsDb.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditEnrollEventsDb.put("event_json", new TableInfo.Column("event_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditEnrollEventsDb.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditEnrollEventsDb.put("desc", new TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditEnrollEventsDb.put("meta_data_json", new TableInfo.Column("meta_data_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditEnrollEventsDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuditEnrollEventsDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuditEnrollEventsDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuditEnrollEventsDb = new TableInfo("audit_enroll_events_db", _columnsAuditEnrollEventsDb, _foreignKeysAuditEnrollEventsDb, _indicesAuditEnrollEventsDb);
        final TableInfo _existingAuditEnrollEventsDb = TableInfo.read(db, "audit_enroll_events_db");
        if (!_infoAuditEnrollEventsDb.equals(_existingAuditEnrollEventsDb)) {
          return new RoomOpenHelper.ValidationResult(false, "audit_enroll_events_db(com.lannotia.core.dao.AuditEnrollEventData).\n"
                  + " Expected:\n" + _infoAuditEnrollEventsDb + "\n"
                  + " Found:\n" + _existingAuditEnrollEventsDb);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMessagesDb = new HashMap<String, TableInfo.Column>(10);
        _columnsChatMessagesDb.put("session_handle", new TableInfo.Column("session_handle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("from", new TableInfo.Column("from", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("fromId", new TableInfo.Column("fromId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("to", new TableInfo.Column("to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("toId", new TableInfo.Column("toId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessagesDb.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Text primary key, matching PRIMARY KEY(`id`) in the CREATE statement for
        // chat_messages_db.
        _columnsChatMessagesDb.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessagesDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessagesDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessagesDb = new TableInfo("chat_messages_db", _columnsChatMessagesDb, _foreignKeysChatMessagesDb, _indicesChatMessagesDb);
        final TableInfo _existingChatMessagesDb = TableInfo.read(db, "chat_messages_db");
        if (!_infoChatMessagesDb.equals(_existingChatMessagesDb)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_messages_db(app.audit.store.ChatMessageData).\n"
                  + " Expected:\n" + _infoChatMessagesDb + "\n"
                  + " Found:\n" + _existingChatMessagesDb);
        }
        // Reached only when all five tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f5bd90ce07807d3dd018b6d17c7a120c", "ccc23ddb8cdb764e2faa1d476be94396");
    // The name from config picks the database file, and _openCallback drives create, migrate,
    // validate and open for it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the deletes
    // below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction: if any DELETE throws, setTransactionSuccessful is skipped and
      // endTransaction rolls every table back.
      super.beginTransaction();
      // DELETE keeps tables, index and schema intact, unlike dropAllTables, so no recreation or
      // revalidation is needed afterwards.
      _db.execSQL("DELETE FROM `session_history`");
      _db.execSQL("DELETE FROM `enrollment`");
      _db.execSQL("DELETE FROM `audit_session_events_db`");
      _db.execSQL("DELETE FROM `audit_enroll_events_db`");
      _db.execSQL("DELETE FROM `chat_messages_db`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so an empty list is returned.
    return new ArrayList<>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes it needs; Room checks this against the
    // converters supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeDaoMap = new HashMap<>();
    _typeDaoMap.put(SessionDao.class, EventDaoImpl.emptyClassList());
    _typeDaoMap.put(EnrollmentDao.class, EnrollmentDaoImpl.getRequiredConverters());
    return _typeDaoMap;
  }
}
