package database.callback;

import kotlin.jvm.internal.Intrinsics;

import sqlite.SqliteDatabase;

public interface DatabaseCallback {
    /**
     * Default is a no-op apart from rejecting a null database.
     */
    default void onOpen(SqliteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
    }
}
