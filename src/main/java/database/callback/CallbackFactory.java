/*
 * Builds Room Migration objects from a version range and a block that receives the database to
 * migrate.
 */
package database.callback;

import androidx.room.migration.Migration;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CallbackFactory {
    /**
     * The returned Migration runs the block when Room migrates from version start to version end.
     */
    public static final Migration create(int start, int end, Function1<? super SupportSQLiteDatabase, Unit> block) {
        return new LambdaDatabaseCallback(start, end, block);
    }
}
