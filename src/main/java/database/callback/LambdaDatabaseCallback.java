package database.callback;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import sqlite.SqliteDatabase;

/**
 * Adapts a lambda to the callback type so callers need no subclass.
 */
final class LambdaDatabaseCallback extends AbstractDatabaseCallback {
    private final Function1<SqliteDatabase, Unit> block;

    public LambdaDatabaseCallback(int start, int end, Function1<? super SqliteDatabase, Unit> block) {
        super(start, end);
        // The unchecked cast only narrows the wildcard; invoke is only ever given a
        // SqliteDatabase.
        this.block = (Function1<SqliteDatabase, Unit>) block;
    }

    @Override
    public void onOpen(SqliteDatabase db) {
        this.block.invoke(db);
    }
}
