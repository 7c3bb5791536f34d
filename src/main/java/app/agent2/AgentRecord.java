/*
 * Holds one agent_table row in memory. toContentValues moves it to the database and the Cursor
 * constructor moves it back. The id starts at -1, which AgentDatabase.saveAgent reads as not yet
 * stored, and only the Cursor constructor changes it. The timing fields are copied to and from a
 * Schedule, and the argument bytes are converted to and from ParsedArgs.
 */
package app.agent2;

import app.logging.Logger;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;

import arguments.ParsedArgs;
import scheduling.Schedule;

public class AgentRecord {

    /**
     * There is no setter, so a record built with the no-argument constructor keeps -1 until it is
     * re-read from the database.
     */
    private int id = -1;
    private String caseId;
    private String context;
    private String  dmObjectPath;
    private String  agentPath;
    private long startTime;
    private long endTime;
    private long execFreq;
    private long purgeFreq;
    /**
     * These are stored in INTEGER columns and narrowed back to byte by a cast when read.
     */
    private byte state;
    private byte execState;
    /**
     * Raw argument bytes stay null until set. setParsedArgs(null) stores an empty array instead of
     * null.
     */
    private byte[] args;

    public AgentRecord(){
    }

    /**
     * id is left out, so an insert lets AUTOINCREMENT assign it and an update never rewrites the
     * key. extended_values is not written either.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("case_id", caseId);
        values.put("context", context);
        values.put("dm_object_path", dmObjectPath);
        values.put("agent_path", agentPath);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("exec_freq", execFreq);
        values.put("purge_freq", purgeFreq);
        values.put("state", state);
        values.put("exec_state", execState);
        values.put("args", args);
        return values;
    }

    public String getAgentPath() {
        return agentPath;
    }

    /**
     * Null or fewer than 9 bytes gives null without parsing. For example, the empty array stored
     * by setParsedArgs(null) reads back as null. Otherwise parsing starts at offset 0, and a
     * ParseException reaches the caller.
     */
    public ParsedArgs getParsedArgs() throws ParseException {
        if (args == null || args.length < 9) {
            return null;
        } else {
            ParsedArgs pArgs = new ParsedArgs();
            pArgs.parse(args, 0);
            return pArgs;
        }
    }

    public String getCaseId() {
        return caseId;
    }

    public String getContext() {
        return context;
    }

    public String getDmObjectPath() {
        return dmObjectPath;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExecFreq() {
        return execFreq;
    }

    public byte getExecState() {
        return execState;
    }

    /**
     * Copies the four timing fields into a new Schedule; fromSchedule does the reverse.
     */
    public Schedule toSchedule() {
        Schedule s = new Schedule();
        s.setExecFreq(getExecFreq());
        s.setStartTime(getStartTime());
        s.setPurgeFreq(getPurgeFreq());
        s.setEndTime(getEndTime());
        return s;
    }

    public int getId() {
        return id;
    }

    public long getPurgeFreq() {
        return purgeFreq;
    }

    public long getStartTime() {
        return startTime;
    }

    public byte getState() {
        return state;
    }

    public void setAgentPath(String agentPath) {
        this.agentPath = agentPath;
    }

    /**
     * A null argument is stored as a zero-length array, which the database keeps as an empty blob
     * rather than NULL.
     */
    public void setParsedArgs(ParsedArgs args) {
        if (args != null) {
            this.args = args.toBytes();
        } else {
            this.args = new byte[0];
        }
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setDmObjectPath(String dmObjectPath) {
        this.dmObjectPath = dmObjectPath;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Case id, times and states are not included.
        return String.format("DMObject: %s, Context: %s, Id: %d, Agent: %s", dmObjectPath, context, id, agentPath);
    }

    public void setExecFreq(long execFreq) {
        this.execFreq = execFreq;
    }

    public void setExecState(byte execState) {
        this.execState = execState;
    }

    /**
     * Only the four timing fields change; ids, paths, states and args stay untouched.
     */
    public void fromSchedule(Schedule s) {
        this.setExecFreq(s.getExecFreq());
        this.setPurgeFreq(s.getPurgeFreq());
        this.setStartTime(s.getStartTime());
        this.setEndTime(s.getEndTime());
    }

    public void setPurgeFreq(long purgeFreq) {
        this.purgeFreq = purgeFreq;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /**
     * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing column, which is logged, so fields read before that
     * column keep their values and the rest stay at defaults. For example, with exec_freq missing,
     * id, state and execState are filled while the paths, times and args stay unset.
     */
    public AgentRecord(Cursor cursor) {
        try {
            id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            state = (byte) cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            execState = (byte) cursor.getInt(cursor.getColumnIndexOrThrow("exec_state"));
            execFreq = cursor.getLong(cursor.getColumnIndexOrThrow("exec_freq"));
            purgeFreq = cursor.getLong(cursor.getColumnIndexOrThrow("purge_freq"));
            startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
            endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));

            caseId = cursor.getString(cursor.getColumnIndexOrThrow("case_id"));
            context = cursor.getString(cursor.getColumnIndexOrThrow("context"));
            dmObjectPath = cursor.getString(cursor.getColumnIndexOrThrow("dm_object_path"));
            agentPath = cursor.getString(cursor.getColumnIndexOrThrow("agent_path"));

            args = cursor.getBlob(cursor.getColumnIndexOrThrow("args"));

        }catch (IllegalArgumentException ex){
            Logger.logException(ex);
        }
    }
}
