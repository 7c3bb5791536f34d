/*
 * Stores agent records in one SQLite table through a single process-wide helper. getInstance
 * builds the helper lazily, and clearInstance drops it so that the next call builds a new one.
 * onCreate defines the table on first open. saveAgent inserts or updates depending on whether the
 * record's id is still -1. The finders rebuild an AgentRecord from the first matching row.
 * saveWithContext and deleteByContext chain these into read-modify-write and lookup-then-delete
 * sequences.
 */
package app.agent2;

import app.error.StateException;
import app.logging.Logger;

import app.net.DatabaseUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AgentDatabase extends SQLiteOpenHelper {

    private static AgentDatabase instance;
    private static final Object lock = new Object();

    /**
     * Only the static reference is cleared and nothing is closed here, so the next getInstance
     * call opens a fresh helper.
     */
    public static synchronized void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The context is used only on the call that builds the helper, and later calls ignore their
     * argument. The method is synchronized, so two threads cannot each build a helper.
     */
    public static synchronized AgentDatabase getInstance(Context standardContext) {
        if (instance == null) {
            instance = new AgentDatabase(standardContext);
        }
        return instance;
    }

    private AgentDatabase(Context context) {
        // The file is named "ap_dm_agent" at schema version 1. Raising the version makes
        // SQLiteOpenHelper call onUpgrade, which leaves the table as it is.
        super(context, "ap_dm_agent", null, 1);
    }

    /**
     * Definition of Agent Table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AgentRecord neither writes nor reads extended_values, so that column stays null for rows
        // saved through saveAgent.
        String query = "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "case_id TEXT NOT NULL, " +
                "context TEXT, " +
                "dm_object_path TEXT NOT NULL, " +
                "agent_path TEXT NOT NULL, " +
                "start_time NUMERIC NOT NULL, " +
                "end_time NUMERIC NOT NULL, " +
                "exec_freq INTEGER NOT NULL, " +
                "purge_freq INTEGER NOT NULL, " +
                "state INTEGER, " +
                "exec_state INTEGER,  " +
                "args BLOB, " +
                "extended_values BLOB";

        // A StateException is logged and rethrown so the database is not marked as created.
        try {
            DatabaseUtil.createTable(db, "agent_table" , query);
        } catch (StateException e) {
            Logger.logException(e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id after an insert, or the record's own id after an update, even when
     * the update matched no row. SQLiteDatabase.insert returns -1 on failure, and a thrown
     * exception is logged, leaving id at its value before the call. The record's id field is never
     * changed here. For example, a new record stored as row 5 returns 5 but still holds -1, so
     * saving the same object again inserts a second row.
     */
    public int saveAgent(AgentRecord agentRecord){
        SQLiteDatabase database = getWritableDatabase();
        int id = agentRecord.getId();
        try{
            if (id == -1) {
                //insert a new record
                id = (int) database.insert("agent_table", null, agentRecord.toContentValues());

            } else {
                // The count of updated rows is discarded.
                database.update("agent_table", agentRecord.toContentValues(), "id = ?", new String[]{agentRecord.getId() + ""});
            }
        }catch (Exception exp){
            Logger.logException(exp);
        }

        return id;
    }

    /**
     * Rows read by findById carry their stored id, and saveAgent returns that id for an update. So
     * the > 0 check rejects only a non-positive stored id. Null means no row was found or that
     * check failed.
     */
    public AgentRecord saveWithContext(int recordId, String context) {
        AgentRecord record = findById(recordId);
        if (record != null) {
            record.setContext(context);
            if (saveAgent(record) > 0) {
                return record;
            }
        }
        return null;
    }

    /**
     * Only the first row matching both values is deleted, and other matches stay. Returns the rows
     * deleted by id (0 or 1), or -1 when nothing matched.
     */
    public int deleteByContext(String caseId, String context) {
        AgentRecord agent = findByContextAndCase(caseId, context);
        if (agent != null) {
            return deleteAgent(agent);
        }
        return -1;
    }

    public int deleteAgent(AgentRecord agentRecord){
        SQLiteDatabase database = getWritableDatabase();
        int result = database.delete("agent_table", "id = ?", new String[]{agentRecord.getId() + ""});
        return result;
    }

    /**
     * Removes every row of the case in one statement and returns how many were deleted.
     */
    public int deleteByCaseId(String caseId) {
        SQLiteDatabase database = getWritableDatabase();
        return database.delete("agent_table", "case_id = ?", new String[]{caseId});
    }

    public AgentRecord findByContextAndCase(String caseId, String context){
        AgentRecord record = null;
        SQLiteDatabase db = getReadableDatabase();
        // The selection arguments are listed context first, then caseId, to match the
        // placeholders, which is the reverse of the parameter order. A null column list returns
        // all columns.
        Cursor cursor = db.query("agent_table", null, "context = ? AND case_id = ?", new String[] {context, caseId}, null, null, null,null);
        if(cursor != null){
            try {
                // Only the first row is turned into a record when several match.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = new AgentRecord(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return record;
    }

    public AgentRecord findById(int id){
        AgentRecord record = null;
        SQLiteDatabase db = getWritableDatabase();
        // The int id is passed as text; SQLite applies the INTEGER affinity of id when comparing.
        Cursor cursor = db.query("agent_table", null, "id = ?", new String[] {id + ""}, null, null, null,null);
        if(cursor != null){
            if (cursor.moveToFirst()) {
                record = new AgentRecord(cursor);
            }
            cursor.close();
        }
        return record;
    }


}
