package database.callback;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import sqlite.SqliteDatabase;

public final class CallbackFactory {
    /**
     * The start and end values pass unchanged to the new callback.
     */
    public static final AbstractDatabaseCallback create(int start, int end, Function1<? super SqliteDatabase, Unit> block) {
        return new LambdaDatabaseCallback(start, end, block);
    }
}
