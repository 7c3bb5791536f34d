/*
 * Creates a SQLite table when it does not already exist, running the statement in a transaction
 * and rethrowing any failure as StateException.
 */
package app.net;

import android.database.sqlite.SQLiteDatabase;

import app.error.StateException;

public class DatabaseUtil {
    public static void createTable(
            SQLiteDatabase db, String tableName, String columnDefs
    ) throws StateException {
        // Both arguments go into the SQL verbatim, so columnDefs must be a valid column list such
        // as "id integer primary key, name text".
        String updateStatement = String.format(
                "create table if not exists %s (%s);", tableName, columnDefs
        );
        try {
            db.beginTransaction();
            db.execSQL(updateStatement);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new StateException(e.getMessage());
        } finally {
            // Runs even after a failure; if setTransactionSuccessful was not reached, ending the
            // transaction rolls it back.
            db.endTransaction();
        }
    }
}
