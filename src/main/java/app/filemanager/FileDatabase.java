package app.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.filestore.ColumnName;

/**
 * The file-manager transfer sessions (GET, PUT, LOCAL, COMPRESSION) by file id, so that abort,
 * commit, resume and segment requests find the names of a transfer.
 */
final class FileDatabase {

    private static final String TABLE = "FileSession";

    final SQLiteOpenHelper dbHelper;

    FileDatabase(Context context) {
        this.dbHelper = new SQLiteOpenHelper(context, "filemanager.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (FileId TEXT PRIMARY KEY, SrcName TEXT, DstName TEXT, "
                        + "OperationType TEXT, Offset TEXT, Status TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    void addSession(String fileId, String srcName, String dstName, String operationType, String offset, String status) {
        ContentValues values = new ContentValues();
        values.put("FileId", fileId);
        values.put("SrcName", srcName);
        values.put("DstName", dstName);
        values.put("OperationType", operationType);
        values.put("Offset", offset);
        values.put("Status", status);
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The column's value for the file id, or "" when no such session is stored.
     */
    String queryColumn(String fileId, ColumnName column) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{column.name()}, "FileId = ?",
                new String[]{fileId}, null, null, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    void deleteSession(String fileId) {
        dbHelper.getWritableDatabase().delete(TABLE, "FileId = ?", new String[]{fileId});
    }
}
