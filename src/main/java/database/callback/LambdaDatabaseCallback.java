package database.callback;

import androidx.room.migration.Migration;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adapts a lambda to the callback type so callers need no subclass.
 */
final class LambdaDatabaseCallback extends Migration {
    private final Function1<SupportSQLiteDatabase, Unit> block;

    public LambdaDatabaseCallback(int start, int end, Function1<? super SupportSQLiteDatabase, Unit> block) {
        super(start, end);
        // The unchecked cast only narrows the wildcard; invoke is only ever given a
        // SupportSQLiteDatabase.
        this.block = (Function1<SupportSQLiteDatabase, Unit>) block;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        this.block.invoke(db);
    }
}
